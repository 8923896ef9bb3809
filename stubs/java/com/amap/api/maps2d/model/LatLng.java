// Stand-in for AMap's 2D LatLng: the 3D stand-in's LatLng under the maps2d name.
package com.amap.api.maps2d.model;

public class LatLng extends com.amap.api.maps.model.LatLng {

    public LatLng(double latitude, double longitude) {
        super(latitude, longitude);
    }
}
