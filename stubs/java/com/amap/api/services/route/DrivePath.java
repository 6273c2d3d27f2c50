// Stand-in for the AMap search SDK's DrivePath (the AMap search service cannot be had here): a path length.
package com.amap.api.services.route;

public class DrivePath {

    private final float mDistance;

    public DrivePath(float distance) {
        mDistance = distance;
    }

    // 路径长度, 单位: 米
    public float getDistance() {
        return mDistance;
    }
}
