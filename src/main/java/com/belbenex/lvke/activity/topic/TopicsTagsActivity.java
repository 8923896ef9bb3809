/*
 * Lists the topics that carry one tag, with pull-to-refresh and load-more paging. The tag comes
 * from the "title" extra; it is used as the toolbar title and sent with every TopicRepository
 * request. Loaded pages reach the FeaturedAdapter through the TopicsTagsListener callbacks.
 * Tapping an item opens TopicsDetailActivity with the "oid" and "topicName" extras that screen
 * reads.
 */
package com.belbenex.lvke.activity.topic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.ui.topics.FeaturedAdapter;
import app.net.api.TopicRepository;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.TopicsBean;
import com.belbenex.lvke.utils.GlideHelper;

import java.util.ArrayList;

/**
 * @description 专题TAB点击后的详情列表
 */
public class TopicsTagsActivity extends BaseActivity implements
        TopicRepository.TopicsTagsListener, FeaturedAdapter.FeaturedClickListener {
    private FeaturedAdapter tagAdapter;
    /**
     * Last page that loaded; load-more requests pageIndex + 1, and only onTopicsLoaded advances
     * it.
     */
    private int pageIndex = 1;
    private String tagTitle;
    private SmartRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.layout_topic_tags);
        tagTitle = getIntent().getStringExtra("title");
        Toolbar toolbar = findViewById(R.id.toolbar);
        refreshLayout = findViewById(R.id.refresh_in_travels);
        RecyclerView recyclerView = findViewById(R.id.rv_in_topic_tags);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setTitle(tagTitle);
        toolbar.setNavigationOnClickListener(this::goBack);
        tagAdapter = new FeaturedAdapter(this, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(tagAdapter);
        refreshLayout.setOnRefreshListener(this::loadFirstPage);
        refreshLayout.setOnLoadMoreListener(this::loadNextPage);
        loadTags(1);
    }

    private void goBack(View view) {
        finish();
    }

    private void loadFirstPage(RefreshLayout refresh) {
        loadTags(1);
    }

    private void loadNextPage(RefreshLayout refresh) {
        loadTags(pageIndex + 1);
    }

    @Override
    public void onTopicsLoaded(int page, ArrayList<TopicsBean.FeaturedBean> topics) {
        // Page 1 replaces the list and hides the progress shown by loadTags; later pages append,
        // so page 2's rows go below page 1's.
        if (page == 1) {
            tagAdapter.items.clear();
            refreshLayout.finishRefresh();
            setProgressVisible(false);
        } else {
            refreshLayout.finishLoadMore();
        }
        // Set after the page is known to have loaded, so a failed page is requested again on the
        // next pull.
        pageIndex = page;
        tagAdapter.items.addAll(topics);
        tagAdapter.notifyDataSetChanged();
    }

    @Override
    public void onTopicsError(int page, int code, String msg) {
        if (page == 1) {
            refreshLayout.finishRefresh();
            setProgressVisible(false);
        } else {
            refreshLayout.finishLoadMore();
        }
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTopicsEmpty(int page, String msg) {
        // An empty first page clears the list, while an empty later page ends paging by marking no
        // more data.
        if (page == 1) {
            tagAdapter.items.clear();
            tagAdapter.notifyDataSetChanged();
            refreshLayout.finishRefresh();
            setProgressVisible(false);
        } else {
            refreshLayout.finishLoadMore();
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    private void loadTags(int page) {
        TopicRepository topicRepository = new TopicRepository();
        topicRepository.setExtraParams(getCommonParams());
        topicRepository.setOnGetTopicsTagsListener(this);
        topicRepository.loadTopicsByTag(page, tagTitle);
        // Only page 1 shows the blocking progress, and each page-1 callback hides it again.
        if (page == 1) {
            setProgressVisible(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        GlideHelper.getGlide(this).clearMemory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlideHelper.getGlide(this).clearMemory();
    }

    @Override
    public void onFeaturedClick(View view, TopicsBean.FeaturedBean topic) {
        Intent intent = new Intent(this, TopicsDetailActivity.class);
        // These keys match the extras TopicsDetailActivity reads in onCreate.
        intent.putExtra("oid", topic.id);
        intent.putExtra("topicName", topic.title);
        startActivity(intent);
    }
}
