/*
 * Shows a paged, pull-to-refresh list of featured topics for the tag passed in as `subTitle`.
 * `onCreateView` wires the `RecyclerView` and refresh layout, then requests page 1. Each request
 * goes through a fresh `TopicRepository` that reports back to this fragment through the loaded,
 * empty and error callbacks. Those callbacks close either the refresh header (page 1) or the
 * load-more footer (later pages). `pageIndex` remembers the last page that arrived so load-more
 * asks for the next one. Tapping an item opens `TopicsDetailActivity` with the topic's id and
 * title.
 */
package com.belbenex.lvke.activity.topic;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseFragment;
import app.ui.topics.FeaturedAdapter;
import app.net.api.TopicRepository;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.TopicsBean;
import com.belbenex.lvke.utils.GlideHelper;

import java.util.ArrayList;

public class TopicListFragment extends BaseFragment implements TopicRepository.TopicsTagsListener, FeaturedAdapter.FeaturedClickListener {
    private View rootView;
    private FeaturedAdapter adapter;
    private RefreshLayout refreshLayout;
    private String subTitle;
    /**
     * Last page that actually loaded; only `onTopicsLoaded` changes it, so an empty or failed
     * load-more leaves it alone and the next pull asks for the same page again. Example: after
     * page 2 loads, load-more requests page 3.
     */
    private int pageIndex = 1;

    /**
     * The tag travels in the arguments bundle under "subTitle", which `onCreateView` reads back
     * with the same key.
     */
    public static TopicListFragment newInstance(String subTitle) {
        TopicListFragment fragment = new TopicListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("subTitle",subTitle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onTopicsEmpty(int page,String message) {
        // Page 1 is an initial load or a refresh, so the refresh header and the loading view shown
        // by `loadTopics` are closed; on later pages the footer is closed and marked as having no
        // more data, which stops further load-more until `onRefresh` resets it.
        if (page == 1) {
            refreshLayout.finishRefresh();
            showLoading(false,rootView);
        } else {
            refreshLayout.finishLoadMore();
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    @Override
    public void onTopicsLoaded(int page, ArrayList<TopicsBean.FeaturedBean> items) {
        pageIndex = page;
        if (page == 1) {
            // Clearing before `addAll` makes a page-1 result replace the list instead of appending
            // to it.
            adapter.items.clear();
            refreshLayout.finishRefresh();
            showLoading(false,rootView);
        } else {
            refreshLayout.finishLoadMore();
        }

        adapter.items.addAll(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTopicsError(int page,int code, String message) {
        if (page == 1) {
            // Passing false tells the refresh layout the refresh failed instead of succeeded.
            refreshLayout.finishRefresh(false);
            showLoading(false,rootView);
        } else {
            refreshLayout.finishLoadMore(false);
        }

        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept and returned again if the view is recreated, but the adapter,
        // listeners and the page-1 request below are still rebuilt on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.scenic_type, container, false);
        }

        Bundle arguments = getArguments();
        if(arguments!=null){
            subTitle = arguments.getString("subTitle");
        }

        refreshLayout = rootView.findViewById(R.id.refreshLayout2);
        RecyclerView recyclerView = rootView.findViewById(R.id.topic_list_content);
        adapter = new FeaturedAdapter(getContext(), this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);

        loadTopics(1);
        return rootView;
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        loadTopics(1);
        // Undoes `finishLoadMoreWithNoMoreData` from `onTopicsEmpty`, so paging works again after
        // a refresh.
        refreshLayout.resetNoMoreData();
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        loadTopics(pageIndex + 1);
    }

    private void loadTopics(int page) {
        // A new repository is built for each request, with this fragment as its listener, so every
        // page's result comes back through the three callbacks above.
        TopicRepository topicRepository = new TopicRepository();
        topicRepository.setExtraParams(getCommonParams());
        topicRepository.setOnGetTopicsTagsListener(this);
        topicRepository.loadTopicsByTag(page,subTitle);

        // The loading view is shown only for page 1, matching the callbacks, which hide it only
        // when page is 1.
        if (page == 1) {
            showLoading(true,rootView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After detachment `getContext` is null, and the Glide memory-cache clear is skipped.
        if (getContext() == null) {
            return;
        }
        GlideHelper.getGlide(getContext()).clearMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getContext() == null) {
            return;
        }
        GlideHelper.getGlide(getContext()).clearMemory();
    }

    @Override
    public void onFeaturedClick(View view, TopicsBean.FeaturedBean item) {
        Intent topicIntent = new Intent(getContext(), TopicsDetailActivity.class);
        topicIntent.putExtra("oid",item.id);
        topicIntent.putExtra("topicName",item.title);
        startActivity(topicIntent);
    }

}
