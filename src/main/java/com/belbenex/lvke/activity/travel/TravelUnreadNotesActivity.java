/*
 * Pages through a travel's unread notes with pull-to-refresh and load-more. The requests go
 * through the TravelApi in the app.net.api.travel package, with this activity as its
 * TravelListener. Each request answers through onTravelNotesLoaded, onTravelNotesEmpty or
 * onTravelNotesError, and onTravelInfoLoaded fills the toolbar. The field page holds the last page
 * that loaded. Note taps open the note detail, video taps go to openVideo, and a toolbar tap opens
 * the whole travel.
 */
package com.belbenex.lvke.activity.travel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.base.BaseActivity;
import app.listener.NoteViewListener;
import app.listener.travel.TravelListener;
import app.net.api.travel.TravelApi;
import app.travel.note.NoteListAdapter;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.note.NoteDetailWithFollowStatusActivity;
import com.belbenex.lvke.bean.base.LkNote;
import com.belbenex.lvke.bean.base.LkTravel;

import java.util.ArrayList;

/**
 * 游记的未读笔记：动态里某篇游记有新笔记时打开，两列显示这些笔记。
 * 传入 "travel_id" 和 "message_id"；第一页同时返回游记信息和未读总数，显示在标题栏。
 */
public class TravelUnreadNotesActivity extends BaseActivity implements TravelListener, NoteViewListener {
    private String travelId;
    private String messageId;
    /**
     * Last page that loaded; it is updated only by the loaded and empty callbacks.
     */
    private int page = 1;
    private NoteListAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_unread_notes);
        travelId = getIntent().getStringExtra("travel_id");
        // Sent with every page request together with the travel id.
        messageId = getIntent().getStringExtra("message_id");

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(this::onBackClick);
        // 点击标题栏打开整篇游记
        toolbar.setOnClickListener(this::onTitleClick);

        refreshLayout = findViewById(R.id.refreshLayout);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new NoteListAdapter(R.layout.item_unread_note);
        adapter.setNoteItemListener(this);
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
        loadNotes(1);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onTitleClick(View view) {
        // Repeated taps rejected by isFastClick open nothing.
        if (isFastClick()) {
            return;
        }
        Intent intent = new Intent(getApplicationContext(), TravelContentActivity.class);
        intent.putExtra("oid", travelId);
        startActivity(intent);
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        loadNotes(1);
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        // 失败时 page 不变，下次上拉仍请求同一页
        loadNotes(page + 1);
    }

    /**
     * The parameter shadows the field, which is not changed until a result arrives.
     */
    private void loadNotes(int page) {
        TravelApi api = new TravelApi();
        api.setExtraParams(getCommonParams());
        api.setOnGetNotesListener(this);
        api.getUnreadNotes(page, travelId, messageId);
        // A refresh also passes 1, so the progress indicator shows during a pull-to-refresh too.
        if (page == 1) {
            setProgressVisible(true);
        }
    }

    @Override
    public void onTravelInfoLoaded(LkTravel travel, int totalCount) {
        // A null travel keeps the previous title, but the subtitle is still set; a total of 12
        // shows "12条新笔记".
        if (travel != null) {
            toolbar.setTitle(travel.getTitle());
        }
        toolbar.setSubtitle(totalCount + "条新笔记");
    }

    @Override
    public void onTravelNotesLoaded(int currentPage, ArrayList<LkNote> notes) {
        // 日期分组（类型 "2"）没有照片，不在网格中显示
        for (int i = 0; i < notes.size(); i++) {
            if ("2".equals(notes.get(i).getNoteType())) {
                notes.remove(i);
                // Stepping i back after remove keeps the note that shifts into slot i from being
                // skipped.
                i--;
            }
        }
        if (currentPage == 1) {
            // The first page replaces the whole list, while later pages are appended in place and
            // notified.
            adapter.replaceNotes(notes);
            refreshLayout.finishRefresh();
            // Re-enables load-more after an earlier end-of-list state.
            refreshLayout.resetNoMoreData();
            setProgressVisible(false);
        } else {
            adapter.getNotes().addAll(notes);
            adapter.notifyDataSetChanged();
            refreshLayout.finishLoadMore();
        }
        // After page 3 loads, the next load-more asks for page 4.
        page = currentPage;
    }

    @Override
    public void onTravelNotesEmpty(int currentPage) {
        // 没有（更多）未读笔记
        if (currentPage == 1) {
            adapter.replaceNotes(new ArrayList<>());
            // Resets paging so a later load-more starts again from page 2.
            page = 1;
            refreshLayout.finishRefresh();
            setProgressVisible(false);
            showShortToast("没有未读的笔记");
        }
        // Runs for both first and later pages, so load-more stays off until a first page with
        // notes arrives.
        refreshLayout.finishLoadMoreWithNoMoreData();
    }

    @Override
    public void onTravelNotesError(int currentPage, int errCode, String msg) {
        if (currentPage == 1) {
            // A failed refresh keeps the current list and page.
            refreshLayout.finishRefresh(false);
            setProgressVisible(false);
        } else {
            refreshLayout.finishLoadMore(false);
        }
        showShortToast(msg);
    }

    @Override
    public void onNoteViewClick(View view, LkNote note) {
        if (isFastClick()) {
            return;
        }
        Intent intent = new Intent(getApplicationContext(), NoteDetailWithFollowStatusActivity.class);
        // Passes the note id under the "did" key.
        intent.putExtra("did", note.getId());
        startActivity(intent);
    }

    @Override
    public void onNoteVideoClick(View view, LkNote note) {
        openVideo(view, note);
    }
}
