package app.discovery.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import c.d.a.c.a.b_2;

import com.bumptech.glide.load.engine.j;
import com.bumptech.glide.load.resource.bitmap.i;
import com.bumptech.glide.load.resource.bitmap.x;
import com.belbenex.lvke.R;
import com.belbenex.lvke.utils.GlideHelper;

/**
 * @title DiscoveryBaseHolder (基础)
 * @describe 该Holder被继承，用于显示发现界面的Item
 */
public class DiscoveryBaseHolder extends b_2 {
    /**
     * These fields stay null until a subclass constructor sets them. Each bind method checks for
     * null, so a layout may leave out any of these views.
     */
    private ImageView picView;
    private ImageView avatarView;
    private TextView subtitleView;
    private TextView titleView;

    /**
     * Package-private, so only holders in this package create one, and each sets its own views.
     */
    DiscoveryBaseHolder(View itemView) {
        super(itemView);
    }

    private TextView getSubtitleView() {
        return subtitleView;
    }

    private TextView getTitleView() {
        return titleView;
    }

    /**
     * Does nothing if no avatar view was set or the item view has no context.
     */
    public void loadAvatar(String url) {
        if (avatarView != null && itemView.getContext() != null) {
            GlideHelper.getRequestManager(itemView.getContext()).r(url)
                    .X(R.drawable.bg_default_avatar).h(j.a).Q0().z0(getAvatarView());
        }
    }

    /**
     * DiscoverySquareHolder overrides this to size the view first and then calls back here. With
     * no pic view set, nothing is loaded.
     */
    public void loadPicture(String url) {
        if (getPicView() != null && itemView.getContext() != null) {
            GlideHelper.getRequestManager(itemView.getContext()).r(url)
                    .o1(new i(), new x(12)).z0(getPicView());
        }
    }

    public void setSubtitle(String subtitle) {
        if (getSubtitleView() != null) getSubtitleView().setText(subtitle);
    }

    public void setTitle(String title) {
        if (getTitleView() != null) getTitleView().setText(title);
    }


    public ImageView getAvatarView() {
        return avatarView;
    }

    ImageView getPicView() {
        return picView;
    }

    void setAvatarView(ImageView avatarView) {
        this.avatarView = avatarView;
    }

    void setPicView(ImageView picView) {
        this.picView = picView;
    }

    void setSubtitleView(TextView subtitleView) {
        this.subtitleView = subtitleView;
    }

    void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }
}
