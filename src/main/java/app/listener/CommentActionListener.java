package app.listener;

import com.belbenex.lvke.bean.base.LkComment;

/**
 * Each callback gets the LkComment that the like, reply or delete targets.
 */
public interface CommentActionListener {
    void onCommentLike(LkComment comment);
    
    void onCommentReply(LkComment comment);

    void onCommentDelete(LkComment comment);
}
