// Stand-in for the AMap 3D map SDK's MarkerOptions (the AMap map renderer cannot run here):
// the anchor and icon(s) a marker is created with, which change nothing since nothing is drawn.
package com.amap.api.maps.model;

import java.util.ArrayList;

public class MarkerOptions {

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
        return this;
    }
}
