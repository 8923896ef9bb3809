/*
 * Shows a two-column feed of newest notes. Each row has a cover sized to its picture's aspect,
 * content, author avatar and name, like count and, for grouped notes, a count badge. notes_cnt
 * decides both the badge and where a row tap goes: above 1, the whole NotesBean goes to
 * NotesPatchPreviewActivity; otherwise only its id goes to NoteDetailWithFollowStatusActivity.
 * Avatar taps open the author's home, and like taps go to the OnLikeClickListener, which must be
 * set before any tap. Callers fill notes and notify.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.note.NoteDetailWithFollowStatusActivity;
import com.belbenex.lvke.activity.note.NotesPatchPreviewActivity;
import com.belbenex.lvke.activity.user.PersonalHomeActivity;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.NewestNotesBean;
import com.belbenex.lvke.utils.DensityUtils;
import com.belbenex.lvke.utils.GlideHelper;

import java.util.ArrayList;

public class NewestNotesAdapter2 extends RecyclerView.Adapter<NewestNotesAdapter2.NewestNotesViewHolder> {
    private final Context context;
    private OnLikeClickListener likeListener;
    public ArrayList<NewestNotesBean.NotesBean> notes = new ArrayList<>();

    public NewestNotesAdapter2(Context context) {
        this.context = context;
    }

    private void openUserHome(NewestNotesBean.NotesBean notesBean, View view) {
        Intent intent = new Intent(this.context, PersonalHomeActivity.class);
        intent.putExtra("uid", notesBean.uid);
        intent.putExtra("username", notesBean.username);
        this.context.startActivity(intent);
    }

    private void handleLikeClick(NewestNotesBean.NotesBean notesBean, NewestNotesViewHolder viewHolder, View view) {
        // getAdapterPosition is read at tap time, not captured at bind. The listener therefore
        // gets the row's current position after inserts or removals above it, or
        // RecyclerView.NO_POSITION if the row is no longer bound.
        this.likeListener.onLikeClick(view, notesBean, viewHolder.getAdapterPosition());
    }

    private void openNoteDetail(NewestNotesBean.NotesBean notesBean, View view) {
        // notes_cnt must parse as an int. For example, "3" opens the batch preview with the whole
        // bean, while "1" opens the single-note screen with its id.
        if (Integer.parseInt(notesBean.notes_cnt) > 1) {
            Intent intent = new Intent(this.context, NotesPatchPreviewActivity.class);
            intent.putExtra("notesBean", notesBean);
            this.context.startActivity(intent);
            return;
        }
        Intent intent = new Intent(this.context, NoteDetailWithFollowStatusActivity.class);
        intent.putExtra("did", notesBean.id);
        this.context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return this.notes.size();
    }

    @Override
    public void onBindViewHolder(NewestNotesViewHolder viewHolder, int position) {
        ImageView coverImage;
        RelativeLayout.LayoutParams layoutParams;
        NewestNotesBean.NotesBean notesBean = this.notes.get(position);
        int screenWidth = (int) App.screenWidth;
        String picWidth = notesBean.pic_w;
        if (picWidth == null || notesBean.pic_h == null) {
            coverImage = viewHolder.coverImage;
            layoutParams = new RelativeLayout.LayoutParams(screenWidth, -2);
        } else {
            // Same two-column sizing: width is (screen - 3 x 8dp) / 2, and height is scaled by
            // that width over the picture width. A 504px cell showing an 800x600 picture gets 600
            // x 0.63 = 378.
            float width = Float.parseFloat(picWidth);
            float height = Float.parseFloat(notesBean.pic_h);
            int itemWidth = (screenWidth - DensityUtils.dpToPx(this.context, 8.0f) * 3) / 2;
            coverImage = viewHolder.coverImage;
            layoutParams = new RelativeLayout.LayoutParams(itemWidth, (int) (height * (itemWidth / width)));
        }
        coverImage.setLayoutParams(layoutParams);
        GlideHelper.getRequestManager(context).load(notesBean.pic).transform(new CenterCrop(), new RoundedCorners(12)).into(viewHolder.coverImage);
        viewHolder.contentText.setText(notesBean.content);
        GlideHelper.getRequestManager(context).load(notesBean.avatar).circleCrop().placeholder(R.drawable.bg_default_avatar).into(viewHolder.avatarImage);
        viewHolder.nameText.setText(notesBean.username);
        // notes_cnt is shown as given; the same string is parsed below for the badge.
        viewHolder.notesCountText.setText(notesBean.notes_cnt);
        String likeCount = notesBean.xihuan_cnt;
        // Null, empty and "0" like counts all show an empty label instead of a zero.
        if (likeCount != null && !"".equals(likeCount) && !"0".equals(notesBean.xihuan_cnt)) {
            viewHolder.likeCountText.setText(notesBean.xihuan_cnt);
        } else {
            viewHolder.likeCountText.setText("");
        }
        // Same threshold as openNoteDetail, so the badge appears exactly when a tap leads to the
        // batch preview.
        if (Integer.parseInt(notesBean.notes_cnt) > 1) {
            viewHolder.notesCountLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.notesCountLayout.setVisibility(View.GONE);
        }
        viewHolder.avatarImage.setOnClickListener(view -> openUserHome(notesBean, view));
        // Only the like area goes to the listener; the rest of the row falls through to the
        // itemView's detail-opening listener.
        viewHolder.likeLayout.setOnClickListener(view -> handleLikeClick(notesBean, viewHolder, view));
        viewHolder.itemView.setOnClickListener(view -> openNoteDetail(notesBean, view));
    }

    @Override
    public NewestNotesViewHolder onCreateViewHolder(ViewGroup viewGroup, int confirmBtn) {
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.item_newest_notes, viewGroup, false);
        return new NewestNotesViewHolder(inflate);
    }

    public void setOnLikeClickListener(OnLikeClickListener listener) {
        this.likeListener = listener;
    }

    static class NewestNotesViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarImage;
        ImageView coverImage;
        TextView contentText;
        TextView likeCountText;
        RelativeLayout likeLayout;
        TextView nameText;
        LinearLayout notesCountLayout;
        TextView notesCountText;

        NewestNotesViewHolder(View view) {
            super(view);
            coverImage = view.findViewById(R.id.iv_cover);
            contentText = view.findViewById(R.id.tv_content);
            avatarImage = view.findViewById(R.id.iv_avatar);
            nameText = view.findViewById(R.id.tv_name);
            likeLayout = view.findViewById(R.id.rl_like);
            notesCountLayout = view.findViewById(R.id.ll_notes_cnt);
            likeCountText = view.findViewById(R.id.tv_like_cnt);
            notesCountText = view.findViewById(R.id.tv_notes_cnt);
        }
    }
}
