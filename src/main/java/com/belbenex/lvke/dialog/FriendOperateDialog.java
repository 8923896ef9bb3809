/*
 * Shows a popup of friend actions (remark, move to group, unfollow) next to a target view and
 * forwards the choice to a UserActionListener. Callers set the user, group id, listener and
 * cancelable flag before calling showAt. showAt inflates the layout once, applies the flag to the
 * popup and wires the three buttons. Each handler calls the listener and then dismisses the popup.
 */
package com.belbenex.lvke.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.listener.UserActionListener;

import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.base.LkUser;

/**
 * 好友操作对话框，包括备注好友，移动分组，取消关注等
 */
public class FriendOperateDialog extends PopupHelper {
    /**
     * This must be set before any button is pressed, because each click handler calls it without a
     * null check.
     */
    private UserActionListener operateFriendListener;

    private LkUser user;
    private String groupId;
    /** 点击弹窗外部或返回键是否关闭弹窗 */
    private boolean cancelable = true;

    public FriendOperateDialog(Context context) {
        this.context = context;
    }

    private void onMarkClick(View v) {
        operateFriendListener.onUserRemark(getUser());
        dismiss();
    }

    private void onGroupClick(View v) {
        // Sends the group id given to setGroupId together with the user.
        operateFriendListener.onUserMoveToGroup(getUser(), getGroupId());
        dismiss();
    }

    private void onUnfollowClick(View v) {
        operateFriendListener.onUserUnfollow(getUser());
        dismiss();
    }

    public String getGroupId() {
        return groupId;
    }

    public LkUser getUser() {
        return user;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setUser(LkUser user) {
        this.user = user;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setOperateFriendListener(UserActionListener operateFriendListener) {
        this.operateFriendListener = operateFriendListener;
    }

    /** 展示对话框 */
    public void showAt(View targetView) {
        if (anchorView == null) {
            anchorView = LayoutInflater.from(context).inflate(R.layout.layout_friend_group_dialog, null);
        }

        arrowBelow = anchorView.findViewById(R.id.view_arrow_end);
        arrowAbove = anchorView.findViewById(R.id.view_arrow_start);
        View mark = anchorView.findViewById(R.id.btn_mark_friend);
        View group = anchorView.findViewById(R.id.btn_group_friend);
        View unfollow = anchorView.findViewById(R.id.btn_unfollow_friend);

        popupWindow = createPopup(anchorView);
        // The flag is read when the popup is shown, so setCancelable must be called before showAt
        // to affect that popup.
        popupWindow.setFocusable(cancelable);
        popupWindow.setOutsideTouchable(cancelable);
        show(targetView, popupWindow);

        // 设置备注好友点击事件
        mark.setOnClickListener(this::onMarkClick);
        // 设置移动分组点击事件
        group.setOnClickListener(this::onGroupClick);
        // 设置取消关注点击事件
        unfollow.setOnClickListener(this::onUnfollowClick);
    }
}
