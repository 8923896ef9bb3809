/*
 * Base view holder for discovery list items that keeps optional references to a picture, an
 * avatar, a title and a subtitle view. Subclasses look these views up in their constructors and
 * pass them in through the package-private setters. The loading and text methods then check each
 * reference for null, so a layout lacking one of these views is skipped instead of failing. Images
 * are fetched through GlideHelper's request manager for the item view's context.
 */
package app.discovery.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.belbenex.lvke.R;
import com.belbenex.lvke.utils.GlideHelper;

/**
 * @title DiscoveryBaseHolder (基础)
 * @describe 该Holder被继承，用于显示发现界面的Item
 */
public class DiscoveryBaseHolder extends BaseViewHolder {
    private ImageView picView;
    private ImageView avatarView;
    private TextView subtitleView;
    private TextView titleView;

    /**
     * Package-private, so only code in this package can construct it; the four view references
     * stay null until a subclass sets them.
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
     * Shows the default avatar drawable while loading, crops the result to a circle and caches
     * both source and transformed images on disk (DiskCacheStrategy.ALL).
     */
    public void loadAvatar(String url) {
        if (avatarView != null && itemView.getContext() != null) {
            GlideHelper.getRequestManager(itemView.getContext()).load(url)
                    .placeholder(R.drawable.bg_default_avatar).diskCacheStrategy(DiskCacheStrategy.ALL).circleCrop().into(getAvatarView());
        }
    }

    /**
     * Center-crops the picture, then rounds its corners with a 12-pixel radius; nothing happens
     * when no picture view was set.
     */
    public void loadPicture(String url) {
        if (getPicView() != null && itemView.getContext() != null) {
            GlideHelper.getRequestManager(itemView.getContext()).load(url)
                    .transform(new CenterCrop(), new RoundedCorners(12)).into(getPicView());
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
