// Stand-in for the AMap 3D map SDK's BitmapDescriptor (the AMap map renderer cannot run here):
// a marker icon, kept as the hue of a default marker since nothing is drawn.
package com.amap.api.maps.model;

public class BitmapDescriptor {

    private final float mHue;

    BitmapDescriptor(float hue) {
        mHue = hue;
    }
}
