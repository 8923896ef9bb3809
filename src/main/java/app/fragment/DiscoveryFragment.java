/*
 * Shows the discovery tab: a banner pager and a horizontal tag row as a header above a paged,
 * pull-to-refresh list of themes. On creation it takes preloaded lists from the host activity's
 * intent, or else requests page 1 through SquareIndexLoader. The loader answers through onLoaded,
 * onEmpty or onLoadError with the page number; page 1 replaces header and list, while later pages
 * append themes and advance currPage. Clicks on authors, themes, banners and tags each open an
 * activity chosen by the item's type or fields.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseFragment;
import app.listener.TextEventListener;
import app.net.api.SquareIndexLoader;
import app.travel.theme.ThemeAdapter;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.login.WebActivity;
import com.belbenex.lvke.activity.note.FeaturedNotesActivity;
import com.belbenex.lvke.activity.note.NewestNotesActivity;
import com.belbenex.lvke.activity.topic.TopicsDetailActivity;
import com.belbenex.lvke.activity.travel.TravelContentActivity;
import com.belbenex.lvke.activity.user.PersonalHomeActivity;
import com.belbenex.lvke.bean.BannerItem;
import com.belbenex.lvke.bean.IndexTagBean;
import com.belbenex.lvke.bean.ThemeViewItem;
import com.belbenex.lvke.utils.GlideHelper;

import java.util.ArrayList;

/**
 * 发现页面：顶部轮播图和专辑标签（列表的header），下面是主题列表。
 * The first page comes from what LoadingActivity preloaded and passed to IndexActivity as extras
 * ("topBanner", "indexTagList", "themeList"); without it page 1 is requested here. Later pages only
 * append themes.
 */
public class DiscoveryFragment extends BaseFragment implements SquareIndexLoader.SquareIndexListener, TextEventListener {

    private View rootView;
    private SmartRefreshLayout refreshLayout;
    private ThemeAdapter themeAdapter;
    private ViewPager bannerPager;
    private TextView bannerTitle;
    /**
     * Shared by the pager adapter and showBannerTitle; showHeader replaces its contents in place,
     * so the adapter keeps reading the same list.
     */
    private final ArrayList<BannerItem> banners = new ArrayList<>();
    private final BannerPagerAdapter bannerAdapter = new BannerPagerAdapter();
    private final IndexTagAdapter tagAdapter = new IndexTagAdapter();
    /**
     * Last page that returned themes. Load-more asks for the one after it.
     */
    private int currPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.discovery_fragment, container, false);
        refreshLayout = rootView.findViewById(R.id.refresh_in_discovery);
        RecyclerView recyclerView = rootView.findViewById(R.id.rv_in_discovery);

        // 轮播图及标签
        View header = inflater.inflate(R.layout.discovery_header, null, false);
        bannerPager = header.findViewById(R.id.vp_discovery_banner);
        bannerTitle = header.findViewById(R.id.tv_banner_title);
        RecyclerView tagList = header.findViewById(R.id.rv_index_tag);
        bannerPager.setAdapter(bannerAdapter);
        // Keeps the caption under the pager in step with the page the user swipes to.
        bannerPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showBannerTitle(position);
            }
        });
        LinearLayoutManager tagLayoutManager = new LinearLayoutManager(getContext());
        tagLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        tagList.setLayoutManager(tagLayoutManager);
        tagList.setAdapter(tagAdapter);

        // 主题列表
        themeAdapter = new ThemeAdapter(R.layout.discovery_theme_title, getContext());
        // The adapter reports author and theme clicks back through this fragment's onAuthorOpen
        // and onTravelOpen.
        themeAdapter.setListener(this);
        // The banner and tag header becomes the adapter's header view, so it scrolls with the
        // themes instead of staying fixed.
        themeAdapter.addHeaderView(header);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(themeAdapter);

        // Pull-to-refresh always reloads page 1; load-more asks for the page after currPage.
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);

        // 使用预加载数据
        ArrayList<ThemeViewItem> themes = null;
        // The header is filled from the intent even when the preloaded themes are missing, and a
        // missing banner or tag extra leaves that part of the header as it was.
        if (getActivity() != null && getActivity().getIntent() != null) {
            Intent intent = getActivity().getIntent();
            themes = intent.getParcelableArrayListExtra("themeList");
            ArrayList<BannerItem> topBanners = intent.getParcelableArrayListExtra("topBanner");
            ArrayList<IndexTagBean> indexTags = intent.getParcelableArrayListExtra("indexTagList");
            showHeader(topBanners, indexTags);
        }
        // Example: an intent with 20 preloaded themes shows them at once with currPage 1, so the
        // first load-more requests page 2; a missing or empty themes extra requests page 1 and
        // shows the loading view until a callback hides it.
        if (themes != null && themes.size() > 0) {
            themeAdapter.setList(themes);
            currPage = 1;
        } else {
            loadIndex(1);
            showLoading(true, rootView);
        }
        return rootView;
    }

    private void onRefresh(RefreshLayout layout) {
        loadIndex(1);
    }

    private void onLoadMore(RefreshLayout layout) {
        loadIndex(currPage + 1);
    }

    private void loadIndex(int page) {
        // A new loader is made per request with this fragment as its listener; the requested page
        // comes back in the callback.
        SquareIndexLoader loader = new SquareIndexLoader(getCommonParams());
        loader.setOnDataFinishedListener(this);
        loader.setPageNumber(page);
        loader.loadIndex();
    }

    /**
     * Replaces banners and tags; a null list leaves the current one.
     */
    private void showHeader(ArrayList<BannerItem> topBanners, ArrayList<IndexTagBean> indexTags) {
        if (topBanners != null) {
            banners.clear();
            banners.addAll(topBanners);
            bannerAdapter.notifyDataSetChanged();
            // The pager is hidden when a reply brings no banners.
            bannerPager.setVisibility(banners.size() > 0 ? View.VISIBLE : View.GONE);
            // Changing the data does not fire onPageSelected, so the caption is set again for the
            // page now shown.
            showBannerTitle(bannerPager.getCurrentItem());
        }
        if (indexTags != null) {
            tagAdapter.tags.clear();
            tagAdapter.tags.addAll(indexTags);
            tagAdapter.notifyDataSetChanged();
        }
    }

    private void showBannerTitle(int position) {
        // An out-of-range position, such as 0 with no banners, clears the caption rather than
        // throwing.
        if (position >= 0 && position < banners.size()) {
            bannerTitle.setText(banners.get(position).title);
        } else {
            bannerTitle.setText("");
        }
    }

    @Override
    public void onLoaded(SquareIndexLoader.SquareIndexData indexData, int page) {
        // The reply can arrive after the fragment is detached, and is then dropped.
        if (getContext() == null) return;
        // Set for page 1 too, so a refresh brings currPage back to 1 and load-more restarts from
        // page 2.
        currPage = page;
        if (page == 1) {
            showHeader(indexData.banners, indexData.indexTags);
            themeAdapter.setList(indexData.themes);
            refreshLayout.finishRefresh();
            // A refresh clears the no-more-data state left by an earlier empty page, so load-more
            // works again.
            refreshLayout.resetNoMoreData();
            showLoading(false, rootView);
        } else {
            themeAdapter.addData(indexData.themes);
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void onEmpty(int page) {
        if (getContext() == null) return;
        // An empty page 1 ends the refresh but keeps whatever list is already shown; an empty
        // later page stops load-more until a page 1 reply arrives in onLoaded.
        if (page == 1) {
            refreshLayout.finishRefresh();
            showLoading(false, rootView);
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    @Override
    public void onLoadError(int page, int errorCode, String msg) {
        if (getContext() == null) return;
        // currPage stays as it was, so a repeated load-more asks for the same page; the server
        // message is toasted in both cases.
        if (page == 1) {
            refreshLayout.finishRefresh(false);
            showLoading(false, rootView);
        } else {
            refreshLayout.finishLoadMore(false);
        }
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 点击主题作者，进入个人主页
     */
    @Override
    public void onAuthorOpen(String uid) {
        if (isFastClick() || getContext() == null) return;
        Intent intent = new Intent(getContext(), PersonalHomeActivity.class);
        intent.putExtra("uid", uid);
        startActivity(intent);
    }

    /**
     * 点击主题：type 2 为没有作者的专题，其它为游记
     */
    @Override
    public void onTravelOpen(String id, String title, int type) {
        if (isFastClick() || getContext() == null) return;
        Intent intent;
        // A topic also takes its title along as topicName; a travel note needs only its id.
        if (type == 2) {
            intent = new Intent(getContext(), TopicsDetailActivity.class);
            intent.putExtra("oid", id);
            intent.putExtra("topicName", title);
        } else {
            intent = new Intent(getContext(), TravelContentActivity.class);
            intent.putExtra("oid", id);
        }
        startActivity(intent);
    }

    /**
     * 点击轮播图：有游记id时打开游记，否则打开链接
     */
    private void onBannerClick(BannerItem banner, View v) {
        if (isFastClick() || getContext() == null) return;
        Intent intent;
        // A travel_id of "" or "0" counts as none, so such a banner with a url opens WebActivity,
        // and a banner with neither does nothing.
        if (banner.travel_id != null && !"".equals(banner.travel_id) && !"0".equals(banner.travel_id)) {
            intent = new Intent(getContext(), TravelContentActivity.class);
            intent.putExtra("oid", banner.travel_id);
        } else if (banner.url != null && !"".equals(banner.url)) {
            intent = new Intent(getContext(), WebActivity.class);
            intent.putExtra("type", "1");
            intent.putExtra("title", banner.title);
            intent.putExtra("link", banner.url);
        } else {
            return;
        }
        startActivity(intent);
    }

    /**
     * 点击专辑标签：tag_type 1 为精选笔记，其它为最新笔记
     */
    private void onTagClick(IndexTagBean tag, View v) {
        if (isFastClick() || getContext() == null) return;
        Intent intent;
        if (tag.tag_type == 1) {
            intent = new Intent(getContext(), FeaturedNotesActivity.class);
            // tag_id is sent as a string; NewestNotesActivity gets only the title.
            intent.putExtra("tag_id", tag.tag_id + "");
        } else {
            intent = new Intent(getContext(), NewestNotesActivity.class);
        }
        intent.putExtra("tag_title", tag.tag_title);
        startActivity(intent);
    }

    /**
     * 轮播图，每页一张封面
     */
    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The key object returned by instantiateItem is the ImageView itself, so an identity
            // check is enough.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Each page builds its own ImageView and loads the cover through GlideHelper; the
            // click handler holds this banner, not the position.
            BannerItem banner = banners.get(position);
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            GlideHelper.getRequestManager(container.getContext()).load(banner.cover).into(imageView);
            imageView.setOnClickListener(v -> onBannerClick(banner, v));
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the view that instantiateItem added, since the key object is that view.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // The banners are replaced as a whole on refresh, so every page is rebuilt.
            return POSITION_NONE;
        }
    }

    /**
     * 专辑标签，横向排列
     */
    private class IndexTagAdapter extends RecyclerView.Adapter<IndexTagAdapter.TagViewHolder> {
        /**
         * Filled in place by showHeader, which then calls notifyDataSetChanged.
         */
        private final ArrayList<IndexTagBean> tags = new ArrayList<>();

        @NonNull
        @Override
        public TagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_index_tag, parent, false);
            return new TagViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull TagViewHolder holder, int position) {
            IndexTagBean tag = tags.get(position);
            Context context = holder.itemView.getContext();
            GlideHelper.getRequestManager(context).load(tag.cover).into(holder.cover);
            holder.title.setText(tag.tag_title);
            // The listener is set on every bind so a recycled row opens the tag it now shows.
            holder.itemView.setOnClickListener(v -> onTagClick(tag, v));
        }

        @Override
        public int getItemCount() {
            return tags.size();
        }

        class TagViewHolder extends RecyclerView.ViewHolder {
            ImageView cover;
            TextView title;

            private TagViewHolder(View itemView) {
                super(itemView);
                cover = itemView.findViewById(R.id.iv_tag_cover);
                title = (TextView) itemView.findViewById(R.id.tv_tag_title);
            }
        }
    }
}
