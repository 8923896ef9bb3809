package app.listener;

import com.belbenex.lvke.bean.base.LkFriendGroupBean;

/**
 * Rename and delete both receive the full LkFriendGroupBean.
 */
public interface FriendGroupListener {
    void onFriendGroupRename(LkFriendGroupBean bean);

    void onFriendGroupDelete(LkFriendGroupBean bean);
}
