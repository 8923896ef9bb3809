/*
 * Lists the user's submitted feedback reports, with pull-down refresh and pull-up paging through
 * ReportRequest. loadReports starts each request and shows the progress indicator for page 1. The
 * three callbacks finish the matching refresh or load-more state and hide the indicator again.
 * Page 1 replaces the list and later pages append to it. page holds the last page that loaded, so
 * a failed load-more retries the same page.
 */
package com.belbenex.lvke.activity.report;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.net.api.ReportRequest;
import app.ui.suggestion.ReportAdapter;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.LkReport;

import java.util.ArrayList;

/**
 * 反馈记录查询
 */
public class QueryBugReportActivity extends BaseActivity implements ReportRequest.ReportListener {

    private SmartRefreshLayout refreshLayout;
    private ReportAdapter adapter;
    /**
     * Last page loaded. It is set only in onReportsLoaded, and onLoadMore requests the page after
     * it.
     */
    private int page = 1;
    private TextView emptyLabel;

    private void navigateBack(View view) {
        finish();
    }

    //下拉刷新
    private void onRefresh(RefreshLayout refreshLayout) {
        loadReports(1);
        // Clears any earlier end-of-list state so paging works again after the refresh.
        this.refreshLayout.resetNoMoreData();
    }

    //上拉加载更多
    private void onLoadMore(RefreshLayout refreshLayout) {
        loadReports(page + 1);
    }

    @Override
    public void onReportsLoaded(int current_page, ArrayList<LkReport.ReportsBean> reports) {
        if (current_page == 1) {
            // Page 1 clears the old reports so a refresh replaces the list instead of duplicating
            // it.
            adapter.getReports().clear();
            refreshLayout.finishRefresh();
            setProgressVisible(false);
        } else {
            refreshLayout.finishLoadMore();
        }
        // Set only on success, e.g. loading page 2 makes the next pull-up request page 3.
        page = current_page;
        adapter.getReports().addAll(reports);
        adapter.notifyDataSetChanged();
        // Hides the label whenever data arrives, including after an earlier error or empty
        // message.
        emptyLabel.setVisibility(View.GONE);
    }

    @Override
    public void onNoReports(int current_page, int error_code, String error_msg) {
        // An empty first page shows the no-records message. An empty later page means the end of
        // the list, so the footer shows no more data.
        if (current_page == 1) {
            refreshLayout.finishRefresh();
            emptyLabel.setVisibility(View.VISIBLE);
            emptyLabel.setText("您还没有反馈记录~");
            setProgressVisible(false);
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    @Override
    public void onReportsError(int current_page, int error_code, String error_msg) {
        // The error text appears for any page. Page 1 also ends the refresh and hides the progress
        // indicator; later pages end the load-more footer.
        emptyLabel.setVisibility(View.VISIBLE);
        emptyLabel.setText("查找数据失败，请重新尝试。");
        if (current_page == 1) {
            refreshLayout.finishRefresh();
            setProgressVisible(false);
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_query_report);

        refreshLayout = findViewById(R.id.srf_query_report);
        RecyclerView recyclerView = findViewById(R.id.rv_query_report);
        Toolbar toolbar = findViewById(R.id.toolbar);
        emptyLabel = findViewById(R.id.tv_none_report);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener((v -> navigateBack(v)));

        adapter = new ReportAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener((v) -> onRefresh(v));
        refreshLayout.setOnLoadMoreListener((v) -> onLoadMore(v));

        loadReports(1);
    }

    //查询反馈记录
    private void loadReports(int current_page) {
        ReportRequest request = new ReportRequest();
        request.setExtraParams(getCommonParams());
        request.setReportListener(this);
        request.queryReports(current_page);
        // The progress indicator is shown for page 1 only, which covers both the first load and
        // pull-down refresh.
        if (current_page == 1) {
            setProgressVisible(true);
        }
    }
}
