/*
 * Runs the app's main screen: a ViewPager with three tabs (home, messages, personal centre) whose
 * radio buttons are kept in step with the page shown. On the first onStart after onCreate, it
 * starts every background load and shows a progress dialog. Each server call registers this
 * activity with ConnectServerAsyn and passes a numeric flag. executeMyReslut switches on that
 * flag, updates the shared lists, sends a broadcast for the matching tab and marks that tab ready.
 * Fragments reach the data through the listener callbacks and getters. Changing the avatar runs
 * through a chooser dialog, the gallery or camera, a crop screen and a base64 upload.
 */
package com.fennotec.ydac.home;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennotec.ydac.BaseActivity;
import com.fennotec.ydac.R;
import com.fennotec.ydac.SysApplication;
import com.fennotec.ydac.apk.update.ApkUpdateManager;
import com.fennotec.ydac.apk.update.DownloadService;
import com.fennotec.ydac.asyn.ConnectServerAsyn;
import com.fennotec.ydac.bean.ActivityListInfosParcelable;
import com.fennotec.ydac.bean.BannerInfos;
import com.fennotec.ydac.bean.MyMessageInfo;
import com.fennotec.ydac.bean.UserCarInfo;
import com.fennotec.ydac.bean.UserProfileInfo;
import com.fennotec.ydac.jpush.JpushUtil;
import com.fennotec.ydac.litepal.dbhelper.LitePalJpusInfosDBHelp;
import com.fennotec.ydac.litepal.dbhelper.LitePalMyMessageInfoDBHelp;
import com.fennotec.ydac.personal.CropImageActivity;
import com.fennotec.ydac.service.SysGetDatas;
import com.fennotec.ydac.service.UserGetDatas;
import com.fennotec.ydac.utils.ConnectUtil;
import com.fennotec.ydac.utils.ShareUtils;
import com.fennotec.ydac.utils.ToolsUtil;
import com.testin.agent.TestinAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Fragments call back into this activity through the three listener interfaces, and
 * ConnectServerAsyn delivers each request's reply to executeMyReslut on this instance.
 */
public class MainActivity extends BaseActivity implements
			View.OnClickListener,
			ViewPager.OnPageChangeListener,
			ConnectServerAsyn.ConnectServerDefs,
			MyMessageFragment.OnTransferFromMyMessageListener,
			PersonalCenterFragment.OnTransferFromPersonalCenterListener,
			HomePageFragment.OnTransferFromHomepageListener{
	
	/**
	 * Of the two message codes, mHandler acts only on MSG_SEND_JPUSH_REGISTER_ID, which schedules
	 * a delayed retry of the push id upload.
	 */
	private static final int MSG_READ_MSG_DB = 1;
	private static final int MSG_SEND_JPUSH_REGISTER_ID = 2;
	/**
	 * These are ViewPager page indexes; onPageSelected and onClick map them to tab_home, tab_msg
	 * and tab_per.
	 */
	public static final int TAB_HOME = 0;
	public static final int TAB_MESSAGE = 1;
	public static final int TAB_PERSONAL_CENTER = 2;
	private RadioButton tab_home,tab_msg,tab_per;
	private ViewPager mViewPager;
	LatLng myLocation;
	private final String TAG = "MainActivity";
	/**
	 * Bundle key holding the current page index, written in onSaveInstanceState and read in both
	 * onCreate and onRestoreInstanceState.
	 */
	private final String STATE_POSITION = "state_position";
	/**
	 * Starts at 0, so the first back press always finds a gap above 2000 ms and only shows the
	 * toast.
	 */
	private long mExitTime;//用于退出程序的
	/**
	 * Static and shared with the message tab. readMsgDB replaces it from a worker thread, and the
	 * message result cases add to it. Items from refresh go to the front and items from load-more
	 * go to the back, so index 0 and the last index give the ids for the next requests.
	 */
	public static List<MyMessageInfo> mMsgInfoList;
	private List<ActivityListInfosParcelable> mActivityInfos;
	private List<BannerInfos> mBannerInfos;
	/**
	 * Each flag is cleared when its tab's load starts and set when that load's reply arrives,
	 * failure included; onClick only sends a tab's refresh broadcast while its flag is true.
	 */
	private boolean homeAlready = false,
					msgAlready = false,
					personalAlready = false;
	private ApkUpdateManager apkUpdate;
	/**
	 * Set at the end of onCreate and cleared by the next onStart, so the server loads run once per
	 * created instance rather than on every return to the foreground.
	 */
	private boolean isRefresh = false;//Activity是否需要首次加载数据
	
	/**
	 * Static, so the camera file name set before launching the camera is still there when request
	 * 5 comes back and the same File is rebuilt from it.
	 */
	private static String localTempImageFileName = "";
	
	@Override
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		SysApplication.getInstance().addActivity(this);
		// This policy lets the main thread do disk and network work without StrictMode flagging
		// it.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
		.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		// With no saved state, the pager opens on page 0, which is TAB_HOME.
		int tabPosition = 0;
		if(savedInstanceState != null)
			tabPosition = savedInstanceState.getInt(STATE_POSITION);
		initView(tabPosition);
		initData();
		isRefresh = true;
		//onStart()还没执行，加载动画无法显示
		Log.i(TAG, "onCreate ---->tabPosition:" + tabPosition);
		TestinAgent.setUserInfo(SysApplication.getInstance().getLoginUser());
	}
	
	/**
	 * Creates empty lists so the getters never hand fragments null before the first replies
	 * arrive; the static message list is reset for each new activity instance.
	 */
	private void initData(){
		apkUpdate = new ApkUpdateManager(MainActivity.this); 
		mMsgInfoList = new ArrayList<>();
		mActivityInfos = new ArrayList<>();
		mBannerInfos = new ArrayList<>();
	}
	
	/**
	 * Starts all initial loads. Each network call carries its own flag, so replies are routed by
	 * flag in executeMyReslut whatever order they arrive in. The progress dialog shown in onStart
	 * is hidden only by the banner reply, flag 24.
	 */
	private void initServerData(){
		sendJpushRegisterId();//向服务器发送极光推送注册ID
		UmengUpdateAgent.forceUpdate(this);//友盟升级检测
		getUserCarInfo();//获取用户车库列表
		LoadShareBitmap();//加载分享图标
		initHomeData();
		initMyMessageData();
		initPersonalCenterData();
	}
	
	/**
	 * Created with the activity on the main thread, so the delayed retry runs there; other message
	 * codes only reach super.handleMessage.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case MSG_SEND_JPUSH_REGISTER_ID:
				sendJpushRegisterId();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Sends the locally stored push registration id with the login phone number and IMEI as a form
	 * string, flagged 65. If no id is stored yet, it posts a retry 60 * 1000 ms later and keeps
	 * doing so until an id exists. onDestroy removes a pending retry.
	 */
	private void sendJpushRegisterId(){
		String regId = LitePalJpusInfosDBHelp.getRegisterId();
		if(!ConnectUtil.isNullOrEmpty(regId)){
			ConnectServerAsyn.setDefs(this);
			String imei = "";
			imei = JpushUtil.getImei(this, imei);
			String userName = SysApplication.getInstance().getLoginUser();
			String request = "phone_num=" + userName
					+ "&registration_id=" + regId
					+ "&imei=" + imei;
			Log.e(TAG, "request = " + request);
			ConnectServerAsyn.setAsync(ConnectUtil.SaveJpushRegisterId, this, 65, request);
		}else{
			String logs = "Failed to send jpush register id due to register id is null. Try again after 60s.";
			Log.e(TAG, logs);
			mHandler.sendEmptyMessageDelayed(MSG_SEND_JPUSH_REGISTER_ID, 60 * 1000);
			return;
		}
	}
	
	/**
	 * Starts both home requests (activities flag 26, banners flag 24) but returns only the banner
	 * call's result; only the banner reply sets homeAlready back to true.
	 */
	private boolean initHomeData(){
		homeAlready = false;
		getActivities();//获取本期活动列表
		return getBanner();//获取首页轮播图信息
	}
	
	private void initMyMessageData(){
		msgAlready = false;
		readMsgDB();
	}
	
	/**
	 * personalAlready returns to true when the flag 51 reply arrives, whether or not it carried
	 * data.
	 */
	private boolean initPersonalCenterData(){
		personalAlready = false;
		return getUserInfo();
	}
	
	/**
	 * Downloads the share image from the server on a new thread and stores it through ShareUtils;
	 * any exception is printed and the image is simply not saved.
	 */
	private void LoadShareBitmap(){
		boolean isExist = false;
		
		if(!isExist){
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String imgDefaultPath = ConnectUtil.SERVER + "wx/img/wx.jpg";
						if(!ConnectUtil.isNullOrEmpty(imgDefaultPath)){
							Bitmap bt = ConnectUtil.returnBitMap(imgDefaultPath);
							ShareUtils.saveBitmap(bt);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	/**
	 * The database read runs on a new thread; msgAlready becomes true only after the list has been
	 * replaced.
	 */
	private void readMsgDB(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String phone_num = SysApplication.getInstance().getLoginUser();
				// This replaces the static list from a background thread, then tells the message
				// tab to show it, whether the tab appeared before or after the query finished.
				mMsgInfoList = LitePalMyMessageInfoDBHelp.getInfoList(phone_num);
				msgAlready = true;
				sendBroadcast(new Intent("com.fennotec.ydac.updateMsgRefesh").putExtra("needUpdate", true));
			}
		}).start();
	}
	
	/**
	 * With no cached messages, it asks for the first page: last_id=0, limit=10, action=1, flag 60.
	 * Otherwise it asks for items relative to the first cached id with no limit, flag 58. For
	 * example, a first item with id 120 gives "phone_num=<user>&last_id=120&action=1".
	 */
	private boolean getMyMessage(boolean isFirst){
		ConnectServerAsyn.setDefs(this);
		String userName = SysApplication.getInstance().getLoginUser();
		String request;
		if(mMsgInfoList == null || mMsgInfoList.size() == 0){
			int last_id = 0;
			request = "phone_num=" + userName
					+ "&last_id=" + last_id
					+ "&limit=10"
					+ "&action=1";
			return ConnectServerAsyn.setAsync(ConnectUtil.GetMyMessageURL, this, 60, request);
		}else{
			int last_id = mMsgInfoList.get(0).getMessage_id();
			request = "phone_num=" + userName
					+ "&last_id=" + last_id
					+ "&action=1";
			return ConnectServerAsyn.setAsync(ConnectUtil.GetMyMessageURL, this, 58, request);
		}
	}
	
	private void initView(int tabPosition){
		mViewPager = (ViewPager)findViewById(R.id.viewpager);
		FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
		// The buttons are looked up before setCurrentItem, because onPageSelected calls setChecked
		// on them.
		mViewPager.setOnPageChangeListener(MainActivity.this);//添加监听
		tab_home = (RadioButton) findViewById(R.id.tab_rb_1);
		tab_home.setOnClickListener(this);
		tab_msg = (RadioButton) findViewById(R.id.tab_rb_2);
		tab_msg.setOnClickListener(this);
		tab_per = (RadioButton) findViewById(R.id.tab_rb_3);
		tab_per.setOnClickListener(this);

		mViewPager.setCurrentItem(tabPosition);//修复横竖屏切换导致Fragment跳转
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}
	/**
	 * Keeps the radio buttons in step when the user swipes; a position outside 0 to 2 changes
	 * nothing.
	 */
	@Override
	public void onPageSelected(int position) {
		switch (position) {
		case TAB_HOME:
			tab_home.setChecked(true);
			break;
			
		case TAB_MESSAGE:			
			tab_msg.setChecked(true);
			break;
					
		case TAB_PERSONAL_CENTER:
			tab_per.setChecked(true);
			break;
		}
	}

	/**
	 * Load-more request from the message tab; the boolean is whatever ConnectServerAsyn.setAsync
	 * returned for flag 59.
	 */
	@Override
	public boolean onMoreMessage() {
		return getMyMessageMore();
	}

	/**
	 * Reads the same key as onCreate and falls back to page 0 when the bundle is null.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		int tabPosition = 0;
		if(savedInstanceState != null)
			tabPosition = savedInstanceState.getInt(STATE_POSITION);
		mViewPager.setCurrentItem(tabPosition);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(STATE_POSITION, mViewPager.getCurrentItem());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void transferDataFromPersonalCenter() {
		showChooseToSetAvatar();
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "onResume");
		super.onResume();
	}
	
	
	/**
	 * Back is handed to exit() instead of the superclass, and false is returned for it; every
	 * other key goes to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isAccept = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			isAccept = false;
		} else {
			isAccept = super.onKeyDown(keyCode, event);
		}
		return isAccept;
	}
	
	/**
	 * Two back presses within 2000 ms close the app through SysApplication. A press at time t
	 * shows the toast and stores t. A second press at t+1500 gives a gap of 1500, which is not
	 * above 2000, so the app exits. A second press at t+2500 shows the toast again and restarts
	 * the window.
	 */
	private void exit(){
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show(); 
            mExitTime = System.currentTimeMillis();
        } else
        	SysApplication.getInstance().exit();
	}
	
	/**
	 * binder is assigned in onServiceConnected; cancel() and onDestroy check it against null
	 * before using it.
	 */
	private DownloadService.DownloadBinder binder; 
	private ServiceConnection conn=new ServiceConnection(){    
		@Override    
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder=(DownloadService.DownloadBinder)service;
		
		}    
		
		@Override    
		public void onServiceDisconnected(ComponentName name) {    
		}
	};	

	/**
	 * Cancels the download only when a binder exists and it is not already cancelled, so repeated
	 * calls do nothing.
	 */
	public void cancel(View view){
		if(binder!=null && !binder.isCancelled()) 
			binder.cancel();
	}
	
	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
		// A retry of the push registration id still waiting would keep this activity alive.
		mHandler.removeMessages(MSG_SEND_JPUSH_REGISTER_ID);
		if(binder!=null) 
			unbindService(conn);
	}

	@Override
	protected void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
	}

	/**
	 * The loads start here rather than in onCreate. The dialog stays up until the banner reply
	 * (flag 24) calls hideProgress, so a banner request that never replies leaves it showing.
	 */
	@Override
	protected void onStart() {
		Log.i(TAG, "onStart");
		if(isRefresh){
			showProgress("", getResources().getString(R.string.loading), false);
			initServerData();
			isRefresh = false;
			Log.i(TAG, "onStart = " + isRefresh);
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.i(TAG, "onStop");
		super.onStop();
	}

	@Override
	protected void onResumeFragments() {
		Log.i(TAG, "onResumeFragments");
		super.onResumeFragments();
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		Log.i(TAG, "onAttachFragment");
		super.onAttachFragment(fragment);
	}


	/**
	 * Each case first shows a toast for an empty reply or the literal "no_net", and parses only
	 * otherwise. The extra needUpdate=true is set only when parsing succeeds. Cases 24, 58, 59, 60
	 * and 51 send their broadcast and set the tab's ready flag in every outcome. Case 26
	 * broadcasts only on success, and cases 52 and 55 act only on a result code of "1".
	 */
	@Override
	public void executeMyReslut(final String result, int execFlag) {
		Intent intent = new Intent();
		switch (execFlag) {
		case 24:
			if(ConnectUtil.isNullOrEmpty(result)){
				ToolsUtil.show(MainActivity.this, (R.string.ydac_no_data_resume));
			}else{
				if(result.equals("no_net")){
					ToolsUtil.show(MainActivity.this, (R.string.ydac_no_network));
				}else{
					// The count is only logged; the list below is filled by a separate parse.
					int mCount = SysGetDatas.getBannerInfosCount(result);
					Log.i(TAG, "count = " + mCount);
					if(mBannerInfos == null){
						mBannerInfos = new ArrayList<BannerInfos>();
					}
					// The old list is cleared before the parser fills it, and the field then takes
					// the parser's return value, so the field may point to a different list object
					// afterwards.
					mBannerInfos.clear();
					mBannerInfos = SysGetDatas.getBannersInfosList(result, mBannerInfos);
					intent.putExtra("needUpdate", true);
				}
			}
			intent.setAction("com.fennotec.ydac.updateBannersRefresh");
			sendBroadcast(intent);
			
			homeAlready = true;
			hideProgress();
			break;

		case 26:
			if(ConnectUtil.isNullOrEmpty(result)){
				ToolsUtil.show(MainActivity.this, (R.string.ydac_no_data_resume));
			}else{
				if(result.equals("no_net")){
					ToolsUtil.show(MainActivity.this, (R.string.ydac_no_network));
				}else{
					if(mActivityInfos == null){
						mActivityInfos = new ArrayList<ActivityListInfosParcelable>();
					}
					mActivityInfos.clear();
					mActivityInfos = SysGetDatas.getActivityListInfosList(result, mActivityInfos);
					intent.setAction("com.fennotec.ydac.updateActivityListRefesh");
					intent.putExtra("needUpdate", true);
					sendBroadcast(intent);
				}
			}
			break;
			
		// Flag 58 is refresh: new items are placed at the front. An empty parse shows the "no
		// newer data" toast and leaves the list unchanged.
		case 58:
			if(ConnectUtil.isNullOrEmpty(result)){
				ToolsUtil.show(MainActivity.this, (R.string.ydac_no_data_resume));
			}else{
				if(result.equals("no_net")){
					ToolsUtil.show(MainActivity.this, (R.string.ydac_no_network));
				}else{
					if(mMsgInfoList == null){
						mMsgInfoList = new ArrayList<>();
					}
					List<MyMessageInfo> msgInfoList = new ArrayList<>();
					msgInfoList = UserGetDatas.getMyMessageInfos(result, msgInfoList);
					if(msgInfoList != null && msgInfoList.size() != 0){
						mMsgInfoList.addAll(0, msgInfoList);
						intent.putExtra("needUpdate", true);
					}else{
						ToolsUtil.show(MainActivity.this, (R.string.ydac_no_data_refresh));
					}
				}
			}
			intent.setAction("com.fennotec.ydac.updateMsgRefesh");
			sendBroadcast(intent);
			
			msgAlready = true;
			break;
			
		// Flag 60 is the first page: items are placed at the front as well, and an empty result
		// shows no toast.
		case 60:
			if(ConnectUtil.isNullOrEmpty(result)){
				ToolsUtil.show(MainActivity.this, (R.string.ydac_no_data_resume));
			}else{
				if(result.equals("no_net")){
					ToolsUtil.show(MainActivity.this, (R.string.ydac_no_network));
				}else{
					List<MyMessageInfo> msgInfoList = new ArrayList<>();
					msgInfoList = UserGetDatas.getMyMessageInfos(result, msgInfoList);
					if(msgInfoList != null && msgInfoList.size() != 0){
						if(mMsgInfoList == null){
							mMsgInfoList = new ArrayList<>();
						}
						mMsgInfoList.addAll(0, msgInfoList);
						intent.putExtra("needUpdate", true);
					}
				}
			}
			intent.setAction("com.fennotec.ydac.updateMsgRefesh");
			sendBroadcast(intent);
			
			msgAlready = true;
			break;
			
		// Flag 59 is load-more: items are appended at the end. The last item's id then becomes
		// last_id for the next getMyMessageMore.
		case 59:
			if(ConnectUtil.isNullOrEmpty(result)){
				ToolsUtil.show(MainActivity.this, (R.string.ydac_no_data_resume));
			}else{
				if(result.equals("no_net")){
					ToolsUtil.show(MainActivity.this, (R.string.ydac_no_network));
				}else{
					if(mMsgInfoList == null){
						mMsgInfoList = new ArrayList<>();
					}
					List<MyMessageInfo> msgInfoList = new ArrayList<>();
					msgInfoList = UserGetDatas.getMyMessageInfos(result, msgInfoList);
					if(msgInfoList != null && msgInfoList.size() != 0){
						mMsgInfoList.addAll(msgInfoList);
						intent.putExtra("needUpdate", true);
					}else{
						ToolsUtil.show(MainActivity.this, (R.string.ydac_no_data_more));
					}
				}
			}
			intent.setAction("com.fennotec.ydac.updateMsgRefesh");
			sendBroadcast(intent);
			
			msgAlready = true;
			break;
		// The profile is parsed into a new UserProfileInfo by UserGetDatas, then the avatar
		// refresh broadcast is sent.
		case 51:
			if(ConnectUtil.isNullOrEmpty(result)){
				ToolsUtil.show(MainActivity.this, (R.string.ydac_no_data_resume));
			}else{
				if(result.equals("no_net")){
					ToolsUtil.show(MainActivity.this, (R.string.ydac_no_network));
				}else{
					UserProfileInfo value = new UserProfileInfo();
					UserGetDatas.getUserProfileInfos(result, value);
					intent.putExtra("needUpdate", true);
				}
			}
			intent.setAction("com.fennotec.ydac.updateAvatarRefresh");
			sendBroadcast(intent);

			personalAlready = true;
			break;
		case 52:
			if(ConnectUtil.isNullOrEmpty(result)){
				ToolsUtil.show(MainActivity.this, (R.string.ydac_no_data_resume));
			}else{
				if(result.equals("no_net")){
					ToolsUtil.show(MainActivity.this, (R.string.ydac_no_network));
				}else{
					String mResult = UserGetDatas.getResult(result);
					//0修改失败 1修改成功 2无需修改
					if(mResult.equals("1")){
						ToolsUtil.show(MainActivity.this, (R.string.ydac_modify_success));
						intent.setAction("com.fennotec.ydac.updateAvatarRefresh");
						intent.putExtra("needUpdate", true);
						sendBroadcast(intent);
						// Clearing the image loader's memory cache makes the new avatar load again
						// instead of being served from memory.
						ImageLoader.getInstance().clearMemoryCache();
					}else if(mResult.equals("2")){
						ToolsUtil.show(MainActivity.this, (R.string.ydac_not_change_because_is_same));
					}else{
						ToolsUtil.show(MainActivity.this, (R.string.ydac_modify_failure));
					}
				}
			}
			break;
		case 47:
			if(ConnectUtil.isNullOrEmpty(result)){
				ToolsUtil.show(MainActivity.this, (R.string.ydac_no_data_resume));
			}else{
				if(result.equals("no_net")){
					ToolsUtil.show(MainActivity.this, (R.string.ydac_no_network));
				}else{
					List<UserCarInfo> mInfos = new ArrayList<>();
					UserGetDatas.getUserCarInfos(result, mInfos);
				}
			}
			break;	
		case 65:
			if(!ConnectUtil.isNullOrEmpty(result) && !result.equals("no_net") ){
				String mResult = UserGetDatas.getResult(result);
				if(mResult.equals("1")){
			
				}
			}
			break;
		// Flag 55 is the version check: with result "1" and a non-empty download URL,
		// ApkUpdateManager.UpdateApk takes over.
		case 55:
			if(!ConnectUtil.isNullOrEmpty(result) && !result.equals("no_net") ){
				String mResult = UserGetDatas.getResult(result);
				Log.i(TAG, "result = " + mResult);
				if(mResult.equals("1")){
					String versionUrl = UserGetDatas.getVersionUrl(result);
					if(!ConnectUtil.isNullOrEmpty(versionUrl)){
						apkUpdate.UpdateApk(versionUrl);
					}
				}
			}
			break;
		}				
	}
	
	/**
	 * Asks for up to 10 items relative to the last cached id, with action=2 and flag 59. An empty
	 * or null list sends last_id=0. For example, a last item with id 35 gives
	 * "phone_num=<user>&last_id=35&limit=10&action=2".
	 */
	private boolean getMyMessageMore(){
		ConnectServerAsyn.setDefs(this);
		String userName = SysApplication.getInstance().getLoginUser();
		String request = "phone_num=" + userName
				+ "&last_id=" + (mMsgInfoList == null || mMsgInfoList.isEmpty() ? 0:mMsgInfoList.get(mMsgInfoList.size()-1).getMessage_id())
				+ "&limit=10"
				+ "&action=2";
		return ConnectServerAsyn.setAsync(ConnectUtil.GetMyMessageURL, this, 59, request);
	}
	
	
	private boolean getUserCarInfo(){
		ConnectServerAsyn.setDefs(this);
		String phoneNum = SysApplication.getInstance().getLoginUser();
		String request = "phone_num=" + phoneNum;
		return ConnectServerAsyn.setAsync(ConnectUtil.GetUserCarInfoURL, this, 47, request);
	}
	
	/**
	 * The banner request carries no user, only type=1, and its reply is flag 24.
	 */
	private boolean getBanner(){
		ConnectServerAsyn.setDefs(this);
		String request = "type=1";
		return ConnectServerAsyn.setAsync(ConnectUtil.HomeBannerURL, this, 24, request);
	}
	
	private boolean getActivities(){
		ConnectServerAsyn.setDefs(this);
		String phone_num = SysApplication.getInstance().getLoginUser().toString();
		String request = "phone_num="+phone_num;
		return ConnectServerAsyn.setAsync(ConnectUtil.IndexActivitiesURL, this, 26, request);
	}
	
	private boolean getIndexFour(){
		ConnectServerAsyn.setDefs(this);
		String userName = SysApplication.getInstance().getLoginUser();
		String request = "phone_num=" + userName;
		return ConnectServerAsyn.setAsync(ConnectUtil.IndexFourURL, this, 25, request);
	}
	
	/**
	 * 升级检测
	 */
	private void getNewVersionNumber(){
		// If reading the version name throws, the request is sent with an empty version value; the
		// reply is flag 55.
		ConnectServerAsyn.setDefs(this);
		String version = "";
		try {
			version = apkUpdate.getVersionName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String request = "version="+version+"&type=1";
		ConnectServerAsyn.setAsync(ConnectUtil.UpdateVersionUrl, this, 55, request);
	}
	
	private boolean getPersonalIndexFour(){
		ConnectServerAsyn.setDefs(this);
		String userName = SysApplication.getInstance().getLoginUser();
		String request = "phone_num=" + userName;
		return ConnectServerAsyn.setAsync(ConnectUtil.PersonalIndexFourURL, this, 50, request);
	}
	
	private boolean getUserInfo(){
		ConnectServerAsyn.setDefs(this);
		String userName = SysApplication.getInstance().getLoginUser();
		String request = "phone_num=" + userName;
		return ConnectServerAsyn.setAsync(ConnectUtil.PersonalUserInfoURL, this, 51, request);
	}
	
	/**
	 * Sends one field change as any=<field>&value=<value>, flagged 52; the avatar upload calls it
	 * with "avatar" and a base64 string.
	 */
	private void modifyUserInfo(String parameter,String value){
		ConnectServerAsyn.setDefs(this);
		String userName = SysApplication.getInstance().getLoginUser();
		String request = "phone_num=" + userName
				+ "&any=" + parameter
				+ "&value=" + value;
		ConnectServerAsyn.setAsync(ConnectUtil.PersonalModifyUserInfoURL, this, 52, request);
		
	}

	@Override
	public List<BannerInfos> getBannersData() {
		return mBannerInfos;
	}

	@Override
	public List<ActivityListInfosParcelable> getActivityData() {
		return mActivityInfos;
	}

	@Override
	public void onClick(View v) {
		int current_id = mViewPager.getCurrentItem();
		// Tapping the tab that is already shown asks its fragment to refresh, once its first load
		// has finished. Other tabs switch the page, and onPageSelected then checks the matching
		// button.
		switch (v.getId()) {
		case R.id.tab_rb_1:
			if(current_id == TAB_HOME){
				if(homeAlready){
					sendBroadcast(new Intent("com.fennotec.ydac.showLoadingHome"));
				}
			}else{
				mViewPager.setCurrentItem(TAB_HOME);
			}
			break;
		case R.id.tab_rb_2:
			if(current_id == TAB_MESSAGE){
				if(msgAlready){
					sendBroadcast(new Intent("com.fennotec.ydac.showLoadingMsg"));
				}
			}else{
				mViewPager.setCurrentItem(TAB_MESSAGE);
			}
			break;
		case R.id.tab_rb_3:
			if(current_id == TAB_PERSONAL_CENTER){
				if(personalAlready){
					sendBroadcast(new Intent("com.fennotec.ydac.showLoadingPersonal"));
				}
			}else{
				mViewPager.setCurrentItem(TAB_PERSONAL_CENTER);
			}
			break;
		}
	}

	@Override
	public boolean initPersonalData() {
		return initPersonalCenterData();
	}

	@Override
	public boolean refreshHomeData() {
		return initHomeData();
	}
	
	@Override
	public boolean refreshMessage() {
		return getMyMessage(false);
	}
	
	/**
	 * The positive button opens the gallery with request code 6, and the negative button opens the
	 * camera with request code 5. Both results are handled in onActivityResult and end in the crop
	 * screen, request code 7.
	 */
	public void showChooseToSetAvatar(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.ydac_please_choose);
		builder.setPositiveButton(R.string.ydac_mobile_pic, new  DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, 6);				
			}
		});
		builder.setNegativeButton(R.string.ydac_camera_pic, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// The camera path is used only when external storage is mounted; otherwise a "no
				// SD" toast is shown.
				if(Environment.getExternalStorageState()
						.equals(Environment.MEDIA_MOUNTED)){
					try {
						localTempImageFileName = "";
						// The file name is the current time in milliseconds followed by ".png",
						// under ToolsUtil.FILE_PIC_SCREENSHOT, created first if missing.
						localTempImageFileName = String.valueOf((new Date()).getTime())
								+ ".png";
						File filePath = ToolsUtil.FILE_PIC_SCREENSHOT;
						if (!filePath.exists()) {
							filePath.mkdirs();
						}
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						File f = new File(filePath, localTempImageFileName);
						Uri u = Uri.fromFile(f);
						intent.putExtra("orientation", 0);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
						startActivityForResult(intent, 5);
					} catch (ActivityNotFoundException ex) {
						ToolsUtil.show(MainActivity.this, "没有可用的相机");
					}
					
				}else{
					ToolsUtil.show(MainActivity.this, R.string.ydac_no_sd);
				}
				
				
			}
			
		});
		builder.create().show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, and super.onActivityResult is called only for results
		// that were not cancelled.
		if(resultCode != RESULT_CANCELED){
			//来源于照相机
			if(requestCode == 5){
				//读出文件
				File f = new File(ToolsUtil.FILE_PIC_SCREENSHOT, localTempImageFileName);
				Intent intent = new Intent(MainActivity.this, CropImageActivity.class);
				intent.putExtra("path", f.getAbsolutePath());
				startActivityForResult(intent, 7);
			}
			
			// Gallery and crop results need data, so both stop here when it is null.
			if(data == null)
				return;
			
			if(requestCode == 6){
				//来源于相册
				Uri uri = data.getData();
				// A URI with an authority is resolved to a file path through the DATA column; one
				// without an authority has its path used directly.
				if(!TextUtils.isEmpty(uri.getAuthority())){
					//查询选择图片
					Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
					//返回null
					if(cursor == null){
						Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
						return;
					}
					int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					// The path stays null when the cursor is empty or the DATA column is missing,
					// and then the "not found" toast is shown.
					String path = cursor.moveToFirst() && index != -1 ? cursor.getString(index) : null;
					cursor.close();
					//没有数据
					if(path == null){
						Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
						return;
					}
					Log.i("Sue", "path="+path);
					//跳转到图片裁剪页面
					Intent intent = new Intent(MainActivity.this, CropImageActivity.class);
					intent.putExtra("path", path);
					startActivityForResult(intent, 7);
				}else{
					
					Log.i("Sue", "path="+uri.getPath());
					//跳转到图片裁剪页面
					Intent intent = new Intent(MainActivity.this, CropImageActivity.class);
					intent.putExtra("path", uri.getPath());
					startActivityForResult(intent, 7);
				}
				
			}
			
			// The cropped file named by the "path" extra is decoded, base64-encoded and uploaded
			// as the avatar; the flag 52 reply reports the outcome.
			if(requestCode ==7){
				//接收裁剪完成
				Bundle extras = data.getExtras();
				if(extras != null){
					String path = data.getStringExtra("path");
					Log.i("Sue", "截取到的图片路径是 = " + path);
					String b = ToolsUtil.bitmapToBase64(BitmapFactory.decodeFile(path));

					modifyUserInfo("avatar", b);
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	
	}

	

}
