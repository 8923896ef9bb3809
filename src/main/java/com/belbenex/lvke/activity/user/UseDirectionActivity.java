/*
 * Shows a paged list of usage directions in a RecyclerView wrapped in a SmartRefreshLayout.
 * onCreate and pull-to-refresh request page 1, and load-more requests page + 1, always with type
 * 1. UseDirectionLoader answers through one of three callbacks. A page-1 reply replaces the
 * adapter's list and ends the refresh and progress indicators. A later page is appended and ends
 * the load-more state. page holds the last page that returned data.
 */
package com.belbenex.lvke.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.ui.adapter.UseDirectionAdapter;
import app.net.api.UseDirectionLoader;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.UseDirectionBean;

import java.util.ArrayList;

public class UseDirectionActivity extends BaseActivity implements UseDirectionLoader.UseDirectionListener {

    private SmartRefreshLayout refreshLayout;          //  刷新布局

    private UseDirectionAdapter directionAdapter;      //  使用说明列表

    /**
     * Changed only in onUseDirectionsLoaded. If page 3 has loaded and page 4 fails or is empty,
     * page stays 3, so the next load-more asks for page 4 again.
     */
    private int page = 1;                      //  页码

    private void onNavigationClick(View v) {
        finish();
    }

    /**
     * 刷新
     *
     * @param refreshLayout: 刷新布局
     */
    private void onRefresh(RefreshLayout refreshLayout) {
        loadDirections(1, 1);
    }

    /**
     * 加载更多
     *
     * @param refreshLayout: 刷新布局
     */
    private void onLoadMore(RefreshLayout refreshLayout) {
        loadDirections(page + 1, 1);
    }

    /**
     * 获取使用说明列表
     *
     * @param page: 页码
     */
    private void loadDirections(int page, int type) {
        UseDirectionLoader loader = new UseDirectionLoader();
        loader.setExtraParams(getCommonParams());
        loader.setOnGetUseDirectionListener(this);
        loader.loadUseDirections(page, type);
        // The progress overlay is shown only for the first page; later pages use the layout's own
        // load-more indicator.
        if (page == 1) {
            setProgressVisible(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_use_direction);

        Toolbar toolbar = findViewById(R.id.toolbar);
        refreshLayout = findViewById(R.id.srf_use_direction);

        RecyclerView recyclerView = findViewById(R.id.rv_use_direction);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        directionAdapter = new UseDirectionAdapter(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(directionAdapter);

        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);

        loadDirections(1, 1);
    }

    @Override
    public void onUseDirectionsLoaded(int page, ArrayList<UseDirectionBean> directions) {
        if (page == 1) {
            // Clearing before addAll makes a refresh replace the list, while later pages add to
            // it.
            directionAdapter.directions.clear();
            refreshLayout.finishRefresh();
            setProgressVisible(false);
        } else {
            refreshLayout.finishLoadMore();
        }
        // Takes the page number from the reply, so the next load-more continues from the page that
        // actually arrived.
        this.page = page;
        directionAdapter.directions.addAll(directions);
        directionAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNoData(int page, int page_size, String error) {
        if (page == 1) {
            // An empty first page clears the visible list. onError does not clear it, so an error
            // keeps the previous contents.
            directionAdapter.directions.clear();
            directionAdapter.notifyDataSetChanged();
            refreshLayout.finishRefresh();
            setProgressVisible(false);
        } else {
            refreshLayout.finishLoadMore();
            // Marks the footer as having no more data after the load-more state is closed.
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
        Toast.makeText(getApplicationContext(), "没有数据", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(int page, int page_size, String error) {
        if (page == 1) {
            refreshLayout.finishRefresh();
            setProgressVisible(false);
        } else {
            refreshLayout.finishLoadMore();
        }
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }
}
