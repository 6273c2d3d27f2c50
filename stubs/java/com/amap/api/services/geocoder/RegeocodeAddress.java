// Stand-in for the AMap search SDK's RegeocodeAddress (the AMap search service cannot be had here).
package com.amap.api.services.geocoder;

public class RegeocodeAddress {

    public String getFormatAddress() {
        return null;
    }

    public String getNeighborhood() {
        return null;
    }
}
