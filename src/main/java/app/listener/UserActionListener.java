package app.listener;

import android.view.View;

import com.belbenex.lvke.bean.base.LkUser;

/**
 * The remark, unfollow, move-to-group and menu-click callbacks all identify the target LkUser.
 */
public interface UserActionListener{
    void onUserRemark(LkUser user);

    void onUserUnfollow(LkUser user);

    void onUserMoveToGroup(LkUser user, String groupId);

    void onUserMenuClick(View view, LkUser user, String groupId);
}
