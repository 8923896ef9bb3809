/*
 * Shows the notes uploaded to one travel record, named by the "oid" intent extra, as a
 * three-column grid that grows only by pull-up loading. Pages come from NoteRemoteLoader. Its
 * callbacks replace the adapter's list on page 1 and append on later pages, and the page field
 * tracks the last page loaded. A broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, reloads page 1 when a note is added or deleted and patches a note's content in place
 * when it is updated. The same receiver closes the screen when this travel record is deleted.
 * Tapping a note opens NoteUpdateActivity with that note's id.
 */
package com.belbenex.lvke.activity.publish;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.broadcast.BroadcastActions;
import app.listener.NoteStateListener;
import app.net.api.NoteRemoteLoader;
import app.note.adapter.NoteUpdateAdapter;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.note.NoteUpdateActivity;
import com.belbenex.lvke.activity.travel.TravelContentActivity;
import com.belbenex.lvke.bean.base.LkNote;

import java.util.ArrayList;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * 已上传照片列表界面
 */
public class NotesListForUpdateActivity extends BaseActivity implements NoteRemoteLoader.UpdateNotesListener, View.OnClickListener, NoteStateListener {

    private NoteUpdateAdapter adapter;
    private TextView emptyLabel;
    private String travelOid;
    /**
     * Last page loaded successfully. onLoadMore requests page + 1, and only onNotesLoaded advances
     * it, so a failed load-more asks for the same page again.
     */
    private int page;
    private SmartRefreshLayout refreshLayout;
    /**
     * Hint banner, hidden when the delete icon is tapped.
     */
    private RelativeLayout pointLayout;
    private NotesUpdateReceiver receiver;

    private void navigateBack(View view) {
        finish();
    }

    //上拉加载更多
    private void onLoadMore(RefreshLayout refreshLayout) {
        loadNotes(page + 1);
    }

    private void loadNotes(int page) {
        // Each call builds a new loader. The page argument comes back in every callback, which is
        // how the callbacks tell a first load from a load-more.
        NoteRemoteLoader loader = new NoteRemoteLoader();
        loader.setCommonParams(getCommonParams());
        loader.setOnUpdateNotesListener(this);
        loader.loadTravelNotes(page, travelOid);
    }

    @Override
    public void onNotesError(int page, String msg) {
        emptyLabel.setVisibility(View.VISIBLE);
        // Page 1 gets the failure text in the label; on later pages the load-more footer is
        // stopped instead.
        if (page == 1) {
            emptyLabel.setText("加载失败，请重试！");
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void onNotesNoData(int page) {
        // Marks no more data for any page so further pull-ups stop. On page 1 the old items are
        // also removed, so a reload after the last note is deleted shows the empty message instead
        // of stale items.
        refreshLayout.finishLoadMoreWithNoMoreData();
        if (page == 1) {
            adapter.notes.clear();
            adapter.notifyDataSetChanged();
            emptyLabel.setVisibility(View.VISIBLE);
            emptyLabel.setText("您还没有上传照片哦~");
        }
    }

    @Override
    public void onNotesLoaded(int page, ArrayList<LkNote> notes) {
        emptyLabel.setVisibility(View.GONE);
        // The page comes from the callback: loading page 3 sets it to 3, so the next pull-up
        // requests page 4.
        this.page = page;
        if (page <= 1) {
            // Page 1 replaces the list and clears any no-more-data flag left by onNotesNoData, so
            // paging works again after a reload triggered by an add or delete.
            adapter.notes = notes;
            refreshLayout.setNoMoreData(false);
        } else {
            // Later pages are appended to the current list.
            adapter.notes.addAll(notes);
            refreshLayout.finishLoadMore();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onNoteComment(LkNote note) {
    }

    @Override
    public void onNoteLike(LkNote note) {
    }

    @Override
    public void onNoteOpen(LkNote note) {
        Intent intent = new Intent(NotesListForUpdateActivity.this, NoteUpdateActivity.class);
        // "did" carries the id of the tapped note.
        intent.putExtra("did", note.getId());
        startActivity(intent);
        NotesListForUpdateActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_preview://预览游记
                Intent intent = new Intent(this, TravelContentActivity.class);
                // The preview opens the same travel record this screen lists.
                intent.putExtra("oid", travelOid);
                startActivity(intent);
                break;
            case R.id.iv_delete_point:
                pointLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_list_for_update_activity);

        // Read once. Every load and the delete-travel check in the receiver use this value.
        travelOid = getIntent().getStringExtra("oid");

        Toolbar toolbar = findViewById(R.id.toolbar);
        refreshLayout = findViewById(R.id.refresh_notes_for_update);
        RecyclerView recyclerView = findViewById(R.id.rv_notes_list_for_update);
        emptyLabel = findViewById(R.id.tv_none_pics);
        ImageView delete = findViewById(R.id.iv_delete_point);
        pointLayout = findViewById(R.id.rl_point_out);
        FancyButton preview = findViewById(R.id.bt_preview);
        preview.setOnClickListener(this);
        delete.setOnClickListener(this);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        }
        toolbar.setTitle("已上传照片");
        toolbar.setNavigationOnClickListener((v -> navigateBack(v)));

        // Only load-more is enabled; fresh data arrives through broadcasts that reload page 1.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener((v) -> onLoadMore(v));

        adapter = new NoteUpdateAdapter(this, this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter);

        //注册广播
        receiver = new NotesUpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.updateDiarybean);
        filter.addAction(BroadcastActions.deleteTravelbean);
        // Registered before the first load so that changes made while it runs are not missed.
        // onDestroy unregisters it.
        registerReceiver(receiver, filter);

        loadNotes(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    private class NotesUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //笔记变动
            if (BroadcastActions.updateDiarybean.equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // The "type" extra picks the handling. "add" and "delete" reload from page 1
                    // because item positions and page boundaries shift. "update" edits the
                    // matching item in place.
                    String type = bundle.getString("type");
                    if (type != null) {
                        switch (type) {
                            case "add": {//有新增笔记
                                Log.e("---", "有新增笔记.............");
                                loadNotes(1);
                                break;
                            }
                            case "delete"://删除单个笔记，重新加载
                                loadNotes(1);
                                break;
                            case "update":
                                LkNote postNote = bundle.getParcelable("note");
                                if (postNote != null) {
                                    int position = 0;
                                    // Scans every item, copies the posted content into each one
                                    // with the same id, and keeps the index of the last match for
                                    // the change notification.
                                    for (int i = 0; i < adapter.notes.size(); i++) {
                                        LkNote item = adapter.notes.get(i);
                                        if (item.getId().equals(postNote.getId())) {
                                            item.setContent(postNote.getContent());
                                            position = i;
                                        }
                                    }
                                    adapter.notifyItemChanged(position);
                                }
                                break;
                        }
                    }
                }
                // Returning here keeps note broadcasts out of the travel-deletion check below.
                return;//处理结束
            }

            //删除游记
            if (BroadcastActions.deleteTravelbean.equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String travel_id = bundle.getString("travel_id");
                    // Closes only when the deleted record's "travel_id" equals this screen's
                    // travelOid; deletions of other records are ignored.
                    if (travel_id != null && travel_id.equals(travelOid)) {//游记已经删除了，同时退出当前页面
                        Toast.makeText(getApplicationContext(), "这篇游记已经被删除了", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }
        }
    }
}
