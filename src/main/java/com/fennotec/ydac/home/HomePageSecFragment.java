/*
 * Builds and drives a home screen fragment with a banner carousel, a pager of module tiles, a
 * free-wash button and a pull-to-refresh scroll view. Once the host activity exists, it sends a
 * version check. Only if that request goes out does it also request the user's car info, the
 * banners and the four-block index data. Every request registers this fragment as the shared
 * callback of ConnectServerAsyn and carries an integer flag. executeMyReslut receives all the
 * responses and switches on that flag to parse into mBannerInfos or mIndexFourInfos, refresh the
 * carousel, end the pull-to-refresh or start an APK update. Tile, banner and button clicks start
 * other activities, usually with a slide transition.
 */
package com.fennotec.ydac.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.fennotec.ydac.R;
import com.fennotec.ydac.SysApplication;
import com.fennotec.ydac.activitylist.ActivityListActivity;
import com.fennotec.ydac.apk.update.ApkUpdateManager;
import com.fennotec.ydac.asyn.ConnectServerAsyn;
import com.fennotec.ydac.bean.BannerInfos;
import com.fennotec.ydac.bean.HomeActivityInfo;
import com.fennotec.ydac.bean.UserCarInfo;
import com.fennotec.ydac.car.encyclopedia.CarEncyclopediaActivity;
import com.fennotec.ydac.car.info.CarBrandActivity;
import com.fennotec.ydac.image.banners.BaseImageSwitcher;
import com.fennotec.ydac.image.banners.ImageSwitcherHomeSec;
import com.fennotec.ydac.litepal.dbhelper.LitePalUserCarInfoDBHelp;
import com.fennotec.ydac.mymessage.MyMessageActivity;
import com.fennotec.ydac.order.MyOrderActivity;
import com.fennotec.ydac.service.SysGetDatas;
import com.fennotec.ydac.service.UserGetDatas;
import com.fennotec.ydac.servicestore.ServiceStoreActivity;
import com.fennotec.ydac.servicestore.ServiceStoreDetails;
import com.fennotec.ydac.utils.ConnectUtil;
import com.fennotec.ydac.utils.ToolsUtil;

import java.util.ArrayList;
import java.util.List;

public class HomePageSecFragment extends Fragment implements ConnectServerAsyn.ConnectServerDefs{
	
	private final String TAG = "HomePageSecFragment";
	private Context mContext;
	
	private LinearLayout layout_title_back;//标题栏左面的back
	private LinearLayout layout_title_next;//标题栏右面的next
	
	private LinearLayout mViewPagerLay;//广告图片
	private List<BannerInfos> mBannerInfos;	
	private ImageSwitcherHomeSec mSwitcher;//图片滑动控件
	
	/**
	 * Replaced by the parser's return value each time a flag 25 response carries a real result.
	 */
	private HomeActivityInfo.IndexFourInfos mIndexFourInfos;//首页四块信息数据
	
	/**
	 * Global tile indices matched in the click switch of MainModuleAdapter.getView; they must
	 * follow the order of mainModuletitles and mainModuleIcon, where index 0 is the order tile and
	 * index 3 the message tile.
	 */
	private final int MAIN_MODULE_CAR_MY_MESSAGE = 3;//我的消息
	private final int MAIN_MODULE_CAR_MAINTENANCE_WASHING = 1;//保养洗车
	private final int MAIN_MODULE_CAR_ENCYCLOPEDIA_WASHING = 2;//爱车百科
	private final int MAIN_MODULE_CAR_MYORDER_WASHING = 0;//我的订单
	
	// 宫格适配器
	private List<MainModuleAdapter> mGridViewAdapters = new ArrayList<MainModuleAdapter>();
	private GridView mInfoModuleGridview;//宫格九宫格
	
	/**
	 * One entry per tile, rebuilt by initMainModuleData from the two resource arrays; the grid
	 * adapters read it by global index.
	 */
	private List<HomeActivityInfo.MainModuleInfos> MainModuleDatas = new ArrayList<HomeActivityInfo.MainModuleInfos>();//数据源
	
	/**
	 * One inflated grid page per pager page; the pager adapter hands out these exact views, so its
	 * page count equals this list's size.
	 */
	private List<View> mAllViews = new ArrayList<View>();
	
	private ViewPager mMainModuleViewPager;//展示九宫格viewpager
	
	private MainModuleViewPagerAdapter mMainModuleViewPagerAdapter;//展示九宫格
	
	private ApkUpdateManager apkUpdate;//安装包更新提醒
	
	private PullToRefreshScrollView mPullRefreshScrollView;
	
	private LinearLayout mSlidingView;

	/**
	 * Tiles per grid page, used for the page count, for each page's item count and for mapping a
	 * page-local position to a global tile index.
	 */
	public static final int MAIN_MODULE_GRIDVIEW_COUNT = 4; // 每个页面的Gridview的item数量为4个
	private final int MAIN_MODULE_COUNT = 4; // 加载图单个模块需要的数组大小
	
	/**
	 * Parallel to mainModuleIcon: entry i of both arrays makes tile i, and MAIN_MODULE_COUNT reads
	 * exactly four entries of each.
	 */
	int[] mainModuletitles= new int[]{R.string.ydac_main_module_car_my_order, R.string.ydac_main_module_activity_recommend, R.string.ydac_main_module_car_encyclopedia, R.string.ydac_main_module_my_message};//类按钮的名字
	int[] mainModuleIcon= new int[]{R.drawable.home_module_car_my_order_sec, R.drawable.home_module_car_maintenance_sec, R.drawable.home_module_car_encyclopedia_sec, R.drawable.home_module_my_message_sec};//类按钮的图片
		
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		// The activity is kept as the context for requests, toasts, adapters and intents for the
		// rest of the fragment's life.
		mContext = getActivity();
		apkUpdate = new ApkUpdateManager(mContext);
		mBannerInfos = new ArrayList<BannerInfos>();
		mIndexFourInfos = new HomeActivityInfo.IndexFourInfos();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View parentView = inflater.inflate(R.layout.fragment_homepage_sec, container, false); 
		
		// initUI must run first because it looks up mViewPagerLay and mMainModuleViewPager, which
		// initImageViewPagerData and initMainModuleData then fill.
		initUI(parentView);
		initImageViewPagerData(parentView);
		initScrollView(parentView);
		initMainModuleData(parentView);
		Log.i(TAG, "onCreateView");
		return parentView;
	}
	//初始化下拉刷新控件
	private void initScrollView(View v) {
		mPullRefreshScrollView = (PullToRefreshScrollView) v.findViewById(R.id.pull_refresh_scrollview);
		// 上次更新时间的label
		mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("\u6700\u8fd1\u66f4\u65b0:" + ToolsUtil.getCurrentTimeStr(mContext));
		// 下拉刷新的label
		mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel("\u66f4\u65b0\u6210\u529f");
		// 正在刷新的lable
		mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("\u52a0\u8f7d\u4e2d...");
		// 释放更新的label
		mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("\u91ca\u653e\u66f4\u65b0");
		
	    //设置下拉刷新，只能下
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
  
        //设置下拉刷新事件监听器
	    mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {  
            //下拉刷新事件监听器
	    	@Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // When the request does go out, the spinner stays until the flag 25 response
                // reaches executeMyReslut, which ends it whatever the result.
                if (!getIndexFour()) {//请求未发出时直接结束刷新
                	RefreshCompleted();
                }
            }  
        }); 
	}
	//时间状态显示
	private void RefreshCompleted() {
		// Called both when the refresh request could not be sent and after the flag 25 response;
		// it stops the spinner and restamps the last-updated label with the current time.
		mPullRefreshScrollView.onRefreshComplete();   
 	    // 更新一下刷新时间
 	    mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("\u6700\u8fd1\u66f4\u65b0:" + ToolsUtil.getCurrentTimeStr(mContext));
    }
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onActivityCreated");
		//首页，异步请求刷新4个页面pageflag标志
		if(getNewVersionNumber()){
		    getUserCarInfo();
			getBanner();
		    getIndexFour();
		}
	}
	
	
	//获取广告图片
	private boolean getBanner(){
		// Each request re-registers this fragment as the static callback before dispatch so the
		// response is routed back here; flag 24 selects the banner branch of executeMyReslut.
		ConnectServerAsyn.setDefs(this);
		String data = "type=" + "1";
		return ConnectServerAsyn.setAsync(ConnectUtil.HomeBannerURL, mContext, 24, data);
	}
	
	//获取4个页面pageflag标志
	private boolean getIndexFour(){
		ConnectServerAsyn.setDefs(this);
		// The logged-in user's phone number identifies the user; flag 25 routes the response to
		// the branch that also ends pull-to-refresh.
		String mPhoneNum = SysApplication.getInstance().getLoginUser();
		String data = "phone_num=" + mPhoneNum;
		return ConnectServerAsyn.setAsync(ConnectUtil.IndexFourURL, mContext, 25, data);
	}
	
	//获取版本信息
		private boolean getNewVersionNumber(){
			ConnectServerAsyn.setDefs(this);
			String version = "";  
			// If the version name cannot be read, the exception is printed and the check is still
			// sent without a version value.
			try {  
				version = apkUpdate.getVersionName();
			} catch (Exception e) {  
				e.printStackTrace();  
			}  
			String data = "version=" + version + "&type=" + "1";
			return ConnectServerAsyn.setAsync(ConnectUtil.UpdateVersionUrl, mContext, 55, data);
		}
	//获取我的爱车信息
		private boolean getUserCarInfo(){
			// Flag 47 routes the response to the car-info branch of executeMyReslut.
			ConnectServerAsyn.setDefs(this);
			String mPhoneNum = SysApplication.getInstance().getLoginUser();
			String data = "phone_num="+mPhoneNum;
			return ConnectServerAsyn.setAsync(ConnectUtil.GetUserCarInfoURL, mContext, 47, data);
		}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


	private void initUI(View v) {
		layout_title_back = (LinearLayout)v.findViewById(R.id.layout_title_back);
		// The title bar's back slot is hidden but keeps its space, since INVISIBLE still takes
		// part in layout.
		layout_title_back.setVisibility(View.INVISIBLE);

		mViewPagerLay = (LinearLayout)v.findViewById(R.id.viewpager);
		mMainModuleViewPager = (ViewPager) v.findViewById(R.id.main_module_viewpager);
		mInfoModuleGridview = (GridView) v.findViewById(R.id.home_info_module_gridview);

		// The free-wash button picks its destination at click time through goToServiceStore.
		Button mCarFreeWash = (Button)v.findViewById(R.id.btn_car_free_washing);
		mCarFreeWash.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Log.v("goToServiceStore=====>","<===========goToServiceStore");
				goToServiceStore();
			}
		});

	}
	//加载广告View
	private void initImageViewPagerData(View v) {
		// Reset to an empty list; the flag 24 response refills it and pushes it into mSwitcher.
		mBannerInfos = new ArrayList<BannerInfos>();
		mSwitcher = new ImageSwitcherHomeSec(mContext);
		mSwitcher.setIndicaterVisible(View.VISIBLE);
		mSwitcher.setIndicaterLocation(12);
		mSwitcher.setBannersOnItemClickListener(new BaseImageSwitcher.OnBannersItemClickListener(){
			@Override
			public boolean onBannersItemClick(AdapterView<?> parent, View view,
					int position, long id, int true_position) {
				// true_position indexes mBannerInfos directly, so the switcher must show this same
				// list. Type 1 opens the banner URI with ACTION_VIEW, type 3 opens the store
				// details, and type 2 or any other value does nothing.
				if (mBannerInfos.get(true_position).getType_class_id() == 1) {
					//如果是网页就打开url链接
					Uri uri = Uri.parse(mBannerInfos.get(true_position).getUri());
					Intent intent = new Intent(Intent.ACTION_VIEW,uri);
					startActivity(intent);
				} else if(mBannerInfos.get(true_position).getType_class_id() == 2) {
					//信息类型不做处理
				} else if(mBannerInfos.get(true_position).getType_class_id() == 3) {
					//如果是商家就打开商家页面
					goToBusinessDetails(mBannerInfos.get(true_position));
				}
				// Returns false in every branch.
				return false;
			}
		});
		// The switcher becomes a child of the placeholder layout found in initUI.
		mViewPagerLay.addView(mSwitcher);
	}
	
	//点击商家后，跳转到商家详情页面
	private void goToBusinessDetails(BannerInfos mInfo){
		Intent mIntent = new Intent();
		mIntent.setClass(mContext, ServiceStoreDetails.class);
		// The store id travels under the service_store_id extra key.
		mIntent.putExtra("service_store_id", mInfo.getService_store_id());
		mContext.startActivity(mIntent);
	}
	
	//加载主子模块数据
	private void initMainModuleData(View v) {
		MainModuleDatas.clear();
		for(int i = 0; i < MAIN_MODULE_COUNT; i++){
			HomeActivityInfo.MainModuleInfos ai = new HomeActivityInfo.MainModuleInfos();
			ai.imageId = mainModuleIcon[i];
			ai.stringId = mainModuletitles[i];
			MainModuleDatas.add(ai);
		}
		
		// Ceiling division: with 4 tiles and 4 per page, (4 + 4 - 1) / 4 = 1 page; a fifth tile
		// would give (5 + 3) / 4 = 2 pages.
		int pageCount = (MainModuleDatas.size() + MAIN_MODULE_GRIDVIEW_COUNT - 1)
				/ MAIN_MODULE_GRIDVIEW_COUNT;
		Log.d(TAG, "pageCount: " + pageCount);

		mGridViewAdapters.clear();
		mAllViews.clear();
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// Each page gets its own GridView and an adapter told its page index, which the adapter
		// uses to pick its slice of MainModuleDatas.
		for (int i = 0; i < pageCount; i++) {
			View mView = inflater.inflate(R.layout.homepage_main_module_gridview,
					null);
			GridView mGridView = (GridView) mView
					.findViewById(R.id.main_module_gridview);
			MainModuleAdapter adapter = new MainModuleAdapter(mContext, i);
			mGridView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			mGridViewAdapters.add(adapter);
			mAllViews.add(mView);
		}		

		// Created only after mAllViews is filled, because its count is read from that list.
		mMainModuleViewPagerAdapter = new MainModuleViewPagerAdapter();
		mMainModuleViewPager.setAdapter(mMainModuleViewPagerAdapter);	
		mMainModuleViewPagerAdapter.notifyDataSetChanged();
	}
	/*查看用户是否有车信息，有车直接跳转门店页面，无车，跳转至车品牌页面
	 * */
	private void goToServiceStore(){		
		Intent intent = new Intent();
		String phoneNum = SysApplication.getInstance().getLoginUser().toString();
		// The lookup is keyed on the logged-in phone number. True sends the user to pick a car
		// brand; false goes straight to the store list with service_flag set to service_store.
		boolean isNull = LitePalUserCarInfoDBHelp.isNoBrandByUserId(phoneNum);

		if(isNull){
			//用户车品牌为空
			intent.setClass(mContext, CarBrandActivity.class);
		}
		else{
			//用户车品牌不为空，进入门店选择页面
			intent.setClass(mContext, ServiceStoreActivity.class);
			intent.putExtra("service_flag", "service_store");
		}
		mContext.startActivity(intent);
		// overridePendingTransition applies to the activity just started, so it must follow
		// startActivity; the same pattern repeats in the navigation methods below.
		getActivity().overridePendingTransition(R.anim.ydac_slide_in_right, R.anim.ydac_slide_out_left);
	}
	//保养&清洗车辆
	private void goToCarMaintenance() {
		Intent mIntent = new Intent();
		mIntent.setClass(mContext, ActivityListActivity.class);
		mContext.startActivity(mIntent);
		getActivity().overridePendingTransition(R.anim.ydac_slide_in_right, R.anim.ydac_slide_out_left);
	}
	//点击爱车百科后，调转页面
	private void goToCarEncyclopedia() {
		Intent mIntent = new Intent();
		mIntent.setClass(mContext, CarEncyclopediaActivity.class);
		mContext.startActivity(mIntent);
		getActivity().overridePendingTransition(R.anim.ydac_slide_in_right, R.anim.ydac_slide_out_left);
	}
	//点击我的订单跳转
	private void goToMyOrder() {
		Intent mIntent = new Intent();
		mIntent.setClass(mContext, MyOrderActivity.class);
		mContext.startActivity(mIntent);
		getActivity().overridePendingTransition(R.anim.ydac_slide_in_right, R.anim.ydac_slide_out_left);
	}
	//点击我的消息跳转
	private void goToMyMessage() {
		Intent mIntent = new Intent();
		mIntent.setClass(mContext, MyMessageActivity.class);
		mContext.startActivity(mIntent);
		getActivity().overridePendingTransition(R.anim.ydac_slide_in_right, R.anim.ydac_slide_out_left);
	}
	
	//更新Banner
	private void refreshBanners(){
		// A non-empty list sets the switcher's page count and data together; an empty list leaves
		// the switcher as it was.
		if (mBannerInfos == null) {
			mBannerInfos = new ArrayList<BannerInfos>();
		}
		if (mBannerInfos != null && mBannerInfos.size() > 0) {
			mSwitcher.setMaxCount(mBannerInfos.size());
			mSwitcher.setData(mBannerInfos);
			mSwitcher.invalidate();
		}
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
	}
	
	private class MainModuleViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mAllViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by the view itself, because instantiateItem returns the stored view
			// as the page object.
			return view == object;
		}

		// 销毁position位置的界面
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view from the pager but keeps it in mAllViews, so instantiateItem can
			// add the same view again later.
			mMainModuleViewPager.removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mAllViews.get(position),
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
			return mAllViews.get(position);
		}
	}
	
	public class MainModuleAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private int pagePosition;
		private Context mContext;

		/**
		 * pagePosition fixes which four-tile slice of MainModuleDatas this adapter shows.
		 */
		private MainModuleAdapter(Context context, int pagePosition) {
			mContext = context;
			this.pagePosition = pagePosition;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Tiles left from this page onward, capped at four and floored at zero. With four
			// tiles, page 0 gives 4 - 0 = 4 and page 1 gives 4 - 4 = 0.
			int size = MainModuleDatas == null ? 0 : MainModuleDatas.size()
					- pagePosition * MAIN_MODULE_GRIDVIEW_COUNT;
			Log.d(TAG, "size: " + size);
			if (size > MAIN_MODULE_GRIDVIEW_COUNT) {
				size = MAIN_MODULE_GRIDVIEW_COUNT;
			} else if (size <= 0) {
				size = 0;
			}
			return size;
		}

		@Override
		public Object getItem(int position) {
			// No item object is exposed; getView reads MainModuleDatas directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Maps the grid-local position to the global tile index; on page 1, position 2 would
			// become 1 * 4 + 2 = 6.
			position = pagePosition * MAIN_MODULE_GRIDVIEW_COUNT + position;
			ViewHolder holder = null;
			// Recycled views carry their ViewHolder as a tag, so the view lookups run only when an
			// item is first inflated.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.homepage_main_module_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.main_module_app_name);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.main_module_app_icon);
				holder.layout = (RelativeLayout) convertView
						.findViewById(R.id.main_module_item_layout);
				convertView.setTag(holder);
			}
			// The global index stored on the layout decides where a click goes, so a recycled view
			// takes the index of its current position. A new listener replaces the old one on
			// every bind.
			holder.layout.setTag(position);
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.main_module_item_layout:
						int i = (Integer) v.getTag();
						switch (i) {

						case MAIN_MODULE_CAR_MYORDER_WASHING:
							goToMyOrder();
							break;
						case MAIN_MODULE_CAR_MAINTENANCE_WASHING:
							goToCarMaintenance();
							break;
						case MAIN_MODULE_CAR_ENCYCLOPEDIA_WASHING:
							goToCarEncyclopedia();
							break;
						case MAIN_MODULE_CAR_MY_MESSAGE:
							goToMyMessage();
							break;
						default:
							break;
						}
						break;

					default:
						break;
					}

				}
			});
			// stringId and imageId are resource ids set in initMainModuleData.
			holder.name.setText(MainModuleDatas.get(position).stringId);
			holder.icon.setBackgroundResource(MainModuleDatas.get(position).imageId);
			convertView.setTag(holder);
			return convertView;
		}
	}
	
	private class ViewHolder {
		TextView name;
		ImageView icon;
		RelativeLayout layout;
	}
	
	@Override
	public void executeMyReslut(String result, int execFlag) {
		// execFlag is the integer each request method passed to setAsync; this one callback
		// handles all four kinds of response.
		switch (execFlag) {
			// 获取图片
			case 24:
				// A null or empty result shows the no-data toast, and the literal no_net shows the
				// no-network toast; neither changes the current banners.
				if (!ConnectUtil.isNullOrEmpty(result)) {
					if(result.equals("no_net")){
						ToolsUtil.show(mContext, R.string.ydac_no_network);
					}
					else{
						int mCount = SysGetDatas.getBannerInfosCount(result);
						Log.i(TAG, "count = " + mCount);
						if (mBannerInfos == null){
							mBannerInfos = new ArrayList<BannerInfos>();	
						}
						// The list is cleared and then replaced by what the parser returns, after
						// which refreshBanners pushes it into the switcher.
						mBannerInfos.clear();
						mBannerInfos = SysGetDatas.getBannersInfosList(result, mBannerInfos);
						refreshBanners();
					}
				}
				else{
					ToolsUtil.show(mContext, R.string.ydac_no_data_resume);
				}
				break;
			// 获取4个页面pageflag标志，并结束下拉刷新
			case 25:
				// Parsed only for a real result, yet the refresh is ended in every case so the
				// spinner does not stay on after a response.
				if (!ConnectUtil.isNullOrEmpty(result) && !result.equals("no_net")) {
					mIndexFourInfos = SysGetDatas.getIndexFourInfo(result, mIndexFourInfos);
				}
				RefreshCompleted();
				break;
				
			// 获取当前客户车信息
			case 47:
				if (!ConnectUtil.isNullOrEmpty(result)) {
					if(!result.equals("no_net")){
						List<UserCarInfo> mInfos = new ArrayList<UserCarInfo>();
						UserGetDatas.getUserCarInfos(result, mInfos);
					}

				}
				break;
			// 检测版本更新
			case 55:
				if (!ConnectUtil.isNullOrEmpty(result)) {
					if(!result.equals("no_net")){
						String mResult = UserGetDatas.getResult(result);
						Log.i(TAG, "result = " + mResult);
						// Only a parsed result of 1 starts an update, and only when the response
						// also holds a non-empty download URL.
						if (mResult.equals("1")) {
							String versionUrl = UserGetDatas.getVersionUrl(result);
							if (!ConnectUtil.isNullOrEmpty(versionUrl)) {
								apkUpdate.UpdateApk(versionUrl);
							}
						}
					}
				}
				break;
			default:
				break;
		}
	}
	
}
