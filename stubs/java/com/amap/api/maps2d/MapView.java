// Stand-in for AMap's 2D MapView (maps2d): the 3D stand-in TextureMapView inside, drawing the
// markers and lines, and the info window the AMap's InfoWindowAdapter makes, shown at the top of
// the map while its marker is selected.
package com.amap.api.maps2d;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps.TextureMapView;
import com.amap.api.maps2d.model.LatLng;

public class MapView extends FrameLayout {

    private final TextureMapView mapView;
    private final FrameLayout infoWindow;
    private final AMap map;
    private float lastX;
    private float lastY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mapView = new TextureMapView(context);
        addView(mapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        infoWindow = new FrameLayout(context);
        int margin = (int) (8 * getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        params.setMargins(margin, margin, margin, margin);
        addView(infoWindow, params);
        map = new AMap(this, mapView.getMap());
        // 点在地图上（没点中标记）时的位置交给地图点击监听
        mapView.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                lastX = event.getX();
                lastY = event.getY();
            }
            return false;
        });
        mapView.setOnClickListener(v -> {
            com.amap.api.maps.model.LatLng point = mapView.getMap().fromScreen(lastX, lastY);
            map.onMapClick(new LatLng(point.latitude, point.longitude));
        });
    }

    public AMap getMap() {
        return map;
    }

    void showInfoWindow(View view) {
        infoWindow.removeAllViews();
        if (view != null) {
            infoWindow.addView(view);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
    }

    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }

    public void onResume() {
        mapView.onResume();
    }

    public void onPause() {
        mapView.onPause();
    }

    /**
     * Only the map's contents are cleared here and the inner TextureMapView's onDestroy is not
     * called, unlike AMap's MapView, whose onDestroy destroys the map.
     */
    public void onDestroy() {
        map.clear();
    }
}
