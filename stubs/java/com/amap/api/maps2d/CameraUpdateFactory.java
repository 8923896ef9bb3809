// Stand-in for AMap's 2D CameraUpdateFactory: a position moves the 3D stand-in's camera to its
// target and zoom (the flat stand-in map has no tilt or bearing).
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;

public class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(com.amap.api.maps.CameraUpdateFactory.newLatLngZoom(position.target, position.zoom));
    }
}
