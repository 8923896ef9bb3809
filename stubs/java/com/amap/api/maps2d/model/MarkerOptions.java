// Stand-in for AMap's 2D MarkerOptions: the 3D stand-in's marker options with a title and snippet
// for the info window. The anchor is kept only: the stand-in map sets the icon's bottom centre
// on the position.
package com.amap.api.maps2d.model;

import com.amap.api.maps.model.BitmapDescriptor;

public class MarkerOptions extends com.amap.api.maps.model.MarkerOptions {

    private float anchorU = 0.5f;
    private float anchorV = 1f;
    private String title;
    private String snippet;

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    @Override
    public MarkerOptions position(com.amap.api.maps.model.LatLng position) {
        super.position(position);
        return this;
    }

    @Override
    public MarkerOptions icon(BitmapDescriptor icon) {
        super.icon(icon);
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
