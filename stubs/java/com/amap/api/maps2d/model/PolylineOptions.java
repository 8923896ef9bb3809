// Stand-in for AMap's 2D PolylineOptions: the 3D stand-in's line options, with points added as
// an array.
package com.amap.api.maps2d.model;

public class PolylineOptions extends com.amap.api.maps.model.PolylineOptions {

    public PolylineOptions add(LatLng... points) {
        for (LatLng point : points) {
            getPoints().add(point);
        }
        return this;
    }
}
