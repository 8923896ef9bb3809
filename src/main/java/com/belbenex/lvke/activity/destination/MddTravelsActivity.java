/*
 * Shows a paged vertical list of travel entries for one destination or tag, chosen by the
 * "mdd_id", "title" and "type" intent extras. onCreate wires the toolbar, RecyclerView and
 * pull-to-refresh layout, then requests page 1. Refresh asks for page 1 again and load-more asks
 * for page + 1. TravelListRequest answers through the TravelListListener callbacks, which end the
 * matching refresh or load-more animation, hide the progress view for page 1, and replace or
 * append adapter.travels. Clicks on authors, travels and tags open other activities, and a tag
 * reopens this same activity.
 */
package com.belbenex.lvke.activity.destination;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.listener.ExtendedTextListener;
import app.listener.TravelListListener;
import app.net.api.TravelListRequest;
import app.ui.adapter.TravelListAdapter;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.travel.TravelContentActivity;
import com.belbenex.lvke.activity.user.PersonalHomeActivity;
import com.belbenex.lvke.bean.TravelBean;
import com.belbenex.lvke.utils.GlideHelper;

import java.util.ArrayList;

public class MddTravelsActivity extends BaseActivity implements TravelListListener, ExtendedTextListener {
    /**
     * Last page that actually loaded. Only onTravelsLoaded writes it, so after a failed load-more
     * the next attempt asks for the same page number again.
     */
    private int page = 1;
    private TravelListAdapter adapter;
    private String mddId;
    private String title;
    private String type;
    private SmartRefreshLayout refreshLayout;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The Glide memory cache is also cleared in onPause and onDestroy, so leaving the screen
        // by any route frees the decoded images.
        GlideHelper.getGlide(this).clearMemory();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mdd_travels_detail);
        // A missing extra gives null. onTagOpen starts this activity with only "title" and "type",
        // so mddId is null there.
        mddId = getIntent().getStringExtra("mdd_id");
        title = getIntent().getStringExtra("title");
        type = getIntent().getStringExtra("type");
        Toolbar toolbar = findViewById(R.id.toolbar);
        refreshLayout = findViewById(R.id.refresh_in_travels);
        RecyclerView recyclerView = findViewById(R.id.rv_in_travels);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setTitle(title);
        toolbar.setNavigationOnClickListener(this::onBackClick);
        adapter = new TravelListAdapter(this, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
        // Initial load. Because it is page 1, loadTravels also shows the progress view.
        loadTravels(1);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        loadTravels(1);
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        // For example, after page 3 has loaded, load-more requests page 4.
        loadTravels(page + 1);
    }

    /**
     * The parameter hides the page field, and this method never changes the field. Each call
     * builds a new request object. Only page 1 shows the full-screen progress view; later pages
     * rely on the refresh footer.
     */
    private void loadTravels(int page) {
        TravelListRequest travelListRequest = new TravelListRequest(type, mddId, title);
        travelListRequest.setExtraParams(getCommonParams());
        travelListRequest.setOnGetTravelsListener(this);
        travelListRequest.requestTravels(page);
        if (page == 1) {
            setProgressVisible(true);
        }
    }

    @Override
    public void onTravelsLoaded(int currentPage, ArrayList<TravelBean> travels) {
        // Page 1 replaces the list and stops the pull-to-refresh header. Any later page is
        // appended and stops the load-more footer.
        if (currentPage == 1) {
            adapter.travels.clear();
            refreshLayout.finishRefresh();
            setProgressVisible(false);
        } else {
            refreshLayout.finishLoadMore();
        }
        // The page is recorded from the callback rather than from the request, so it reflects what
        // was really delivered.
        page = currentPage;
        adapter.travels.addAll(travels);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTravelError(int currentPage, int errorCode, String message) {
        if (currentPage == 1) {
            // Passing false ends the animation in its failed state. The list keeps its current
            // items.
            refreshLayout.finishRefresh(false);
            setProgressVisible(false);
        } else {
            refreshLayout.finishLoadMore(false);
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTravelsEmpty(int currentPage, int status, String message) {
        if (currentPage == 1) {
            refreshLayout.finishRefresh();
            setProgressVisible(false);
        } else {
            // A later page with no items marks the end of the data, which stops further load-more
            // triggers. An empty page 1 only ends the refresh and leaves the current items in
            // place.
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlideHelper.getGlide(this).clearMemory();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GlideHelper.getGlide(this).clearMemory();
    }

    @Override
    public void onAuthorOpen(String uid) {
        // Returns early when isFastClick reports true, so a quick second tap does not open a
        // second screen.
        if (isFastClick()) {
            return;
        }
        if (getApplicationContext() == null) {
            return;
        }
        Intent personalHomeIntent = new Intent(getApplicationContext()
                        .getApplicationContext(),
                PersonalHomeActivity.class);
        personalHomeIntent.putExtra("uid", uid);
        startActivity(personalHomeIntent);
    }

    @Override
    public void onTravelOpen(String oid, String title, int type) {
        if (isFastClick()) {
            return;
        }
        if (getApplicationContext() == null) {
            return;
        }
        // Only the oid extra is passed on to TravelContentActivity.
        Intent intent = new Intent(getApplicationContext(), TravelContentActivity.class);
        intent.putExtra("oid", oid);
        startActivity(intent);
    }

    @Override
    public void onTagOpen(String title) {
        if (isFastClick()) {
            return;
        }
        if (getApplicationContext() == null) {
            return;
        }
        // Opens a new instance of this activity for the tag, with type "2" and no "mdd_id" extra.
        Intent intent = new Intent(getApplicationContext(), MddTravelsActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", "2");
        startActivity(intent);
    }
}
