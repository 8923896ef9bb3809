// Stand-in for AMap's 2D BitmapDescriptorFactory: the 3D stand-in's marker icons.
package com.amap.api.maps2d.model;

public class BitmapDescriptorFactory extends com.amap.api.maps.model.BitmapDescriptorFactory {
}
