package app.listener;

import com.belbenex.lvke.bean.base.LkComment;

/**
 * Each callback gets the LkComment that the reply, report or delete targets.
 */
public interface CommentActionListener {
    void onCommentReply(LkComment comment);
    
    void onCommentReport(LkComment comment);

    void onCommentDelete(LkComment comment);
}
