// Stand-in for the AMap 3D map SDK's UiSettings (the AMap map renderer cannot run here):
// the map's control settings, kept as values since no controls are drawn.
package com.amap.api.maps;

public class UiSettings {

    private int mLogoPosition;
    private boolean mZoomControlsEnabled = true;
    private boolean mCompassEnabled;
    private boolean mMyLocationButtonEnabled;

    UiSettings() {
    }

    public void setLogoPosition(int position) {
        mLogoPosition = position;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        mCompassEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }
}
