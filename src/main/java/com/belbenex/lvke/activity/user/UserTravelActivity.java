/*
 * Lists one user's travel notes, identified by the "uid" extra, in a paged list with
 * pull-to-refresh, load-more, a keyword search box and a side drawer of year filters. Every fetch
 * goes through loadTravels, which builds an OrganizeLoader for a page, year and keyword. Its
 * callbacks replace the list on page 1, append on later pages, and record the loaded page so
 * load-more can ask for the next. The year and keyword fields hold the active filters and are read
 * by refresh, load-more and the condition label. Broadcasts and the create-travel result trigger
 * reloads from page 1.
 */
package com.belbenex.lvke.activity.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.broadcast.BroadcastActions;
import app.listener.TextEventListener;
import app.net.api.OrganizeLoader;
import app.net.api.TravelApi;
import app.travel.adapter.TravelListAdapter;
import app.ui.adapter.OnYearSelectedListener;
import app.ui.adapter.TravelFilterAdapter;

import com.flyco.roundview.RoundTextView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.travel.TravelContentActivity;
import com.belbenex.lvke.activity.travel.TravelCreateActivity;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.TravelFilterBean;
import com.belbenex.lvke.bean.base.LkTravel;
import com.belbenex.lvke.utils.GlideHelper;
import com.belbenex.lvke.utils.SpanUtils;

import java.util.ArrayList;

/**
 * Implements the travel-list, loader, filter-year, text-watcher and click callbacks itself, so
 * every component reports back to this activity and all state lives in the fields below.
 */
public class UserTravelActivity extends BaseActivity
        implements TextEventListener,
        OrganizeLoader.OrganizeListener,
        TravelApi.TravelFilterListener,
        TextWatcher, OnYearSelectedListener, View.OnClickListener {

    private TravelListAdapter travelAdapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Last page successfully loaded; failures and empty pages leave it unchanged, so load-more
     * after a failure asks for the same next page again.
     */
    private int page = 1;
    /**
     * Both start null, meaning no filter; the empty year entry added in onYearsLoaded sets year
     * back to null.
     */
    private String year, keyword; // 搜索条件
    private String userId4; // 请求数据的其中一个参数
    private DrawerLayout drawerLayout; // 主列表和抽屉侧滑布局
    private TravelFilterAdapter filterAdapter; // 侧滑选择框
    private RecyclerView filterRecycler; // 侧滑的列表
    private TextView loadingTip; // 数据加载时提示

    private UserTravelReceiver receiver;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the create-travel request; a saved travel reloads page 1 with the hint shown and
        // both filters passed as empty strings.
        if(resultCode == RESULT_OK && requestCode == 100){
            loadTravels(1,"","",true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Releases Glide's in-memory image cache on leaving, as onPause and onDestroy also do.
        GlideHelper.getGlide(this).clearMemory();
        if(drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ib_filter_travel: // 侧边筛选
                toggleDrawer();
                break;
            case R.id.ib_create_travel: // 创建游记
                Intent i_create = new Intent(this,TravelCreateActivity.class);
                startActivityForResult(i_create,100);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_travel);
        //获取uid
        userId4 = getIntent().getStringExtra("uid");
        if(userId4==null || "".equals(userId4)){
            Toast.makeText(getApplicationContext(), "数据出错，无法显示", Toast.LENGTH_SHORT).show();
            finish();
        }
        // 顶部导航
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) { // 返回键
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(v -> onNavBackClick(v));

        // 侧边栏筛选
        initDrawer();
        ImageButton filterBtn = findViewById(R.id.ib_filter_travel);
        ImageButton createBtn = findViewById(R.id.ib_create_travel);
        filterBtn.setOnClickListener(this);
        createBtn.setOnClickListener(this);

        // 侧滑框内列表
        filterAdapter = new TravelFilterAdapter(this);
        filterAdapter.setOnTravelFilterListClickListener(this);
        filterRecycler.setLayoutManager(new LinearLayoutManager(this));
        filterRecycler.setAdapter(filterAdapter);
        // Requested before the list setup so the drawer's year list can fill while the first
        // travel page loads.
        loadFilterData();

        // 列表组件
        refreshLayout = findViewById(R.id.refresh_in_user_travel);
        RecyclerView organizeRecyclerView = findViewById(R.id.rv_in_user_travel);
        loadingTip = findViewById(R.id.tv_loading_tip);
        AutoCompleteTextView searchTravel = findViewById(R.id.input_edittext);
        searchTravel.addTextChangedListener(this);
        refreshLayout.setOnRefreshListener(refreshLayout -> onRefresh(refreshLayout));
        // Load-more asks for page + 1 with the current filters; refresh always restarts at page 1.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> onLoadMore(refreshLayout));

        // 初始化recyclerview
        travelAdapter = new TravelListAdapter(getApplicationContext());
        travelAdapter.setListener(this);
        organizeRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        organizeRecyclerView.setAdapter(travelAdapter);

        // 初始化receiver
        receiver = new UserTravelReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.deleteTravelbean); // 删除游记
        filter.addAction(BroadcastActions.updateTravelbean);// 修改游记
        // 创建游记
        filter.addAction(BroadcastActions.newTravelCreated);
        // Unregistered in onDestroy, so changes to travels made in other screens reach this list
        // while the activity exists.
        registerReceiver(receiver,filter);

        // 加载数据
        loadTravels(1,year,keyword,true);
        setProgressVisible(true);
    }

    private class UserTravelReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BroadcastActions.deleteTravelbean.equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                String travelId = "";
                if(bundle != null){
                    // Removes the matching row in place instead of refetching; without extras the
                    // id passed on is empty.
                    travelId = bundle.getString("travel_id");
                }
                deleteTravel(travelId);
            } else if (BroadcastActions.updateTravelbean.equals(intent.getAction())) {
                // Passes null for year in this request but keeps keyword; the year field itself is
                // not changed.
                loadTravels(1, null, keyword, false);
            } else if(BroadcastActions.newTravelCreated.equals(intent.getAction())){
                // A new travel reloads page 1 with no filters and no loading hint.
                loadTravels(1,"","",false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        GlideHelper.getGlide(this).clearMemory();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GlideHelper.getGlide(this).clearMemory();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void onNavBackClick(View v){
        finish();
    }

    private void onRefresh(RefreshLayout refreshlayout) {
        loadTravels(1,year,keyword,false);
    }

    private void onLoadMore(RefreshLayout refreshlayout) {
        loadTravels(page + 1,year,keyword,false);
    }

    private void loadTravels(int page, String year, String keyword, boolean showHint){
        // A fresh loader per call; its outcome comes back through onOrganizesLoaded, onEmpty or
        // onFailure together with the page number.
        OrganizeLoader loader = new OrganizeLoader(userId4,getCommonParams(), page, year, keyword);
        loader.setParams(getCommonParams());
        loader.setOnUserTravelsListener(this);
        loader.loadOrganizes();
        // Without the hint, any tip still showing, such as an earlier error or empty message, is
        // cleared.
        if(showHint)showLoadingTip(true, "正在努力加载数据");
        else showLoadingTip(false,"");
    }

    // 加载筛选数据
    private void loadFilterData(){
        TravelApi api = new TravelApi();
        api.setExtraParams(getCommonParams());
        api.setOnGetTravelFilterDataListener(this);
        api.loadTravelYears();
    }

    // 切换菜单
    private void toggleDrawer(){
        if(drawerLayout.isDrawerOpen(Gravity.START)) //如果是开启状态
            drawerLayout.closeDrawer(Gravity.START);
        else
            drawerLayout.openDrawer(Gravity.START);
    }

    // 改变返回的条件
    private void updateConditionView(boolean display, String year, String keyword){
        // The nested checks hide the condition bar whenever both year and keyword are null or
        // empty, overriding display; for example, (true, null, "") hides it, while (true, null,
        // "lake") shows it.
        if(year==null || "".equals(year))
            if(keyword==null || "".equals(keyword))
                display = false;

        findViewById(R.id.select_condition_layout).setVisibility(display? View.VISIBLE : View.GONE);
        ((RoundTextView)findViewById(R.id.tv_select_condition)).setText(SpanUtils.buildSelectedTravelText(year,keyword));
    }

    //删除数据
    private void deleteTravel(String id){
        travelAdapter.removeTravelById(id);
    }

    // 显示加载提示
    private void showLoadingTip(boolean display, String info){
        if(display){
            loadingTip.setText(info);
            loadingTip.setVisibility(View.VISIBLE);
        } else {
            loadingTip.setText("");
            loadingTip.setVisibility(View.GONE);
        }
    }

    private void initDrawer(){
        drawerLayout = findViewById(R.id.drawer_layout);
        LinearLayout drawerContent = findViewById(R.id.ll_right_drawer_layout);
        filterRecycler = findViewById(R.id.rv_filter_travel);

        // 设置宽度
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) drawerContent.getLayoutParams();
        // For example, a screenWidth of 1080 pixels gives an 810-pixel drawer; the int cast drops
        // any fraction.
        params.width = (int) (App.screenWidth * 3.0F / 4.0F);
        drawerContent.setLayoutParams(params);

        // 初始化toggle
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.string.tv_confirm, R.string.add){
            @Override
            public void onDrawerOpened(View drawerView) {
                // Makes the drawer consume taps so they do not fall through to the list behind it.
                drawerView.setClickable(true);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }
        };

        drawerLayout.addDrawerListener(toggle);
    }

    // 返回年份筛选数据
    @Override
    public void onYearSelected(TravelFilterBean.YearsBean year) {
        this.year = year.year;
        // A year choice restarts at page 1 with the hint and keeps the current keyword.
        loadTravels(1, this.year, keyword, true);
        if(drawerLayout.isDrawerOpen(Gravity.START))// 关闭
            drawerLayout.closeDrawer(Gravity.START);
        else
            drawerLayout.closeDrawer(Gravity.START);
    }

    // 根据标题搜索条件变化而开始搜索
    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        // Runs on each edit, so every keystroke starts a fresh page-1 search with the trimmed text
        // and the current year.
        keyword = text.toString().trim();
        loadingTip.setText("正在努力查找数据~");
        loadingTip.setVisibility(View.VISIBLE);
        loadTravels(1,year,keyword,true);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onTravelOpen(String oid, String title, int type) {
        // Ignores rapid repeat taps so one tap opens one content screen; only oid is forwarded,
        // not title or type.
        if (isFastClick()) {
            return;
        }
        Intent intent = new Intent(this.getApplicationContext(),
                TravelContentActivity.class);
        intent.putExtra("oid", oid);
        startActivity(intent);
    }

    @Override
    public void onAuthorOpen(String uid) {

    }

    @Override
    public void onFailure(int p, int statusCode, String error) {
        setProgressVisible(false); // 关闭进度条
        showLoadingTip(true, "查找数据失败，请重新尝试。");
        updateConditionView(true, year, keyword);
        // 更新列表

        if(p == 1){
            // On a failed first page the adapter's list is cleared directly, and
            // finishRefresh(false) marks the refresh as failed; later pages only end the load-more
            // spinner as failed.
            travelAdapter.getTravels().clear();
            refreshLayout.finishRefresh(false);
        }else {
            refreshLayout.finishLoadMore(false);
        }
    }

    @Override
    public void onOrganizesLoaded(ArrayList<LkTravel> travels, int page) {
        setProgressVisible(false); // 关闭进度条
        showLoadingTip(false, "");
        this.page = page;
        // 更新列表
        if(page == 1){
            travelAdapter.replaceTravels(travels);
            refreshLayout.finishRefresh();
            // A successful page 1 re-enables load-more after an earlier empty page marked no more
            // data.
            refreshLayout.resetNoMoreData();
        }else {
            travelAdapter.addTravels(travels);
            refreshLayout.finishLoadMore();
        }
        // Only when both fields are null is the bar hidden outright; after the search box is
        // cleared, keyword is "", and updateConditionView then hides the bar if year is also
        // empty.
        if(year==null && this.keyword == null)
            updateConditionView(false,"","");
        else updateConditionView(true,year,this.keyword);
    }

    @Override
    public void onEmpty(int p, int statusCode, String mgs) {
        setProgressVisible(false); // 关闭进度条
        if(p == 1){
            // An empty first page clears the list and shows the not-found tip; an empty later page
            // just marks the end so load-more stops.
            travelAdapter.clearTravels();
            refreshLayout.finishRefresh();
            showLoadingTip(true, "没有找到相关数据~");
            updateConditionView(true, year, keyword);
        }
        else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    @Override
    public void onYearsLoaded(ArrayList<TravelFilterBean.YearsBean> years) {
        TravelFilterBean.YearsBean y = new TravelFilterBean.YearsBean();
        // 添加一个空的选项
        y.year = null;
        y.travel_cnt = null;
        years.add(y);
        filterAdapter.years.addAll(years);
        filterAdapter.notifyDataSetChanged();
    }

    @Override
    public void onYearsEmpty(int statusCode, String msg) {
        // An empty or failed year list only shows the given message; the drawer stays empty, and
        // travel loading goes on independently.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onYearsError(int statusCode, String errorMsg) {
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
    }

}
