/*
 * Discovery item holder that binds the base holder's four views and also keeps a username text
 * view and the layout holding the name and avatar. Callers reach these two views through the
 * public getters to fill or toggle them.
 */
package app.discovery.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbenex.lvke.R;

/**
 * @describe 继承自DiscoveryBaseHolder，额外持有用户名及用户名头像布局
 */
public class DiscoveryUserHolder extends DiscoveryBaseHolder {
    private TextView username;
    private LinearLayout userNameAvatarLayout;

    /**
     * The avatar comes from iv_discovery_item_avatar, a different id than the square holder uses;
     * ids missing from the layout leave null references, which the base methods skip.
     */
    public DiscoveryUserHolder(View itemView) {
        super(itemView);
        setPicView(itemView.findViewById(R.id.iv_discovery_item_pic));
        setAvatarView(itemView.findViewById(R.id.iv_discovery_item_avatar));
        setSubtitleView(itemView.findViewById(R.id.tv_discovery_item_subtitle));
        setTitleView(itemView.findViewById(R.id.tv_discovery_item_title));
        setUsername(itemView.findViewById(R.id.tv_discovery_item_username));
        setUserNameAvatarLayout(itemView.findViewById(R.id.rl_user_name_avatar));
    }

    private void setUserNameAvatarLayout(LinearLayout userNameAvatarLayout) {
        this.userNameAvatarLayout = userNameAvatarLayout;
    }

    private void setUsername(TextView username) {
        this.username = username;
    }

    public LinearLayout getUserNameAvatarLayout() {
        return userNameAvatarLayout;
    }

    public TextView getUsername() {
        return username;
    }

}
