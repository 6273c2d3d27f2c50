// Stand-in for the AMap 3D map SDK's UiSettings (the AMap map renderer cannot run here):
// the map's control settings, which change nothing since no controls are drawn.
package com.amap.api.maps;

public class UiSettings {

    UiSettings() {
    }

    public void setLogoPosition(int position) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
