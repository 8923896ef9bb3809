/*
 * Shows a paged, pull-to-refresh list of travels fed by one of two loaders chosen by the which
 * extra: OpenTravelsApi for "friendShare", and CollectionLoader for the logged-in user for any
 * other value, including null. Each loader reports through three callbacks, which map pairwise
 * onto showTravels, showError and showNoMore. Both sources therefore share the same paging state
 * in page. Tapping a row opens TravelContentActivity for that travel.
 */
package com.belbenex.lvke.activity.travel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.net.api.CollectionLoader;
import app.net.api.OpenTravelsApi;
import app.ui.adapter.CollectionAdapter;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.CollectionsBean;

import java.util.ArrayList;

/**
 * 游记列表：我的收藏（which = "myCollection"）或好友分享给我的游记（which = "friendShare"），
 * 标题由 "title" 传入。分页加载，第一页替换列表，之后的页追加。
 */
public class CollectionActivity extends BaseActivity implements CollectionLoader.CollectionListener,
        OpenTravelsApi.OpenTravelsListener, CollectionAdapter.CollectionClickListener {
    /**
     * Last page that loaded successfully. It is set only in showTravels and reset to 1 on an empty
     * first page, so load-more always asks for page + 1.
     */
    private int page = 1;
    private String which;
    private CollectionAdapter adapter;
    private SmartRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        which = getIntent().getStringExtra("which");
        String title = getIntent().getStringExtra("title");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setTitle(title);
        toolbar.setNavigationOnClickListener(this::onBackClick);

        refreshLayout = findViewById(R.id.refreshLayout);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CollectionAdapter(this, this);
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
        loadTravels(1);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        loadTravels(1);
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        // 失败或没有数据时 page 不变，下次上拉仍请求同一页
        loadTravels(page + 1);
    }

    /**
     * The parameter shadows the field, and the field is not touched here; it changes only when
     * results arrive.
     */
    private void loadTravels(int page) {
        if ("friendShare".equals(which)) {
            OpenTravelsApi api = new OpenTravelsApi();
            api.setExtraParams(getCommonParams());
            api.setOnGetOpenTravelsListener(this);
            api.loadOpenTravels(page, "");
        } else {
            CollectionLoader loader = new CollectionLoader(getLoginUserId());
            loader.setParams(getCommonParams());
            loader.setOnGetCollectionListener(this);
            loader.loadCollections(page, "");
        }
        // Pull-to-refresh also passes 1, so the progress indicator appears during a refresh as
        // well.
        if (page == 1) {
            setProgressVisible(true);
        }
    }

    private void showTravels(int currentPage, ArrayList<CollectionsBean.OrganizeBean> travels) {
        // After pages 1 to 3 have loaded, a refresh clears the list and sets page back to 1, so
        // the next load-more asks for page 2.
        if (currentPage == 1) {
            adapter.collections.clear();
            refreshLayout.finishRefresh();
            // Re-enables load-more after an earlier end-of-list state.
            refreshLayout.resetNoMoreData();
            setProgressVisible(false);
        } else {
            refreshLayout.finishLoadMore();
        }
        page = currentPage;
        adapter.collections.addAll(travels);
        adapter.notifyDataSetChanged();
    }

    private void showError(int currentPage, String message) {
        if (currentPage == 1) {
            // Reports the refresh as failed while keeping the current list and page.
            refreshLayout.finishRefresh(false);
            setProgressVisible(false);
        } else {
            refreshLayout.finishLoadMore(false);
        }
        showShortToast(message);
    }

    /**
     * An empty later page leaves the list and page untouched and only marks the end of the data.
     */
    private void showNoMore(int currentPage, String message) {
        if (currentPage == 1) {
            // 第一页没有数据：清空列表
            adapter.collections.clear();
            adapter.notifyDataSetChanged();
            page = 1;
            refreshLayout.finishRefresh();
            setProgressVisible(false);
            showShortToast(message);
        }
        // Runs for both first and later pages, so load-more is disabled until a first page with
        // results calls resetNoMoreData.
        refreshLayout.finishLoadMoreWithNoMoreData();
    }

    @Override
    public void onCollectionsLoaded(int page, ArrayList<CollectionsBean.OrganizeBean> collections) {
        showTravels(page, collections);
    }

    @Override
    public void onFailure(int page, int code, String message) {
        showError(page, message);
    }

    @Override
    public void onEmpty(int page, String message) {
        showNoMore(page, message);
    }

    @Override
    public void onOpenTravelsLoaded(int page, ArrayList<CollectionsBean.OrganizeBean> beans) {
        showTravels(page, beans);
    }

    @Override
    public void onOpenTravelsError(int page, int errorCode, String errorMsg) {
        showError(page, errorMsg);
    }

    @Override
    public void onOpenTravelsEmpty(int page, String msg) {
        showNoMore(page, msg);
    }

    @Override
    public void onItemClick(View v, CollectionsBean.OrganizeBean item) {
        // Repeated taps rejected by isFastClick open nothing.
        if (isFastClick()) {
            return;
        }
        Intent intent = new Intent(getApplicationContext(), TravelContentActivity.class);
        // Passes the travel's id under the "oid" key.
        intent.putExtra("oid", item.oid);
        startActivity(intent);
    }
}
