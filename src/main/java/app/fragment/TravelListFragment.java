/*
 * Shows one paged list of travel notes for categoryId, loaded through OrgListRequest with this
 * fragment as the TravelListListener. Replies carry their page number: page 1 replaces the list,
 * later pages append and move page forward, and empty or failed replies end the refresh or
 * load-more. Clicks from TravelListAdapter arrive through the ExtendedTextListener methods and
 * open the author, note or tag screen.
 */
package app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseFragment;
import app.listener.ExtendedTextListener;
import app.listener.TravelListListener;
import app.net.api.OrgListRequest;
import app.ui.adapter.TravelListAdapter;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.destination.MddTravelsActivity;
import com.belbenex.lvke.activity.travel.TravelContentActivity;
import com.belbenex.lvke.activity.user.PersonalHomeActivity;
import com.belbenex.lvke.bean.TravelBean;

import java.util.ArrayList;

/**
 * 游记列表的一页（推荐 100 / 最新 101），由TravelListFragment2放入ViewPager。
 * Page 1 replaces the list and later pages are appended. A "recommend_travel" argument is shown
 * as page 1 without a request.
 */
public class TravelListFragment extends BaseFragment implements TravelListListener, ExtendedTextListener {

    /**
     * The list type sent to OrgListRequest: 100 recommended, 101 latest.
     */
    private int categoryId = 100;
    /**
     * Last page shown; load-more requests page + 1.
     */
    private int page = 1;
    private View rootView;
    private SmartRefreshLayout refreshLayout;
    private TextView none;
    private TravelListAdapter adapter;

    /**
     * Must be called before onCreateView for the first request to use it; each later request reads
     * the field again.
     */
    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.travel_list_fragment, container, false);
        refreshLayout = rootView.findViewById(R.id.refresh_in_travel_list);
        RecyclerView recyclerView = rootView.findViewById(R.id.rv_in_travel_list);
        none = rootView.findViewById(R.id.tv_none_travel);

        // The adapter gets this fragment as its click listener.
        adapter = new TravelListAdapter(getContext(), this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);

        // 预加载的推荐游记直接作为第一页显示
        ArrayList<TravelBean> preloaded = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            preloaded = bundle.getParcelableArrayList("recommend_travel");
        }
        // Example: 15 preloaded notes are shown as page 1, so the first load-more asks for page 2
        // and pull-to-refresh asks for page 1 again.
        if (preloaded != null && preloaded.size() > 0) {
            page = 1;
            adapter.travels.addAll(preloaded);
            adapter.notifyDataSetChanged();
        } else {
            loadTravels(1);
        }
        return rootView;
    }

    /**
     * Pull-to-refresh always restarts from page 1, and the list is replaced when the reply
     * arrives.
     */
    private void onRefresh(RefreshLayout refreshLayout) {
        loadTravels(1);
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        // page advances only when a page arrives, so a failed load-more asks for the same page.
        loadTravels(page + 1);
    }

    /**
     * The parameter shadows the page field, which stays unchanged here and only moves in
     * onTravelsLoaded.
     */
    private void loadTravels(int page) {
        new OrgListRequest(page, getCommonParams(), categoryId, this).loadOrgs();
        // Any page-1 load, a pull-to-refresh included, shows the loading view until a callback
        // hides it.
        if (page == 1) {
            showLoading(true, rootView);
        }
    }

    @Override
    public void onTravelsLoaded(int currentPage, ArrayList<TravelBean> travels) {
        if (getContext() == null) return;
        none.setVisibility(View.GONE);
        // Page 1 clears the old rows before appending, so a refresh never doubles the list; page 2
        // with 10 notes after 10 shown gives 20 rows and page 2.
        if (currentPage == 1) {
            adapter.travels.clear();
            refreshLayout.finishRefresh();
            // Clears a no-more-data state from an earlier empty page so load-more works again
            // after a refresh.
            refreshLayout.resetNoMoreData();
            showLoading(false, rootView);
        } else {
            refreshLayout.finishLoadMore();
        }
        page = currentPage;
        adapter.travels.addAll(travels);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTravelError(int currentPage, int errorCode, String message) {
        if (getContext() == null) return;
        // A failed page 1 keeps rows already shown and shows the network text only when the list
        // is empty; the message is toasted in every case.
        if (currentPage == 1) {
            refreshLayout.finishRefresh(false);
            showLoading(false, rootView);
            if (adapter.travels.size() == 0) {
                none.setVisibility(View.VISIBLE);
                none.setText("网络连接有误，请重试~");
            }
        } else {
            refreshLayout.finishLoadMore(false);
        }
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTravelsEmpty(int currentPage, int status, String message) {
        if (getContext() == null) return;
        // 没有数据：第一页显示空提示，其它页标记没有更多
        if (currentPage == 1) {
            // Unlike an error, an empty page 1 drops the rows already shown.
            adapter.travels.clear();
            adapter.notifyDataSetChanged();
            refreshLayout.finishRefresh();
            showLoading(false, rootView);
            none.setVisibility(View.VISIBLE);
            none.setText("没有任何游记~");
        } else {
            // Stops load-more until a page 1 reply resets it in onTravelsLoaded.
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * 作者头像：进入个人主页
     */
    @Override
    public void onAuthorOpen(String uid) {
        if (isFastClick() || getContext() == null) return;
        Intent intent = new Intent(getContext(), PersonalHomeActivity.class);
        intent.putExtra("uid", uid);
        startActivity(intent);
    }

    /**
     * 游记卡片：进入游记内容
     */
    @Override
    public void onTravelOpen(String oid, String title, int type) {
        if (isFastClick() || getContext() == null) return;
        // Title and type are not used; every card opens TravelContentActivity with its id.
        Intent intent = new Intent(getContext(), TravelContentActivity.class);
        intent.putExtra("oid", oid);
        startActivity(intent);
    }

    /**
     * 标签：按标签列出推荐游记
     */
    @Override
    public void onTagOpen(String tag) {
        if (isFastClick() || getContext() == null) return;
        Intent intent = new Intent(getContext(), MddTravelsActivity.class);
        intent.putExtra("title", tag);
        // The type is passed as the string "2", with the tag as the title.
        intent.putExtra("type", "2");
        startActivity(intent);
    }
}
