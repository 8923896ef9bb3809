/*
 * Shows a travel's route on an AMap map, with a side drawer that filters the route by date.
 * onCreate reads the numeric "travel_id" and the "TravelBean" parcelable, sets up the drawer and
 * map, then requests all route coordinates and the date directory. Coordinates arrive in
 * onCoordinatesLoaded, which clears the map and redraws the note markers plus a dotted line.
 * Picking a date in the drawer sets groupDate and reloads the route for that date, while "show
 * all" reloads with no date. Tapping a marker opens the note it carries, and the map view follows
 * the activity lifecycle through the forwarded callbacks.
 */
package com.belbenex.lvke.activity.travel;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.travel.adapter.TravelDirectoryAdapter;
import app.net.api.RouteCoordinateRequest;
import app.net.api.TravelApi;
import app.listener.DatePrefaceListener;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.belbenex.lvke.R;
import com.belbenex.lvke.activity.note.NoteDetailWithFollowStatusActivity;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.bean.NoteCoordinate;
import com.belbenex.lvke.bean.base.LkDatePreface;
import com.belbenex.lvke.bean.base.LkTravel;
import com.belbenex.lvke.utils.AppConfig;
import com.belbenex.lvke.utils.BitmapUtils;
import com.belbenex.lvke.utils.ShareUtils;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;

import mehdi.sakout.fancybuttons.FancyButton;

public class TravelLineActivity extends BaseActivity implements
        View.OnClickListener, AMap.OnMarkerClickListener, RouteCoordinateRequest.RouteListener, DatePrefaceListener, TravelApi.DirectoryListener {

    /**
     * True when the last loadLine call had a date filter; onCoordinatesEmpty uses it to choose
     * between the per-date and the whole-travel empty message.
     */
    private boolean hasNoteLocation;
    /**
     * From the "travel_id" extra; 0 means the extra was missing, and then no route is loaded.
     */
    private int travelId;

    private TextureMapView mapView;
    /**
     * Route points drawn as the polyline, replaced by each onCoordinatesLoaded.
     */
    private ArrayList<LatLng> linePoints;
    private AMap map;

    private LkTravel travel;

    /**
     * Note positions drawn as markers; each marker carries its NoteCoordinate for onMarkerClick.
     */
    private ArrayList<NoteCoordinate> noteCoordinates;

    private DrawerLayout drawerLayout;
    private TravelDirectoryAdapter directoryAdapter;
    /**
     * null or "" means the whole travel. onDatePrefaceSelected sets it, and reloadDirectory and
     * toggleDirectory reuse it.
     */
    private String groupDate;  //selected directory's date

    private FancyButton reloadButton;
    private TextView noDirectoryText;

    /**
     * 关闭界面
     *
     * @param v 按钮
     */
    private void closeActivity(View v) {
        finish();
    }

    /**
     * 分享到朋友圈
     *
     * @param popupWindow 弹窗（分享后关闭）
     * @param v           按钮
     */
    private void shareToMoments(PopupWindow popupWindow, View v) {
        // Shares the travel bean from the "TravelBean" extra, then closes the menu that offered
        // the option.
        ShareUtils.shareTravel(1, travel);
        popupWindow.dismiss();
    }

    /**
     * 分享给好友
     *
     * @param popupWindow 弹窗（分享后关闭）
     * @param v           按钮
     */
    private void shareToFriend(PopupWindow popupWindow, View v) {
        ShareUtils.shareTravel(0, travel);
        popupWindow.dismiss();
    }

    /**
     * 加载路径
     *
     * @param travelId  游记ID
     * @param groupDate 日期（注意：如果为空值则加载全部日期路径）
     */
    private void loadLine(int travelId, String groupDate) {
        // Records before the request whether a date filter is in effect, so the empty-result
        // callback can tell the two cases apart.
        hasNoteLocation = groupDate != null && !groupDate.equals("");
        RouteCoordinateRequest request = new RouteCoordinateRequest();
        request.setExtraParams(getCommonParams());
        request.setRouteListener(TravelLineActivity.this);
        // Results come back through onCoordinatesLoaded, onCoordinatesFailed or
        // onCoordinatesEmpty.
        request.loadCoordinates(travelId, groupDate);
    }

    /**
     * 配置地图配置
     */
    private void setupMap() {
        // Lifts map labels to z-index 2, hides the built-in zoom buttons and sends marker taps to
        // onMarkerClick.
        map.setMapTextZIndex(2);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.setOnMarkerClickListener(this);
    }

    /**
     * 分享游记地图
     *
     * @param view 弹窗锚点视图
     */
    private void showShareMenu(View view) {
        // The WeChat API is created and registered each time the menu opens, before either share
        // option can be tapped.
        registerWechat();
        View menu_content = View.inflate(this.getApplicationContext(), R.layout.layout_travel_detail_menu, null);
        View ll_collect = menu_content.findViewById(R.id.ll_collect);
        // Collect, auto-play and both dividers are hidden here, leaving only the two share rows of
        // the menu layout.
        ll_collect.setVisibility(View.GONE);
        View ll_auto_play = menu_content.findViewById(R.id.ll_auto_play);
        ll_auto_play.setVisibility(View.GONE);
        View line1 = menu_content.findViewById(R.id.line_divider_one);
        line1.setVisibility(View.GONE);
        View line2 = menu_content.findViewById(R.id.line_divider_two);
        line2.setVisibility(View.GONE);

        LinearLayout menu_to_friend = menu_content.findViewById(R.id.ll_share_wx);
        LinearLayout menu_to_moment = menu_content.findViewById(R.id.ll_share_wx_moments);
        // The popup is created before the listeners are set, so each share handler can dismiss it.
        final PopupWindow popupWindow = showPopup(menu_content, view);
        menu_to_moment.setOnClickListener((v) -> this.shareToMoments(popupWindow, v));
        menu_to_friend.setOnClickListener((v) -> this.shareToFriend(popupWindow, v));
    }

    /**
     * 初始化地图
     */
    private void init() {
        // The null check means the map is fetched and configured once, even if init runs again.
        if (map == null) {
            map = mapView.getMap();
            setupMap();
        }
    }

    /**
     * 绘制线路
     *
     * @param coordinates 坐标
     */
    private void drawRoute(ArrayList<NoteCoordinate> coordinates) {
        // The bounds are built from the note markers only, not from linePoints.
        LatLngBounds.Builder builder = LatLngBounds.builder();

        for (int i = 0; i < coordinates.size(); i++) {
            NoteCoordinate coordinate = coordinates.get(i);
            LatLng loc = new LatLng(coordinate.getLatitude(), coordinate.getLongitude());
            builder.include(loc);   //用于计算地图显示范围
            MarkerOptions options = new MarkerOptions();
            options.position(loc);
            options.draggable(false);
            // The balloon bitmap is decoded again for each marker.
            options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_balloon_2)));
            // Attaching the NoteCoordinate lets onMarkerClick find the note id straight from the
            // tapped marker.
            map.addMarker(options).setObject(coordinate);
        }

        // Moves the camera to fit all markers with 60 pixels of padding.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 60));

        // The line comes from the separate linePoints list, so it can have a different number of
        // points than there are markers. It is drawn dotted, 20 wide, in the map-line green
        // colour.
        map.addPolyline(new PolylineOptions().addAll(linePoints).
                width(20).setDottedLine(true).color(getResources().getColor(R.color.lvke_color_map_line_green)));
    }

    private void registerWechat() {
        try {
            // The created API is kept in the static BitmapUtils.wxApi. Any exception is printed
            // and the menu still opens.
            BitmapUtils.wxApi = WXAPIFactory.createWXAPI(this, AppConfig.wxAppId, true);
            BitmapUtils.wxApi.registerApp(AppConfig.wxAppId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showAllDirectory(View v) {
        // Passing null clears groupDate, so the whole route is reloaded.
        onDatePrefaceSelected(null);
    }

    private void reloadDirectory(View v) {
        // Retries both requests and keeps the currently selected date for the route.
        loadLine(travelId, groupDate);
        loadDirectory();
    }

    @Override
    public void onDirectoryError(int errorCode, String reason) {
        // Shows the failure reason in place of the loading text and offers the reload button.
        if (noDirectoryText != null) {
            noDirectoryText.setVisibility(View.VISIBLE);
            noDirectoryText.setText(reason);
        }

        if (reloadButton != null) {
            reloadButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 侧栏目录
     */
    public void toggleDirectory() {
        // Opens the drawer if it is closed and closes it if it is open.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }

        // "Show all" is offered only while a single date is selected, since with no filter the
        // full route is already shown.
        if (groupDate == null || "".equals(groupDate)) {
            setShowAllVisible(false);
        } else {
            setShowAllVisible(true);
        }
    }

    public void setShowAllVisible(boolean visible) {
        FancyButton showAll = findViewById(R.id.bt_directory_show_all);
        if (showAll != null) {
            showAll.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 定位路线坐标加载成功
     *
     * @param statusCode  返回值状态码
     * @param linePoints  坐标点
     * @param routeBeans  笔记坐标，用于绘制标记点
     */
    @Override
    public void onCoordinatesLoaded(int statusCode, ArrayList<LatLng> linePoints, ArrayList<NoteCoordinate> routeBeans) {  //加载地图
        this.linePoints = linePoints;
        noteCoordinates = routeBeans;
        // Clearing first removes the markers and line of any earlier load, so only one route is
        // ever shown.
        map.clear();
        drawRoute(noteCoordinates);
    }

    /**
     * 路线加载失败
     *
     * @param statusCode  返回值状态码
     * @param errorCode   错误代码
     * @param errorString 失败详情
     */
    @Override
    public void onCoordinatesFailed(int statusCode, int errorCode, String errorString) {
        // The error details are not shown, and the map is not cleared, so any earlier route stays
        // visible.
        Toast.makeText(this, "路线无法显示：加载坐标异常", Toast.LENGTH_LONG).show();
    }

    /**
     * 路线加载为空
     *
     * @param statusCode 返回值状态码
     */
    @Override
    public void onCoordinatesEmpty(int statusCode) {
        // This callback does not clear the map either, so the previous route stays visible beside
        // the toast.
        if (hasNoteLocation) {
            Toast.makeText(this, "该日期笔记无位置信息", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "该游记没有位置信息", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 目录加载成功
     *
     * @param result 结果
     */
    @Override
    public void onDirectoryLoaded(ArrayList<LkDatePreface> result) {
        if (noDirectoryText != null) {
            noDirectoryText.setVisibility(View.GONE);
        }

        if (reloadButton != null) {
            reloadButton.setVisibility(View.GONE);
        }

        // Replaces the adapter's previews with the new result and redraws the list.
        if (directoryAdapter.previews.size() > 0) {
            directoryAdapter.previews.clear();
        }
        directoryAdapter.previews.addAll(result);
        directoryAdapter.notifyDataSetChanged();
    }

    /**
     * 日期索引被选择
     *
     * @param datePreface 索引对象
     */
    @Override
    public void onDatePrefaceSelected(LkDatePreface datePreface) {
        // A null preface, sent by the show-all button, means every date.
        if (datePreface != null) {
            groupDate = datePreface.getGroupDate();
        } else {
            groupDate = null;
        }
        loadLine(travelId, groupDate);
        // The drawer closes right away, and the route is redrawn when the coordinates arrive.
        drawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * 点击监听
     *
     * @param v 按钮
     */
    @Override
    public void onClick(View v) {
        // Taps that isFastClick reports as too quick are dropped before any action.
        if (isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.ll_open_directory:
                toggleDirectory();
                break;
            case R.id.ib_share_map:
                showShareMenu(findViewById(R.id.ib_share_map));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        travelId = getIntent().getIntExtra("travel_id", 0);  //界面跳转传输的游记id
        // travel is used for the directory and for sharing, while the route uses the numeric
        // travelId, so both extras are needed.
        travel = getIntent().getParcelableExtra("TravelBean");

        setContentView(R.layout.travel_line_activity_new);
        ImageButton backButton = findViewById(R.id.ib_back);
        backButton.bringToFront();
        backButton.setOnClickListener(this::closeActivity);

        findViewById(R.id.ll_open_directory).setOnClickListener(this);
        findViewById(R.id.ib_share_map).setOnClickListener(this);


        // Binds the drawer views and the adapter before any load starts, since loadDirectory and
        // its callbacks write to them.
        initDirectory();

        mapView = findViewById(R.id.map);
        //高德API隐私设置
        MapsInitializer.updatePrivacyShow(this, true, true);
        MapsInitializer.updatePrivacyAgree(this, true);
        // TextureMapView needs the activity's onCreate, onResume, onPause, onSaveInstanceState and
        // onDestroy passed through, which the overrides below do.
        mapView.onCreate(savedInstanceState);
        init();

        // Both lists start empty, so they are non-null before any coordinates load.
        linePoints = new ArrayList<>();
        noteCoordinates = new ArrayList<>();

        // With no "travel_id" only a toast appears; neither the route nor the directory is
        // requested.
        if (travelId == 0) {  //游记id错误（无数据显示全部为默认值）
            Toast.makeText(this, "路线无法显示：游记参数错误", Toast.LENGTH_LONG).show();
        } else {

            //初始化默认路线
            loadLine(travelId, null);
            loadDirectory();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * 地图标记点点击监听
     *
     * @param marker 标记对象
     * @return 事件拦截
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // The object is the NoteCoordinate attached in drawRoute.
        NoteCoordinate coordinate = (NoteCoordinate) marker.getObject();
        if (coordinate == null) {
            Toast.makeText(this, "Error:这个点好像有点问题哦。", Toast.LENGTH_LONG).show();
            // Every branch returns true, so the map never applies its default marker handling.
            return true;
        } else if ("".equals(coordinate.getNoteId())) {
            Toast.makeText(this, "Error:对应ID为空。", Toast.LENGTH_LONG).show();
            return true;
        }

        Intent detail = new Intent(getApplicationContext(), NoteDetailWithFollowStatusActivity.class);
        detail.putExtra("did", coordinate.getNoteId());
        startActivity(detail);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    public void loadDirectory() {
        // A travel without a string id skips the request and leaves the drawer empty.
        if (travel.getId() == null || "".equals(travel.getId())) {
            return;
        }
        TravelApi travelApi = new TravelApi();
        travelApi.setExtraParams(getCommonParams());
        travelApi.setOnLoadDirectoryDataListener(this);
        travelApi.loadTravelDates(travel.getId());
        if (noDirectoryText != null) {
            noDirectoryText.setVisibility(View.VISIBLE);
            // The loading text stays until onDirectoryLoaded hides it or onDirectoryError replaces
            // it.
            noDirectoryText.setText("正在加载数据...");
        }
    }

    public void initDirectory() {
        drawerLayout = findViewById(R.id.layout_drawer_travel_line);
        RelativeLayout ll = findViewById(R.id.ll_travel_directory);
        FancyButton showAll = findViewById(R.id.bt_directory_show_all);
        showAll.setOnClickListener(this::showAllDirectory);

        reloadButton = findViewById(R.id.bt_reload_directory);
        reloadButton.setOnClickListener(this::reloadDirectory);

        noDirectoryText = findViewById(R.id.tv_no_directory_data);

        RecyclerView directoryRecyclerView = findViewById(R.id.rv_travel_directory);
        directoryAdapter = new TravelDirectoryAdapter(this);
        // Selecting a date in the list calls onDatePrefaceSelected.
        directoryAdapter.setOnTravelDirectoryFilterListener(this);
        directoryRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        directoryRecyclerView.setAdapter(directoryAdapter);

        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) ll.getLayoutParams();
        // The drawer panel takes three quarters of the screen width, for example 810 pixels on a
        // 1080-pixel-wide screen.
        params.width = (int) (3.0f * App.screenWidth / 4.0f);
        ll.setLayoutParams(params);

        // The two string resources are the toggle's open and close descriptions. onDrawerSlide is
        // overridden without calling super, so nothing happens while the drawer slides.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.tv_confirm, R.string.add) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                //设置抽屉视图可点击
                drawerView.setClickable(true);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };

        drawerLayout.addDrawerListener(actionBarDrawerToggle);
    }
}
