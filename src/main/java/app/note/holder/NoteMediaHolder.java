/*
 * Holds the cover, content, date, play button and tag icon views of a media note row. The
 * constructor looks each one up once through its setter, and other code binds data through the
 * public getters. The public setters let callers replace content, tag and play views after
 * construction, and each getter returns whatever view was last stored, possibly null if the layout
 * lacks that id.
 */
package app.note.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbenex.lvke.R;

public class NoteMediaHolder extends RecyclerView.ViewHolder {

  private ImageView coverImage;

  private TextView contentText;

  private TextView dateText;

  private ImageView tagIcon;

  private ImageView playButton;

  public NoteMediaHolder(View itemView) {
    super(itemView);
    setCoverImage(itemView.findViewById(R.id.iv_cover));
    setContentText(itemView.findViewById(R.id.tv_content));
    setAvatarImage((ImageView) itemView.findViewById(R.id.iv_avatar));
    setDateText(itemView.findViewById(R.id.tv_date));
    setPlayButton(itemView.findViewById(R.id.image_video_play_button));
    setTagIcon(itemView.findViewById(R.id.note_tag_icon));
  }

  private void setAvatarImage(ImageView avatar) {

  }

  private void setDateText(TextView dateText) {
    this.dateText = dateText;
  }

  private void setCoverImage(ImageView coverImage) {
    this.coverImage = coverImage;
  }

  public TextView getContentText() {
    return contentText;
  }

  public TextView getDateText() {
    return dateText;
  }

  public ImageView getCoverImage() {
    return coverImage;
  }

  public ImageView getTagIcon() {
    return tagIcon;
  }

  public ImageView getPlayButton() {
    return playButton;
  }

  public void setContentText(TextView contentText) {
    this.contentText = contentText;
  }

  public void setTagIcon(ImageView tagIcon) {
    this.tagIcon = tagIcon;
  }

  public void setPlayButton(ImageView playButton) {
    this.playButton = playButton;
  }
}
