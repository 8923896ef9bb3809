/*
 * Shows the users who liked one note in a pull-to-refresh list. Each load asks NoteRemoteLoader
 * for a page of 20, and this activity, as its listener, merges the result into the adapter's items
 * and ends the refresh or load-more animation. Page 1 replaces the list and drives the progress
 * indicator, while later pages append. pageIndex records the last page that returned users, so
 * load-more asks for the one after it.
 */
package com.belbenex.lvke.activity.message;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.net.api.NoteRemoteLoader;
import app.ui.adapter.LikeUserAdapter;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.base.LkLikedItem;

import java.util.ArrayList;

/**
 * 笔记的全部点赞用户，分页加载。启动时传入 "noteId"。
 */
public class NoteLikedUserListActivity extends BaseActivity implements NoteRemoteLoader.LikeUserListener {
    /**
     * The number of users asked for per page.
     */
    private static final int PAGE_SIZE = 20;

    private String noteId;
    private int pageIndex = 1;
    private LikeUserAdapter userAdapter;
    private SmartRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_liked_users);
        // A missing extra leaves noteId null, and it is passed to the loader as is.
        noteId = getIntent().getStringExtra("noteId");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("点赞的人");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(this::onBackClick);

        RecyclerView userList = findViewById(R.id.rv_liked_users);
        userList.setLayoutManager(new LinearLayoutManager(this));
        userAdapter = new LikeUserAdapter(this);
        userList.setAdapter(userAdapter);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this::loadFirstPage);
        refreshLayout.setOnLoadMoreListener(this::loadNextPage);
        loadLikeUsers(1);
    }

    private void onBackClick(View v) {
        finish();
    }

    private void loadFirstPage(RefreshLayout refresh) {
        // Clears the no-more-data state left by an empty later page, so load-more works again
        // after a refresh.
        refresh.resetNoMoreData();
        loadLikeUsers(1);
    }

    private void loadNextPage(RefreshLayout refresh) {
        // pageIndex 只在加载成功后前进，失败或空页时下次仍请求同一页
        loadLikeUsers(pageIndex + 1);
    }

    private void loadLikeUsers(int page) {
        NoteRemoteLoader loader = new NoteRemoteLoader();
        loader.setCommonParams(getCommonParams());
        loader.setOnGetLikeUserListener(this);
        loader.loadLikeUsers(noteId, page, PAGE_SIZE);
        // Only the first page shows the progress indicator; later pages rely on the load-more
        // footer.
        if (page == 1) {
            setProgressVisible(true);
        }
    }

    @Override
    public void onLikeUsersLoaded(int page, ArrayList<LkLikedItem> items) {
        if (page == 1) {
            userAdapter.items.clear();
            refreshLayout.finishRefresh();
            setProgressVisible(false);
        } else {
            refreshLayout.finishLoadMore();
        }
        // For example, after pages 1 and 2 have loaded, pageIndex is 2 and the next load-more
        // requests page 3.
        pageIndex = page;
        userAdapter.items.addAll(items);
        userAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNoLikeUsers(int page) {
        if (page == 1) {
            userAdapter.items.clear();
            userAdapter.notifyDataSetChanged();
            refreshLayout.finishRefresh();
            setProgressVisible(false);
        } else {
            // An empty later page stops load-more until the next refresh resets it.
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    @Override
    public void onLikeUsersError(int page, int code, String msg) {
        // 出错时保留已显示的用户
        if (page == 1) {
            // Passing false ends the animation as a failed refresh.
            refreshLayout.finishRefresh(false);
            setProgressVisible(false);
        } else {
            refreshLayout.finishLoadMore(false);
        }
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
