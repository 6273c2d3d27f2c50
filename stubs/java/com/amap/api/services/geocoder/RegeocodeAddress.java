// Stand-in for the AMap search SDK's RegeocodeAddress (the AMap search service cannot be had here).
package com.amap.api.services.geocoder;

public class RegeocodeAddress {

    private final String mFormatAddress;
    private final String mNeighborhood;

    public RegeocodeAddress(String formatAddress, String neighborhood) {
        mFormatAddress = formatAddress;
        mNeighborhood = neighborhood;
    }

    public String getFormatAddress() {
        return mFormatAddress;
    }

    public String getNeighborhood() {
        return mNeighborhood;
    }
}
