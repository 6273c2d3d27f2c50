// Stand-in for the AMap 3D map SDK's CameraPosition (the AMap map renderer cannot run here):
// the camera of the stand-in AMap: centre, zoom level and bearing.
package com.amap.api.maps.model;

public class CameraPosition {

    public final LatLng target;
    public final float zoom;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.bearing = bearing;
    }
}
