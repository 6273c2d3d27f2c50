// Stand-in for the AMap search SDK's GeocodeAddress (the AMap search service cannot be had here).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class GeocodeAddress {

    private final LatLonPoint mLatLonPoint;
    private final String mFormatAddress;

    public GeocodeAddress(LatLonPoint latLonPoint, String formatAddress) {
        mLatLonPoint = latLonPoint;
        mFormatAddress = formatAddress;
    }

    public LatLonPoint getLatLonPoint() {
        return mLatLonPoint;
    }

    public String getFormatAddress() {
        return mFormatAddress;
    }
}
