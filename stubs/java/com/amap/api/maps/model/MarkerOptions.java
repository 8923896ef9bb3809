// Stand-in for AMap's MarkerOptions: where a marker goes and how it looks. draggable is kept
// only: the stand-in map does not drag markers.
package com.amap.api.maps.model;

public class MarkerOptions {

    private LatLng position;
    private boolean draggable;
    private BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
