// Stand-in for the AMap 3D map SDK's CameraUpdate (the AMap map renderer cannot run here):
// a camera move (new centre and/or zoom level) for AMap.moveCamera.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdate {

    // null: 中心不变; NaN: 缩放级别不变
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
