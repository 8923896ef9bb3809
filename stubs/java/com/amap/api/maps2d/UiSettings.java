// Stand-in for AMap's 2D UiSettings: zoom buttons through the 3D stand-in's UiSettings. The scale
// setting is kept only: the stand-in map draws no scale bar.
package com.amap.api.maps2d;

public class UiSettings {

    private final com.amap.api.maps.UiSettings settings;
    private boolean scaleControlsEnabled;

    UiSettings(com.amap.api.maps.UiSettings settings) {
        this.settings = settings;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        settings.setZoomControlsEnabled(enabled);
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControlsEnabled = enabled;
    }
}
