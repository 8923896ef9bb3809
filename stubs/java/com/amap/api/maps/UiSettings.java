// Stand-in for AMap's UiSettings: whether the map shows its zoom buttons.
package com.amap.api.maps;

public class UiSettings {

    private final Runnable onChanged;
    private boolean zoomControlsEnabled = true;

    UiSettings(Runnable onChanged) {
        this.onChanged = onChanged;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
        onChanged.run();
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
