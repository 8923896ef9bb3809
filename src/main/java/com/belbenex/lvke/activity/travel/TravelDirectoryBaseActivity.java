/*
 * Shared base for screens that list a travel's notes behind a day-filter drawer. onCreate reads
 * only the travel id. The setup methods (setupDirectory, setupDirectoryList, setHeaderView) fill
 * the view fields, which stay null until then, so they must run before any method that touches
 * those views. Choosing a date or Show all writes groupDate and goes through
 * onDirectoryFilterChanged, which closes the drawer, scrolls to the top and calls
 * loadDirectoryPage(1), whose implementation reads the filter through getGroupDate. Directory and
 * basic-info requests report back through the listener callbacks here, and loaded basic info is
 * stored and passed to loadTravelDetail.
 */
package com.belbenex.lvke.activity.travel;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.listener.DatePrefaceListener;
import app.net.api.TravelApi;
import app.travel.adapter.TravelDirectoryAdapter;

import com.belbenex.lvke.R;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.base.LkDatePreface;
import com.belbenex.lvke.bean.base.LkTravel;

import java.util.ArrayList;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * 游记详情和游记编辑页面的基类
 * 持有当前游记（由 "oid" 传入），管理按天筛选的目录抽屉、笔记列表的回到顶部按钮和列表头部的提示。
 * 子类负责按页加载笔记（loadDirectoryPage）和显示游记头部信息（loadTravelDetail）。
 */
public abstract class TravelDirectoryBaseActivity extends BaseActivity implements DatePrefaceListener,
        TravelApi.DirectoryListener, TravelApi.TravelBasicInfoListener {
    /**
     * Set once from the intent and used for the directory request.
     */
    private String travelId;
    /**
     * Null until setTravel or onBasicInfoLoaded supplies it.
     */
    private LkTravel travel;
    // 目录中选中的日期，空字符串表示显示全部笔记
    private String groupDate = "";

    private DrawerLayout drawerLayout;
    private TravelDirectoryAdapter directoryAdapter;
    private FancyButton showAllButton;
    private FancyButton reloadButton;
    private TextView noDirectoryText;
    private RecyclerView noteListView;
    private View headerView;
    private View backTopView;

    /**
     * 加载某一页笔记，第一页替换列表，之后的页追加
     */
    public abstract void loadDirectoryPage(int page);

    /**
     * 显示游记头部信息
     */
    public abstract void loadTravelDetail(LkTravel travel, boolean includeStats);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No layout is set here, so the findViewById calls in the setup methods find views only
        // after a layout has been set.
        travelId = getIntent().getStringExtra("oid");
    }

    /**
     * 初始化侧栏目录（从左侧拉出）
     *
     * @param drawerId    DrawerLayout 的 id
     * @param directoryId 抽屉中目录面板的 id
     */
    public void setupDirectory(int drawerId, int directoryId) {
        drawerLayout = findViewById(drawerId);
        RelativeLayout directoryLayout = findViewById(directoryId);

        // 显示全部：清除日期筛选
        showAllButton = findViewById(R.id.bt_directory_show_all);
        showAllButton.setOnClickListener(v -> onShowAllClicked(v));
        // Stays hidden until setShowAllVisible(true) is called.
        showAllButton.setVisibility(View.GONE);

        reloadButton = findViewById(R.id.bt_reload_directory);
        reloadButton.setOnClickListener(v -> onReloadClicked(v));
        noDirectoryText = findViewById(R.id.tv_no_directory_data);

        RecyclerView directoryListView = findViewById(R.id.rv_travel_directory);
        directoryAdapter = new TravelDirectoryAdapter(this);
        directoryAdapter.setOnTravelDirectoryFilterListener(this);
        directoryListView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        directoryListView.setAdapter(directoryAdapter);

        // 目录占屏幕宽度的四分之三
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) directoryLayout.getLayoutParams();
        // The float math is truncated to int; a screen 1081 px wide gives 810.75, so the panel is
        // 810 px.
        params.width = (int) (3.0f * App.screenWidth / 4.0f);
        directoryLayout.setLayoutParams(params);
    }

    /**
     * 设置笔记列表，并让回到顶部按钮滚动这个列表
     */
    public void setupDirectoryList(RecyclerView listView) {
        noteListView = listView;
        noteListView.setLayoutManager(new LinearLayoutManager(this));
        backTopView = findViewById(R.id.iv_back_top);
        // Hidden at first; its visibility is left to whoever obtains it through getBackTopView.
        backTopView.setVisibility(View.GONE);
        backTopView.setOnClickListener(v -> onBackTopClicked(v));
    }

    /**
     * 笔记列表的头部，详情提示显示在其中
     */
    public void setHeaderView(View header) {
        headerView = header;
    }

    public View getBackTopView() {
        return backTopView;
    }

    public TravelDirectoryAdapter getDirectoryAdapter() {
        return directoryAdapter;
    }

    public String getTravelId() {
        return travelId;
    }

    public LkTravel getTravel() {
        return travel;
    }

    public void setTravel(LkTravel travel) {
        this.travel = travel;
    }

    public String getGroupDate() {
        return groupDate;
    }

    /**
     * 打开或关闭目录抽屉
     */
    public void toggleDirectoryDrawer() {
        // Gravity.START matches the drawer that is pulled out from the left.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * 筛选日期改变后关闭抽屉，从第一页重新加载笔记
     */
    public void onDirectoryFilterChanged() {
        drawerLayout.closeDrawer(Gravity.START);
        // Scrolling to the top before reloading keeps the new first page from appearing at the old
        // scroll offset.
        noteListView.scrollToPosition(0);
        loadDirectoryPage(1);
    }

    public void setShowAllVisible(boolean visible) {
        showAllButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 日期筛选的标记
     */
    public void setFilterVisible(boolean visible) {
        findViewById(R.id.iv_directory_filter).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 在列表头部显示提示，listener 为 null 时提示不可点击
     */
    public void showDetailTips(boolean show, String tips, View.OnClickListener listener) {
        TextView tipsView = headerView.findViewById(R.id.tv_detail_tips);
        tipsView.setText(tips);
        // A null listener also clears any earlier click handler on the tips view.
        tipsView.setOnClickListener(listener);
        tipsView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 加载游记目录（按天分组）
     */
    public void loadDirectoryData() {
        TravelApi api = new TravelApi();
        api.setExtraParams(getCommonParams());
        api.setOnLoadDirectoryDataListener(this);
        api.loadTravelDates(travelId);
        // The loading text stays until a callback replaces or hides it. The reload button is not
        // touched here, so after an error it stays visible until a load succeeds.
        noDirectoryText.setVisibility(View.VISIBLE);
        noDirectoryText.setText("正在加载数据...");
    }

    /**
     * 重新加载游记基本信息，完成后更新头部
     */
    public void loadTravelBasicInfo(String travelId) {
        TravelApi api = new TravelApi();
        api.setExtraParams(getCommonParams());
        api.setOnGetTravelBasicInfoListener(this);
        api.loadTravelBasicInfo(travelId);
    }

    @Override
    public void onDatePrefaceSelected(LkDatePreface bean) {
        // Whatever date the selected entry carries becomes the filter for the reload that follows.
        groupDate = bean.getGroupDate();
        onDirectoryFilterChanged();
    }

    private void onShowAllClicked(View view) {
        // The empty string means no day filter, so the reload shows every note.
        groupDate = "";
        onDirectoryFilterChanged();
    }

    private void onReloadClicked(View view) {
        loadDirectoryData();
    }

    private void onBackTopClicked(View view) {
        noteListView.scrollToPosition(0);
    }

    @Override
    public void onDirectoryLoaded(ArrayList<LkDatePreface> dates) {
        noDirectoryText.setVisibility(View.GONE);
        reloadButton.setVisibility(View.GONE);
        // 目录整体替换
        directoryAdapter.previews.clear();
        directoryAdapter.previews.addAll(dates);
        directoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDirectoryError(int statusCode, String msg) {
        noDirectoryText.setVisibility(View.VISIBLE);
        noDirectoryText.setText(msg);
        // The reload button appears only after an error; tapping it reruns loadDirectoryData.
        reloadButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBasicInfoLoaded(LkTravel travel) {
        // The travel is stored first, so getTravel already returns it while loadTravelDetail runs.
        setTravel(travel);
        loadTravelDetail(travel, true);
    }

    @Override
    public void onBasicInfoError(int statusCode, String msg) {
        // On failure the previous travel and header are kept.
        showShortToast(msg);
    }
}
