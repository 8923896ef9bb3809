/*
 * Binds note cards whose covers are sized for a two-column grid, with optional text, a round
 * avatar, the author's name and a like count. Callers fill the public notes list directly, and the
 * adapter only sees changes after the caller notifies it. A tap on the avatar opens the author's
 * profile screen and a tap on the card opens the note detail screen. A tap on the like area goes
 * to the registered OnLikeClickListener along with the holder's current adapter position.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.note.NoteDetailWithFollowStatusActivity;
import com.belbenex.lvke.activity.user.PersonalHomeActivity;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.ThemeNotesBean;
import com.belbenex.lvke.utils.DensityUtils;
import com.belbenex.lvke.utils.GlideHelper;

import java.util.ArrayList;

public class NewestNotesAdapter extends RecyclerView.Adapter<NewestNotesAdapter.NoteViewHolder> {

    private final Context context;

    public ArrayList<ThemeNotesBean.DiaryBean> notes = new ArrayList<>();

    /**
     * Set through setOnLikeListener. It must be set before any like tap, because onLikeClicked
     * calls it without a null check.
     */
    private OnLikeClickListener likeListener;

    static class NoteViewHolder extends RecyclerView.ViewHolder {
        ImageView coverView;
        TextView contentView;
        ImageView avatarView;
        TextView nameView;
        RelativeLayout likeLayout;
        TextView likeCountView;

        NoteViewHolder(View v) {
            super(v);

            RelativeLayout layout = v.findViewById(R.id.rl_item);
            coverView = v.findViewById(R.id.iv_cover);
            contentView = v.findViewById(R.id.tv_content);
            avatarView = v.findViewById(R.id.iv_avatar);
            nameView = v.findViewById(R.id.tv_name);
            likeLayout = v.findViewById(R.id.rl_like);
            likeCountView = v.findViewById(R.id.tv_like_cnt);
        }

    }

    public NewestNotesAdapter(Context context) {
        this.context = context;
    }

    @Override
    public NoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View noteItemView = LayoutInflater.from(context).inflate(R.layout.item_newest_notes, parent,false);
        return new NoteViewHolder(noteItemView);
    }

    @Override
    public void onBindViewHolder(NoteViewHolder holder, int position) {
        ThemeNotesBean.DiaryBean note = notes.get(position);
        int screenWidth = (int) App.screenWidth;

        // pic_w and pic_h arrive as strings, and both must be present to size the cover.
        // Non-numeric text makes Float.parseFloat throw NumberFormatException.
        String pic_w = note.pic_w;
        String pic_h = note.pic_h;
        int imageWidth = 0;
        int imageHeight = 0;
        if (pic_w != null && pic_h != null) {
            float w = Float.parseFloat(pic_w);
            float h = Float.parseFloat(pic_h);
            // Two columns: scale the cover height to the column width
            imageWidth = (screenWidth - DensityUtils.dpToPx(context, 8) * 3) / 2;
            // Keeps the picture's aspect ratio. If 8dp is 24px on a 1080px screen, imageWidth is
            // (1080 - 72) / 2 = 504, and a 1000x1500 picture gets a height of 1500 * 0.504 =
            // 756px.
            imageHeight = (int) (h * ((float) imageWidth / w));
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
            holder.coverView.setLayoutParams(lp);
        } else {
            // Without dimensions the cover spans the full screen width and takes its height from
            // the loaded image.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            holder.coverView.setLayoutParams(lp);
        }

        GlideHelper.getRequestManager(context).load(note.pic_thumbnail).transform(new CenterCrop(), new RoundedCorners(12)).into(holder.coverView);
        // Empty or null content hides the text view. The other branch makes it visible again
        // because holders are reused.
        if ("".equals(note.content) || note.content == null) {
            holder.contentView.setVisibility(View.GONE);
        } else {
            holder.contentView.setVisibility(View.VISIBLE);
            holder.contentView.setText(note.content);
        }
        GlideHelper.getRequestManager(context).load(note.avatar_url)
                .circleCrop()
                .placeholder(R.drawable.bg_default_avatar)
                .into(holder.avatarView);
        holder.nameView.setText(note.username);
        String like = note.like;
        // A null, empty or "0" count shows blank text rather than a zero.
        if (like == null || "".equals(like) || "0".equals(note.like)) {
            holder.likeCountView.setText("");
        } else {
            holder.likeCountView.setText(note.like);
        }
        // Each lambda captures this row's note, so binding a reused holder again replaces them
        // with lambdas for the new note.
        holder.avatarView.setOnClickListener(view -> {
            openUserProfile(note, view);
        });
        holder.itemView.setOnClickListener(view -> {
            openNoteDetail(note, view);
        });
        holder.likeLayout.setOnClickListener(view -> {
            onLikeClicked(note, holder, view);
        });
    }

    private void openUserProfile(ThemeNotesBean.DiaryBean diary, View view) {
        Intent intent = new Intent(context, PersonalHomeActivity.class);
        intent.putExtra("uid", diary.uid);
        intent.putExtra("username", diary.username);
        context.startActivity(intent);
    }

    private void openNoteDetail(ThemeNotesBean.DiaryBean diary, View view) {
        Intent intent = new Intent(context, NoteDetailWithFollowStatusActivity.class);
        intent.putExtra("did", diary.id);
        context.startActivity(intent);
    }

    private void onLikeClicked(ThemeNotesBean.DiaryBean diary, NoteViewHolder holder, View view) {
        // getAdapterPosition gives the row's position at tap time, which can differ from the bound
        // position after inserts or removals. It is RecyclerView.NO_POSITION when the row is no
        // longer in the data.
        likeListener.onLikeClick(view, diary, holder.getAdapterPosition());
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    public void setOnLikeListener(OnLikeClickListener listener) {
        likeListener = listener;
    }
}
