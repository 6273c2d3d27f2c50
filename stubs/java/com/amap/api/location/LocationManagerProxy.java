// Stand-in for the AMap location SDK's LocationManagerProxy (old 1.x API, the AMap location device cannot be
// had here): relays the fixes of Android's LocationManager network provider ("lbs") to the listener as
// AMapLocation, on the main looper; the last known network (or gps) fix is handed over right away.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

    private final LocationManager mLocationManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, Relay> mRelays = new HashMap<AMapLocationListener, Relay>();

    private LocationManagerProxy(Context context) {
        mLocationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    // 每次返回一个新的代理, destory() 只结束它自己的定位请求
    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    // provider 只有 "lbs" (网络定位), 对应 LocationManager.NETWORK_PROVIDER
    public void requestLocationData(String provider, long minTime, float minDistance,
            AMapLocationListener listener) {
        removeUpdates(listener);
        final Relay relay = new Relay(listener);
        mRelays.put(listener, relay);
        // Any provider argument becomes NETWORK_PROVIDER, so asking for gps still gives network
        // fixes, whereas the SDK uses the provider it is given.
        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance,
                relay, Looper.getMainLooper());

        Location last = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (last == null) {
            last = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (last != null) {
            final Location fix = last;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    relay.onLocationChanged(fix);
                }
            });
        }
    }

    // 只转发网络定位, GPS 开关不影响结果
    public void setGpsEnable(boolean enable) {
    }

    public void removeUpdates(AMapLocationListener listener) {
        Relay relay = mRelays.remove(listener);
        if (relay != null) {
            mLocationManager.removeUpdates(relay);
        }
    }

    public void destory() {
        for (Relay relay : mRelays.values()) {
            mLocationManager.removeUpdates(relay);
        }
        mRelays.clear();
    }

    private class Relay implements LocationListener {
        private final AMapLocationListener mListener;

        Relay(AMapLocationListener listener) {
            mListener = listener;
        }

        private boolean active() {
            return mRelays.get(mListener) == this;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (active()) {
                mListener.onLocationChanged(new AMapLocation(location));
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (active()) {
                mListener.onStatusChanged(provider, status, extras);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            if (active()) {
                mListener.onProviderEnabled(provider);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (active()) {
                mListener.onProviderDisabled(provider);
            }
        }
    }
}
