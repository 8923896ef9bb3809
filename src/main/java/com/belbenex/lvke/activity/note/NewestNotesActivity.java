/*
 * Shows the newest notes as a two-column staggered grid with pull-to-refresh and load-more, and
 * lets a logged-in user like a note. Each load or like builds a fresh NoteApi, and its results
 * come back through the listener methods of this activity. A first-page result replaces the list,
 * while a later page is appended and becomes the current page. Two receivers are registered in
 * onCreate and removed in onDestroy: one marks notes as liked when another screen reports a like,
 * and one reloads the user when the account changes.
 */
package com.belbenex.lvke.activity.note;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.base.BaseActivity;
import app.broadcast.BroadcastActions;
import app.net.api.NoteApi;
import app.ui.adapter.NewestNotesAdapter2;
import app.ui.adapter.OnLikeClickListener;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.login.LoginActivity;
import com.belbenex.lvke.bean.NewestNotesBean;

import java.util.ArrayList;

public class NewestNotesActivity extends BaseActivity implements NoteApi.NewestNotesListener,NoteApi.LikeInNewestNotesListener, OnLikeClickListener {
    private NewestNotesAdapter2 adapter;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private RefreshReceiver refreshReceiver;
    private LikeReceiver likeReceiver;
    /**
     * The last page that loaded with data. It changes only in onNewestNotesLoaded, so after an
     * error or an empty page the next load-more asks for the same page again.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_newest_notes);

        //顶部标题
        Intent intent = getIntent();
        String title = intent.getStringExtra("tag_title");

        refreshLayout = findViewById(R.id.refresh_in_newest_notes);
        recyclerView = findViewById(R.id.rv_in_newest_notes);
        //顶部
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);//有返回箭头
        }
        toolbar.setTitle(title);
        toolbar.setNavigationOnClickListener(view -> onBackClick(view));
        initRecyclerView();
        refreshLayout.setOnRefreshListener(refreshLayout -> onRefresh(refreshLayout));
        refreshLayout.setOnLoadMoreListener(refreshLayout -> onLoadMore(refreshLayout));
        // The first load passes showTips true, so the text tip appears as well as the progress
        // shown for any page 1 request.
        loadNotes(1, true);
        likeReceiver = new LikeReceiver();
        // Each receiver registered here must be unregistered in onDestroy, or the activity leaks
        // the registration.
        registerReceiver(likeReceiver, new IntentFilter(BroadcastActions.updateDiarybean));
        refreshReceiver = new RefreshReceiver();
        registerReceiver(refreshReceiver, new IntentFilter(BroadcastActions.currentAccountChanged));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(likeReceiver);
        unregisterReceiver(refreshReceiver);
        // Drops Glide's in-memory image cache when the screen is closed.
        com.bumptech.glide.Glide.get(this).clearMemory();
    }

    /*点赞笔记*/
    private void likeNote(NewestNotesBean.NotesBean notesBean,int position) {
        NoteApi noteApi = new NoteApi();
        noteApi.setCommonParams(getCommonParams());
        noteApi.setOnLikeInNewestNotesListener(this);
        noteApi.likeNewestNote(notesBean,position);
    }


    //获取最新笔记
    private void loadNotes(int page, boolean showTips) {
        NoteApi noteApi = new NoteApi();
        noteApi.setCommonParams(getCommonParams());
        noteApi.setOnGetNewestNotesListener(this);
        noteApi.loadNewestNotes(page);
        if (showTips) {
            showLoadingTip(true, "正在努力加载数据～");
        }
        if (page == 1) {
            setProgressVisible(true);
        }
    }

    /*
     * 显示或隐藏加载提示（含加载失败信息）
     * */
    private void showLoadingTip(boolean show, String msg) {
        TextView tipView = findViewById(R.id.tv_loading_tip);
        if (show) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(msg);
        } else {
            tipView.setVisibility(View.GONE);
        }
    }

    private void initRecyclerView() {
        adapter = new NewestNotesAdapter2(this);
        adapter.setOnLikeClickListener(this);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // With no gap handling, items are not moved between columns to fill gaps after size
        // changes.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);//不需要重新布局
        if (recyclerView.getItemAnimator() != null) {
            // A zero change duration makes notifyItemChanged after a like redraw at once, without
            // the cross-fade.
            recyclerView.getItemAnimator().setChangeDuration(0L);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);//需要重新布局
        recyclerView.setAdapter(adapter);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        loadNotes(1, false);
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        loadNotes(currentPage + 1, false);
    }

    @Override
    public void onLikeClick(View view, Object object, int position) {
        // A null or empty user id counts as logged out. The login screen opens, and the tap is not
        // repeated after login.
        if (getLoginUserId() == null || "".equals(getLoginUserId())) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            // The cast relies on the adapter passing a NotesBean as the clicked object.
            NewestNotesBean.NotesBean notesBean = (NewestNotesBean.NotesBean) object;
            likeNote(notesBean,position);
        }
    }

    @Override
    public void onLikeInNewestNotesSuccess(int position, NewestNotesBean.NotesBean notesBean, String likeCount, String msg) {
        // Marks the note liked with the count from the server, then redraws only that position.
        notesBean.xihuan_cnt = likeCount;
        notesBean.isliked = 1;
        adapter.notifyItemChanged(position);
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLikeInNewestNotesFailure(int position, String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onNewestNotesLoaded(int page, ArrayList<NewestNotesBean.NotesBean> newestNotes) {
        showLoadingTip(false, "");
        // Page 1 clears the list first, so a refresh replaces the items instead of appending to
        // them.
        if (page == 1) {
            adapter.notes.clear();
            refreshLayout.finishRefresh();
            setProgressVisible(false);
        } else {
            refreshLayout.finishLoadMore();
        }
        currentPage = page;
        // For example, with 20 notes shown and 20 arriving on page 2, start is 20 and
        // notifyItemRangeInserted(20, 20) adds only the new cells.
        int start = adapter.notes.size();
        adapter.notes.addAll(newestNotes);
        if (page == 1) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyItemRangeInserted(start, newestNotes.size());
        }
    }

    @Override
    public void onNewestNotesEmpty(int page, String msg) {
        showLoadingTip(false, "");
        // An empty first page stops the refresh but leaves the items already in the list.
        if (page == 1) {
            refreshLayout.finishRefresh();
            setProgressVisible(false);
        } else {
            refreshLayout.finishLoadMore();
            // Once the server returns an empty later page, the footer shows no more data and
            // load-more stops firing.
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    @Override
    public void onNewestNotesError(int page, int statusCode, String msg) {
        // The error tip stays visible until a later load succeeds or comes back empty. Because
        // currentPage is unchanged, retrying requests the same page.
        showLoadingTip(true, "加载数据失败，可下拉页面重试");
        if (page == 1) {
            // Passing false ends the refresh animation in its failed state.
            refreshLayout.finishRefresh(false);
            setProgressVisible(false);
        } else {
            refreshLayout.finishLoadMore(false);
        }
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BroadcastActions.currentAccountChanged.equals(intent.getAction())) {
                // Only the user is reloaded here. The notes list is not fetched again, so like
                // states stay as they were.
                loadUser();
            }
        }
    }

    private class LikeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (BroadcastActions.updateDiarybean.equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String noteId = bundle.getString("note_id");
                    if (noteId != null) {
                        //把喜欢改为已喜欢
                        for (int i = 0; i < adapter.notes.size(); i++) {
                            NewestNotesBean.NotesBean notesBean = adapter.notes.get(i);
                            if (notesBean.id.equals(noteId)) {
                                notesBean.isliked = 1;
                                adapter.notifyItemChanged(i);
                            }
                        }

                    }
                }
            }
        }
    }
}
