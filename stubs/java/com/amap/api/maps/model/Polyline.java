// Stand-in for AMap's Polyline: a line on the stand-in map.
package com.amap.api.maps.model;

public class Polyline {

    private final PolylineOptions options;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }

    public PolylineOptions getOptions() {
        return options;
    }
}
