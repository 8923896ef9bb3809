/*
 * Shows notes as two-column picture cards through a plain RecyclerView adapter that owns its list.
 * replaceNotes swaps the whole list and redraws it. onBindViewHolder sizes each cover from the
 * screen width, loads the cover and an optional tag icon, fills in the text and date, and routes
 * taps to the NoteViewListener. Unlike the BaseNoteAdapter family, adapter positions here equal
 * list indices.
 */
package app.travel.note;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.note.holder.NoteMediaHolder;
import app.listener.NoteViewListener;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.belbenex.lvke.R;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.base.LkNote;
import com.belbenex.lvke.bean.base.LkPicture;
import com.belbenex.lvke.utils.DensityUtils;
import com.belbenex.lvke.utils.GlideHelper;

import java.util.ArrayList;

public class NoteListAdapter extends RecyclerView.Adapter<NoteMediaHolder> {

    /**
     * Must be set with setNoteItemListener before any tap, because the click helpers call it
     * without a check.
     */
    private NoteViewListener listener;
    private ArrayList<LkNote> notes = new ArrayList<>();
    private int layoutId;

    public NoteListAdapter(int layoutId) {
        this.layoutId = layoutId;
    }

    private void onVideoClick(NoteMediaHolder holder, LkNote v, View vs) {
        listener.onNoteVideoClick(holder.getCoverImage(), v);
    }

    private void onCoverClick(NoteMediaHolder holder, LkNote v, View vs) {
        listener.onNoteViewClick(holder.itemView, v);
    }

    private void onItemClick(NoteMediaHolder holder, LkNote v, View vs) {
        listener.onNoteViewClick(holder.itemView, v);
    }

    /**
     * Returns the live list, not a copy, so changes made through it need a notify call from the
     * caller.
     */
    public ArrayList<LkNote> getNotes() {
        return notes;
    }

    @Override
    public int getItemCount() {
        return getNotes().size();
    }

    @Override
    public void onBindViewHolder(NoteMediaHolder holder, int position) {
        LkNote value = getNotes().get(position);

        // Each bound note needs a non-null image and content, since both are dereferenced
        // directly.
        LkPicture lkPicture = value.getImage();
        // The cards span two columns with three 8dp gaps: at 1080px and density 3, 8dp is 24px, so
        // the width below is (1080 - 72) / 2 = 504px.
        int screenWidth = (int) App.screenWidth;

        // two columns with three 8dp gaps
        int width = (screenWidth - DensityUtils.dpToPx(holder.itemView.getContext(), 8) * 3) / 2;
        if (lkPicture.getWidth() != 0 && lkPicture.getHeight() != 0) {
            // Multiplying before dividing keeps integer precision: an 800x600 picture gives 504 *
            // 600 / 800 = 378px.
            int height = width * lkPicture.getHeight() / lkPicture.getWidth();
            holder.getCoverImage().setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        } else {
            // With an unknown size the cover takes the column width as a square.
            holder.getCoverImage().setLayoutParams(new RelativeLayout.LayoutParams(width, width));
        }
        GlideHelper.getRequestManager(holder.itemView.getContext())
                .load(lkPicture.getUrl())
                .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCorners(12))
                .into(holder.getCoverImage());

        // A null or empty tag icon hides the view; because holders are reused, this else branch
        // hides an icon left over from an earlier note.
        if (value.getTagIcon() != null && !"".equals(value.getTagIcon())) {
            holder.getTagIcon().setVisibility(View.VISIBLE);
            GlideHelper.getRequestManager(holder.itemView.getContext())
                    .load(value.getTagIcon())
                    .into(holder.getTagIcon());
        } else {
            holder.getTagIcon().setVisibility(View.GONE);
        }

        // Empty content hides the text view, but the text is set either way.
        if (value.getContent().equals("")) {
            holder.getContentText().setVisibility(View.GONE);
        } else {
            holder.getContentText().setVisibility(View.VISIBLE);
        }
        holder.getContentText().setText(value.getContent());
        holder.getDateText().setText(value.getCreateTime());
        if (value.getVideo() != null) {
            holder.getPlayButton().setVisibility(View.VISIBLE);
            holder.getPlayButton().setImageResource(R.drawable.icon_video_play_small);
            // Video covers use the video callback. Other covers use the same click callback
            // as the whole row.
            holder.getCoverImage().setOnClickListener(v -> {
                onVideoClick(holder, value, v);
            });
        } else {
            holder.getPlayButton().setVisibility(View.GONE);
            holder.getCoverImage().setOnClickListener(v -> {
                onCoverClick(holder, value, v);
            });
        }
        holder.itemView.setOnClickListener(v -> onItemClick(holder, value, v));
    }

    @Override
    public NoteMediaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new NoteMediaHolder(view);
    }

    /**
     * Copies src into the owned list, so later changes to src do not show up; notifyDataSetChanged
     * then redraws every card.
     */
    public void replaceNotes(ArrayList<LkNote> src) {
        getNotes().clear();
        getNotes().addAll(src);
        notifyDataSetChanged();
    }

    public void setNoteItemListener(NoteViewListener listener) {
        this.listener = listener;
    }
}
