// Stand-in for the AMap search SDK's GeocodeAddress (the AMap search service cannot be had here).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class GeocodeAddress {

    /**
     * Always null here, while the SDK returns the geocoded point.
     */
    public LatLonPoint getLatLonPoint() {
        return null;
    }

    public String getFormatAddress() {
        return null;
    }
}
