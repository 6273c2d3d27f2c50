// Stand-in for the AMap search SDK's GeocodeResult (the AMap search service cannot be had here).
package com.amap.api.services.geocoder;

import java.util.List;

public class GeocodeResult {

    public List<GeocodeAddress> getGeocodeAddressList() {
        return null;
    }
}
