/*
 * Keeps the note list behind a BaseQuickAdapter and offers lookups and in-place edits keyed by
 * note id or, for day headers, by creation time. Data index i is shown at adapter position i + 1,
 * because getItemViewType leaves position 0 to the library, so every notify call in this class
 * adds that one. The subclasses below create and bind the rows for view type 103 (note type "2", a
 * day header) and 102 (any other note type).
 */
package app.travel.note;

import android.util.Log;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import com.belbenex.lvke.bean.base.LkNote;

public class BaseNoteAdapter extends BaseQuickAdapter<LkNote, BaseViewHolder> {

    BaseNoteAdapter(int layoutResId) {
        super(layoutResId);
    }

    /**
     * Matching entries are removed from the backing list and notified at i + 1; any exception is
     * printed and swallowed rather than passed to the caller.
     */
    public void removeNoteById(String note_id) {
        try {
            for (int i = 0; i < getData().size(); i++) {
                LkNote entry = getData().get(i);
                if (entry.getId().equals(note_id)) {
                    getData().remove(entry);
                    notifyItemRemoved(i + 1);
                    Log.e("_____________", "note_id" + note_id + "被删除 position:" + (i + 1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear scan that returns the first entry with an equal id, or null when none matches or the
     * list is empty.
     */
    public LkNote findNoteById(String note_id) {
        for (int i = 0; i < getData().size(); i++) {
            LkNote entry = getData().get(i);
            if (entry.getId().equals(note_id)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * 标题与详情同时编辑保存
     */
    public void updateDiaryNote(String createTime, String content, String title) {
        // Only day headers (type "2") are matched, and by createTime rather than id; the first
        // match gets the new content and title, and the scan stops there.
        for (int i = 0; i < getData().size(); i++) {
            LkNote entry = getData().get(i);
            if ("2".equals(entry.getNoteType())) {
                if (entry.getCreateTime().equals(createTime)) {
                    entry.setContent(content);
                    entry.setTitle(title);
                    notifyItemChanged(i + 1);
                    return;
                }
            }
        }
    }


    public void refreshNote(LkNote note) {
        try {
            String note_id = note.getId();
            // Unlike replaceNote and updateNote, the loop does not stop at the first match, so
            // every entry with this id is redrawn; the entries themselves are left unchanged.
            for (int i = 0; i < getData().size(); i++) {
                LkNote entry = getData().get(i);
                if (entry.getId().equals(note_id)) {
                    notifyItemChanged(i + 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the caller's object into the first matching slot, so that instance becomes the one the
     * list holds.
     */
    public void replaceNote(LkNote itemData) {
        for (int i = 0; i < getData().size(); i++) {
            LkNote entry = getData().get(i);
            if (entry.getId().equals(itemData.getId())) {
                getData().set(i, itemData);
                notifyItemChanged(i + 1);
                return;
            }
        }
    }

    /**
     * Copies only content, time, image, location and time zone into the existing object; title,
     * type and the other fields keep their old values.
     */
    public void updateNote(LkNote itemData) {
        for (int i = 0; i < getData().size(); i++) {
            LkNote entry = getData().get(i);
            if (entry.getId().equals(itemData.getId())) {
                entry.setContent(itemData.getContent());
                entry.setCreateTime(itemData.getCreateTime());
                entry.setImage(itemData.getImage());
                entry.setLocation(itemData.getLocation());
                entry.setTimeZone(itemData.getTimeZone());
                notifyItemChanged(i + 1);
                return;
            }
        }
    }


    @Override
    protected void convert(BaseViewHolder helper, LkNote item) {

    }


    @Override
    public int getItemViewType(int position) {
        // Position 0 and positions past the data (position 5 with four notes reads index 4) fall
        // back to the library's type; otherwise position 3 reads data index 2.
        if (position == 0) {
            return super.getItemViewType(position);
        }
        if (position - 1 >= getData().size()) {
            return super.getItemViewType(position);
        }
        LkNote note = getData().get(position - 1);
        // type "2" is a day header, everything else a note item
        switch (note.getNoteType()) {
            case "2":
                return 103;
            case "1":
            default:
                return 102;
        }
    }
}
