package app.listener;

import android.view.View;

import com.belbenex.lvke.bean.base.LkComment;
import com.belbenex.lvke.bean.base.LkNote;

/**
 * Click callbacks for comment items; fullScreen tells onCommentClick where its menu pops up.
 */
public interface CommentClickListener{
    void onCommentClick(View view, LkComment comment, boolean fullScreen);

    void onCommentAuthorClick(String uid);

    void onNoteClick(LkNote note);

    void onMoreRepliesClick(LkComment comment);

    void onCommentReplyClick(LkComment comment);
}
