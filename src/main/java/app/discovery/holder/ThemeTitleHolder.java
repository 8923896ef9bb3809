/*
 * Holder for a theme title row: the constructor looks up one title text view, and setTitle writes
 * to it, doing nothing if the layout lacks that view.
 */
package app.discovery.holder;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import com.belbenex.lvke.R;

/**
 * @describe 用于显示主题标题的Holder
 */
public class ThemeTitleHolder extends BaseViewHolder {
    private TextView titleView;

    public ThemeTitleHolder(View itemView) {
        super(itemView);
        setTitleView(itemView.findViewById(R.id.tv_themes_title));
    }

    private TextView getTitleView() {
        return titleView;
    }

    private void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    public void setTitle(String title) {
        if (getTitleView() != null) getTitleView().setText(title);
    }
}
