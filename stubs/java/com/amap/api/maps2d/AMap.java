// Stand-in for AMap's 2D AMap (maps2d): hands markers, lines and camera to the 3D stand-in's AMap
// and keeps the 2D listeners and info window adapter. A tapped marker goes to the marker listener;
// when that does not take it, the marker is selected and its info window shown.
package com.amap.api.maps2d;

import android.view.View;

import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapView view;
    private final com.amap.api.maps.AMap map;
    private final UiSettings uiSettings;
    private final List<Marker> markers = new ArrayList<>();
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    AMap(MapView view, com.amap.api.maps.AMap map) {
        this.view = view;
        this.map = map;
        this.uiSettings = new UiSettings(map.getUiSettings());
        map.setOnMarkerClickListener(tapped -> {
            for (Marker marker : markers) {
                if (marker.isOf(tapped) && (markerClickListener == null || !markerClickListener.onMarkerClick(marker))) {
                    marker.showInfoWindow();
                }
            }
            return true;
        });
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        map.moveCamera(update.update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, map.addMarker(options), options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        return map.addPolyline(options);
    }

    public void clear() {
        markers.clear();
        map.clear();
        view.showInfoWindow(null);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    void onMapClick(LatLng latLng) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(latLng);
        }
    }

    /** 选中一个标记：其他标记的信息窗关掉，显示适配器给的信息窗 */
    public void onInfoWindowShown(Marker shown) {
        for (Marker marker : markers) {
            if (marker != shown && marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
            }
        }
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(shown);
            if (window == null) {
                // The contents view is shown as it is, with no default frame around it, and with
                // no adapter no window appears at all, where AMap would draw its default title
                // window.
                window = infoWindowAdapter.getInfoContents(shown);
            }
        }
        view.showInfoWindow(window);
    }

    public void onInfoWindowHidden() {
        view.showInfoWindow(null);
    }
}
