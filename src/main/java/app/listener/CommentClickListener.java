package app.listener;

import android.view.View;

import com.belbenex.lvke.bean.base.LkComment;
import com.belbenex.lvke.bean.base.LkNote;

/**
 * Click callbacks for comment items; isLike tells onCommentClick which action applies.
 */
public interface CommentClickListener{
    void onCommentClick(View view, LkComment comment, boolean isLike);

    void onTextInput(String tag);

    void onNoteClick(LkNote note);

    void onCommentShare(LkComment comment);

    void onCommentReport(LkComment comment);
}
