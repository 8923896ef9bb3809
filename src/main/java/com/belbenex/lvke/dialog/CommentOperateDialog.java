/*
 * Shows a popup of actions for one comment and forwards the chosen action to a
 * CommentActionListener. Callers set the comment and listener first, then call showAt. showAt
 * inflates the layout once, hides delete and reply unless the comment's operation flags allow
 * them, shows the popup at the target view and wires the three buttons. Each button handler passes
 * the stored comment to the listener and then dismisses the popup.
 */
package com.belbenex.lvke.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.listener.CommentActionListener;

import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.base.LkComment;
import com.belbenex.lvke.bean.base.LkOperation;

/**
 * 评论操作对话框：删除、回复、举报操作
 */
public class CommentOperateDialog extends PopupHelper {
    private CommentActionListener operateListener;

    private LkComment comment;

    public CommentOperateDialog(Context context) {
        // context is inherited from PopupHelper, and showAt uses it to inflate the layout.
        this.context = context;
    }

    private void onDeleteClick(View v) {
        operateListener.onCommentDelete(getComment());
        dismiss();
    }

    private void onReplyClick(View v) {
        operateListener.onCommentReply(getComment());
        dismiss();
    }

    private void onReportClick(View v) {
        operateListener.onCommentReport(getComment());
        dismiss();
    }

    /**
     * 根据评论的操作设置删除选项界面元素的可见性
     * @param deleteView 评论删除选项界面元素
     * @param operation 评论操作信息
     */
    private void applyDeleteVisibility(View deleteView, LkOperation operation) {
        // Only a flag of exactly 1 shows the option; a missing operation, 0 or any other value
        // hides it.
        if (operation == null || operation.getDelete() != 1) {
            deleteView.setVisibility(View.GONE);
        } else {
            deleteView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 根据评论的操作设置回复选项界面元素的可见性
     * @param replyView 评论回复选项界面元素
     * @param operation 评论操作信息
     */
    private void applyReplyVisibility(View replyView, LkOperation operation) {
        if (operation == null || operation.getReply() != 1) {
            replyView.setVisibility(View.GONE);
        } else {
            replyView.setVisibility(View.VISIBLE);
        }
    }

    public LkComment getComment() {
        return comment;
    }

    public void setOperateListener(CommentActionListener operateListener) {
        this.operateListener = operateListener;
    }

    public void setComment(LkComment comment) {
        this.comment = comment;
    }

    /** 展示对话框 */
    public void showAt(View targetView) {
        // The inflated view is kept in the inherited anchorView and reused on later calls, so the
        // views looked up below are the same objects each time.
        if (anchorView == null) {
            anchorView = LayoutInflater.from(context).inflate(R.layout.layout_comment_operate_dialog, null);
        }

        arrowBelow = anchorView.findViewById(R.id.view_arrow_end);
        arrowAbove = anchorView.findViewById(R.id.view_arrow_start);
        View delete = anchorView.findViewById(R.id.view_delete_comment);
        View reply = anchorView.findViewById(R.id.btn_reply_comment);
        View report = anchorView.findViewById(R.id.btn_report_comment);

        // This throws if no comment was set. The report button is not touched by these flags and
        // keeps the visibility the layout gives it.
        LkOperation operation = getComment().getOperation();

        applyDeleteVisibility(delete, operation);
        applyReplyVisibility(reply, operation);

        popupWindow = createPopup(anchorView);
        show(targetView, popupWindow);

        // 设置删除评论点击事件
        delete.setOnClickListener(this::onDeleteClick);
        // 设置回复评论点击事件
        reply.setOnClickListener(this::onReplyClick);
        // 设置举报评论点击事件
        report.setOnClickListener(this::onReportClick);
    }
}
