/*
 * Shows diary entries from the public diaries list as covers sized from each entry's stored
 * picture width and height, with an optional content line. On type "0" notes, a cover tap opens
 * NoteDetailWithFollowStatusActivity with the diary id. Type "1" notes show a play badge and send
 * cover taps to the NoteViewListener, which must be set first. A tap elsewhere on the row also
 * opens the detail screen. Callers fill diaries, and getItemCount reads it directly.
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

import app.listener.NoteViewListener;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.note.NoteDetailWithFollowStatusActivity;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.DiaryBean;
import com.belbenex.lvke.utils.DensityUtils;
import com.belbenex.lvke.utils.GlideHelper;
import com.belbenex.lvke.utils.ImageUrlHelper;

import java.util.ArrayList;

public class DiaryAdapter extends RecyclerView.Adapter<DiaryAdapter.DiaryViewHolder> {
    private final Context context;
    /**
     * Filled and changed by callers. The adapter itself never notifies, so whoever edits the list
     * must call the notify methods.
     */
    public ArrayList<DiaryBean> diaries = new ArrayList<>();
    private NoteViewListener listener;

    public DiaryAdapter(Context context) {
        this.context = context;
    }

    /**
     * listener must be set before a video cover is tapped. The plain click is routed to
     * onNoteVideoClick.
     */
    private void onCoverClick(DiaryViewHolder viewHolder, DiaryBean diaryBean, View view) {
        this.listener.onNoteVideoClick(viewHolder.coverImage, ImageUrlHelper.toLkNote(diaryBean));
    }

    private void openDiaryDetail(DiaryBean diaryBean, View view) {
        Intent intent = new Intent(this.context, NoteDetailWithFollowStatusActivity.class);
        intent.putExtra("did", diaryBean.id);
        this.context.startActivity(intent);
    }

    @Override
    public void onBindViewHolder(DiaryViewHolder viewHolder, int position) {
        RelativeLayout.LayoutParams layoutParams;
        DiaryBean diaryBean = this.diaries.get(position);
        //判断内容的间隙 这个是分格展示的间隙
        int screenWidth = (int) App.screenWidth;

        // For two columns, cell width is (screen width - 3 x 8dp gaps) / 2, and height keeps the
        // picture's aspect. With a 1080px screen and 8dp at 24px, width is (1080 - 72) / 2 = 504,
        // and a 1000x1500 picture gets 1500 x 0.504 = 756. A missing size falls back to full
        // screen width and wrap-content height.
        String diaryWidth = diaryBean.pic_w;
        if (diaryWidth == null || diaryBean.pic_h == null) {
            layoutParams = new RelativeLayout.LayoutParams(screenWidth, -2);
        } else {
            float cellWidth = Float.parseFloat(diaryWidth);
            float cellHeight = Float.parseFloat(diaryBean.pic_h);
            int measuredWidth = (screenWidth - DensityUtils.dpToPx(this.context, 8.0f) * 3) / 2;
            layoutParams = new RelativeLayout.LayoutParams(measuredWidth, (int) (cellHeight * (measuredWidth / cellWidth)));
        }
        viewHolder.coverImage.setLayoutParams(layoutParams);

        // The cover has its own listener, so for type "1" a cover tap goes to the video callback
        // while taps elsewhere on the row still reach the itemView listener.
        if ("0".equals(diaryBean.note_type)) {
            viewHolder.playButton.setVisibility(View.GONE);
            viewHolder.coverImage.setOnClickListener(view -> openDiaryDetail(diaryBean, view));
        } else if ("1".equals(diaryBean.note_type)) {
            viewHolder.playButton.setVisibility(View.VISIBLE);
            viewHolder.playButton.setImageResource(R.drawable.icon_video_play_small);
            viewHolder.coverImage.setOnClickListener(view -> onCoverClick(viewHolder, diaryBean, view));
        }
        // RoundedCorners(12) is a pixel radius, applied after the centre crop to the already sized
        // cover.
        GlideHelper.getRequestManager(this.context).load(diaryBean.pic_thumbnail).transform(new CenterCrop(), new RoundedCorners(12)).into(viewHolder.coverImage);
        String diaryContent = diaryBean.content;
        // Null or empty content hides the text view, so the row collapses to just the cover.
        if (diaryContent == null || diaryContent.equals("")) {
            viewHolder.contentText.setVisibility(View.GONE);
        } else {
            viewHolder.contentText.setVisibility(View.VISIBLE);
            viewHolder.contentText.setText(diaryBean.content);
        }
        viewHolder.itemView.setOnClickListener(view -> openDiaryDetail(diaryBean, view));
    }


    @Override
    public DiaryViewHolder onCreateViewHolder(ViewGroup viewGroup, int confirmBtn) {
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.item_notes_statistic_detail, viewGroup, false);
        return new DiaryViewHolder(inflate);
    }

    @Override
    public int getItemCount() {
        return this.diaries.size();
    }

    public void setOnLkNoteItemClickListener(NoteViewListener listener) {
        this.listener = listener;
    }

    static class DiaryViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        TextView contentText;
        ImageView playButton;

        private DiaryViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.iv_cover);
            contentText = itemView.findViewById(R.id.tv_note_content);
            playButton = itemView.findViewById(R.id.image_video_play_button);
        }
    }
}
