/*
 * Shows nearby service stores on an AMap map and in a list, and lets the user book one or open its
 * details page. The map, acting as location source, starts location updates; the first usable fix
 * sends the store request (exec flag 27), and executeMyReslut fills mFreeStoreInfos, places one
 * marker per store and feeds the list adapter. Store positions are shared across the list rows,
 * the markers (which carry the index as their object) and the booking button tags, so these stay
 * in step only while they come from the same list. mFlag, set from the launching intent, chooses
 * between map mode (0: info windows and booking) and business mode (1: every tap opens the details
 * screen). A booking from an info window goes out as exec flag 28, and its result code chooses a
 * toast or the next screen.
 */
package com.fennotec.ydac.servicestore;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Time;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.fennotec.ydac.BaseActivity;
import com.fennotec.ydac.R;
import com.fennotec.ydac.SysApplication;
import com.fennotec.ydac.adapter.ServiceStoreListViewAdapter;
import com.fennotec.ydac.asyn.ConnectServerAsyn;
import com.fennotec.ydac.bean.ServiceStoreInfosParcelable;
import com.fennotec.ydac.car.info.CarBrandActivity;
import com.fennotec.ydac.order.MyOrderActivity;
import com.fennotec.ydac.service.SysGetDatas;
import com.fennotec.ydac.utils.AMapUtil;
import com.fennotec.ydac.utils.ConnectUtil;
import com.fennotec.ydac.utils.NetUtils;
import com.fennotec.ydac.utils.ToolsUtil;
import com.fennotec.ydac.view.ui.CustomTitleBar;
import com.fennotec.ydac.view.ui.PullDownView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the listener for location, map, route, geocode, adapter and server
 * callbacks, so all the fields below are read and written from those callbacks.
 */
public class ServiceStoreActivity extends BaseActivity implements ConnectServerAsyn.ConnectServerDefs,
        LocationSource, AMapLocationListener, RouteSearch.OnRouteSearchListener, PullDownView.OnPullDownListener,
        ServiceStoreListViewAdapter.OnClickShowOrHideListener, GeocodeSearch.OnGeocodeSearchListener, AMap.OnMarkerClickListener,
        AMap.OnCameraChangeListener, AMap.OnMapClickListener, AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener {

    private static String TAG = "ServiceStoreActivity";
    private Context mContext;
    private ListView mListView;
    private ServiceStoreListViewAdapter mStoreListViewAdapter;
    private TextView tv;
    private Button  mShowHideListView;

    private RouteSearch routeSearch;
    /**
     * Passed as the mode argument of every DriveRouteQuery built in searchRouteResult.
     */
    private int drivingMode = 0;

    private MapView mapView;
    private AMap aMap;
    private Dialog dailog;

    private LocationSource.OnLocationChangedListener mListener;
    private LocationManagerProxy mAMapLocationManager;

    private LatLng myLocationLatLng;
    private double lat;
    private double lng;
    private DriveRouteResult driveRouteResult;
    /**
     * onCameraChange keeps the zoom between MAP_ZOOM_MIN and MAP_ZOOM_MAX. MAP_ZOOM_CURRENT is
     * both the starting zoom and the point showCustomInfoWindow steps up or down from.
     */
    private final int MAP_ZOOM_MAX = 16;
    private final int MAP_ZOOM_MIN = 12;
    private final int MAP_ZOOM_CURRENT = 14;
    /**
     * Holds the zoom of the last finished camera move, or the last zoom set by
     * showCustomInfoWindow.
     */
    private float currenZoom;
    /**
     * Index of the store that the next successful drive-route result is written to. It resets to 0
     * whenever a new store list arrives.
     */
    private int list_index = 0;
    /**
     * Positions in this list are the same positions used by the adapter rows, the marker objects
     * and the booking button tags.
     */
    private List<ServiceStoreInfosParcelable> mFreeStoreInfos = new ArrayList<ServiceStoreInfosParcelable>();
    /**
     * 0 is map mode and 1 is business mode. It changes the title, the list_num request parameter,
     * item and marker clicks, and whether a custom info window is built.
     */
    private int mFlag = 0;
    /**
     * Markers in store-list order, so showCustomInfoWindow can look one up by list position.
     */
    private List<Marker> mMarkerList = new ArrayList<Marker>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        // Defaults to an empty string, so the equals check below works when the intent has no
        // extra.
        String service_flag = "";
        if (intent != null && intent.hasExtra("service_flag")) {
            service_flag = intent.getStringExtra("service_flag");
        }
        if (service_flag.equals("business_list")) {
            mFlag = 1;
            tv = CustomTitleBar.getTitleBar(this, R.string.ydac_service_store_business, false, true);
        } else {
            mFlag = 0;
            tv = CustomTitleBar.getTitleBar(this, R.string.ydac_service_store, false, true);
        }
        setContentView(R.layout.activity_service_store_sec);
        mContext = this;
        SysApplication.getInstance().addActivity(this);
       
        mapView = (MapView) findViewById(R.id.map);
        // MapView must receive onCreate with the saved state before getMap is called in init. The
        // other lifecycle methods below forward their calls to it in the same way.
        mapView.onCreate(savedInstanceState);
        // init wires up the map and views first, because loadData and the location callbacks rely
        // on them.
        init();
        loadData();
    }

    private void init() {
        // Gets the map and configures it only once, even if init runs again.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }

        currenZoom = MAP_ZOOM_CURRENT;
  
        // Drive-route results from this object come back to onDriveRouteSearched.
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
        
        mShowHideListView = (Button)findViewById(R.id.show_hide_listview_btn);
        Drawable nav_up = getResources().getDrawable(R.drawable.ydac_service_store_arrow_up);
        // setCompoundDrawables draws using the drawable's own bounds, so the bounds must be set
        // before each call.
        nav_up.setBounds(0, 0,
                nav_up.getMinimumWidth(), nav_up.getMinimumHeight());//设置边界
        mShowHideListView.setCompoundDrawables(nav_up, null, null, null);
        // Toggles the list and swaps the arrow: up while the list is hidden, down while it is
        // shown.
        mShowHideListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { 
                if (mListView.getVisibility() == View.VISIBLE) {
                    mListView.setVisibility(View.GONE);
                    Drawable nav_up = getResources().getDrawable(R.drawable.ydac_service_store_arrow_up);
                    nav_up.setBounds(0, 0,
                            nav_up.getMinimumWidth(), nav_up.getMinimumHeight());//设置边界
                    mShowHideListView.setCompoundDrawables(nav_up, null, null, null);
                } else {
                    mListView.setVisibility(View.VISIBLE);
                    Drawable nav_down = getResources().getDrawable(R.drawable.ydac_service_store_arrow_down);
                    nav_down.setBounds(0, 0,
                            nav_down.getMinimumWidth(), nav_down.getMinimumHeight());//设置边界
                    mShowHideListView.setCompoundDrawables(nav_down, null, null, null);
                }
                
            }
        });
        mListView = (ListView) findViewById(R.id.ydac_service_store_list_view);
        mStoreListViewAdapter = new ServiceStoreListViewAdapter(this, mFlag);
        mStoreListViewAdapter.setOnClickShowOrHideListener(this);
        mListView.setAdapter(mStoreListViewAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    final int pos, long id) {
                // Highlights the row. In map mode it then opens that store's info window; in
                // business mode it opens the details screen.
                mStoreListViewAdapter.setSelectItem(pos);
                if (mFlag == 0) {
                    showCustomInfoWindow(pos);
                } else {
                    goToBusinessDetails(mFreeStoreInfos.get(pos));
                }
            }
        });
    }
    
    private void setUpMap() {
        UiSettings mUiSettings = aMap.getUiSettings();
        mUiSettings.setLogoPosition(0);
        mUiSettings.setZoomControlsEnabled(true);
        mUiSettings.setCompassEnabled(false);
        // Starts at zoom 14 so the first camera change is already inside the 12–16 range.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(MAP_ZOOM_CURRENT));
        aMap.setOnMapClickListener(this);
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setInfoWindowAdapter(this);
        GeocodeSearch geocoderSearch = new GeocodeSearch(mContext);
        geocoderSearch.setOnGeocodeSearchListener(this);
        // With this activity as location source and my-location turned on, the map calls activate
        // and that starts location updates.
        aMap.setLocationSource(this);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);// 设置定位的类型为定位模式
    }

    /**
     * Builds a form-style query string, for example phone_num=X&lng=116.4&lat=39.9&list_num=1,
     * where list_num is 1 in map mode and 2 in business mode. Returns whether ConnectServerAsyn
     * accepted the request.
     */
    private boolean getFreeStore(double lng, double lat) {
        // Registers this activity with ConnectServerAsyn before each request. The reply comes back
        // through executeMyReslut with the flag passed in setAsync.
        ConnectServerAsyn.setDefs(this);
        String phoneNum = SysApplication.getInstance().getLoginUser();
        String params = "phone_num=" + phoneNum 
                        + "&lng=" + lng 
                        + "&lat=" + lat
                        + "&list_num=" + ((mFlag == 0) ? 1 : 2);
        // Flag 27 sends the reply to the store-list branch of executeMyReslut.
        return ConnectServerAsyn.setAsync(ConnectUtil.GetFreeStoreURL, mContext, 27, params);
    }
    
    /**
     * presentTime is the Unix time the booking button picked, either today's or tomorrow's. lng
     * and lat are the last coordinates stored on this activity.
     */
    private boolean submitMyOrder(int presentTime, ServiceStoreInfosParcelable info) {
        ConnectServerAsyn.setDefs(this);
        String phoneNum = SysApplication.getInstance().getLoginUser();
        // The service item id is always sent as 1.
        int mainteType = 1;
        String params = "phone_num=" + phoneNum 
                + "&service_store_id="   + info.getService_store_id() 
                + "&service_item_id="    + mainteType
                + "&vague_prebook_time=" + presentTime
                + "&lng="                + lng
                + "&lat="                + lat;
        // Flag 28 sends the reply to the booking-result branch of executeMyReslut.
        return ConnectServerAsyn.setAsync(ConnectUtil.CreateOrderURL, mContext, 28, params);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Stopping location on pause also clears mListener, so fixes that arrive late are ignored.
        deactivate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        // A null mListener means deactivate has already run, so any fix after the first one does
        // nothing.
        if (mListener != null && aLocation != null ) {
            // Passes the fix to the map so it can draw the my-location dot.
            mListener.onLocationChanged(aLocation);// 显示系统小蓝点
            float bearing = aMap.getCameraPosition().bearing;
            // Turns the dot to match the camera bearing.
            aMap.setMyLocationRotateAngle(bearing);// 设置小蓝点旋转角度
            lng = aLocation.getLongitude();
            lat = aLocation.getLatitude();
            // Each accepted fix asks the server for the stores around these coordinates.
            getFreeStore(lng, lat);
            Double geoLat = aLocation.getLatitude();
            Double geoLng = aLocation.getLongitude();
 
            String str = "定位成功:(" + geoLng + "," + geoLat + ")"
                    + "\n精    度    :" + aLocation.getAccuracy() + "米" 
                    + "\n定位方式:" + aLocation.getProvider()
                    + "\n定位时间:" + AMapUtil.convertToTime(aLocation.getTime());
            Log.i(TAG, "Location ==> " + str);

            // Start point for the straight-line distances worked out in executeMyReslut case 27.
            myLocationLatLng = new LatLng(geoLat, geoLng);
            // Stops updates right after the first fix, so the store list is requested once per
            // activation.
            deactivate();
        }

    }

    /**
     * Empty LocationListener callbacks that the implemented interfaces require.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // Keeps the map's listener and creates the location manager only if none exists. Updates
        // are requested every 2000 ms, or after a 10 m move, and arrive in
        // onLocationChanged(AMapLocation).
        mListener = listener;
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(this);
            mAMapLocationManager.requestLocationData("lbs", 2000, 10, this);
        }
    }

    @Override
    public void deactivate() {
        // Clears the listener first, then removes updates and destroys the manager. The field is
        // nulled so the next activate builds a new one.
        mListener = null;
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destory();
        }
        mAMapLocationManager = null;
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "press back button");
        boolean ret = false;
        // Back is passed to SysApplication.onBack with a slide-out animation. Returning true
        // consumes the key; any other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SysApplication.getInstance().onBack();
            overridePendingTransition(R.anim.ydac_slide_in_left, R.anim.ydac_slide_out_right);
            ret =  true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public void onRefresh() {

    }
    
    @Override
    public void onMore() {

    }

    /**
     * When a network is up, this shows the progress dialog and sets lng/lat from the location the
     * application stored. The store request itself is sent from onLocationChanged, and the dialog
     * is closed in executeMyReslut. With no network only a toast is shown.
     */
    private void loadData() {
        boolean netWork = NetUtils.isNetworkconnected(getApplicationContext());
        if (netWork) {
            showProgress("", getResources().getString(R.string.loading), false);
            LatLng latlng = SysApplication.getInstance().getMyLocation();// 获取自己的位置
            lng = latlng.longitude;
            lat = latlng.latitude;
        } else {
            ToolsUtil.show(mContext, "当前无网络");
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        // rCode 0 is treated as success. Any other value gives an error toast.
        if (rCode == 0) {
            if (result != null && result.getGeocodeAddressList() != null
                    && result.getGeocodeAddressList().size() > 0) {
                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                String addressName = "经纬度值:" + address.getLatLonPoint() + "\n位置描述:"
                        + address.getFormatAddress();
            } else {
                Toast.makeText(mContext, "没有结果", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Codes 27 and 32 each get their own toast. Any other non-zero code goes to the last
        // branch.
        if (rCode == 0) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                String addressName = result.getRegeocodeAddress().getFormatAddress();
                String addressNameNeighborhood = result.getRegeocodeAddress().getNeighborhood();
            } else {
                Toast.makeText(mContext, "没有结果", Toast.LENGTH_SHORT).show();
            }
        } else if (rCode == 27) {
            Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
        } else if (rCode == 32) {
            Toast.makeText(mContext, "Key错误", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, "其他错误", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Finds the store whose coordinates equal the marker's; the first match wins. Returning false
     * leaves the map's default marker-click behaviour in place.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        // The position is narrowed to float before it is compared with the stored coordinates.
        float markerLat = (float)marker.getPosition().latitude;
        float markerLng = (float)marker.getPosition().longitude;
        for (int i = 0; i < mFreeStoreInfos.size(); i++) {
            if (mFreeStoreInfos.get(i).getLat() == markerLat && mFreeStoreInfos.get(i).getLng() == markerLng) {
                // In map mode, selects the matching row and scrolls to it; in business mode, opens
                // the details screen.
                if (mFlag == 0) {
                    mStoreListViewAdapter.setSelectItem(i);
                    mListView.setSelection(i);
                } else {
                    goToBusinessDetails(mFreeStoreInfos.get(i));
                }
                break; 
            }
        }

        return false;
    }
    
    @Override
    public void onCameraChange(CameraPosition position) {
        // Clamps the zoom. For example, pinching to 17.3 moves the camera back to 16, and 11 is
        // raised to 12.
        if (position.zoom > MAP_ZOOM_MAX) {
            aMap.moveCamera(CameraUpdateFactory.zoomTo(MAP_ZOOM_MAX));
        } else if (position.zoom < MAP_ZOOM_MIN) {
            aMap.moveCamera(CameraUpdateFactory.zoomTo(MAP_ZOOM_MIN));
        }
    }
    
    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        // Records the final zoom so showCustomInfoWindow steps from where the user left it.
        currenZoom = position.zoom;
    }
    
    @Override
    public void onMapClick(LatLng latLng) {

    }

    /**
     * Opened when booking returns code "4", so the user can fill in vehicle information.
     */
    private void gotoCarBrand() {
        Log.v("Goto Car Brand", "===========>");
        Intent intent = new Intent();
        intent.setClass(this, CarBrandActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.ydac_slide_in_right, R.anim.ydac_slide_out_left);
    }
    
    @Override
    public void executeMyReslut(String result, int execFlag) {
        // The switch uses the exec flag given when the request was sent: 27 for the store list and
        // 28 for the order result.
        switch (execFlag) {
            case 27:
                if (!ConnectUtil.isNullOrEmpty(result)) {
                    // The literal "no_net" in a reply is handled as a no-network case rather than
                    // as data.
                    if (result.equals("no_net")) {
                        ToolsUtil.show(this, R.string.ydac_no_network);
                    } else {
                        // The list is cleared here, and the markers of the old list are taken off
                        // the map, so none is left pointing at a position of the new list.
                        if (mFreeStoreInfos == null) {
                            mFreeStoreInfos = new ArrayList<ServiceStoreInfosParcelable>();
                        }
                        if (mFreeStoreInfos.size() > 0) {
                            mFreeStoreInfos.clear();
                        }
                        if (mMarkerList == null) {
                            mMarkerList = new ArrayList<Marker>();
                        }
                        if (mMarkerList.size() > 0) {
                            for (Marker marker : mMarkerList) {
                                marker.remove();
                            }
                            mMarkerList.clear();
                        }
                        // The parser receives the cleared list and its return value becomes the
                        // new store list.
                        mFreeStoreInfos = SysGetDatas.getFreeStoreList(result, mFreeStoreInfos);
                        // A new list restarts drive-route result placement from the first store.
                        list_index = 0;
                        for (int i = 0; i < mFreeStoreInfos.size(); i++) {
                            LatLng end = new LatLng(mFreeStoreInfos.get(i).getLat(), mFreeStoreInfos.get(i).getLng());
                            // Straight-line distance in metres. For example, 2345.678 m becomes
                            // 2.345678 km, which "#.##" formats as "2.35". 1200 m gives "1.2".
                            float distance = AMapUtils.calculateLineDistance(myLocationLatLng, end);
                            DecimalFormat df = new DecimalFormat("#.##");
                            String dis = df.format((double)distance / 1000);
                            mFreeStoreInfos.get(i).setDistance(dis + "千米");
                            // Each marker's object is its store index i, which render uses to find
                            // the store again.
                            Marker marker = addMarkerToMap(end, i);
                            if (marker != null) {
                                mMarkerList.add(marker);
                            }
                        }
                        mStoreListViewAdapter.addFreeStoreData(mFreeStoreInfos);
                        mStoreListViewAdapter.notifyDataSetChanged();
                        // The list is only made visible when there is at least one store.
                        if (mFreeStoreInfos.size() != 0) {
                            mListView.setVisibility(View.VISIBLE);
                        }
                        
                        // Sets the arrow to down so the toggle button treats the list as shown.
                        Drawable nav_down = getResources().getDrawable(R.drawable.ydac_service_store_arrow_down);
                        nav_down.setBounds(0, 0,
                                nav_down.getMinimumWidth(), nav_down.getMinimumHeight());//设置边界
                        mShowHideListView.setCompoundDrawables(nav_down, null, null, null);
                    }
                } else {
                    ToolsUtil.show(mContext, R.string.ydac_no_data_resume);
                }
                // The progress dialog is closed on every path of case 27.
                hideProgress();
                break;
            case 28:
                if (!ConnectUtil.isNullOrEmpty(result)) {
                    if (result.equals("no_net")) {
                        ToolsUtil.show(this, R.string.ydac_no_network);
                    } else {
                        // "1" means success: it shows the server message (or a default text) and
                        // opens the order screen at tab 0. "4" and "8" show a toast and then move
                        // to the next step. The other listed codes only show a toast, and an
                        // unlisted code shows nothing.
                        String flag = SysGetDatas.getResultServiceStore(result);
                        if (flag.equals("1")) {
                            String msg = SysGetDatas.getResultMsg(result);
                            if (ConnectUtil.isNullOrEmpty(msg)) {
                                ToolsUtil.show(mContext, "预约成功, 请注意查收消息。");
                            } else {
                                ToolsUtil.show(mContext, msg);
                            }
                            goToMyOrder(0);
                        } else if (flag.equals("0")) {
                            ToolsUtil.show(mContext, "订单创建失败，数据库异常");
                        } else if (flag.equals("2")) {
                            ToolsUtil.show(mContext, "预约短信发送失败");
                        } else if (flag.equals("3")) {
                            ToolsUtil.show(mContext, "预约已经满了");
                        } else if (flag.equals("4")) {
                            ToolsUtil.show(mContext, "很抱歉，您还未填写车辆信息，车辆信息完整才能参加活动.");
                            gotoCarBrand();
                        } else if (flag.equals("7")) {
                            ToolsUtil.show(mContext, "预约时间大于商家打烊时间, 预约失败");
                        } else if (flag.equals("8")) {
                            ToolsUtil.show(mContext, "您还有未评论的订单，请评论后再预约");
                            showDialogToCommentOrder();
                        } else if (flag.equals("9")) {
                            ToolsUtil.show(mContext, "今天您已经预约过了，请明天再预约");
                        } else if (flag.equals("10")) {
                            ToolsUtil.show(mContext, "很抱歉，您的车型不在此商户的服务范围内");
                        }
                    }
                } else {
                    ToolsUtil.show(mContext, R.string.ydac_no_data_resume);
                }
                // The progress dialog shown by onClickCreateOrder is closed on every path of case
                // 28.
                hideProgress();
                break;
        }
    }
    
    /**
     * index is sent as the "order_item" extra: 0 after a successful booking, 1 from the comment
     * dialog.
     */
    private void goToMyOrder(int index) {
        Intent intent = new Intent();
        intent.setClass(mContext, MyOrderActivity.class);
        intent.putExtra("order_item", index);
        mContext.startActivity(intent);
        overridePendingTransition(R.anim.ydac_slide_in_right, R.anim.ydac_slide_out_left);
    }
    
    /**
     * The dialog is kept in dailog so both buttons can dismiss it. "Comment now" opens the order
     * screen at tab 1; "later" only closes the dialog.
     */
    public void showDialogToCommentOrder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.ydac_my_order_user_to_comments_order_hint);
        builder.setPositiveButton(R.string.ydac_my_order_user_to_comments_order_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dailog != null && dailog.isShowing()) {
                    dailog.dismiss();
                }
                goToMyOrder(1);
            }
        });
        builder.setNegativeButton(R.string.ydac_my_order_user_to_comments_order_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dailog != null && dailog.isShowing()) {
                    dailog.dismiss();
                }
            }
        });
        dailog = builder.create();
        dailog.show();
    }
    
    /**
     * Adds a red default marker anchored at its centre. The title is the store name and the object
     * is the store's list position. The position is set after the marker is created.
     */
    private Marker addMarkerToMap(LatLng end, int pos) {
        Marker mMarker = aMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));      
        mMarker.setTitle(mFreeStoreInfos.get(pos).getName());
        mMarker.setObject(pos);
        mMarker.setPosition(end);
        return mMarker;
    }
    
    /**
     * Asks for a driving route with no waypoints, avoid areas or avoid roads. The result arrives
     * asynchronously in onDriveRouteSearched.
     */
    public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {

        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);

        // The query is built from the start and end points, the driving mode, no waypoints, no
        // avoid areas and no avoid roads.
        final RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, drivingMode, null,
                null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
        routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
    }

    @Override
    public void onBusRouteSearched(BusRouteResult result, int rCode) {

    }



    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int rCode) {

    }
    
    /**
     * Takes the first path's distance in metres and writes it, in km, to the store at list_index.
     * The adapter is refreshed only once the last store has its distance. For example, with 3
     * stores, the call with list_index 2 triggers the refresh.
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        if (errorCode == 0) {
            if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                driveRouteResult = result;
                DrivePath drivePath = driveRouteResult.getPaths().get(0);
                float distance = drivePath.getDistance();
                DecimalFormat df = new DecimalFormat("#.##");
                String dis = df.format((double)distance / 1000);
                if (list_index < mFreeStoreInfos.size()) {
                    mFreeStoreInfos.get(list_index).setDistance(dis + "千米");
                    if (list_index == (mFreeStoreInfos.size() - 1)) {
                        mStoreListViewAdapter.addFreeStoreData(mFreeStoreInfos);
                        mStoreListViewAdapter.notifyDataSetChanged();
                    }
                }
                Log.i(TAG, "onDriveRouteSearched distance == " + distance);
                // Moves on only after a successful result, so a failed route does not advance to
                // the next store.
                list_index++;
            } else {
                ToolsUtil.show(this, R.string.no_result);
            }
        } else if (errorCode == 27) {
            ToolsUtil.show(this, R.string.error_network);
        } else if (errorCode == 32) {
            ToolsUtil.show(this, R.string.error_key);
        } else {
            ToolsUtil.show(this, getString(R.string.error_other) + errorCode);
        }
    }

    /**
     * Adapter callback: a row's show button opens the same info window as a row tap.
     */
    @Override
    public void onClickShowOrHide(int pos) {
        showCustomInfoWindow(pos);
    }

    /**
     * Hides every info window, then shows the one at pos. pos indexes mMarkerList, so it relies on
     * markers being stored in store-list order.
     */
    private void showCustomInfoWindow(int pos) {
     // 隐藏所有信息框  
        for (final Marker marker : mMarkerList) {  
            marker.hideInfoWindow();  
        }  
        mMarkerList.get(pos).showInfoWindow();
        // Alternates the zoom around 14 so each call moves the camera. For example, 14 becomes 15,
        // and a following call at 15 goes back to 14.
        if (currenZoom <= MAP_ZOOM_CURRENT) {
            currenZoom += 1.0f; 
        } else {
            currenZoom -= 1.0f;
        }
         // Centres the map on the store at the new zoom.
         aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                 new LatLng(mFreeStoreInfos.get(pos).getLat(), mFreeStoreInfos.get(pos).getLng()), 
                 currenZoom));
    }

    @Override
    public void onClickCreateOrder(int presentTime, ServiceStoreInfosParcelable info) {
        // The progress dialog is shown only when the request was accepted; executeMyReslut case 28
        // closes it.
        if (submitMyOrder(presentTime, info)) {
            showProgress(getResources().getString(R.string.schedule_ing),
                    getResources().getString(R.string.please_loading), false);
        }
    }

    @Override
    public void onClickShowBusinessDetails(ServiceStoreInfosParcelable info) {
        goToBusinessDetails(info);        
    }
    
    /**
     * Passes the whole store object as the "service_details" extra.
     */
    private void goToBusinessDetails(ServiceStoreInfosParcelable info) {
        Intent intent = new Intent();
        intent.setClass(mContext, ServiceStoreDetails.class);
        intent.putExtra("service_details", info);
        mContext.startActivity(intent);
        overridePendingTransition(R.anim.ydac_slide_in_right, R.anim.ydac_slide_out_left);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }
    
    /**
     * Always null. The info window comes from getInfoWindow, or the map's default when that also
     * returns null.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * In business mode this returns null, so no custom window is built and the map falls back to
     * its default.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View infoWindow = null;
        if (mFlag != 1) {
            infoWindow = getLayoutInflater().inflate(R.layout.custom_info_window, null);
            render(marker, infoWindow);
        }
        return infoWindow;
    }
 
    /**
     * Fills the info window from the store at the marker's index: free and serviced counts, hours,
     * a scrollable address, two tappable phone fields, the booking button and a close icon.
     */
    public void render(Marker marker, View view){
        // The object is the Integer position set in addMarkerToMap.
        int index = (Integer)marker.getObject();
        
        int freeCount = mFreeStoreInfos.get(index).getFree();
        TextView freeTv = ((TextView) view.findViewById(R.id.tv_can_schedule_count));
        freeTv.setText("" + freeCount);
        
        TextView servicedTv = ((TextView) view.findViewById(R.id.tv_all_schedule_count));
        servicedTv.setText("" + mFreeStoreInfos.get(index).getServiced());
        
        TextView buyTimeTv = ((TextView) view.findViewById(R.id.text_buy_time));
        buyTimeTv.setText(mFreeStoreInfos.get(index).getBiz_hours());
        
        TextView addrTv = ((TextView) view.findViewById(R.id.text_company_address));
        addrTv.setText(mFreeStoreInfos.get(index).getAddress());
        addrTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        
        TextView telTv = ((TextView) view.findViewById(R.id.text_tel));
        telTv.setText(mFreeStoreInfos.get(index).getTel());
        telTv.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // 用intent启动拨打电话  
                String phoneNum = ((TextView) v).getText().toString().trim();
                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
                // NEW_TASK is set on the dialer intent before starting it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        
        TextView phoneTv = ((TextView) view.findViewById(R.id.text_phone_num));
        phoneTv.setText(mFreeStoreInfos.get(index).getPhone_num());
        phoneTv.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
             // 用intent启动拨打电话  
                String phoneNum = ((TextView) v).getText().toString().trim();
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        
        Button scheduleBtn = ((Button) view.findViewById(R.id.ydac_one_press_appointment_btn));
        // The button stores the store index so its click handler can find the store.
        scheduleBtn.setTag(index);
        scheduleBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                int pos = (Integer) v.getTag();
                // Books for today by default. If the current hour is at or after closing time, it
                // switches to tomorrow. For example, with hours ending "18:30", endHour is 18: at
                // 19 it books tomorrow, at 17 it books today.
                int presentTime = mFreeStoreInfos.get(pos).getToday_unixtime();
                int currHour = returnServerTimeHour(pos);
                String hourTemp = ToolsUtil.substringBefore(mFreeStoreInfos.get(pos).getBiz_hours_end(), ":");
                // Integer.parseInt throws if the closing time has no numeric hour before the
                // colon.
                int endHour = Integer.parseInt(hourTemp);

                // 判断当前时间
                if (currHour >= endHour && currHour <= 24) {
                    presentTime = mFreeStoreInfos.get(pos).getTmr_unixtime();
                }
                onClickCreateOrder(presentTime, mFreeStoreInfos.get(pos));
            }
        });
        
        // Closing hides every marker's info window, not only this one.
        ImageView close = ((ImageView) view.findViewById(R.id.close_window));
        close.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                for (final Marker marker : mMarkerList) {  
                    marker.hideInfoWindow();  
                }
            }
        });
        
    }
    
    /**
     * Starts from the device's current hour. When the store carries a non-zero server time, it
     * uses that time's hour instead, for example "09:15" gives 9.
     */
    private int returnServerTimeHour(int pos) {
        int serVerTime = mFreeStoreInfos.get(pos).getServer_unixtime();
        int currHour = 0;
        Time mTime = new Time();
        mTime.setToNow();
        currHour = mTime.hour;

        if (serVerTime != 0) { 
            // The server time is formatted as "HH:mm", and the part before the colon is read as
            // the hour.
            String currStr = ToolsUtil.getStrTime(String.valueOf(serVerTime), "HH:mm");
            String mHour = ToolsUtil.substringBefore(currStr, ":");
            currHour = Integer.parseInt(mHour);
        }
        return currHour;
    }
}
