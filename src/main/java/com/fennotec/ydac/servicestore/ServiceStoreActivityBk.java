/*
 * Shows nearby service stores on an AMap map and in a pull-down list, and lets the user book one.
 * On create the activity reads an intent flag that picks the free-store or the business-list mode,
 * sets itself up as the map's location source and shows a progress dialog; the first location fix
 * posts the store request, whose reply comes back through executeMyReslut under code 27. That
 * reply fills mFreeStoreInfos with straight-line distances, adds one marker per store and starts
 * one driving-route query per store, whose replies overwrite those distances and refresh the list.
 * Booking from the list posts an order under code 28, and its reply leads to a toast, the order
 * screen or a prompt to review earlier orders.
 */
package com.fennotec.ydac.servicestore;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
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
import com.amap.api.maps.model.BitmapDescriptor;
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

public class ServiceStoreActivityBk extends BaseActivity implements
		ConnectServerAsyn.ConnectServerDefs, LocationSource, AMapLocationListener,
		RouteSearch.OnRouteSearchListener, PullDownView.OnPullDownListener,
		ServiceStoreListViewAdapter.OnClickShowOrHideListener,
		GeocodeSearch.OnGeocodeSearchListener, AMap.OnMarkerClickListener,
		AMap.OnCameraChangeListener, AMap.OnMapClickListener {
	private static String TAG = "ServiceStoreActivityBk";
	private Context mContext;
	private MapView mapView;
	private AMap aMap;
	private RouteSearch routeSearch;
	private DriveRouteResult driveRouteResult;
	private PullDownView mPullDownView;
	private ListView mListView;
	private ServiceStoreListViewAdapter mStoreListViewAdapter;
	private LatLng myLocationLatLng;
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	private Dialog dailog;
	private int drivingMode = 0;// 驾车模式
	/**
	 * Zoom bounds that onCameraChange enforces; the map opens at MAP_ZOOM_CURRENT, between them.
	 */
	private final int MAP_ZOOM_MAX = 16;
	private final int MAP_ZOOM_MIN = 12;
	private final int MAP_ZOOM_CURRENT = 14;
	private Thread thread = null;
	/**
	 * pd and thread are only released here by onKeyDown when back is pressed.
	 */
	private ProgressDialog pd;
	/**
	 * Count of successful driving-route replies since the last store list arrived;
	 * onDriveRouteSearched compares it with the store count to decide when to refresh the adapter.
	 */
	private int list_index = 0;
	/**
	 * Stores from the latest code-27 reply in list order; the same index is used for list rows,
	 * for markers in addMarkerToMap and in onMarkerClick.
	 */
	private List<ServiceStoreInfosParcelable> mFreeStoreInfos = new ArrayList<ServiceStoreInfosParcelable>();
	/**
	 * Last known position, first seeded in loadData from the application's cached location, then
	 * replaced by each location fix, and sent with both the store request and the order request.
	 */
	private double lng;
	private double lat;
	private TextView tv;
	/**
	 * 0 for free-store mode, 1 when started with service_flag "business_list"; it picks the title,
	 * the list_num sent to the server, the adapter's mode and what a marker tap does.
	 */
	private int mFlag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Starts empty so a missing intent or extra falls to the free-store branch.
		String serviceFlag = "";
		if (intent != null && intent.hasExtra("service_flag")) {
			serviceFlag = intent.getStringExtra("service_flag");
		}
		if (serviceFlag.equals("business_list")) {
			mFlag = 1;
			tv = CustomTitleBar.getTitleBar(this,
					R.string.ydac_service_store_business, false, true);
		} else {
			mFlag = 0;
			tv = CustomTitleBar.getTitleBar(this, R.string.ydac_service_store,
					false, true);
		}

		setContentView(R.layout.activity_service_store);
		mContext = this;
		SysApplication.getInstance().addActivity(this);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		// loadData only shows progress and seeds lng/lat; the store request itself waits for the
		// first location fix in onLocationChanged.
		init();
		loadData();
	}

	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
		routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);

		mPullDownView = (PullDownView) findViewById(R.id.ydac_service_store_listview);
		mPullDownView.setOnPullDownListener(this);
		mListView = mPullDownView.getListView();

		mListView.setSelector(R.color.transparent);
		mStoreListViewAdapter = new ServiceStoreListViewAdapter(this, mFlag);
		mStoreListViewAdapter.setOnClickShowOrHideListener(this);
		mListView.setAdapter(mStoreListViewAdapter);

		// Auto fetch-more is off and header and footer are hidden, so onRefresh and onMore are
		// left empty.
		mPullDownView.enableAutoFetchMore(false, 1);
		mPullDownView.setHideFooter();
		mPullDownView.setHideHeader();
		mPullDownView.setHideFooterLoadingView();
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		UiSettings mUiSettings = aMap.getUiSettings();
		mUiSettings.setLogoPosition(0);
		mUiSettings.setZoomControlsEnabled(true);
		mUiSettings.setCompassEnabled(false);
		aMap.moveCamera(CameraUpdateFactory.zoomTo(MAP_ZOOM_CURRENT));// 初始化zoom
		aMap.setOnMapClickListener(this);// 设置amap的单击事件，监听
		aMap.setOnCameraChangeListener(this);
		aMap.setOnMarkerClickListener(this);
		// The geocoder reports to onGeocodeSearched and onRegeocodeSearched through this listener.
		GeocodeSearch geocoderSearch = new GeocodeSearch(mContext);
		geocoderSearch.setOnGeocodeSearchListener(this);
		// 设置定位监听
		aMap.setLocationSource(this);
		// 设置默认定位按钮是否显示
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
		aMap.setMyLocationEnabled(true);
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);// 定位一次，且将视角移动到地图中心点。
	}

	/**
	 * HTTP请求获取网络免费门店
	 * 
	 * @param lat
	 * @param lng
	 * @return
	 */
	private boolean getFreeStore(double lng, double lat) {
		// 设置参数
		ConnectServerAsyn.setDefs(this);
		String userName = SysApplication.getInstance().getLoginUser();
		// list_num is 1 in free-store mode and 2 in business mode; the coordinates go out as plain
		// double text.
		String request = "phone_num=" + userName + "&lng=" + lng + "&lat="
				+ lat + "&list_num=" + (mFlag == 0 ? 1 : 2);
		// Code 27 tags this call, and executeMyReslut treats that code as the store-list reply;
		// the boolean from setAsync is returned unchanged.
		return ConnectServerAsyn.setAsync(ConnectUtil.GetFreeStoreURL, mContext,
				27, request);
	}

	private boolean submitMyOrder(int time, ServiceStoreInfosParcelable info) {
		// 设置参数
		ConnectServerAsyn.setDefs(this);
		String userName = SysApplication.getInstance().getLoginUser();
		// Every order is sent with service item 1.
		int item_id = 1;
		String request = "phone_num=" + userName + "&service_store_id="
				+ info.getService_store_id() + "&service_item_id=" + item_id
				+ "&vague_prebook_time=" + time + "&lng=" + lng + "&lat=" + lat;
		// Code 28 routes the reply to the order branch of executeMyReslut; onClickCreateOrder
		// shows progress only when this returns true.
		return ConnectServerAsyn.setAsync(ConnectUtil.CreateOrderURL, mContext,
				28, request);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Location stops on pause, so a new fix, and with it a new store request, only comes after
		// the map calls activate again.
		deactivate();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * 此方法已经废弃
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// deactivate at the end of this branch clears mListener, so only the first fix after each
		// activate gets here and posts a single store request.
		if (mListener != null && aLocation != null) {
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点

			float bearing = aMap.getCameraPosition().bearing;
			// Keeps the location dot's rotation in step with the current camera bearing.
			aMap.setMyLocationRotateAngle(bearing);// 地图根据设置的方向来旋转
			lng = aLocation.getLongitude();
			lat = aLocation.getLatitude();
			// myLocationLatLng, set just below, is the start point executeMyReslut measures store
			// distances from and the origin of every driving-route query.
			getFreeStore(lng, lat);
			Double geoLat = aLocation.getLatitude();
			Double geoLng = aLocation.getLongitude();
			String str = ("定位成功:(" + geoLng + "," + geoLat + ")" + "\n精    度    :"
					+ aLocation.getAccuracy() + "米" + "\n定位方式:"
					+ aLocation.getProvider() + "\n定位时间:" + AMapUtil
						.convertToTime(aLocation.getTime()));
			Log.i(TAG, "Location ==> " + str);
			myLocationLatLng = new LatLng(geoLat.doubleValue(),
					geoLng.doubleValue());
			deactivate();
		}
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		if (mAMapLocationManager == null) {
			// The manager is created once per activation and asks the "lbs" provider for updates
			// at most every 2000 ms or every 10 m moved.
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			mAMapLocationManager.requestLocationData(
					"lbs", 2000, 10, this);
		}
	}

	/**
	 * 停用定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			// removeUpdates comes before destory so this activity is unregistered before the
			// manager is torn down; the field is nulled so activate builds a new one.
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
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

	/**
	 * 返回键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "press back button");
		// Back is consumed here: returning true skips the default handling, SysApplication.onBack
		// does the leaving and the slide animation is set afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 释放内存
			if (pd != null) {
				pd.dismiss();
				pd.cancel();
				if (thread != null) {
					thread.interrupt();
				}
			}
			Log.d(TAG, "press back button   1111");
			SysApplication.getInstance().onBack();
			overridePendingTransition(R.anim.ydac_slide_in_left,
					R.anim.ydac_slide_out_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * PullDownView相关的
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onMore() {
	}

	/**
	 * 判断网络状态，进行加载数据
	 */
	private void loadData() {
		boolean isNet = NetUtils.isNetworkconnected(this
				.getApplicationContext());
		// With no network no progress is shown, so nothing waits for hideProgress; the store
		// request still depends on a location fix.
		if (isNet) {
			showProgress("", getResources().getString(R.string.loading), false);
			LatLng latlng = SysApplication.getInstance().getMyLocation();
			lng = latlng.longitude;
			lat = latlng.latitude;
		} else {
			ToolsUtil.show(mContext, "当前无网络");
		}
	}

	/**
	 * 地理编码查询回调
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		Log.e("Sue", result.getGeocodeAddressList().size() + "");
		// rCode 0 is the success code; any other value is reported as a network error.
		if (rCode == 0) {
			if (result != null && result.getGeocodeAddressList() != null
					&& result.getGeocodeAddressList().size() > 0) {
				GeocodeAddress address = result.getGeocodeAddressList().get(0);
				String addressName = "经纬度值:" + address.getLatLonPoint() + "\n位置描述:"
						+ address.getFormatAddress();
				Log.i("Sue", "onGeocodeSearched : " + addressName);
			} else {
				Toast.makeText(mContext, "没有结果", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 逆地理编码查询回调
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// 0 means success, 27 a network error and 32 a key error; any other code gets the generic
		// message.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				String addressName = result.getRegeocodeAddress()
						.getFormatAddress();
				String neighborhood = result.getRegeocodeAddress()
						.getNeighborhood();
				Log.i("Sue", neighborhood + "\n" + addressName);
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

	private void smoothScrollToPosition(int pos) {
		// setSelection jumps the list, then requestPositionToScreen lets the pull-down view bring
		// that row into view.
		mListView.setSelection(pos);
		mPullDownView.requestPositionToScreen(pos, true);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		Log.i(TAG, "onMarkerClick : " + marker.getId() + ", "
				+ marker.getPosition());
		// The marker position is narrowed to float before the exact equality test against each
		// store's coordinates.
		float markerLat = (float) marker.getPosition().latitude;
		float markerLng = (float) marker.getPosition().longitude;
		// The first store whose coordinates match wins; in mode 0 its detail row is toggled and
		// scrolled to, in mode 1 its details screen opens.
		for (int i = 0; i < mFreeStoreInfos.size(); i++) {
			if (mFreeStoreInfos.get(i).getLat() == markerLat
					&& mFreeStoreInfos.get(i).getLng() == markerLng) {
				Log.i(TAG,
						mFreeStoreInfos.size() + ", "
								+ mListView.getMeasuredHeight());
				if (mFlag == 0) {
					mStoreListViewAdapter.showOrHideDetailsLayout(i);
					smoothScrollToPosition(i);
				} else {
					// 跳转到门店详情
					goToBusinessDetails(mFreeStoreInfos.get(i));
				}
				break;
			}
		}
		// Returning false leaves the map's default marker handling in place.
		return false;
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// Clamps zoom into 12..16; for example a pinch to 17.3 moves the camera back to 16 and
		// shows a toast, and the resulting camera change is then in range and does nothing.
		if (cameraPosition.zoom > MAP_ZOOM_MAX) {
			aMap.moveCamera(CameraUpdateFactory.zoomTo(MAP_ZOOM_MAX));
			Toast.makeText(mContext,
					"当前缩放级别为 ==> " + cameraPosition.zoom + "，缩放级别不超过"
							+ MAP_ZOOM_MAX, Toast.LENGTH_SHORT).show();
		} else if (cameraPosition.zoom < MAP_ZOOM_MIN) {
			aMap.moveCamera(CameraUpdateFactory.zoomTo(MAP_ZOOM_MIN));
			Toast.makeText(mContext,
					"当前缩放级别为 ==> " + cameraPosition.zoom + "，缩放级别不低于"
							+ MAP_ZOOM_MIN, Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
	}

	@Override
	public void onMapClick(LatLng latLng) {
		Log.i(TAG, "onMapClick : " + latLng.latitude + ", " + latLng.longitude);
	}
	
	@Override
	public void executeMyReslut(String result, int execFlag) {
		switch (execFlag) {
		case 27:
			// An empty reply, the "no_net" marker and a real list are told apart here; every
			// branch ends with hideProgress, closing the dialog that loadData opened.
			if (!ConnectUtil.isNullOrEmpty(result)) {
				if (result.equals("no_net")) {
					ToolsUtil.show(this, R.string.ydac_no_network);
				} else {
					if (mFreeStoreInfos == null) {
						mFreeStoreInfos = new ArrayList<ServiceStoreInfosParcelable>();
					}
					// The cleared list is handed to the parser, and its return value replaces the
					// field.
					if (mFreeStoreInfos.size() > 0) {
						mFreeStoreInfos.clear();
					}
					mFreeStoreInfos = SysGetDatas.getFreeStoreList(result,
							mFreeStoreInfos);
					// Reset so the route replies started by addMarkerToMap below are counted from
					// zero.
					list_index = 0;
					// Straight-line distance comes first: 1234.5 m becomes 1.2345 km and "#.##"
					// gives "1.23千米"; driving distances from the route replies overwrite it later.
					for (int i = 0; i < mFreeStoreInfos.size(); i++) {
						LatLng end = new LatLng(
								mFreeStoreInfos.get(i).getLat(), mFreeStoreInfos
										.get(i).getLng());
						float distance = AMapUtils.calculateLineDistance(
								myLocationLatLng, end);// 单位为：米
						DecimalFormat df = new DecimalFormat("#.##");
						String dis = df.format(distance / 1000.0);
						mFreeStoreInfos.get(i).setDistance(dis + "千米");
						// Adds the store's marker and starts its driving-route query, so the
						// number of queries equals the store count.
						addMarkerToMap(end, i);
					}
					// The list first shows the straight-line figures; onDriveRouteSearched
					// refreshes it again after the route replies.
					mStoreListViewAdapter.addFreeStoreData(mFreeStoreInfos);
					mStoreListViewAdapter.notifyDataSetChanged();
				}
			} else {
				ToolsUtil.show(mContext, R.string.ydac_no_data_resume);
			}
			hideProgress();
			break;
		case 28:
			if (!ConnectUtil.isNullOrEmpty(result)) {
				if (result.equals("no_net")) {
					ToolsUtil.show(this, R.string.ydac_no_network);
				} else {
					// Each known status code gets its own message; a code not listed here shows
					// nothing, and only "1" leaves this screen.
					String flag = SysGetDatas.getResultServiceStore(result);
					// On success the server message is shown if there is one, otherwise the
					// default text, and the order list opens at tab 0.
					if (flag.equals("1")) {//预约成功, 并发送成功
						String msg = SysGetDatas.getResultMsg(result);
						if (ConnectUtil.isNullOrEmpty(msg)) {
							ToolsUtil
									.show(mContext, "预约成功, 请注意查收短信");
						} else {
							ToolsUtil.show(mContext, msg);
						}
						// 跳转到我的订单页面
						goToMyOrder(0);

					} else if (flag.equals("0")) {//预约失败
						ToolsUtil.show(mContext, "订单创建失败，数据库异常");
					} else if (flag.equals("2")) {//短信发送失败
						ToolsUtil.show(mContext, "预约短信发送失败");
					} else if (flag.equals("3")) {//商家满了
						ToolsUtil.show(mContext, "预约已经满了");
					} else if (flag.equals("7")) {//预约时间大于商家打烊时间
						ToolsUtil.show(mContext, "预约时间大于商家打烊时间, 预约失败");
					} else if (flag.equals("8")) {//订单未评论
						ToolsUtil.show(mContext, "您还有未评论的订单，请评论后再预约");
						// Code 8 also offers the dialog that opens the order list at tab 1.
						showDialogToCommentOrder();
					} else if (flag.equals("9")) {//同一天已经预约过了
						ToolsUtil.show(mContext, "今天您已经预约过了，请明天再预约");
					}
					
				}
			} else {
				ToolsUtil.show(mContext, R.string.ydac_no_data_resume);
			}
			hideProgress();
			break;
		}
	}
	
	/**
	 * 跳转到我的订单
	 * @param index
	 * */
	private void goToMyOrder(int index){
		Intent intent = new Intent();
		intent.setClass(mContext, MyOrderActivity.class);
		// The index picks the tab MyOrderActivity opens: 0 after a successful booking, 1 from the
		// review prompt.
		intent.putExtra("order_item", index);
		mContext.startActivity(intent);
		overridePendingTransition(R.anim.ydac_slide_in_right,
				R.anim.ydac_slide_out_left);
	}
	
	/**
	 * 提示用户先评论订单，可跳转到我的订单中的全部已完成界面
	 * 
	 * */
	public void showDialogToCommentOrder(){
		AlertDialog.Builder builder = new AlertDialog.Builder(
				ServiceStoreActivityBk.this);

		builder.setMessage(
				R.string.ydac_my_order_user_to_comments_order_hint);
		builder.setPositiveButton(
				R.string.ydac_my_order_user_to_comments_order_now,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// dailog holds the dialog built below, so each button can close it by
						// reference before acting.
						if (dailog != null && dailog.isShowing()) {
							dailog.dismiss();
						}// 跳转到全部已完成头部条目
						goToMyOrder(1);
					}
				});
		builder.setNegativeButton(
				R.string.ydac_my_order_user_to_comments_order_later,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						if (dailog != null && dailog.isShowing()) {
							dailog.dismiss();
						}
					}
				});
		// Kept in a field so the button listeners above can dismiss it.
		dailog = builder.create();
		dailog.show();
	}

	private void addMarkerToMap(LatLng end, int index) {
		// The three colored default icons are passed as the marker's icon list, and the centered
		// anchor puts the middle of the icon on the store.
		ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
		giflist.add(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
		giflist.add(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
		giflist.add(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));
		// The title is the name at the same index in mFreeStoreInfos, so the caller must fill that
		// list before adding markers.
		Marker mMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
				.icons(giflist));
	    mMarker.setTitle(mFreeStoreInfos.get(index).getName());
	    mMarker.setPosition(end);
	    // searchRouteResult起点，终点，根据起点终点查询导航信息
		searchRouteResult(AMapUtil.convertToLatLonPoint(myLocationLatLng),
				AMapUtil.convertToLatLonPoint(end));
	}

	public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
		// Builds a driving query from start to end with drivingMode, no pass points, no avoid
		// areas and an empty avoid-road string; the reply arrives in onDriveRouteSearched.
		final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
				startPoint, endPoint);
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
				fromAndTo, drivingMode, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
		routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
	}

	/**
	 * 公交规划信息回调
	 */
	@Override
	public void onBusRouteSearched(BusRouteResult busRouteResult, int rCode) {
	}

	/**
	 * 驾车规划信息回调
	 */
	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		// Each reply goes to the store at its query's end point, whatever order the replies arrive
		// in. list_index counts the successful replies.
		if (rCode == 0) {
			// Only the first path is used; its distance in metres becomes km text, for example
			// 5678 m gives "5.68千米".
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				driveRouteResult = result;
				final DrivePath drivePath = driveRouteResult.getPaths().get(0);
				float distance = drivePath.getDistance();
				DecimalFormat df = new DecimalFormat("#.##");
				String dis = df.format(distance/1000.0);
				// Replies beyond the store count are not written to any store. The adapter is
				// refreshed once there has been a successful reply for each store.
				if (list_index < mFreeStoreInfos.size()) {
					// The store is found by comparing the query's end point with each store's
					// coordinates, so every store at that exact point gets this distance.
					LatLonPoint end = result.getDriveQuery().getFromAndTo().getTo();
					for (ServiceStoreInfosParcelable info : mFreeStoreInfos) {
						if (info.getLat() == end.getLatitude() && info.getLng() == end.getLongitude()) {
							info.setDistance(dis + "千米");
						}
					}
					// With 3 stores the successful replies are counted 0, 1, 2, and the third one
					// refreshes the adapter; a failed reply does not advance list_index, so then
					// this refresh is not reached.
					if (list_index == mFreeStoreInfos.size() - 1) {
						mStoreListViewAdapter.addFreeStoreData(mFreeStoreInfos);
						mStoreListViewAdapter.notifyDataSetChanged();
					}
				}
				Log.i(TAG, "onDriveRouteSearched distance == " + distance);
				// Counts replies past the store count too, which the check above keeps from
				// writing to any store.
				list_index++;
			} else {
				ToolsUtil.show(this, R.string.no_result);
			}
		} else if (rCode == 27) {
			ToolsUtil.show(this, R.string.error_network);
		} else if (rCode == 32) {
			ToolsUtil.show(this, R.string.error_key);
		} else {
			ToolsUtil.show(this, getString(R.string.error_other) + rCode);
		}
	}

	/**
	 * 步行规划信息回调
	 */
	@Override
	public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int rCode) {

	}

	@Override
	public void onClickShowOrHide(int pos) {
		smoothScrollToPosition(pos);
	}

	@Override
	public void onClickCreateOrder(int time, ServiceStoreInfosParcelable info) {
		// Progress is shown only if the order request was started; executeMyReslut hides it when
		// the code-28 reply comes back.
		if (submitMyOrder(time, info)) {
			showProgress(getResources().getString(R.string.schedule_ing),
					getResources().getString(R.string.please_loading), false);
		}
	}

	@Override
	public void onClickShowBusinessDetails(ServiceStoreInfosParcelable info) {
		goToBusinessDetails(info);
	}
	
	/**
	 * 跳转到商家详情界面
	 * @param info
	 * */
	private void goToBusinessDetails(ServiceStoreInfosParcelable info){
		// The whole store object is passed in the intent under "service_details", including the
		// distance text set here.
		Log.i(TAG, "onClickShowBusinessDetails pos = " + info.getDistance());
		Intent intent = new Intent();
		intent.setClass(mContext, ServiceStoreDetails.class);
		intent.putExtra("service_details", info);
		mContext.startActivity(intent);
		overridePendingTransition(R.anim.ydac_slide_in_right,
				R.anim.ydac_slide_out_left);
	}
}
