/*
 * Lists the logged-in user's travel records, filtered by the "travelDates" extra and a typed
 * keyword, so the user can pick one and return it to the caller. UserTravelLoader callbacks clear
 * the adapter on page 1 and append on later pages, and page tracks the last page loaded for
 * pull-up paging. Picking an item finishes with RESULT_OK and the record's name and oid as extras.
 * The create button starts TravelCreateActivity without waiting for a result.
 */
package com.belbenex.lvke.activity.publish;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.listener.TextEventListener;
import app.net.api.UserTravelLoader;
import app.note.adapter.TravelSelectAdapter;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.travel.TravelCreateActivity;
import com.belbenex.lvke.bean.UserTravelBean;
import com.belbenex.lvke.utils.GlideHelper;

import java.util.ArrayList;

/**
 * 选取游记
 */
public class SelectUserTravelActivity extends BaseActivity implements UserTravelLoader.UserTravelListener, TextWatcher, TextEventListener, View.OnClickListener {

    private TravelSelectAdapter adapter;
    /**
     * Last page loaded. It starts at 1 and changes only in onOrganizesLoaded.
     */
    private int page = 1;
    private SmartRefreshLayout refreshLayout;
    /**
     * Starts empty, so the first load is unfiltered. onTextChanged sets it, and refresh and
     * load-more reuse it.
     */
    private String keyword = "";
    /**
     * Passed as the loader's year argument.
     */
    private String travelDates;

    //加载用户游记
    private void loadTravels(int page, String uid, String year, String special) {
        // Loader arguments in order are page, user id, year and special. This screen passes
        // travelDates or "" as year and the keyword as special.
        UserTravelLoader loader = new UserTravelLoader();
        loader.setParams(getCommonParams());
        loader.setOnUserTravelsListener(this);
        loader.loadUserTravels(page, uid, year, special);
    }

    private void navigateBack(View v) {
        finish();
    }

    @Override
    public void onAuthorOpen(String uid) {
    }

    //下拉刷新
    private void onRefresh(RefreshLayout refreshLayout) {
        loadTravels(1, getLoginUserId(), travelDates, keyword);
        // Clears an earlier end-of-list state so pull-up loading works again after the refresh.
        this.refreshLayout.resetNoMoreData();
    }

    //上拉加载更多
    private void onLoadMore(RefreshLayout refreshLayout) {
        loadTravels(page + 1, getLoginUserId(), travelDates, keyword);
    }


    @Override
    public void onFailure(int current_page, int error_code, String error_msg) {
        // A failed page 1 ends the refresh and hides the progress shown by onCreate. A failed
        // later page only ends the footer. The server message is toasted in both cases.
        if (current_page == 1) {
            setProgressVisible(false);
            refreshLayout.finishRefresh(false);
        } else {
            refreshLayout.finishLoadMore(false);
        }
        Toast.makeText(this, error_msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onOrganizesLoaded(ArrayList<UserTravelBean.OrganizeBean> organizeBeans, int current_page) {
        setProgressVisible(false);
        page = current_page;
        // Page 1 clears old items before the new ones are added, so a new keyword replaces the
        // results instead of adding to them. It also re-enables load-more and resets the
        // end-of-list flag.
        if (page == 1) {
            adapter.travels.clear();
            refreshLayout.finishRefresh();
            refreshLayout.setEnableLoadMore(true);
            refreshLayout.resetNoMoreData();
        } else {
            refreshLayout.finishLoadMore();
        }
        adapter.travels.addAll(organizeBeans);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onEmpty(int current_page, int error_code, String error_msg) {
        // An empty first page clears the list and replaces the toast text with a fixed message. An
        // empty later page marks the footer as having no more data and toasts the server message.
        if (adapter.travels != null && current_page == 1) {
            setProgressVisible(false);
            adapter.travels.clear();
            adapter.notifyDataSetChanged();
            refreshLayout.finishRefresh();
            error_msg = "没有游记";
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
        Toast.makeText(this, error_msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTravelOpen(String targetoid, String targetname, int type) {
        Intent intent = new Intent();
        // The caller reads the choice from the travelName and travelOid extras.
        intent.putExtra("travelName", targetname);
        intent.putExtra("travelOid", targetoid);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_create_new_travel:
                Intent intent = new Intent(getApplicationContext(), TravelCreateActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_user_travel);
        travelDates = getIntent().getStringExtra("travelDates");

        Toolbar toolbar = findViewById(R.id.toolbar);
        refreshLayout = findViewById(R.id.srf_select_user_travel);
        RecyclerView recyclerView = findViewById(R.id.rv_select_user_travel);
        View createNewTravel = findViewById(R.id.bt_create_new_travel);
        createNewTravel.setOnClickListener(this);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener((v -> navigateBack(v)));

        adapter = new TravelSelectAdapter(this, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        AutoCompleteTextView query = findViewById(R.id.input_edittext);
        query.addTextChangedListener(this);

        refreshLayout.setOnRefreshListener((v) -> onRefresh(v));
        refreshLayout.setOnLoadMoreListener((v) -> onLoadMore(v));

        loadTravels(1, getLoginUserId(), travelDates, keyword);
        // The progress indicator is hidden by whichever page-1 callback arrives.
        setProgressVisible(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears Glide's memory cache when the screen goes away.
        GlideHelper.getGlide(this).clearMemory();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each text change trims the input and reloads page 1 with it as the keyword and an empty
        // year argument. Every keystroke sends its own request.
        keyword = s.toString().trim();
        loadTravels(1, getLoginUserId(), "", keyword);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
