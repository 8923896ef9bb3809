/*
 * Shows where a note was taken on an AMap map: the note arrives as a parcelable DiaryBean under
 * "DiaryBean", and its latitude and longitude strings are parsed into doubles. onCreate sets up
 * the title bar, records privacy consent, creates the map view and then the map, centres the
 * camera at zoom 15 and adds one fixed red marker. The activity's destroy, pause, resume and
 * save-state calls are forwarded to the map view, and mapView.onCreate must run before init
 * fetches the map.
 */
package com.belbenex.lvke.activity.note;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseActivity;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.belbenex.lvke.R;
import com.belbenex.lvke.bean.DiaryBean;

public class NoteMapActivity extends BaseActivity implements AMap.OnMarkerClickListener {

    private TextureMapView mapView;
    private AMap map;
    /**
     * Each coordinate stays 0 when its string is empty.
     */
    private double latitude;
    private double longitude;

    /**
     * Fetches the map controller once; it needs mapView.onCreate to have run first.
     */
    private void init() {
        if (map == null) {
            map = mapView.getMap();
            setupMap();
        }
    }

    /**
     * 关闭页面
     */
    private void closePage(View view) {
        finish();
    }

    private void setupMap() {
        // Raises map labels above other layers, hides zoom buttons and routes marker taps to this
        // class.
        map.setMapTextZIndex(2);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.setOnMarkerClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DiaryBean diary = getIntent().getParcelableExtra("DiaryBean");
        // Without the bean there is nothing to place, so the page closes before any layout is set.
        if (diary ==null){
            Toast.makeText(getApplicationContext(),"参数错误",Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (!"".equals(diary.latitude))
            latitude = Double.parseDouble(diary.latitude);
        if (!"".equals(diary.longitude))
            longitude = Double.parseDouble(diary.longitude);
        setContentView(R.layout.travel_line_activity);
        LinearLayout layout = findViewById(R.id.ll_title);
        ImageButton backButton = findViewById(R.id.ib_back);
        // Keeps the title bar drawn above the map view.
        layout.bringToFront();
        TextView titleText = findViewById(R.id.tv_footprint_title);
        backButton.setOnClickListener(this::closePage);
        titleText.setText("拍摄地点");
        mapView = findViewById(R.id.map);
        // Records that the privacy notice was shown and agreed before the map is created.
        MapsInitializer.updatePrivacyShow(this,true,true);
        MapsInitializer.updatePrivacyAgree(this,true);
        //在activity执行onCreate时执行mapView.onCreate(savedInstanceState)，创建地图
        mapView.onCreate(savedInstanceState);
        //初始化地图控制器对象
        init();
        // Zoom 15 centred on the note's point, with the marker on the same coordinates.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15f));
        LatLng pos = new LatLng(latitude, longitude);
        MarkerOptions options = new MarkerOptions().position(pos);
        options.draggable(false);
        options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        map.addMarker(options);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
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

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the tap's default handling to the map.
        return false;
    }
}
