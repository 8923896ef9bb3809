/*
 * Shows one tag's notes in a two-column staggered grid, loaded page by page through NoteApi, with
 * pull-to-refresh for the first page and pull-up for the next. loadNotes starts a request, and the
 * loaded, empty and error callbacks end the matching refresh animation; a loaded first page
 * replaces the list, while later pages are appended. Like taps require a logged-in user, call
 * likeThemeNote, and update the row in place on success. Two broadcast receivers, registered in
 * onCreate and unregistered in onDestroy, mark notes liked from elsewhere and reload the user when
 * the account changes.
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
import app.ui.adapter.NewestNotesAdapter;
import app.ui.adapter.OnLikeClickListener;
import app.net.api.NoteApi;
import app.broadcast.BroadcastActions;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.login.LoginActivity;
import com.belbenex.lvke.bean.ThemeNotesBean;
import com.belbenex.lvke.utils.GlideHelper;

import java.util.ArrayList;

/**
 * 精选游记的Activity
 */

public class FeaturedNotesActivity extends BaseActivity implements NoteApi.ThemeNotesListener, OnLikeClickListener, NoteApi.LikeListener {

    /**用SmartRefreshLayout是为了实现RecyclerView的下拉刷新的功能*/
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private NewestNotesAdapter adapter;

    /**
     * Read from the intent and sent with every page request, with no null check.
     */
    private String tagId;
    /**
     * Only onThemeNotesLoaded advances this, so a failed or empty load-more leaves it unchanged
     * and the next pull-up asks for the same page again.
     */
    private int page = 1;//用于下拉和刷新功能，保存页数

    /**下面两个变量用于广播*/
    private NoteLikedReceiver noteLikedReceiver;
    private RefreshNotesReceiver refreshNotesReceiver;

    /**此方法用于请求接口，点赞某一篇游记*/
    private void likeNote(ThemeNotesBean.DiaryBean lkDiaryBean, int position) {
        // The row position travels with the request so onLikeSuccess can refresh exactly that
        // item.
        NoteApi api = new NoteApi();
        api.setCommonParams(getCommonParams());
        api.setOnLikeListener(this);
        api.likeThemeNote(lkDiaryBean, position);
    }

    /**此方法用于从服务器加载主题游记的数据——加载一页一页的游记来显示*/
    private void loadNotes(int page, boolean showLoadTips) {// 加载主题游记
        NoteApi api = new NoteApi();
        api.setCommonParams(getCommonParams());
        api.setOnGetThemeNotesListener(this);
        ///设置监听器
        api.loadThemeNotes(page, tagId, getLoginUserId());
        // Only the first open passes true; refresh and load-more rely on the SmartRefreshLayout's
        // own indicator. Any page-1 request also starts the progress animation, which the page-1
        // branch of each callback hides.
        if (showLoadTips) showLoadingTip(true, "正在努力加载数据~");
        ///根据showLoadTips来显示加载提示
        if (page == 1) setProgressVisible(true);// 开始动画——第一次加载特有的转的图标
    }

    /**显示或隐藏加载提示文字*/
    private void showLoadingTip(boolean show, String msg) {
        TextView tvTips = findViewById(R.id.tv_loading_tip);
        ///根据show来取消等待内容或设置等待内容
        if (show) {
            tvTips.setVisibility(View.VISIBLE);
            tvTips.setText(msg);
        } else {
            tvTips.setVisibility(View.GONE);
        }
    }

    /**此方法用于初始化recyclerview*/
    private void initRecycler() {
        // Two vertical columns; GAP_HANDLING_NONE stops the manager from moving items between
        // spans to fill gaps.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        adapter = new NewestNotesAdapter(this);
        adapter.setOnLikeListener(this);

        // A zero change duration makes notifyItemChanged after a like redraw the card without a
        // crossfade flicker.
        if (recyclerView.getItemAnimator() != null) {
            // 将item动画的时长设为0
            recyclerView.getItemAnimator().setChangeDuration(0L);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void onBackClick(View v) {
        finish();
    }

    /**此方法用于SmartRefreshLayout的下拉刷新功能*/
    private void onRefresh(RefreshLayout refreshLayout) {
        // Always reloads page 1, which replaces the list in onThemeNotesLoaded.
        loadNotes(1, false);
    }

    /**此方法用于SmartRefreshLayout的上拉加载更多功能*/
    private void onLoadMore(RefreshLayout refreshLayout) {
        // Requests the page after the last one loaded, e.g. page 4 after page 3 arrived.
        loadNotes(page + 1, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {//游记精选的Activity页面创建
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_theme_notes);
        String tag_title = getIntent().getStringExtra("tag_title");
        tagId = getIntent().getStringExtra("tag_id");//intent传入的tag_id

        refreshLayout = findViewById(R.id.refresh_in_newest_notes);
        recyclerView = findViewById(R.id.rv_in_water_fall_notes);
        //将xml和java进行了绑定

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);//设置一个Toolbar——统一标题栏

        ActionBar ab = getSupportActionBar();//都是关于toolbar的设置
        // Only touched when the support action bar exists, since getSupportActionBar can return
        // null.
        if (ab != null) ab.setDisplayHomeAsUpEnabled(true);

        toolbar.setTitle(tag_title);
        toolbar.setNavigationOnClickListener(v -> onBackClick(v));
        ///一个lambda表达式，用于设置控件监听器类型为OnClick的监听器

        initRecycler();//初始化recyclerview
        refreshLayout.setOnRefreshListener(refreshLayout -> onRefresh(refreshLayout));
        refreshLayout.setOnLoadMoreListener(refreshLayout -> onLoadMore(refreshLayout));
        //设置SmartRefreshLayout的下拉刷新和上拉加载监听器

        /*下面用于注册两个广播接收器，再加上下面的两个类的实现，就完成了广播*/
        noteLikedReceiver = new NoteLikedReceiver();
        // Both receivers are registered before the first load and must be unregistered in
        // onDestroy.
        registerReceiver(noteLikedReceiver, new IntentFilter(BroadcastActions.updateDiarybean));
        refreshNotesReceiver = new RefreshNotesReceiver();
        registerReceiver(refreshNotesReceiver, new IntentFilter(BroadcastActions.currentAccountChanged));

        // First load shows the text tip in addition to the progress animation.
        loadNotes(1, true);//加载一些游记——首次加载
    }

    /**游记被点赞后刷新列表的广播*/
    private class NoteLikedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Marks every list item whose id matches the broadcast note id as liked and redraws
            // it; the like count is left as it is.
            if (BroadcastActions.updateDiarybean.equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                // A broadcast without extras or without note_id is ignored.
                if (bundle == null) return;
                String note_id = bundle.getString("note_id");
                if (note_id != null) {
                    for (int i = 0; i < adapter.notes.size(); i++) {
                        ThemeNotesBean.DiaryBean lkDiaryBean = adapter.notes.get(i);
                        if (lkDiaryBean.id.equals(note_id)) {
                            lkDiaryBean.isliked = 1;
                            adapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    }

    private class RefreshNotesReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the user is reloaded on account change; the note list is not refetched here.
            if (BroadcastActions.currentAccountChanged.equals(intent.getAction())) {
                loadUser();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(noteLikedReceiver);
        unregisterReceiver(refreshNotesReceiver);
        // Frees Glide's memory cache for the images the grid loaded.
        GlideHelper.getGlide(this).clearMemory();
    }

    @Override
    public void onThemeNotesLoaded(int page, ArrayList<ThemeNotesBean.DiaryBean> list) {
        ///返回recyclerview的数据在这里
        showLoadingTip(false, "");
        // A first page clears the old items first, so refresh replaces instead of duplicating.
        if (page == 1) {
            adapter.notes.clear();
            refreshLayout.finishRefresh();
            setProgressVisible(false);
        } else refreshLayout.finishLoadMore();
        this.page = page;

        // The insert range starts at the old size, e.g. 20 shown plus 20 new gives
        // notifyItemRangeInserted(20, 20).
        int start = adapter.notes.size();
        adapter.notes.addAll(list);
        // A full refresh for page 1 is needed because the list was cleared above.
        if (page == 1) adapter.notifyDataSetChanged();
        else adapter.notifyItemRangeInserted(start, list.size());
        ///更新数据
    }

    @Override
    public void onThemeNotesEmpty(int page, String message) {
        showLoadingTip(false, "");
        // An empty first page leaves any items already shown, since only the loaded path clears
        // the list; beyond page 1 it disables further load-more.
        if (page == 1) {
            refreshLayout.finishRefresh();// 动画取消
            setProgressVisible(false);
        } else refreshLayout.finishLoadMoreWithNoMoreData();
    }

    @Override
    public void onThemeNotesError(int page, int errorCode, String errorMsg) {
        // The tip stays visible until a later loaded or empty callback hides it.
        showLoadingTip(true, "加载数据失败，可下拉页面重试");
        if (page == 1) {
            // Passing false tells SmartRefreshLayout the refresh failed.
            refreshLayout.finishRefresh(false);// 动画取消
            setProgressVisible(false);
        } else {
            refreshLayout.finishLoadMore(false);
        }
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLikeClick(View v, Object data, int position) {
        // Without a logged-in user id, null or empty, the tap opens login instead of liking.
        if (getLoginUserId() == null || "".equals(getLoginUserId())) {
            // 跳转至登录页面进行登录
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        // The adapter is expected to pass a DiaryBean as data; any other type would fail this
        // cast.
        ThemeNotesBean.DiaryBean lkDiaryBean = (ThemeNotesBean.DiaryBean) data;
        likeNote(lkDiaryBean, position);// 点赞逻辑
    }

    @Override
    public void onLikeSuccess(int position, ThemeNotesBean.DiaryBean lkDiaryBean,
                              String total, String tips) {
        // total是该篇游记的点赞总数
        lkDiaryBean.like = total;// 改变点赞数量

        lkDiaryBean.isliked = 1;

        adapter.notifyItemChanged(position);
        Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLikeFailure(int errorCode, String errorMsg) {
        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
    }
}
