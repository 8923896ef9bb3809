package app.listener;

import android.view.View;

import com.belbenex.lvke.bean.base.LkUser;

/**
 * The follow, unfollow, remark and item-click callbacks all identify the target LkUser.
 */
public interface UserActionListener{
    void onUserFollow(LkUser user);

    void onUserUnfollow(LkUser user);

    void onUserRemark(LkUser user, String remark);

    void onUserItemClick(View view, LkUser user, String data);
}
