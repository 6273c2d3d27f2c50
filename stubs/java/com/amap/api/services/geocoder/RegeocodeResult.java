// Stand-in for the AMap search SDK's RegeocodeResult (the AMap search service cannot be had here).
package com.amap.api.services.geocoder;

public class RegeocodeResult {

    public RegeocodeAddress getRegeocodeAddress() {
        return null;
    }
}
