// Stand-in for the AMap 3D map SDK's AMap (the AMap map renderer cannot run here): a bookkeeping map with no
// tiles, so nothing on it is tapped. It keeps the camera and info-window listeners, the markers (plain objects)
// and the camera; moveCamera fires the camera-change listener; with a LocationSource and my-location enabled it
// calls activate(), as the real map does; a marker's info window is the view the InfoWindowAdapter gives, shown
// inside the MapView.
package com.amap.api.maps;

import android.location.Location;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public static final int LOCATION_TYPE_LOCATE = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final MapView mMapView;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    // 默认视角: 北京, 缩放级别 10
    private CameraPosition mCamera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f, 0f);

    private OnCameraChangeListener mCameraChangeListener;
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnInfoWindowClickListener mInfoWindowClickListener;

    private LocationSource mLocationSource;
    private boolean mMyLocationEnabled;
    private boolean mLocationActive;
    private int mMyLocationType = LOCATION_TYPE_LOCATE;

    private Marker mInfoWindowMarker;
    private View mInfoWindowView;

    // 定位源把定位结果交给地图: 定位模式下把视角移到该点
    private final LocationSource.OnLocationChangedListener mLocationListener =
            new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location == null) {
                return;
            }
            // Only the camera moves: no my-location dot is drawn, unlike the SDK.
            if (mMyLocationType == LOCATION_TYPE_LOCATE) {
                moveCamera(new CameraUpdate(new LatLng(location.getLatitude(), location.getLongitude()),
                        Float.NaN));
            }
        }
    };

    AMap(MapView mapView) {
        mMapView = mapView;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    /**
     * Both camera callbacks run synchronously inside this call, whereas the SDK reports camera
     * changes later, as the map redraws.
     */
    public void moveCamera(CameraUpdate update) {
        LatLng target = update.target != null ? update.target : mCamera.target;
        float zoom = Float.isNaN(update.zoom) ? mCamera.zoom : update.zoom;
        CameraPosition position = new CameraPosition(target, zoom, mCamera.bearing);
        mCamera = position;
        if (mCameraChangeListener != null) {
            mCameraChangeListener.onCameraChange(position);
            // 回调里又移动了视角时, 由那一次移动报告结束
            if (mCamera == position) {
                mCameraChangeListener.onCameraChangeFinish(position);
            }
        }
    }

    /**
     * MarkerOptions holds nothing here, so the new marker has no position or title until
     * setPosition and setTitle are called, whereas the SDK builds the marker from its options.
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new MapMarker("Marker" + (mMarkers.size() + 1));
        mMarkers.add(marker);
        return marker;
    }

    /**
     * The listener is dropped and never called, while the SDK calls it when a marker is tapped.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    public void setLocationSource(LocationSource source) {
        stopLocation();
        mLocationSource = source;
        if (mMyLocationEnabled) {
            startLocation();
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
        if (enabled) {
            startLocation();
        } else {
            stopLocation();
        }
    }

    public void setMyLocationType(int type) {
        mMyLocationType = type;
    }

    public void setMyLocationRotateAngle(float angle) {
    }

    private void startLocation() {
        if (mLocationSource != null && !mLocationActive) {
            mLocationActive = true;
            mLocationSource.activate(mLocationListener);
        }
    }

    private void stopLocation() {
        if (mLocationSource != null && mLocationActive) {
            mLocationActive = false;
            mLocationSource.deactivate();
        }
    }

    // MapView.onDestroy: 停止定位, 关闭信息窗
    void destroy() {
        stopLocation();
        if (mInfoWindowMarker != null) {
            mInfoWindowMarker.hideInfoWindow();
        }
    }

    // 由地图添加的 Marker, 信息窗显示在 MapView 里 (同一时间只有一个)
    private class MapMarker extends Marker {

        MapMarker(String id) {
            super(id);
        }

        @Override
        public void showInfoWindow() {
            // The window is centred in the MapView, not drawn above the marker as in the SDK, and
            // a getInfoContents view is shown without the default frame.
            View view = null;
            if (mInfoWindowAdapter != null) {
                view = mInfoWindowAdapter.getInfoWindow(this);
                if (view == null) {
                    view = mInfoWindowAdapter.getInfoContents(this);
                }
            }
            if (view == null) {
                TextView title = new TextView(mMapView.getContext());
                title.setText(getTitle());
                title.setBackgroundColor(0xFFFFFFFF);
                view = title;
            }
            if (mInfoWindowView != null) {
                mMapView.removeView(mInfoWindowView);
            }
            mInfoWindowMarker = this;
            mInfoWindowView = view;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mInfoWindowClickListener != null) {
                        mInfoWindowClickListener.onInfoWindowClick(MapMarker.this);
                    }
                }
            });
            mMapView.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }

        @Override
        public void hideInfoWindow() {
            if (mInfoWindowMarker == this) {
                mMapView.removeView(mInfoWindowView);
                mInfoWindowMarker = null;
                mInfoWindowView = null;
            }
        }

        @Override
        public void remove() {
            hideInfoWindow();
            mMarkers.remove(this);
        }
    }
}
