// Stand-in for the AMap 3D map SDK's BitmapDescriptor (the AMap map renderer cannot run here):
// a marker icon; it holds nothing, since nothing is drawn.
package com.amap.api.maps.model;

public class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
