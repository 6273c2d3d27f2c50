// Stand-in for the AMap location SDK's AMapLocationListener (old 1.x API, the AMap location device cannot be
// had here): keeps the android LocationListener super-interface and adds the AMapLocation callback.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}
