/*
 * Supplies ViewPager pages for a list of notes. instantiateItem inflates one view per note and
 * adds it to the container, and destroyItem removes it; the view itself serves as the page key. A
 * picture taller than it is wide uses the overlap layout, and any other uses the tiling layout.
 * The picture is sized to the screen width less two 8dp margins. Picture taps report the note id
 * to the listener, but only if one was set before the page was built.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import app.listener.TextChangeListener;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.belbenex.lvke.R;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.NotesByTmpIdBean;
import com.belbenex.lvke.utils.DensityUtils;
import com.belbenex.lvke.utils.GlideHelper;

import java.util.ArrayList;

public class NotesPagerAdapter extends PagerAdapter {
    private final Context context;
    private TextChangeListener noteListener;
    public ArrayList<NotesByTmpIdBean.NotesBean> notes = new ArrayList<>();

    public NotesPagerAdapter(Context context) {
        this.context = context;
    }

    private void onNoteClick(NotesByTmpIdBean.NotesBean notesBean, View view) {
        this.noteListener.onNoteOpen(notesBean.id);
    }

    public void setNoteListener(TextChangeListener listener) {
        this.noteListener = listener;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object obj) {
        viewGroup.removeView((View) obj);
    }

    @Override
    public int getCount() {
        return this.notes.size();
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        int notesContainer;
        NotesByTmpIdBean.NotesBean notesBean = this.notes.get(position);
        // Both dimensions are parsed before anything else; a missing one is taken as 0 here.
        float width = notesBean.pic_w == null ? 0 : Float.parseFloat(notesBean.pic_w);
        float height = notesBean.pic_h == null ? 0 : Float.parseFloat(notesBean.pic_h);
        // Equal sides, or both missing (0 and 0), pick the tiling layout.
        if (height > width) {
            notesContainer = R.layout.pager_new_notes_overlap;
        } else {
            notesContainer = R.layout.pager_new_notes_tiling;
        }
        View notesItem = LayoutInflater.from(this.context).inflate(notesContainer, viewGroup, false);
        ImageView notesPic = notesItem.findViewById(R.id.iv_pic);
        TextView notesText = notesItem.findViewById(R.id.tv_description);
        // A null or empty content hides the text, so only non-null content reaches trim().
        if (notesBean.content == null || "".equals(notesBean.content)) {
            notesText.setVisibility(View.GONE);
        } else {
            notesText.setVisibility(View.VISIBLE);
            notesText.setText(notesBean.content.trim());
        }
        // Width is the screen less two 8dp margins, and height keeps the aspect. With a 1080px
        // screen and 8dp at 24px, width is 1032, and a 1000x1500 picture gets a height of 1548. A
        // missing dimension gives a height of 0.
        int picWidth = (int) App.screenWidth - DensityUtils.dpToPx(this.context, 8.0f) * 2;
        if (notesBean.pic_w == null || notesBean.pic_h == null) {
            notesPic.setLayoutParams(new RelativeLayout.LayoutParams(picWidth, 0));
        } else {
            float picHeight = (picWidth / width) * height;
            notesPic.setLayoutParams(new RelativeLayout.LayoutParams(picWidth, (int) picHeight));
        }
        GlideHelper.getRequestManager(context).load(notes.get(position).pic).transform(new CenterCrop(), new RoundedCorners(12)).into(notesPic);
        // The listener is checked at build time, so one set after a page exists does not reach
        // that page until it is rebuilt.
        if (this.noteListener != null) {
            notesPic.setOnClickListener(view -> onNoteClick(notesBean, view));
        }
        viewGroup.addView(notesItem);
        return notesItem;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // Pages are keyed by their own root view, matching what instantiateItem returns.
        return view == obj;
    }
}
