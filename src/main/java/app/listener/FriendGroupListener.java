package app.listener;

import com.belbenex.lvke.bean.base.LkFriendGroupBean;

/**
 * Add and update both receive the full LkFriendGroupBean.
 */
public interface FriendGroupListener {
    void onFriendGroupAdd(LkFriendGroupBean bean);

    void onFriendGroupUpdate(LkFriendGroupBean bean);
}
