// Stand-in for AMap's 2D CameraPosition: where the camera looks and at which zoom; tilt and
// bearing are kept only (the stand-in map is flat and north up).
package com.amap.api.maps2d.model;

public class CameraPosition {

    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
