// Stand-in for the AMap 3D map SDK's Marker (the AMap map renderer cannot run here): a plain marker object
// (title, position, attached object); the AMap that made it shows its info window.
package com.amap.api.maps.model;

public class Marker {

    private final String mId;
    private String mTitle;
    private LatLng mPosition;
    private Object mObject;

    protected Marker(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setObject(Object object) {
        mObject = object;
    }

    public Object getObject() {
        return mObject;
    }

    // 信息窗由添加该 Marker 的 AMap 显示 (见 AMap.addMarker)
    public void showInfoWindow() {
    }

    public void hideInfoWindow() {
    }

    // 从地图上移除 (由添加该 Marker 的 AMap 处理)
    public void remove() {
    }
}
