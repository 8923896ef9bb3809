/*
 * Builds a mixed list of theme rows on top of BaseQuickAdapter. getItemViewType maps each item to
 * a title row, a horizontal card or a vertical card, onCreateViewHolder inflates the matching
 * holder, and convert fills it. Position 0 is left to the base class, and every later position
 * reads the data entry one index earlier. Taps on a card or on its author go to the
 * TextEventListener set through setListener, and card taps are not wired while no listener is set.
 */
package app.travel.theme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.discovery.holder.DiscoverySquareHolder;
import app.discovery.holder.DiscoveryUserHolder;
import app.discovery.holder.ThemeTitleHolder;
import app.listener.TextEventListener;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.ThemeItem;
import com.belbenex.lvke.bean.ThemeViewItem;

public class ThemeAdapter extends BaseQuickAdapter<ThemeViewItem, BaseViewHolder> {
    private final Context context;
    private TextEventListener listener;

    public ThemeAdapter(int layoutResId, Context c) {
        super(layoutResId);
        context = c;
    }


    /**
     * Only delegates; the base adapter then calls convert with the item for the row.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // These view type numbers match the ones getItemViewType returns: 102 is a horizontal
        // card, 101 a title and 103 a vertical card. Any other type falls back to the base
        // adapter's holder.
        if (viewType == 102) {
            View userView = LayoutInflater.from(context)
                    .inflate(R.layout.discovery_themes_item_horizontal, parent, false);
            return new DiscoveryUserHolder(userView);
        } else if (viewType == 101) {
            View titleView = LayoutInflater.from(context)
                    .inflate(R.layout.discovery_theme_title, parent, false);
            return new ThemeTitleHolder(titleView);
        } else if (viewType == 103) {
            View squareView = LayoutInflater.from(context)
                    .inflate(R.layout.discovery_themes_item_vertical, parent, false);
            return new DiscoverySquareHolder(squareView);
        }else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }


    @Override
    protected void convert(BaseViewHolder helper, ThemeViewItem item) {
        // Dispatch depends on the holder class created in onCreateViewHolder, not on the item
        // itself.
        if (helper instanceof DiscoveryUserHolder) {
            final ThemeItem themeBean = item.themeItem;
            if (themeBean == null) return;
            String themeId = themeBean.getId();
            final String tid = themeBean.getUid();
            final String title = themeBean.getTitle();
            // The type string must be numeric, or Integer.parseInt throws NumberFormatException
            // and binding fails. The parsed value decides whether the author is shown and is also
            // passed on with the theme click.
            final int type = Integer.parseInt(themeBean.getType());
            String pic = themeBean.getPic();
            String avatar = themeBean.getAvatar();
            DiscoveryUserHolder holder = ((DiscoveryUserHolder) helper);
            // The theme id, title and type are captured for the card tap, while tid is used only
            // for the author tap below.
            if (listener != null) holder.itemView.setOnClickListener(v -> onHorizontalThemeClick(themeId, title, type, v));
            holder.loadPicture(pic);
            holder.setTitle(title);
            holder.setSubtitle(themeBean.getSub_title());
            if (holder.getUsername() != null) holder.getUsername().setText(themeBean.getUsername());
            // The author block is changed only when the holder returns both views, and both
            // branches set its visibility, so a reused card that was hidden shows again.
            if(holder.getUserNameAvatarLayout() != null && holder.getAvatarView() != null) {
                // type 2 shows no author
                if (type == 2) {
                    holder.getUserNameAvatarLayout().setVisibility(View.GONE);
                } else {
                    holder.getUserNameAvatarLayout().setVisibility(View.VISIBLE);
                    holder.loadAvatar(avatar);
                    holder.getUserNameAvatarLayout().setOnClickListener(v -> onHorizontalAuthorClick(tid, v));
                }
            }
        } else if (helper instanceof DiscoverySquareHolder) {
            final ThemeItem themeItem = item.themeItem;
            if (themeItem == null) return;
            String themeId = themeItem.getId();
            final String title = themeItem.getTitle();
            final String uid = themeItem.getUid();
            final int type = Integer.parseInt(themeItem.getType());
            String pic = themeItem.getPic();
            String avatar = themeItem.getAvatar();
            DiscoverySquareHolder holder = (DiscoverySquareHolder) helper;
            if (listener != null) holder.itemView.setOnClickListener(v -> onVerticalThemeClick(themeId, title, type, v));
            holder.loadPicture(pic);
            holder.setTitle(title);
            holder.setSubtitle(themeItem.getSub_title());
            // Vertical cards show only an avatar and no name. It is hidden for type 2, otherwise
            // shown, loaded and made tappable, and visibility is set in both branches because
            // holders are reused.
            if(holder.getAvatarView() != null) {
                if (type == 2) {
                    holder.getAvatarView().setVisibility(View.GONE);
                } else {
                    holder.getAvatarView().setVisibility(View.VISIBLE);
                    holder.loadAvatar(avatar);
                    holder.getAvatarView().setOnClickListener(v -> onVerticalAuthorClick(uid, v));
                }
            }
        } else if (helper instanceof ThemeTitleHolder) {
            ThemeTitleHolder holder = ((ThemeTitleHolder) helper);
            // Title rows take their text from item.theme, and a null theme leaves the holder's
            // previous text in place.
            if (item.theme != null)
                holder.setTitle(item.theme.title);
        }
    }

    /**
     * The horizontal and vertical handlers pass the same values to onTravelOpen: theme id, title
     * and parsed type.
     */
    private void onHorizontalThemeClick(String i, String t, int s, View v) {
        listener.onTravelOpen(i, t, s);
    }

    private void onHorizontalAuthorClick(String id, View v) {
        listener.onAuthorOpen(id);
    }

    private void onVerticalThemeClick(String i, String t, int s, View v) {
        listener.onTravelOpen(i, t, s);
    }

    private void onVerticalAuthorClick(String id, View v) {
        listener.onAuthorOpen(id);
    }

    /**
     * For example, a display_style of "0" gives 102 and "1" gives 103, any other number gives the
     * base type, and an entry with no themeItem gives 101.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) return super.getItemViewType(position);
        // The data index is position - 1, so position 1 reads the first data entry.
        final ThemeItem normalBean = getData().get(position - 1).themeItem;
        if (normalBean != null) {
            // display style 0: horizontal card, 1: vertical card
            int displayStyle = Integer.parseInt(normalBean.display_style);
            if (displayStyle == 0) return 102;
            if (displayStyle == 1) return 103;
            return super.getItemViewType(position);
        } else {
            return 101; //用于区分标题
        }
    }

    public void setListener(TextEventListener listener) {
        this.listener = listener;
    }
}
