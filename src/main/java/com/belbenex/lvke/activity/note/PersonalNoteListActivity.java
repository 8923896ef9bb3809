/*
 * Shows a paged, two-column staggered grid of notes chosen by the "value", "type" and "userId"
 * extras, loading each page through PersonalNotesLoader. Pull-to-refresh asks for page 1 and
 * load-more asks for pageNo + 1. The loader's callbacks, keyed by page, decide whether the adapter
 * list is replaced, appended or left alone, and close the matching refresh or load-more spinner. A
 * registered updateDiarybean receiver edits or removes entries in the same adapter list when a
 * note changes elsewhere.
 */
package com.belbenex.lvke.activity.note;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.base.BaseActivity;
import app.ui.adapter.DiaryAdapter;
import app.net.api.PersonalNotesLoader;
import app.broadcast.BroadcastActions;
import app.listener.NoteViewListener;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.DiaryBean;
import com.belbenex.lvke.bean.base.LkNote;
import com.belbenex.lvke.utils.GlideHelper;

import java.util.ArrayList;

public class PersonalNoteListActivity extends BaseActivity
        implements PersonalNotesLoader.PersonalNotesListener, NoteViewListener {
    private TextView emptyView;
    /**
     * Last page that loaded successfully. Only onPersonalNotesLoaded advances it, so after a
     * failed load-more the next attempt asks for the same page again: pageNo 3 requests 4, an
     * error keeps 3, and the retry requests 4.
     */
    private int pageNo = 1;
    private String targetValue, listType, userId2;
    private SmartRefreshLayout refreshLayout;
    private DiaryAdapter noteAdapter;
    private NoteChangeReceiver noteReceiver;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_notes);
        targetValue = getIntent().getStringExtra("value");
        listType = getIntent().getStringExtra("type");
        String title = getIntent().getStringExtra("title");
        userId2 = getIntent().getStringExtra("userId");
        
        Toolbar toolbar = findViewById(R.id.toolbar);
        emptyView = findViewById(R.id.tv_no_diary);
        refreshLayout = findViewById(R.id.srf_personal_notes);
        RecyclerView rvNote = findViewById(R.id.rv_personal_notes);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setTitle(title);
        toolbar.setNavigationOnClickListener(this::onBackClick);
        
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
        noteAdapter = new DiaryAdapter(this);
        noteAdapter.setOnLkNoteItemClickListener(this);
        // Two columns, matching the int[2] used in the scroll listener below. GAP_HANDLING_NONE
        // turns off automatic gap fixing, so the listener rebalances the spans itself.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(
                2,
                StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        
        RecyclerView.ItemAnimator animator = rvNote.getItemAnimator();
        if (null != animator) {
            // A zero change duration makes notifyDataSetChanged redraw items without the
            // cross-fade change animation.
            animator.setChangeDuration(0L);
        }
        rvNote.setHasFixedSize(false);
        
        rvNote.setLayoutManager(layoutManager);
        rvNote.setAdapter(noteAdapter);
        rvNote.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When scrolling stops with item 1 first visible in either column, span
                // assignments are recomputed so the two columns realign near the top.
                int[] positions = new int[2];
                layoutManager.findFirstVisibleItemPositions(positions);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (positions[0] == 1 ||
                        positions[1] == 1)) {
                    layoutManager.invalidateSpanAssignments();
                }
            }
        });
        
        noteReceiver = new NoteChangeReceiver();
        registerReceiver(noteReceiver, new IntentFilter(BroadcastActions.updateDiarybean));
        loadNotes(pageNo);
        // The spinner is shown for the first load, and every page-1 callback hides it.
        setProgressVisible(true);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(noteReceiver);
        GlideHelper.getGlide(this).clearMemory();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        GlideHelper.getGlide(this).clearMemory();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    private void onBackClick(View v) {
        finish();
    }
    
    private void onRefresh(RefreshLayout refreshLayout) {
        loadNotes(1);
        // Re-enables load-more after an earlier empty page marked the list as having no more data.
        this.refreshLayout.resetNoMoreData();
    }
    
    private void onLoadMore(RefreshLayout refreshLayout) {
        loadNotes(pageNo + 1);
    }
    
    private void loadNotes(int page) {
        PersonalNotesLoader loader = new PersonalNotesLoader();
        loader.setCommonParams(getCommonParams());
        loader.setOnPersonalNotesListener(this);
        loader.loadPersonalNotes(targetValue, listType, userId2, page);
    }
    
    @Override
    public void onPersonalNotesLoaded(int page, ArrayList<DiaryBean> notes) {
        if (page == 1) {
            setProgressVisible(false);
            noteAdapter.diaries.clear();
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
        pageNo = page;
        // Read after the page-1 clear, so a refresh starts at 0. For example, 20 items plus a
        // 10-item page 2 notifies an insert of 10 at position 20.
        int start = noteAdapter.diaries.size();
        noteAdapter.diaries.addAll(notes);
        // Page 1 replaces everything and needs a full refresh, while later pages only announce the
        // inserted range.
        if (page == 1) {
            noteAdapter.notifyDataSetChanged();
        } else {
            noteAdapter.notifyItemRangeInserted(start, notes.size());
        }
        emptyView.setVisibility(View.GONE);
    }
    
    @Override
    public void onPersonalNotesNoData(int page, int code, String message) {
        // An empty first page clears the list and shows "无内容". An empty later page ends loading
        // and blocks further load-more until the next refresh resets it.
        if (page == 1) {
            setProgressVisible(false);
            noteAdapter.diaries.clear();
            noteAdapter.notifyDataSetChanged();
            refreshLayout.finishRefresh();
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("无内容");
        } else {
            refreshLayout.finishLoadMore();
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }
    
    @Override
    public void onPersonalNotesError(int page, int code, String message) {
        // The error text is shown for any page, including a failed load-more over a list that
        // already has items. finishRefresh(false) and finishLoadMore(false) report the failure to
        // the refresh layout.
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText("加载数据失败，请重新尝试~");
        if (page == 1) {
            setProgressVisible(false);
            refreshLayout.finishRefresh(false);
        } else {
            refreshLayout.finishLoadMore(false);
        }
    }
    
    @Override
    public void onNoteViewClick(View v, LkNote note) {
    
    }
    
    @Override
    public void onNoteVideoClick(View v, LkNote note) {
        openVideo(v, note);
    }
    
    private class NoteChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Matches notes by the "note_id" extra. "delete" removes the matching entry, and
            // "update" copies only content, location and create_at from the "note" parcelable into
            // the existing item, leaving its other fields as they were. Other types are ignored.
            if (BroadcastActions.updateDiarybean.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                if (extras == null) return;
                String id = extras.getString("note_id");
                String type = extras.getString("type");
                if ("delete".equals(type)) {
                    for (int i = 0; i < noteAdapter.diaries.size(); i++) {
                        DiaryBean b = noteAdapter.diaries.get(i);
                        if (b.id.equals(id)) {
                            noteAdapter.diaries.remove(b);
                            noteAdapter.notifyDataSetChanged();
                        }
                    }
                } else if ("update".equals(type)) {
                    DiaryBean note = extras.getParcelable("note");
                    if (note != null) {
                        for (int i = 0; i < noteAdapter.diaries.size(); i++) {
                            DiaryBean b = noteAdapter.diaries.get(i);
                            if (b.id.equals(id)) {
                                b.content = note.content;
                                b.location = note.location;
                                b.create_at = note.create_at;
                                noteAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        }
    }
}
