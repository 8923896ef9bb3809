/*
 * Discovery item holder that binds the base holder's four views from its layout and resizes the
 * picture before each load.
 */
package app.discovery.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belbenex.lvke.R;
import com.belbenex.lvke.app.App;

/**
 * @describe 该Holder用于发现界面，加载图片前按App中的尺寸设置图片大小
 */
public class DiscoverySquareHolder extends DiscoveryBaseHolder {
    public DiscoverySquareHolder(View itemView) {
        super(itemView);
        setPicView(itemView.findViewById(R.id.iv_discovery_item_pic));
        setAvatarView(itemView.findViewById(R.id.iv_avatar));
        setSubtitleView(itemView.findViewById(R.id.tv_discovery_item_subtitle));
        setTitleView(itemView.findViewById(R.id.tv_discovery_item_title));
    }

    @Override
    public void loadPicture(String cover) {
        // The picture gets new RelativeLayout params of App.contentWidth by App.cardWidth, both
        // truncated to int, so its parent must be a RelativeLayout; the base load then runs.
        ImageView picView = getPicView();
        picView.setLayoutParams(new RelativeLayout.LayoutParams((int) App.contentWidth,
                (int) App.cardWidth));
        super.loadPicture(cover);
    }
}
