// Stand-in for AMap's 2D Marker: a 3D stand-in marker with its title and snippet; showing its info
// window selects it on the map and shows the window the map's InfoWindowAdapter makes.
package com.amap.api.maps2d.model;

import com.amap.api.maps2d.AMap;

public class Marker {

    private final AMap map;
    private final com.amap.api.maps.model.Marker marker;
    private final MarkerOptions options;

    public Marker(AMap map, com.amap.api.maps.model.Marker marker, MarkerOptions options) {
        this.map = map;
        this.marker = marker;
        this.options = options;
    }

    public boolean isOf(com.amap.api.maps.model.Marker marker) {
        return this.marker == marker;
    }

    public com.amap.api.maps.model.LatLng getPosition() {
        return marker.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public void showInfoWindow() {
        marker.showInfoWindow();
        map.onInfoWindowShown(this);
    }

    public void hideInfoWindow() {
        marker.hideInfoWindow();
        map.onInfoWindowHidden();
    }

    public boolean isInfoWindowShown() {
        return marker.isInfoWindowShown();
    }
}
