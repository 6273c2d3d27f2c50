/*
 * Holds process-wide state: the singleton instance, the logged-in phone number restored through
 * FileService, a one-shot location fix and the list of open activities. onCreate sets up the image
 * cache and instance, restores the login, starts JPush and then requests location. The first AMap
 * fix is stored and updates are stopped. Activities add themselves with addActivity, and exit,
 * exitLogin, onBack and destroyActivityItem finish entries from that list.
 */
package com.fennotec.ydac;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.fennotec.ydac.utils.ConnectUtil;
import com.fennotec.ydac.utils.Constants;
import com.fennotec.ydac.utils.FileService;
import com.fennotec.ydac.utils.ImageCacheUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.litepal.LitePalApplication;

public class SysApplication extends LitePalApplication implements AMapLocationListener{
	private final String TAG = "SysApplication";	
	// 单例模式中获取唯一的SysApplication 实例
			private static SysApplication instance;
			
			/**
			 * An empty string means nobody is logged in, and exitLogin resets it to that state.
			 */
			private String loginUser = "";
			private LocationManagerProxy mLocationManagerProxy;
			private LatLng myLocation;
			
			// 添加Activity 到容器中
			private List<Activity> mActivityList = new LinkedList<Activity>();
			
			// 单例模式中获取唯一的SysApplication 实例
			public static synchronized SysApplication getInstance() {
				// onCreate later overwrites instance with the framework-created application
				// object, which is what callers get after startup.
				if (null == instance) {
					instance = new SysApplication();
				}
				return instance;
			}
			@Override
			public void onCreate() {
				super.onCreate();//必须先调用这一句
				ImageCacheUtil.init(this);
				instance = this;

				loadData();

				JPushInterface.setDebugMode(false); 	//关闭调试日志
		        JPushInterface.init(this);

		        initLocation();
			}

			//初始化定位
			private void initLocation(){
				//初始化定位
				mLocationManagerProxy = LocationManagerProxy.getInstance(this);


				// Asks AMap for updates from the "lbs" provider at a 60*1000 = 60000 ms interval,
				// delivered to onLocationChanged(AMapLocation) on this object.
				mLocationManagerProxy.requestLocationData("lbs", 60*1000, 15, this);
				mLocationManagerProxy.setGpsEnable(false);
			}
			
			
		    //--------------------------------------定位模块-----------------------
		    public String distanceWithStore(String lngLat){
		    	if (myLocation==null){
		    		return "0千米";
		    	}
		    	// Expects "longitude,latitude": index 1 becomes the latitude and index 0 the
		    	// longitude, so "115.9,28.7" becomes LatLng(28.7, 115.9).
		    	String[] latlng = lngLat.split(",");
		    	LatLng end = new LatLng(Double.parseDouble(latlng[1]),Double.parseDouble(latlng[0]));
		    	float distance = AMapUtils.calculateLineDistance(myLocation, end);
    			// The line distance is in metres and the cast truncates it, so 2500.0 gives "2千米".
    			// Anything under 1000 m gives "0千米", the same text returned when there is no fix.
    			int dis = (int)(distance/1000.0);
		    	return dis+"千米";
		    }
		    
		    public LatLng getMyLocation(){
		    	if(myLocation==null){
		    		// Until the first fix arrives, callers get the Constants.NANCHANG fallback
		    		// instead of null.
		    		return Constants.NANCHANG;
		    	}
		    	return myLocation;
		    }
		    
			@Override
			public void onLocationChanged(Location location) {
						
			}
			@Override
			public void onProviderDisabled(String provider) {
				
			}
			@Override
			public void onProviderEnabled(String provider) {
				
			}
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				

			}
			//高德地图onLocationChanged
			@Override
			public void onLocationChanged(AMapLocation aLocation) {
				if (aLocation != null) {
					Double geoLat = aLocation.getLatitude();
					Double geoLng = aLocation.getLongitude();
					Log.i(TAG, "onLocationChanged = " + geoLat + ", " + geoLng);
					
					myLocation = new LatLng(geoLat.doubleValue(), geoLng.doubleValue());
					
					// Updates stop after the first non-null fix, so myLocation is not refreshed
					// for the rest of the process.
					stopLocation();//定位成功后停止定位
				}
			}
			//(结束)--------------------------------------定位模块-----------------------


			private void loadData() {
				String phone = "";
				FileService fs = new FileService(this);
				Map<String,String> info = fs.readFile();
				if(info!=null){
					// Restores the stored "name" phone so a login survives restarts; an empty
					// value leaves loginUser at "".
					phone = info.get("name").trim();
					info.get("pass").trim();
				}
				
				if (!ConnectUtil.isNullOrEmpty(phone)) {
					setLoginUser(phone);
				}

			}

			// 添加Activity 到容器中
			public void addActivity(Activity activity) {
				mActivityList.add(activity);
			}

			public void exitLogin() {
				try {
					setLoginUser("");
					FileService fs = new FileService(this);
					fs.deletePSW();//退出登录，清空密码记录
					
					// Finishes every registered activity, but mActivityList itself is not cleared
					// here.
					for (Activity activity : mActivityList) {
						if (null != activity) {
							activity.finish();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {

				}
			}
			
			
			public void destroyActivityItem(Class activityClass) {
				try {
					Iterator<Activity> it = mActivityList.iterator();
					while (it.hasNext()) {
						Activity activity = it.next();
						// Matches the exact class, so subclasses are left alone. Removal goes
						// through the iterator to avoid ConcurrentModificationException.
						if (activity.getClass() == activityClass) {
							activity.finish();
							it.remove();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {

				}
			}
			

			public void onBack() {
				try {
					if(mActivityList!=null){
						// Finishes and drops the most recently added activity; on an empty list
						// the index is -1 and the exception is caught below.
						mActivityList.get(mActivityList.size()-1).finish();
						mActivityList.remove(mActivityList.size()-1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {

				}
			}	
			
			
			// 遍历所有Activity 并finish
			public void exit() {
				try {
					
					for (Activity activity : mActivityList) {
						if (null != activity) {
							activity.finish();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Placed in finally so the process ends even if finishing an activity throws.
					System.exit(0);
				}
			}
			
			@Override
			public void onLowMemory() {
				super.onLowMemory();
				System.gc();//低内存时就调用一次GC，垃圾回收
			}




			public void setLoginUser(String phone) {
				loginUser = phone;
			}

			public String getLoginUser() {
				return loginUser;
			}
			
			//关闭定位-------------
			public void stopLocation(){
				if(mLocationManagerProxy!=null){
					mLocationManagerProxy.removeUpdates(SysApplication.this);
					// Releases the proxy and nulls the field, so a second stopLocation call does
					// nothing.
					mLocationManagerProxy.destory();
					}
					mLocationManagerProxy=null;//清空定位
				
			}
			
}
