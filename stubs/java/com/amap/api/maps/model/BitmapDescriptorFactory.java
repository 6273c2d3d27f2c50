// Stand-in for the AMap 3D map SDK's BitmapDescriptorFactory (the AMap map renderer cannot run here):
// default marker icons by hue.
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {

    public static final float HUE_RED = 0.0f;
    public static final float HUE_YELLOW = 60.0f;
    public static final float HUE_BLUE = 240.0f;

    /**
     * The hue is ignored here, while the SDK tints the icon by it.
     */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor();
    }
}
