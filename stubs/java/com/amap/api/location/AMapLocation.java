// Stand-in for the AMap location SDK's AMapLocation (the AMap location device cannot be had here):
// a fix handed to AMapLocationListener, which is an android.location.Location copied from the platform fix.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    public AMapLocation(Location location) {
        super(location);
    }
}
