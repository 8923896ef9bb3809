/*
 * Implements a travel search screen that first shows hot keywords as wrapping tags and then swaps
 * them for a paged list of matching collections once a keyword is searched. Searches start from
 * the keyboard's search action, a tag tap, pull-to-refresh or load-more, and each sends a fresh
 * SearchRequest whose callbacks come back to this activity. The fields keyword, searchedKeyword
 * and page are shared by these paths to decide which page to ask for next and whether the typed
 * text has changed. Image memory is cleared on pause, back and destroy, and an account-change
 * broadcast reloads the user.
 */
package com.belbenex.lvke.activity.travel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.ui.adapter.CollectionAdapter;
import app.ui.adapter.HotKeyAdapter;
import app.broadcast.BroadcastActions;
import app.net.api.SearchRequest;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.CollectionsBean;
import com.belbenex.lvke.bean.SearchHotKeyBean;
import com.belbenex.lvke.utils.DensityUtils;
import com.belbenex.lvke.utils.GlideHelper;

import java.util.ArrayList;

/**
 * The activity itself is the listener for hot keys, search results, tag taps, result taps and text
 * edits, so every callback updates the same fields and views.
 */
public class SearchActivity extends BaseActivity implements SearchRequest.HotKeysListener,
        HotKeyAdapter.HotKeyClickListener, CollectionAdapter.CollectionClickListener,
        SearchRequest.SearchTravelListener, TextWatcher {

    private SmartRefreshLayout refreshLayout;
    private EditText searchInput;

    private RecyclerView hotKeysRecycler;
    private RecyclerView resultsRecycler;
    private TextView hotKeysLabel;

    private HotKeyAdapter hotKeysAdapter;
    private CollectionAdapter resultsAdapter;
    private LinearLayoutManager layoutManager;

    private ActionReceiver actionReceiver;

    /**
     * Both extras may be absent, and then they stay null; the keyboard search action does nothing
     * unless both are set.
     */
    private String searchKey;
    private String searchKeyWords;
    /**
     * Holds the trimmed input text, rewritten on every edit, so it can differ from what was last
     * searched.
     */
    private String keyword = "";
    /**
     * Holds the keyword as it was when the last page-1 request went out; loadNextPage compares it
     * with keyword.
     */
    private String searchedKeyword = "";
    /**
     * Only onTravelLoaded sets this, so an empty or failed page leaves it unchanged and the next
     * load-more asks for the same page again.
     */
    private int page = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);

        searchKey = getIntent().getStringExtra("searchKey");
        searchKeyWords = getIntent().getStringExtra("searchKeyWords");

        searchInput = findViewById(R.id.et_search);
        refreshLayout = findViewById(R.id.refresh_in_search);

        findViewById(R.id.bt_cancel).setOnClickListener(this::onCancelClick);
        searchInput.requestFocus();
        // The hint shows searchKey, and an empty search falls back to this hint text.
        searchInput.setHint(searchKey);

        loadHotKeys();

        hotKeysLabel = findViewById(R.id.tv_hot_keys);
        hotKeysRecycler = findViewById(R.id.rv_hot);
        hotKeysAdapter = new HotKeyAdapter(this, this);

        resultsRecycler = findViewById(R.id.rv_search);
        // A zero add duration makes appended pages appear at once instead of animating in.
        if (resultsRecycler.getItemAnimator() != null) {
            resultsRecycler.getItemAnimator().setAddDuration(0L);
        }
        resultsAdapter = new CollectionAdapter(this, this);

        refreshLayout.setOnRefreshListener(this::reloadFirstPage);
        refreshLayout.setOnLoadMoreListener(this::loadNextPage);
        initRecyclerViews();
        searchInput.setOnEditorActionListener(editorActionListener);
        searchInput.addTextChangedListener(this);
        actionReceiver = new ActionReceiver();
        // This registration is paired with unregisterReceiver in onDestroy.
        registerReceiver(actionReceiver, new IntentFilter(BroadcastActions.currentAccountChanged));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clearing Glide's memory cache frees decoded images when leaving the screen; onPause and
        // onDestroy do the same.
        GlideHelper.getGlide(this).clearMemory();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GlideHelper.getGlide(this).clearMemory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(actionReceiver);
        GlideHelper.getGlide(this).clearMemory();
    }

    /**
     * Pull-to-refresh and load-more are switched together; they are off while the hot keys are
     * shown, so those gestures only work on results.
     */
    private void setRefreshEnabled(boolean enable) {
        refreshLayout.setEnableRefresh(enable);
        refreshLayout.setEnableLoadMore(enable);
    }

    private void initRecyclerViews() {
        // A flexbox row with wrapping and start alignment lays the hot-key tags out left to right,
        // moving to a new line when a row fills.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);

        hotKeysRecycler.setLayoutManager(flexboxLayoutManager);
        hotKeysRecycler.setAdapter(hotKeysAdapter);
        // The screen starts on the hot-key view with the results list hidden and refreshing
        // disabled.
        setRefreshEnabled(false);
        hotKeysLabel.setVisibility(View.VISIBLE);
        hotKeysRecycler.setVisibility(View.VISIBLE);
        resultsRecycler.setVisibility(View.GONE);

        // The linear manager is kept in a field so onHotKeyClick can attach the same instance
        // again.
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        resultsRecycler.setLayoutManager(layoutManager);
        resultsRecycler.setAdapter(resultsAdapter);
    }

    private void onCancelClick(View clicked) {
        finish();
    }

    private void reloadFirstPage(RefreshLayout refreshLayout) {
        requestSearch(1);
    }

    private void loadNextPage(RefreshLayout refreshLayout) {
        // For example, after searching "beach", typing "beach hotel" and then pulling up ends the
        // load-more and requests page 1 of the new text instead of page 2 of "beach".
        if (!keyword.equals(searchedKeyword)) {
            // The text was edited since the last search, so start the new keyword from page 1.
            refreshLayout.finishLoadMore();
            requestSearch(1);
            return;
        }
        requestSearch(page + 1);
    }

    private void loadHotKeys() {
        SearchRequest request = new SearchRequest();
        request.setExtraParams(getCommonParams());
        request.setOnGetHotKeysListener(this);
        request.searchHotKeys();
    }

    /**
     * Only a page-1 request records searchedKeyword and shows the progress view, because later
     * pages use the load-more footer.
     */
    private void requestSearch(int page) {
        SearchRequest request = new SearchRequest();
        request.setExtraParams(getCommonParams());
        request.setOnGetSearchTravelListener(this);
        if (page == 1) searchedKeyword = keyword;
        // The preset keywords are searched through the key passed in with them
        if (keyword.equals(searchKeyWords)) request.searchTravel(page, searchKey);
        else request.searchTravel(page, keyword);
        if (page == 1) setProgressVisible(true);
    }

    private void switchToResultsView() {
        // An empty keyword restores the hot-key view; otherwise the results list replaces it and
        // refreshing is enabled.
        if (keyword.equals("")) {
            hotKeysLabel.setVisibility(View.VISIBLE);
            hotKeysRecycler.setVisibility(View.VISIBLE);
            resultsRecycler.setVisibility(View.GONE);
            setRefreshEnabled(false);
        } else {
            setRefreshEnabled(true);
            hotKeysLabel.setVisibility(View.GONE);
            hotKeysRecycler.setVisibility(View.GONE);
            resultsRecycler.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHotKeysLoaded(ArrayList<SearchHotKeyBean.KeyWordsBean> keyWords) {
        // The adapter's list reference is replaced outright, so a full data-set change is
        // signalled.
        hotKeysAdapter.keyWords = keyWords;
        hotKeysAdapter.notifyDataSetChanged();
    }

    @Override
    public void onTravelLoaded(int page, ArrayList<CollectionsBean.OrganizeBean> newAddedCollections) {
        // Page 1 replaces the old results and scrolls back to the top, while any later page is
        // appended under the existing rows.
        if (page == 1) {
            resultsAdapter.collections.clear();
            refreshLayout.finishRefresh();
            resultsRecycler.scrollToPosition(0);
            setProgressVisible(false);
        } else {
            refreshLayout.finishLoadMore();
        }
        this.page = page;
        resultsAdapter.collections.addAll(newAddedCollections);
        resultsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onTravelEmpty(int page, String msg) {
        // An empty first page hides all three views and leaves a blank screen with a long toast.
        // An empty later page marks the end of the data, and in this class only the keyboard
        // search action resets that mark.
        if (page == 1) {
            this.hotKeysLabel.setVisibility(View.GONE);
            hotKeysRecycler.setVisibility(View.GONE);
            resultsRecycler.setVisibility(View.GONE);
            refreshLayout.finishRefresh();
            setProgressVisible(false);
            Toast.makeText(getApplicationContext(), "很抱歉,没有搜索到相关信息", Toast.LENGTH_LONG).show();
        } else refreshLayout.finishLoadMoreWithNoMoreData();
    }

    @Override
    public void onTravelError(int page, int errorCode, String errorMsg) {
        // The server's message is shown, and then the indicator that matches the page is stopped.
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
        if (page == 1) {
            refreshLayout.finishRefresh();
            setProgressVisible(false);
        } else refreshLayout.finishLoadMore();
    }

    @Override
    public void onHotKeysError(int errorCode, String errorMsg) {
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onHotKeyClick(View clicked, SearchHotKeyBean.KeyWordsBean hotKey) {
        DensityUtils.hideSoftInput(SearchActivity.this, clicked);
        // setText fires onTextChanged, which sets keyword again to the trimmed text before
        // requestSearch runs.
        keyword = hotKey.key_word;
        searchInput.setText(keyword);
        // Places the cursor after the inserted keyword.
        if (keyword != null && !"".equals(keyword)) searchInput.setSelection(keyword.length());
        setRefreshEnabled(true);
        hotKeysLabel.setVisibility(View.GONE);
        hotKeysRecycler.setVisibility(View.GONE);
        resultsRecycler.setVisibility(View.VISIBLE);
        // The same manager and adapter created in initRecyclerViews are attached again before the
        // page-1 search.
        resultsRecycler.setLayoutManager(layoutManager);
        resultsRecycler.setAdapter(resultsAdapter);
        requestSearch(1);
    }

    @Override
    public void onItemClick(View clicked, CollectionsBean.OrganizeBean collection) {
        Intent intent = new Intent(getApplicationContext(), TravelContentActivity.class);
        // The opened screen receives only the collection's oid.
        intent.putExtra("oid", collection.oid);
        startActivity(intent);
    }

    /**
     * The listener always returns true, so it consumes every editor action, including ones other
     * than search.
     */
    private final TextView.OnEditorActionListener editorActionListener = (view, actionId, event) -> {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (searchKey != null && searchKeyWords != null) {
                refreshLayout.resetNoMoreData();
                DensityUtils.hideSoftInput(SearchActivity.this, view);
                keyword = searchInput.getText().toString().trim();
                String withHint = searchInput.getHint().toString().trim();

                // An empty input falls back to the hint text
                if (keyword.equals("")) {
                    keyword = withHint;
                    // Setting the hint as the text also goes through onTextChanged, which enables
                    // refreshing for a non-empty hint.
                    searchInput.setText(withHint);
                    if (!"".equals(withHint))
                        searchInput.setSelection(withHint.length());
                }

                // This toast appears only when both the input and the hint are empty.
                if (keyword == null || "".equals(keyword))
                    Toast.makeText(SearchActivity.this, "搜索关键字为空", Toast.LENGTH_SHORT).show();
                else {
                    switchToResultsView();
                    requestSearch(1);
                }
            }
        }
        return true;
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Editing only updates keyword and the views; no search is sent until the search action, a
        // tag tap or a refresh gesture.
        keyword = s.toString().trim();
        if (!"".equals(keyword)) setRefreshEnabled(true);
        else {
            hotKeysLabel.setVisibility(View.VISIBLE);
            hotKeysRecycler.setVisibility(View.VISIBLE);
            resultsRecycler.setVisibility(View.GONE);
            setRefreshEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On an account change, loadUser, which this class does not define, is called to
            // reload the current user.
            if (BroadcastActions.currentAccountChanged.equals(intent.getAction()))
                loadUser();
        }
    }
}
