// Stand-in for the AMap 3D map SDK's MarkerOptions (the AMap map renderer cannot run here):
// the anchor and icon(s) a marker is created with.
package com.amap.api.maps.model;

import java.util.ArrayList;

public class MarkerOptions {

    float anchorU = 0.5f;
    float anchorV = 1.0f;
    ArrayList<BitmapDescriptor> icons = new ArrayList<BitmapDescriptor>();

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        icons = new ArrayList<BitmapDescriptor>();
        icons.add(icon);
        return this;
    }

    public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
        this.icons = new ArrayList<BitmapDescriptor>(icons);
        return this;
    }
}
