// Stand-in for AMap's Marker: a marker on the stand-in map, with the object the app attached.
package com.amap.api.maps.model;

/**
 * Position and icon are fixed at creation, unlike AMap's Marker, which also has setPosition,
 * setIcon and remove.
 */
public class Marker {

    private final MarkerOptions options;
    private final Runnable onChanged;
    private Object object;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options, Runnable onChanged) {
        this.options = options;
        this.onChanged = onChanged;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    /** 信息窗只是一个选中标记：被选中的标记画得更大并在最上层 */
    public void showInfoWindow() {
        infoWindowShown = true;
        onChanged.run();
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        onChanged.run();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
