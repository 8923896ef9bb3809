// Stand-in for AMap's 2D CameraUpdate: the 3D stand-in's camera move.
package com.amap.api.maps2d;

public class CameraUpdate {

    final com.amap.api.maps.CameraUpdate update;

    CameraUpdate(com.amap.api.maps.CameraUpdate update) {
        this.update = update;
    }
}
