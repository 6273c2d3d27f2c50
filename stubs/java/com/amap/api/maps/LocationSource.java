// Stand-in for the AMap 3D map SDK's LocationSource (the AMap map renderer cannot run here): the app's
// location provider for the map; AMap calls activate() when my-location is enabled and deactivate() to stop.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
