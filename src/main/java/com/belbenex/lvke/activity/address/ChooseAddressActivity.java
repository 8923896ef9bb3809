/*
 * Lets the user pick a place for a note, given by the "did" extra. On start it asks the remote
 * PoiSearch2 API for the note's places. The reply either fills the list directly or sends the
 * activity to get a one-shot AMap location fix (asking for permission if needed) and then run a
 * nearby POI search around it. Typing, the search button and the keyboard search action start
 * input-tip or remote searches. Every result batch passes through showPoiResults, which records
 * dataSource. dataSource, searchScope, nextPageNum and the stored coordinates then decide whether
 * pulling up loads another nearby page. Tapping a row returns the chosen PoiBean, or opens
 * AlterNoteAddressActivity when the caller was "editTravelPage".
 */
package com.belbenex.lvke.activity.address;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;
import app.dialog.PermissionHelper;
import app.dialog.PermissionRequest2;
import app.map.error.AMapErrorHandler;
import app.net.api.PoiSearch2;
import app.ui.adapter.PoiAdapter;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.NotePoisSuggestion;
import com.belbenex.lvke.bean.PoiBean;
import com.belbenex.refreshlayout.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.devio.takephoto.model.InvokeParam;
import org.devio.takephoto.model.TContextWrap;
import org.devio.takephoto.permission.InvokeListener;
import org.devio.takephoto.permission.PermissionManager;

/**
 * poi搜索、定位
 */
public class ChooseAddressActivity extends BaseActivity implements TextWatcher,
        Inputtips.InputtipsListener, PoiSearch.OnPoiSearchListener, View.OnClickListener, PoiSearch2.SearchListener, InvokeListener, PermissionHelper.PermissionDeniedCallback, PermissionHelper.PermissionRationaleCallback {

    /**
     * Set by invoke when the takephoto permission check answers WAIT, and cleared in onDestroy.
     */
    private InvokeParam pendingInvokeParam;
    private String noteId;
    private String fromPage;   //来源页面
    /**
     * Written by handleLocation on each successful fix, even when a coordinate is 0. loadNextPage
     * unboxes them, which works because LOCAL_POI_SEARCH results only exist after handleLocation
     * has run.
     */
    private Double longitude, latitude;
    private AMapLocationClient locationClient = null;
    private AMapLocationListener locationListener;

    private PoiAdapter poiAdapter;
    private SmartRefreshLayout refreshLayout;
    private AutoCompleteTextView searchInput;
    /**
     * Page number for the next AMap nearby request. searchNearbyPois advances it right after
     * dispatching, and typing or switching scope resets it to 1.
     */
    private int nextPageNum = 1;
    /**
     * 1 is the domestic scope and 2 the worldwide one, going by the labels set with them.
     * updateSearchScope may store any value the server sends, and onTextChanged and loadNextPage
     * only test for 1.
     */
    private int searchScope = 1;        //默认搜国内
    /**
     * Used only by hasLocationPermission; the request built in onSearchSuccess asks for the fine
     * permission alone.
     */
    private static final String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    //poi数据来源
    public enum POI_DATA_SOURCE {
        /**
         * API marks rows from the remote PoiSearch2 search, LOCAL_INPUTTIP rows from AMap input
         * tips, and LOCAL_POI_SEARCH rows from the AMap nearby search.
         */
        API,
        LOCAL_INPUTTIP,
        LOCAL_POI_SEARCH
    }

    /**
     * Source of the batch last shown, or null before any; loadNextPage pages only when it is
     * LOCAL_POI_SEARCH.
     */
    private POI_DATA_SOURCE dataSource;


    /**
     * Runs an AMap keyword-free search over the listed type codes, 30 per page, within a circle
     * around the given point. The result arrives asynchronously in onPoiSearched.
     */
    private void searchNearbyPois(int pageIndex, double lat, double lon) {

        // LatLonPoint takes latitude first, matching the parameter order here.
        LatLonPoint centerLatLng = new LatLonPoint(lat, lon);
        //按类型搜索周边poi
        PoiSearch.Query query = new PoiSearch.Query("", "050000|060000|100000|110000|120000", "");
        query.setPageSize(30);
        query.setPageNum(pageIndex);
        PoiSearch poiSearch = null;
        try {
            poiSearch = new PoiSearch(ChooseAddressActivity.this, query);
            // SearchBound takes the centre and a radius in meters, so the search covers 2 km.
            poiSearch.setBound(new PoiSearch.SearchBound(centerLatLng, 2000));
            poiSearch.setOnPoiSearchListener(this);
            poiSearch.searchPOIAsyn();
            // Reached only when the search was dispatched without an AMapException, so a failed
            // setup leaves the page counter unchanged.
            nextPageNum = nextPageNum + 1;
        } catch (AMapException e) {
            e.printStackTrace();
        }

    }


    /**
     * Clearing on page 1 keeps old rows from showing beside a new result set. The reply lands in
     * onSearchSuccess or onSearchError, both of which hide the loading text shown here. searchType
     * is 0 from the button or keyboard and 1 from typing in the worldwide scope.
     */
    private void requestSearch(int page, int searchScope, String noteId, String keyWord, int searchType) {
        if(page == 1){
            poiAdapter.clear();
        }
        PoiSearch2 search = new PoiSearch2(getCommonParams());
        search.setListener(this);
        search.searchPois(page, searchScope, noteId, keyWord, searchType);
        setLoadingVisible(true, "正在努力加载数据...");

    }


    /**
     * Converts AMap tips to PoiBeans, keeping only tips that have a point with non-zero longitude
     * and latitude. For example, a tip at latitude 0 is dropped. Null or empty input gives an
     * empty list, never null.
     */
    private ArrayList<PoiBean> toPoiBeans(List<Tip> tipList) {
        ArrayList<PoiBean> poiBeans = new ArrayList<>();

        if (tipList != null && tipList.size() > 0) {
            for (int i = 0; i < tipList.size(); i++) {
                PoiBean poi = new PoiBean();
                poi.setPoiName(tipList.get(i).getName());
                poi.setAddress(tipList.get(i).getAddress());
                poi.setDistrict(tipList.get(i).getDistrict());

                if (tipList.get(i).getPoint() != null) {
                    Double longitude = tipList.get(i).getPoint().getLongitude();
                    Double latitude = tipList.get(i).getPoint().getLatitude();
                    if (longitude != 0 && latitude != 0) {
                        poi.setLongitude(longitude);
                        poi.setLatitude(latitude);
                        poi.setId(tipList.get(i).getPoiID());
                        poiBeans.add(poi);
                    }
                }

            }
        }
        return poiBeans;
    }


    //将click绑定到发出请求的页面
    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        // Returns true for every action, so the event is consumed even when it is not a search.
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String searchStr = searchInput.getText().toString().trim();
                // The keyword is trimmed, so a blank or all-space entry gives the toast instead of
                // a request.
                if (!searchStr.equals("")) {
                    requestSearch(1, searchScope, noteId, searchStr, 0);
                }else{
                    Toast.makeText(ChooseAddressActivity.this, "请输入搜索关键词", Toast.LENGTH_SHORT).show();
                }
            }
            return true;
        }
    };

    private boolean hasLocationPermission() {
        return PermissionHelper.hasPermissions(this, locationPermissions);
    }


    /**
     * Sets up a single high-accuracy fix with address lookup, a 20 s HTTP timeout and no cache.
     * The fix reaches handleLocation through the listener. Calling stopLocation first ends any
     * request the client may already be running before the new one starts.
     */
    private void startLocating() {
        locationListener = location -> {
            handleLocation(location);
        };
        try {
            locationClient = new AMapLocationClient(getApplicationContext());
        }catch (Exception e){
            e.printStackTrace();
        }
        locationClient.setLocationListener(locationListener);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setOnceLocation(true);
        option.setNeedAddress(true);
        option.setOnceLocationLatest(true);
        option.setHttpTimeOut(20000);
        option.setLocationCacheEnable(false);
        locationClient.setLocationOption(option);
        locationClient.stopLocation();
        locationClient.startLocation();

    }


    /**
     * Tips are limited to the city only when a district name is given. This activity always passes
     * "", so its tips are never city-limited. Replies arrive in onGetInputtips.
     */
    private void requestInputTips(String keyWord, String districtName) {
        InputtipsQuery inputQuery = new InputtipsQuery(keyWord, districtName);
        if (!"".equals(districtName)) {
            inputQuery.setCityLimit(true);
        } else {
            inputQuery.setCityLimit(false);
        }
        Inputtips inputTips = new Inputtips(this, inputQuery);
        inputTips.setInputtipsListener(this);
        inputTips.requestInputtipsAsyn();
    }


    /**
     * A null location is ignored. An error code of 0 means success, and a failure is only logged.
     * On success, page 1 of the nearby search starts unless a coordinate is exactly 0.
     */
    private void handleLocation(AMapLocation location) {
        if (null != location) {
            // 定位成功
            if (location.getErrorCode() == 0) {
                double lat = location.getLatitude();
                double lon = location.getLongitude();
                latitude = lat;
                longitude = lon;
                if (lon != 0 && lat != 0) {
                    searchNearbyPois(1, lat, lon);
                }
            } else {
                // 定位失败
                Log.e("AmapError", "location Error, ErrCode:" + location.getErrorCode() + ", errInfo:" + location.getErrorInfo());
            }
        }
    }


    private void onBackClicked(View v) {
        finish();
    }

    private void onRefreshLoad(com.scwang.smart.refresh.layout.api.RefreshLayout f) {
        loadNextPage();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // The search button with an empty keyword does nothing, unlike the keyboard path, which
        // shows a toast. The original-location row returns RESULT_OK with OriginalLocation set to
        // 1 and no selectPoi; its listener is only attached when the caller passed an address.
        switch (view.getId()) {
            //搜索
            case R.id.bt_search_poi:
                String keyWord = searchInput.getText().toString().trim();
                if (!"".equals(keyWord)) {
                    requestSearch(1, searchScope, noteId, keyWord, 0);
                }

                break;
            case R.id.icon_search:
            case R.id.tv_search:
                ((ImageView) findViewById(R.id.icon_search)).setImageResource(R.drawable.icon_upto_top);
                LinearLayout ll = findViewById(R.id.ll_search);
                showSearchMenu(ll);
                break;
            case R.id.rl_original_location:
                Intent data = new Intent();
                data.putExtra("OriginalLocation", 1);
                setResult(RESULT_OK, data);
                finish();

                break;

        }

    }

    /**
     * Switches to the domestic scope, resets paging and empties the list. It starts no new search,
     * so the list stays empty until the user searches or types.
     */
    private void chooseDomesticSearch(TextView tv_search,ImageView icon_search, PopupWindow pop, View view) {
        nextPageNum = 1;
        tv_search.setText("搜国内");
        searchInput.setHint("请输入关键词");
        icon_search.setImageResource(R.drawable.icon_upto_down);
        searchScope = 1;
        //重新开始搜索时原搜索结果清0
        if(poiAdapter != null){
            poiAdapter.clear();
        }
        pop.dismiss();
    }

    /**
     * Same reset as chooseDomesticSearch, but with scope 2, whose hint asks for a region, a space
     * and a keyword.
     */
    private void chooseGlobalSearch(TextView tv_search,ImageView icon_search, PopupWindow pop, View view) {
        nextPageNum = 1;
        searchScope = 2;
        tv_search.setText("搜世界");
        searchInput.setHint("地区+空格+关键词");
        icon_search.setImageResource(R.drawable.icon_upto_down);
        //重新开始搜索时原搜索结果清0
        if(poiAdapter != null){
            poiAdapter.clear();
        }
        pop.dismiss();
    }


    /**
     * Only a domestic scope whose list came from the nearby search can page. Any other list, for
     * example the remote API's, ends the load-more gesture at once with no more data.
     */
    private void loadNextPage() {
        //国内poi搜索
        if(searchScope == 1 && dataSource == POI_DATA_SOURCE.LOCAL_POI_SEARCH){
            searchNearbyPois(nextPageNum, latitude, longitude);
        }else{
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }


    /**
     * 获取笔记全部poi
     */
    private void loadNotePois() {
        // Scope 0 and an empty keyword ask the API for the note's own places. Unlike
        // requestSearch, the adapter is not cleared first.
        PoiSearch2 search = new PoiSearch2(getCommonParams());
        search.setListener(this);
        search.searchPois(1, 0, noteId, "", 0);
        setLoadingVisible(true, "正在努力加载数据...");
    }

    /**
     * 控制加载状态
     *
     * @param flag 状态
     * @param msg  提示
     */
    private void setLoadingVisible(boolean flag, String msg) {
        // The view is looked up on each call, and a missing view is silently skipped.
        TextView tv_loading_msg = findViewById(R.id.tv_loading_msg);
        if (tv_loading_msg != null) {
            tv_loading_msg.setText(msg);
            tv_loading_msg.setVisibility(flag ? View.VISIBLE : View.GONE);
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    private void showSearchMenu(View v) {
        // The popup is created focusable, so a touch outside dismisses it. Each option both sets
        // the scope and dismisses the popup.
        @SuppressLint("InflateParams") final View view = View.inflate(this.getApplicationContext(), R.layout.item_pop_window, null);
        TextView bt_internal = view.findViewById(R.id.bt_internal);
        TextView bt_abroad = view.findViewById(R.id.bt_abroad);
        // 创建弹出窗体
        PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pop.setTouchable(true);
        //动态设置图标
        ImageView ic3 = findViewById(R.id.icon_search);
        // Returning false lets the popup still handle the touch; the interceptor only resets the
        // arrow icon.
        pop.setTouchInterceptor((v1, event) -> {
            ic3.setImageResource(R.drawable.icon_upto_down);
            return false;
        });
        pop.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_corner));
        pop.showAsDropDown(v);

        TextView tv_search = findViewById(R.id.tv_search);
        bt_internal.setOnClickListener((view1) -> chooseDomesticSearch(tv_search, ic3, pop, view1));
        bt_abroad.setOnClickListener((view1) -> chooseGlobalSearch(tv_search,ic3, pop, view1));
    }


    /**
     * Applies a scope chosen by the server. A value of 2 shows the worldwide labels; any other
     * value shows the domestic labels, but the raw value is still stored in searchScope.
     */
    private void updateSearchScope(int _searchScope){
        TextView tv_search = findViewById(R.id.tv_search);
        ImageView icon_search = findViewById(R.id.icon_search);
        nextPageNum = 1;
        searchScope = _searchScope;
        if(_searchScope == 2){
            tv_search.setText("搜世界");
            searchInput.setHint("地区+空格+关键词");
            icon_search.setImageResource(R.drawable.icon_upto_down);
        }else{
            tv_search.setText("搜国内");
            searchInput.setHint("请输入关键词");
            icon_search.setImageResource(R.drawable.icon_upto_down);
        }
    }

    /**
     * Page 1 replaces the adapter contents; any other page appends and completes the load-more
     * gesture. The empty-data text reflects only this batch.
     */
    private void showPoiResults(ArrayList<PoiBean> poiBeans, POI_DATA_SOURCE dataSource, int page){
        TextView tv_non_data = findViewById(R.id.tv_none_data);
        if(page == 1){
            poiAdapter.setPois(poiBeans);
        }else{
            poiAdapter.addPois(poiBeans);
            refreshLayout.finishLoadMore();
        }
        poiAdapter.notifyDataSetChanged();
        this.dataSource = dataSource;
        if (poiBeans == null || poiBeans.size() == 0) {
            tv_non_data.setText("没有查到相关数据");
            tv_non_data.setVisibility(View.VISIBLE);
        } else {
            tv_non_data.setText("");
            tv_non_data.setVisibility(View.GONE);
        }
    }


    @SuppressLint("NonConstantResourceId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this, true);
        setContentView(R.layout.activity_choose_address);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener((v) -> onBackClicked(v));

        TextView tv_search = findViewById(R.id.tv_search);
        ImageView icon_search = findViewById(R.id.icon_search);
        FancyButton btn_search = findViewById(R.id.bt_search_poi);
        refreshLayout = findViewById(R.id.srf_search_address);
        ListView inputList = findViewById(R.id.inputlist);
        searchInput = findViewById(R.id.input_edittext);

        searchInput.addTextChangedListener(this);

        searchInput.setOnEditorActionListener(editorActionListener);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        this.poiAdapter = new PoiAdapter(getApplicationContext());
        inputList.setAdapter(this.poiAdapter);
        inputList.setOnItemClickListener(itemClickListener);
        tv_search.setOnClickListener(this);
        icon_search.setOnClickListener(this);

        // The activity cannot work without a note id, so a missing or empty "did" extra shows a
        // toast and finishes.
        noteId = getIntent().getStringExtra("did");
        if(noteId == null || "".equals(noteId)){
            Toast.makeText(getApplicationContext(), "笔记参数错误", Toast.LENGTH_LONG).show();
            finish();
        }

        String address = getIntent().getStringExtra("address");
        fromPage = getIntent().getStringExtra("from");
        TextView tv_original_location = findViewById(R.id.tv_original_location);
        if (address != null && !address.equals("")) {
            //是否被屏蔽
            boolean isClosLocation = getIntent().getIntExtra("is_closlocation", 0) == 1;
            if (isClosLocation) {
                tv_original_location.setPaintFlags(tv_original_location.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//删除线
            } else {
                tv_original_location.setPaintFlags(tv_original_location.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));//取消删除线
            }
            tv_original_location.setText(address);
            findViewById(R.id.rl_original_location).setOnClickListener(this);
        } else {
            tv_original_location.setText("该笔记无位置信息");
        }

        btn_search.setOnClickListener(this);
        // Pull-down refresh is off, so the layout only offers load-more, which leads to
        // loadNextPage.
        refreshLayout.setEnableRefresh(false);
        //加载下一页
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            onRefreshLoad(refreshLayout);
        });
        //加载全部poi
        loadNotePois();
    }


    @Override
    protected void onDestroy() {
        if (pendingInvokeParam != null) {
            pendingInvokeParam = null;
        }
        super.onDestroy();
        releaseLocation();

    }

    @Override
    public void onGetInputtips(List<Tip> tipList, int rCode) {

        // Failed tip requests are ignored, so the list keeps what it showed before.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {

            // Tips always arrive as a single page and replace the list.
            showPoiResults(toPoiBeans(tipList), POI_DATA_SOURCE.LOCAL_INPUTTIP, 1);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here cancels a fix still in flight, and onResume does not restart it.
        releaseLocation();
    }


    @Override
    public void onPoiSearched(PoiResult foundPOIs, int rCode) {
        TextView tv_non_data = findViewById(R.id.tv_none_data);
        // A success hides the empty-data text before conversion, and showPoiResults shows it again
        // if no item survives. Other codes go to AMapErrorHandler with the list untouched.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            tv_non_data.setText("");
            tv_non_data.setVisibility(View.GONE);
            if (foundPOIs != null && foundPOIs.getQuery() != null) {// 搜索poi的结果
                List<PoiItem> poiList = foundPOIs.getPois();
                ArrayList<PoiBean> poiBeans = new ArrayList<PoiBean>();
                for (int i = 0; i < poiList.size(); i++) {
                    PoiItem item = poiList.get(i);
                    PoiBean poi = new PoiBean();
                    poi.setId(item.getPoiId());
                    poi.setPoiName(item.getTitle());
                    poi.setCity(item.getCityName());
                    poi.setProvince(item.getProvinceName());
                    poi.setDistrict(item.getAdName());
                    poi.setAddress(item.getSnippet());
                    poi.setPoiType(item.getTypeCode());
                    // 将没有经纬度的地址排除
                    if (null == item.getLatLonPoint()) {
                        Log.e("poi search", "lnglat is null......................");
                    } else {
                        if (item.getLatLonPoint().getLongitude() != 0 && item.getLatLonPoint().getLatitude() != 0) {
                            poi.setLongitude(item.getLatLonPoint().getLongitude());
                            poi.setLatitude(item.getLatLonPoint().getLatitude());
                            poiBeans.add(poi);
                        } else {
                            Log.e("poi search", "lnglat is 0......................");
                        }
                    }
                }
                // The page passed is nextPageNum as it stands when the callback runs, already
                // advanced by searchNearbyPois after the request was sent.
                this.showPoiResults(poiBeans, POI_DATA_SOURCE.LOCAL_POI_SEARCH, nextPageNum);
            }
        } else {
            AMapErrorHandler.handleError(this, rCode);
        }
    }


    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {


    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Every keystroke resets paging and fires a request, with no delay between them. Clearing
        // the field empties the list. The domestic scope asks AMap for tips; any other scope runs
        // the remote search with scope 2 and search type 1, whatever value searchScope holds.
        String searchStr = charSequence.toString().trim();
        nextPageNum = 1;
        if ("".equals(searchStr)) {
            poiAdapter.clear();
            return;
        }
        if(searchScope == 1){
            requestInputTips(searchStr, "");
        }else{
            requestSearch(1, 2, noteId, searchStr, 1);
        }

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The selection is marked in the adapter first, so getSelectedPoi returns the tapped
            // row. A null PoiBean leaves the activity open.
            poiAdapter.clearSelection();
            poiAdapter.setSelectedIndex(position);
            poiAdapter.notifyDataSetChanged();
            PoiBean poi = poiAdapter.getSelectedPoi();

            if (poi != null) {
                // When opened from "editTravelPage", this activity starts AlterNoteAddressActivity
                // with the note id, the place name, the PoiBean and op_type 1. Otherwise it hands
                // the PoiBean back as its result. Either way it then finishes.
                if ("editTravelPage".equals(fromPage)) {
                    Intent intent = new Intent(ChooseAddressActivity.this, AlterNoteAddressActivity.class);
                    intent.putExtra("did", noteId);
                    intent.putExtra("address", poi.getPoiName());
                    intent.putExtra("selectPoi", poi);
                    intent.putExtra("op_type", 1);
                    startActivity(intent);
                } else {
                    Intent data = new Intent();
                    data.putExtra("selectPoi", poi);
                    setResult(RESULT_OK, data);
                }
                finish();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        releaseLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionHelper turns the result into calls to onPermissionGranted or
        // onPermissionDenied on this activity.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> perms) {
        // 127 is the request code used for location in onSearchSuccess. The AMap SDK needs the
        // user's privacy agreement recorded before its location client is used, so these calls
        // come before startLocating.
        if(requestCode == 127) {
            Log.e("__11_", "获取授权!!!!!!!!!!!!!!!!!!!!!!!!!!!" + requestCode);
            MapsInitializer.updatePrivacyShow(this, true, true);
            MapsInitializer.updatePrivacyAgree(this, true);
            startLocating();
        }
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> perms) {
        // A denial is only logged, so no nearby places are loaded and the list stays as it was.
        Log.e("____","拒绝授权");
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        Log.e("____","------------------------------onRationaleAccepted");
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        Log.e("____","------------------------------onRationaleDenied");

    }

    @Override
    public void onSearchSuccess(String noteId, NotePoisSuggestion notePoisSuggestion) {
        String referFlag = notePoisSuggestion.getReferFlag();
        setLoadingVisible(false, "");
        // An empty flag shows the API list and keeps the current scope. "i" shows nothing from the
        // reply and goes for a device location instead, asking for permission if needed. Any other
        // flag shows the list and adopts the scope sent by the server.
        switch (referFlag) {

            case "":
                showPoiResults(notePoisSuggestion.getPois(), POI_DATA_SOURCE.API, 1);
                break;

            case "i":
                if (hasLocationPermission()) {
                    MapsInitializer.updatePrivacyShow(this,true,true);
                    MapsInitializer.updatePrivacyAgree(this,true);
                    startLocating();
                } else {  //获取定位相关权限
                    Log.e("","请求定位");
                    PermissionRequest2.PermissionRequestBuilder builder
                            = new PermissionRequest2.PermissionRequestBuilder(this, 127, Manifest.permission.ACCESS_FINE_LOCATION);
                    builder.setRationale(getString(R.string.rationale_location_permission));
                    builder.setPositiveButtonText(getString(R.string.text_agree));
                    builder.setNegativeButtonText(getString(R.string.text_reject));
                    PermissionHelper.requestPermissions(builder.build());
                }
                break;

            default:
                showPoiResults(notePoisSuggestion.getPois(), POI_DATA_SOURCE.API, 1);
                updateSearchScope( notePoisSuggestion.getSearchScope());
                break;
        }
    }

    @Override
    public void onSearchError(String noteId, int errorCode, String msg) {
        // Shows the server's message as is. A page-1 request has already cleared the list in
        // requestSearch.
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        setLoadingVisible(false, "");

    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.pendingInvokeParam = invokeParam;
        }
        return type;
    }

    /**
     * Can be called repeatedly from onPause, onStop and onDestroy: after the first call the client
     * is null and only the fields are reset.
     */
    public void releaseLocation() {
        locationListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }
}
