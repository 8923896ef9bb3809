/*
 * Binds a note for a feed row: content, date, like and comment counts, and a liked or unliked icon
 * loaded through Glide from a drawable resource. The counts and icon come from the note's extra
 * data. When that is absent, binding stops after the date. The comment and like layouts are
 * exposed as protected getters so subclasses or package code can attach handlers to them.
 */
package app.note.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.base.LkNote;
import com.belbenex.lvke.bean.base.LkNoteExtra;
import com.belbenex.lvke.utils.GlideHelper;

public class NoteFeedHolder extends BaseViewHolder {

  private TextView contentText;

  private TextView commentText;

  private LinearLayout commentLayout;

  private LinearLayout likeLayout;

  private TextView likeText;

  private TextView dateText;

  private ImageView likeIcon;

  public NoteFeedHolder(View itemView) {
    super(itemView);
    contentText = itemView.findViewById(R.id.tv_content);
    dateText = itemView.findViewById(R.id.tv_date);
    likeText = itemView.findViewById(R.id.tv_like);
    likeIcon = itemView.findViewById(R.id.icon_like);
    ImageView commentIcon = itemView.findViewById(R.id.icon_comment);
    commentText = itemView.findViewById(R.id.tv_comment);
    commentLayout = itemView.findViewById(R.id.ll_comment);
    likeLayout = itemView.findViewById(R.id.ll_like);

  }

  private TextView getCommentText() {
    return commentText;
  }

  private TextView getContentText() {
    return contentText;
  }

  private TextView getDateText() {
    return dateText;
  }

  private ImageView getLikeIcon() {
    return likeIcon;
  }

  private TextView getLikeText() {
    return likeText;
  }

  public void bindNote(LkNote note) {
    if (getContentText() != null) {
      getContentText().setText(note.getContent());
      // Only the exact empty string hides the content; null content keeps the view visible and
      // sets null text on it.
      if("".equals(note.getContent())){
        getContentText().setVisibility(View.GONE);
      } else {
        getContentText().setVisibility(View.VISIBLE);
      }
    }
    if (getDateText() != null) {
      getDateText().setText(note.getCreateTime());
    }
    LkNoteExtra extra = note.getNoteExtra();
    // Returning here leaves the counts and like icon exactly as a recycled row last showed them.
    if (extra == null) {
      return;
    }
    if (getLikeText() != null) {
      // A count of zero or less shows no text, so only positive counts appear.
      if (extra.getLikedCnt() > 0) {
        String likeText = "" + extra.getLikedCnt();
        getLikeText().setText(likeText);
      } else {
        getLikeText().setText("");
      }
    }
    if (getCommentText() != null) {
      if (extra.getCommentCnt() > 0) {
        String commentText = "" + extra.getCommentCnt();
        getCommentText().setText(commentText);
      } else {
        getCommentText().setText("");
      }
    }
    if (itemView.getContext() != null) {
      // Only an isLiked value of 1 picks the liked drawable; every other value shows the unliked
      // one.
      int id = (extra.getIsLiked() == 1) ? R.drawable.src_liked
          : R.drawable.src_like_new;
      GlideHelper.getRequestManager(itemView.getContext()).load(id).into(getLikeIcon());
    }
  }

  protected LinearLayout getCommentLayout() {
    return commentLayout;
  }


  protected LinearLayout getLikeLayout() {
    return likeLayout;
  }
}
