// Stand-in for AMap's AMap: the state of a stand-in map (camera, markers, polylines, listeners)
// and its Web-Mercator projection; TextureMapView draws it. There is no base map: no tiles and no
// map text (setMapTextZIndex is only kept). animateCamera moves at once.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Only markers and polylines can be added here, and no map-click listener is offered, unlike AMap,
 * whose map also takes circles, polygons and other overlays and reports taps on the map itself.
 */
public class AMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 19f;
    // 第 0 级时整个世界的边长（dp）
    private static final double TILE = 256;

    private final TextureMapView view;
    private final UiSettings uiSettings;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private OnMarkerClickListener markerClickListener;
    private int mapTextZIndex;

    // 默认镜头：北京
    private LatLng target = new LatLng(39.90923, 116.397428);
    private float zoom = 10f;
    // 视图还没有尺寸时，按范围移动的镜头等到有尺寸再算
    private CameraUpdate pendingBoundsUpdate;

    AMap(TextureMapView view) {
        this.view = view;
        this.uiSettings = new UiSettings(view::onUiSettingsChanged);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapTextZIndex(int zIndex) {
        mapTextZIndex = zIndex;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                pendingBoundsUpdate = update;
                return;
            }
            fitBounds(update.bounds, update.padding);
        } else {
            target = update.target;
            zoom = clampZoom(update.zoom);
        }
        pendingBoundsUpdate = null;
        view.invalidate();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, view::invalidate);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        view.invalidate();
        return polyline;
    }

    /** 清掉所有标记和线 */
    public void clear() {
        markers.clear();
        polylines.clear();
        view.invalidate();
    }

    // ---- 以下供 TextureMapView 使用 ----

    List<Marker> getMarkers() {
        return markers;
    }

    List<Polyline> getPolylines() {
        return polylines;
    }

    LatLng getTarget() {
        return target;
    }

    float getZoom() {
        return zoom;
    }

    void setCamera(LatLng target, float zoom) {
        this.target = target;
        this.zoom = clampZoom(zoom);
        view.invalidate();
    }

    void onSizeKnown() {
        if (pendingBoundsUpdate != null) {
            moveCamera(pendingBoundsUpdate);
        }
    }

    /** 点在地图上：先问标记监听，监听不处理时镜头移到该标记并显示信息窗 */
    boolean onMarkerTapped(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return true;
        }
        for (Marker other : markers) {
            if (other != marker && other.isInfoWindowShown()) {
                other.hideInfoWindow();
            }
        }
        setCamera(marker.getPosition(), zoom);
        marker.showInfoWindow();
        return true;
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private double worldSize(float zoom) {
        return TILE * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    /** 经纬度在第 zoom 级世界图上的像素坐标 */
    double[] toWorld(LatLng point, float zoom) {
        double size = worldSize(zoom);
        double x = (point.longitude + 180.0) / 360.0 * size;
        double sin = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, point.latitude))));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
        return new double[]{x, y};
    }

    LatLng fromWorld(double x, double y, float zoom) {
        double size = worldSize(zoom);
        double lng = x / size * 360.0 - 180.0;
        double n = Math.PI - 2 * Math.PI * y / size;
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(lat, lng);
    }

    /** 视图坐标 */
    float[] toScreen(LatLng point) {
        double[] p = toWorld(point, zoom);
        double[] c = toWorld(target, zoom);
        return new float[]{(float) (p[0] - c[0] + view.getWidth() / 2.0), (float) (p[1] - c[1] + view.getHeight() / 2.0)};
    }

    /** 视图坐标处的经纬度 */
    public LatLng fromScreen(float x, float y) {
        // This lookup is public on the map object here, whereas AMap answers screen-to-map
        // questions through getProjection().fromScreenLocation, which this stub does not offer.
        double[] c = toWorld(target, zoom);
        return fromWorld(c[0] + x - view.getWidth() / 2.0, c[1] + y - view.getHeight() / 2.0, zoom);
    }

    private void fitBounds(LatLngBounds bounds, int padding) {
        double[] sw = toWorld(bounds.southwest, 0);
        double[] ne = toWorld(bounds.northeast, 0);
        double spanX = Math.abs(ne[0] - sw[0]);
        double spanY = Math.abs(sw[1] - ne[1]);
        double availableX = Math.max(1, view.getWidth() - 2 * padding);
        double availableY = Math.max(1, view.getHeight() - 2 * padding);
        double scale = Math.min(spanX == 0 ? Double.MAX_VALUE : availableX / spanX,
                spanY == 0 ? Double.MAX_VALUE : availableY / spanY);
        zoom = scale == Double.MAX_VALUE ? MAX_ZOOM : clampZoom((float) (Math.log(scale) / Math.log(2)));
        target = fromWorld((sw[0] + ne[0]) / 2, (sw[1] + ne[1]) / 2, 0);
    }
}
