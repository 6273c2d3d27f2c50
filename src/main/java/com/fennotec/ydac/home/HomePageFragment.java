/*
 * Builds the app's home screen from the host Activity's data: a banner switcher, a paged grid of
 * eight fixed service shortcuts, and a list of activities, all inside a pull-to-refresh scroll
 * view. The views are found and wired in onCreateView. Banner and list data are pulled from the
 * host through OnTransferFromHomepageListener on every onResume, and again when the host sends
 * update broadcasts. A refresh starts either from the user's pull gesture or from the
 * showLoadingHome broadcast. The spinner stops when the updateBannersRefresh broadcast arrives, or
 * right away when the host reports no network.
 */
package com.fennotec.ydac.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.fennotec.ydac.Activity.BaoYangActivity;
import com.fennotec.ydac.R;
import com.fennotec.ydac.SysApplication;
import com.fennotec.ydac.activitylist.ActivityDetails;
import com.fennotec.ydac.activitylist.ActivityListActivity;
import com.fennotec.ydac.activitylist.ActivitySalesCampaign;
import com.fennotec.ydac.adapter.ActivityListViewAdapter;
import com.fennotec.ydac.bean.ActivityListInfosParcelable;
import com.fennotec.ydac.bean.BannerInfos;
import com.fennotec.ydac.bean.HomeActivityInfo;
import com.fennotec.ydac.car.encyclopedia.CarEncyclopediaActivity;
import com.fennotec.ydac.car.info.CarBrandActivity;
import com.fennotec.ydac.image.banners.BaseImageSwitcher;
import com.fennotec.ydac.image.banners.ImageSwitcherHomeSec;
import com.fennotec.ydac.litepal.dbhelper.LitePalUserCarInfoDBHelp;
import com.fennotec.ydac.order.MyOrderActivity;
import com.fennotec.ydac.personal.LoginActivity;
import com.fennotec.ydac.servicestore.ServiceStoreActivity;
import com.fennotec.ydac.servicestore.ServiceStoreDetails;
import com.fennotec.ydac.utils.ToolsUtil;
import com.fennotec.ydac.view.ui.WrapContentListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：首页界面
 */
public class HomePageFragment extends Fragment {

    /**
     * Used as the log tag, and also handed to ActivityListViewAdapter as its second constructor
     * argument.
     */
    private final String TAG = "HomePageFragment";
	/**
	 * Set to the host Activity in onCreateView. It is used to start screens and to register and
	 * unregister the broadcast receiver.
	 */
	private Context mContext;
	
	private LinearLayout layout_title_back, layout_title_next;
	private TextView head_center_text;
	
	/** ScrollView **/
	private PullToRefreshScrollView mPullRefreshScrollView;// 刷新控件
	
	/**–VIEWPAGE轮播相关**/
	private int index = 0;
	/**
	 * One indicator view per banner, read by BannersPageChange. It must hold at least
	 * mBannerInfos.size() entries before a page is selected.
	 */
	private ArrayList<View> points = null;
	
	private ViewPager mMainModuleViewPager;
	
	private LinearLayout mViewPagerLay;
	private ImageSwitcherHomeSec mSwitcher;
	private List<BannerInfos> mBannerInfos;//轮播的banners数据
	private LinearLayout mTitleDotLay;
	
	/**主模块功能操作界面**/
	public static final int MAIN_MODULE_GRIDVIEW_COUNT = 8;//主模块功能显示的效果，分页面显示，一个界面显示小于或等于8个模块项。
	
	/**
	 * These values are global shortcut indexes, that is page * MAIN_MODULE_GRIDVIEW_COUNT +
	 * position in the grid. The click handler in MainModuleAdapter compares them with the index
	 * stored in each item's tag.
	 */
	private final int MAIN_MODULE_CAR_FREE_WASHING = 1;//免费洗车
	private final int MAIN_MODULE_CAR_MAINTENANCE_WASHING = 2;//车养护
	private final int MAIN_MODULE_CAR_ENCYCLOPEDIA_WASHING = 4;//车百科
	private final int MAIN_MODULE_CAR_MYORDER_WASHING = 3;//点我有折扣
	private final int MAIN_MODULE_CAR_BAOYANG = 0;//保养更省钱
	private GridView mInfoModuleGridview;
	private MainModuleViewPagerAdapter mMainModuleViewPagerAdapter;

    /**
     * Built in initMainModuleData and shared by every MainModuleAdapter. Each page adapter reads
     * its own slice of this list.
     */
    private List<HomeActivityInfo.MainModuleInfos> MainModuleDatas = new ArrayList<HomeActivityInfo.MainModuleInfos>();//主模块功能数据
    private List<MainModuleAdapter> mGridViewAdapters = new ArrayList<MainModuleAdapter>();//所有页面的GridView的Adapter
    private List<View> mAllViews = new ArrayList<View>();//所有页面的集合
    private final int MAIN_MODULE_COUNT = 8;

    /**
     * The title and icon arrays run in parallel: entry i of each describes shortcut i. Both must
     * hold at least MAIN_MODULE_COUNT entries, or initMainModuleData throws.
     */
    int[] mainModuletitles = new int[]{R.string.ydac_main_module_baoyang, R.string.ydac_main_module_car_free_wash,
            R.string.ydac_main_module_car_maintenance, R.string.ydac_main_module_car_weixiu,
            R.string.ydac_main_module_car_penqi, R.string.ydac_main_module_meirong,
            R.string.ydac_main_module_luntai, R.string.ydac_main_module_car_tiemo};
    int[] mainModuleIcon = new int[]{R.drawable.baoyang, R.drawable.xiche_free, R.drawable.weixiu,
            R.drawable.gaizhuang, R.drawable.pengqi, R.drawable.meirong,
            R.drawable.luntai, R.drawable.tiemo};

	/**ListView**/
	private WrapContentListView mListView;
	private ActivityListViewAdapter mListAdapter; // 自定义Adapter
	private List<ActivityListInfosParcelable> mActivityInfos;
	
	private static final String STATE_POSITION_PAGE = "state_position_page";

	public HomePageFragment(){}
		
	/**
	 * Assigned in onAttach. The refresh, banner and activity-list calls all go through this host
	 * object.
	 */
	private OnTransferFromHomepageListener mListener;
	/**
	 * 该接口由宿主Activity来实现，实现与HomePageFragment的通信
	 */
	public interface OnTransferFromHomepageListener {
		public boolean refreshHomeData();
		/**
		 * 获取首页轮播图
		 */
		public List<BannerInfos> getBannersData();
		/**
		 * 获取首页活动列表
		 */
		public List<ActivityListInfosParcelable> getActivityData();
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// 当Fragment被加载到activity的时候，就会调用这个方法
			// 宿主activity若没有实现该Fragment接口，强制转化会出错，
			// 所以，把这个强制转化工作放在try里进行
			// 获取宿主传递过来的接口对象
			mListener = (OnTransferFromHomepageListener) activity;

		} catch (ClassCastException e) {
			// Fails fast at attach time when the host Activity lacks the interface, so later calls
			// through mListener need no type check.
			throw new ClassCastException(activity.toString()
					+ " must implement OnArticleSelectedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		
		// initUI must run first, because the other init methods use the views it looks up
		// (mViewPagerLay, mMainModuleViewPager, mListView).
		View v = inflater.inflate(R.layout.fragment_homepage, container, false);
		initUI(v);
		initImageViewPagerData(v);
		initScrollView(v);
		initMainModuleData(v);
		initActivityListView();
		Log.i(TAG, "onCreateView");
		return v;
	}
	
	private void initScrollView(View v) {
		mPullRefreshScrollView = (PullToRefreshScrollView) v
				.findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("最近更新:" + ToolsUtil.getCurrentTimeStr(mContext));
		mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel("更新成功");
		mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("加载中...");
		mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("释放更新");
		// Only the pull-down gesture at the top starts a refresh.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>(){

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if(mListener != null) {
					// The host starts the reload and returns whether there is a network. With
					// false, the spinner is stopped here. With true, it keeps spinning until the
					// updateBannersRefresh broadcast reaches the receiver, which calls
					// RefreshCompleted.
					boolean hasNet = mListener.refreshHomeData();
					if(!hasNet) {//没网络
						RefreshCompleted();//刷新结束
					}
				}
			}
		});
	}
	
	/**下拉刷新结束**/
	private void RefreshCompleted () {
		// Stops the spinner and stamps the current time as the last-update label. It is called on
		// the no-network path and after each updateBannersRefresh broadcast.
		mPullRefreshScrollView.onRefreshComplete();
		mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("最近更新:" + ToolsUtil.getCurrentTimeStr(mContext));
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onActivityCreated");
		// Listens for the host's four home broadcasts. The receiver is registered on the Activity
		// context here and unregistered in onDestroy.
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.fennotec.ydac.showLoadingHome");
		mIntentFilter.addAction("com.fennotec.ydac.updateBannersRefresh");
		mIntentFilter.addAction("com.fennotec.ydac.updateIndexRefesh");
		mIntentFilter.addAction("com.fennotec.ydac.updateActivityListRefesh");
		mContext.registerReceiver(receiver, mIntentFilter);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Pulls fresh list and banner data from the host on every resume, so data loaded while the
		// fragment was hidden still shows.
		refreshActivityList();
		refreshBanners();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * 初始化ListView.
	 */
	private void initActivityListView() {
		mListAdapter = new ActivityListViewAdapter(mContext, TAG);
		mListView.setAdapter(mListAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The size check guards against a click on a row whose index lies beyond the
				// current mActivityInfos list.
				if(mActivityInfos != null  && mActivityInfos.size() > position) {
					Intent intent = new Intent();
					intent.setClass(mContext, ActivityDetails.class);
					intent.putExtra("activity_id", mActivityInfos.get(position).getActivity_id());
					intent.putExtra("business_id", mActivityInfos.get(position).getService_store_id());
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.ydac_slide_in_right,R.anim.ydac_slide_out_left);
				}
			}});
	}
	
	private void initUI(View v) {
		head_center_text = (TextView) v.findViewById(R.id.head_center_text);
		head_center_text.setText(R.string.app_name);
		
		layout_title_back = (LinearLayout) v.findViewById(R.id.layout_title_back);
		layout_title_back.setVisibility(View.INVISIBLE);
		
		layout_title_next = (LinearLayout) v.findViewById(R.id.layout_title_next);
		layout_title_next.setVisibility(View.INVISIBLE);
		
		mViewPagerLay = (LinearLayout) v.findViewById(R.id.viewpager);
		mTitleDotLay = (LinearLayout) v.findViewById(R.id.title_dot_layout);
		mMainModuleViewPager = (ViewPager) v.findViewById(R.id.main_module_viewpager);
		mListView = (WrapContentListView) v.findViewById(R.id.activity_list_view);
	}
	
	private void initImageViewPagerData(View v) {
		// Starts empty so the banner click listener always has a list. refreshBanners later
		// replaces it with the host's list.
		mBannerInfos = new ArrayList<BannerInfos>();
		
		mSwitcher = new ImageSwitcherHomeSec(mContext);
		mSwitcher.setIndicaterLocation(12);
		mSwitcher
				.setBannersOnItemClickListener(new BaseImageSwitcher.OnBannersItemClickListener() {

					@Override
					public boolean onBannersItemClick(AdapterView<?> parent,
							View view, int position, long id, int true_position) {
						//type_class_id: 1--外链&外部的链接(Token带过去),2--外部的链接(Token不带),3--门店,4--活动,5--洗车
						if(mBannerInfos.get(true_position).getType_class_id() == 1) {//PS：暂不处理token相关逻辑
							//跳转到外部浏览器里面去
							Uri uri = Uri.parse(mBannerInfos.get(true_position).getUri());
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						} else if(mBannerInfos.get(true_position).getType_class_id() == 2) {//暂不处理

						} else if(mBannerInfos.get(true_position).getType_class_id() == 3) {//门店
							goToBusinessDetails(mBannerInfos.get(true_position));
						} else if(mBannerInfos.get(true_position).getType_class_id() == 4) {//活动
							goToActivityDetails(mBannerInfos.get(true_position));
						} else if(mBannerInfos.get(true_position).getType_class_id() == 5) {//洗车--免费洗车
							goToServiceStore();
						}
						// Returns false for every banner type, including types with no branch
						// here.
						return false;
					}
				});

		mViewPagerLay.addView(mSwitcher);
	}
	
	//跳转到活动详细
	private void goToActivityDetails(BannerInfos info) {
		Intent intent = new Intent();
		intent.setClass(mContext, ActivityDetails.class);
		intent.putExtra("activity_id", info.getActivity_id());
		intent.putExtra("business_id", info.getService_store_id());
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.ydac_slide_in_right,R.anim.ydac_slide_out_left);
	}
	//跳转到门店详细
	private void goToBusinessDetails(BannerInfos info) {
		Intent intent = new Intent();
		intent.setClass(mContext, ServiceStoreDetails.class);
		intent.putExtra("service_store_id", info.getService_store_id());
		mContext.startActivity(intent);
	}
	
	private void initMainModuleData(View v) {
		//初始化数据
		MainModuleDatas.clear();
		for(int i = 0; i < MAIN_MODULE_COUNT; i++) {
			HomeActivityInfo.MainModuleInfos mInfos = new HomeActivityInfo.MainModuleInfos();
			mInfos.imageId = mainModuleIcon[i];
			mInfos.stringId = mainModuletitles[i];
			MainModuleDatas.add(mInfos);
		}
		//根据主模块功能的数目与每一页面显示的模块数，计算总页数
		int pageCount = (MainModuleDatas.size() + MAIN_MODULE_GRIDVIEW_COUNT - 1) / MAIN_MODULE_GRIDVIEW_COUNT;
		//清空所有页面的Adapter数据
		mGridViewAdapters.clear();
		mAllViews.clear();
		//遍历总页数
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		for(int i = 0; i < pageCount; i++) {
			View mView = inflater.inflate(R.layout.homepage_main_module_gridview, null);
			GridView mGridView = (GridView) mView.findViewById(R.id.main_module_gridview);
			// Each page gets its own adapter that knows its page index, so it can pick its slice
			// of MainModuleDatas.
			MainModuleAdapter adapter = new MainModuleAdapter(mContext, i);
			mGridView.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			mGridViewAdapters.add(adapter);
			mAllViews.add(mView);

		}
		mMainModuleViewPagerAdapter = new MainModuleViewPagerAdapter();
		mMainModuleViewPager.setAdapter(mMainModuleViewPagerAdapter);
		mMainModuleViewPagerAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Feeds one pager page's grid with a window of at most MAIN_MODULE_GRIDVIEW_COUNT shortcuts,
	 * starting at pagePosition * MAIN_MODULE_GRIDVIEW_COUNT.
	 */
	public class MainModuleAdapter extends BaseAdapter{

		private Context mContext;
		private int pagePosition; //position of Viewpager
		private LayoutInflater mInflater;
		
		private MainModuleAdapter(Context context, int pos) {
			this.mContext = context;
			this.pagePosition = pos;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		}

		@Override
		public int getCount() {
			int size;
			if(MainModuleDatas == null) {
				size = 0;
			} else {
				// Counts the shortcuts left from this page's start onward. For example, with 9
				// shortcuts page 0 gets 9, later clamped to 8, and page 1 gets 9 - 8 = 1.
				size = MainModuleDatas.size() - pagePosition * MAIN_MODULE_GRIDVIEW_COUNT;
			}
			Log.d(TAG, "size: " + size);
			
			//size不能大于MAIN_MODULE_GRIDVIEW_COUNT
			if(size > MAIN_MODULE_GRIDVIEW_COUNT) {
				size = MAIN_MODULE_GRIDVIEW_COUNT;
			} else if(size <= 0) {
				size = 0;
			}
			
			return size;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Turns the page-local position into an index into MainModuleDatas. For example, page
			// 1, position 0 gives 8.
			final int nowPosition = pagePosition * MAIN_MODULE_GRIDVIEW_COUNT + position;
			ViewHolder holder;
			// Recycled views already carry a ViewHolder from the inflate branch, so their child
			// lookups are skipped.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.homepage_main_module_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.main_module_app_name);
				holder.icon = (ImageView) convertView.findViewById(R.id.main_module_app_icon);
				holder.layout = (RelativeLayout) convertView.findViewById(R.id.main_module_item_layout);
				convertView.setTag(holder);
			}
			// The global index is stored on the clickable layout. A recycled view always gets the
			// current index, so clicks follow the shortcut now shown.
			holder.layout.setTag(nowPosition);
			holder.layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.main_module_item_layout:
						int id = (Integer) v.getTag();
						// Index 1 opens the service store flow and index 2 the sales campaign.
						// Index 0, 3, 4 and every other index open ActivityListActivity.
						switch (id) {
							case MAIN_MODULE_CAR_BAOYANG:
								goToCarMaintenance();
								break;
							case MAIN_MODULE_CAR_FREE_WASHING:
								goToServiceStore();
								break;
							case MAIN_MODULE_CAR_MAINTENANCE_WASHING:
								goToSalesCampaignWebView();
								break;
							case MAIN_MODULE_CAR_ENCYCLOPEDIA_WASHING:
								goToCarMaintenance();
								break;
							case MAIN_MODULE_CAR_MYORDER_WASHING:
								goToCarMaintenance();
								break;
							default:
								goToCarMaintenance();
								break;
						}
						break;

					default:
						break;
					}
				}
			});

			holder.name.setText(MainModuleDatas.get(nowPosition).stringId);
			holder.icon.setBackgroundResource(MainModuleDatas.get(nowPosition).imageId);
			convertView.setTag(holder);
			return convertView;
		}
		
	}
	
	/**
	 * Caches one grid item's child views so getView does not call findViewById on recycled views.
	 */
	private class ViewHolder {
		RelativeLayout layout;
		ImageView icon;
		TextView name;
	}
	
	/**
	 * Pages come ready-built from mAllViews rather than being inflated on demand. getCount
	 * therefore equals the pageCount built in initMainModuleData.
	 */
	private class MainModuleViewPagerAdapter extends PagerAdapter {
		
		@Override
		public int getCount() {
			return mAllViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so identity comparison is
			// enough here.
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view. It stays in mAllViews and is added back when the page is
			// instantiated again.
			mMainModuleViewPager.removeView((View) object);
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mAllViews.get(position),  
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			return  mAllViews.get(position);
		}
		
	}
	
	/**–Viewpage轮播相关**/
	class BannersPageChange implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}
		@Override
		public void onPageSelected(int position) {
			// Stores the selected page. The pager position can exceed the banner count, so the dot
			// is picked modulo the size. For example, with 3 banners, position 4 highlights dot 1.
			index = position;
			for (int i = 0; i < mBannerInfos.size(); i++) {
				// Resets every dot first, so only the selected one keeps the focus drawable.
				points.get(i).setBackgroundResource(R.drawable.dot_normal);
			}
			points.get(position % mBannerInfos.size()).setBackgroundResource(
					R.drawable.dot_focus);
		}
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
	
	private void goToServiceStore() {
		Intent intent = new Intent();
		// Checks whether the logged-in user has a car brand on record. Without one, the user is
		// sent to pick a brand before opening the store list.
		boolean isNull = LitePalUserCarInfoDBHelp.isNoBrandByUserId(SysApplication.getInstance().getLoginUser().toString());
		if (isNull) {
			intent.setClass(mContext, CarBrandActivity.class);
		} else {
			intent.setClass(mContext, ServiceStoreActivity.class);
			intent.putExtra("service_flag", "service_store");
		}

		// Runs after the brand check, so an empty login user always overrides both destinations
		// with the login screen.
		if (SysApplication.getInstance().getLoginUser().toString().equals("")) {
			intent.setClass(mContext, LoginActivity.class);
		}
		mContext.startActivity(intent);
		getActivity().overridePendingTransition(R.anim.ydac_slide_in_right,R.anim.ydac_slide_out_left);
	}

	private void goToSalesCampaignWebView() {
		Intent intent = new Intent();
		intent.setClass(mContext, ActivitySalesCampaign.class);
		mContext.startActivity(intent);
		getActivity().overridePendingTransition(R.anim.ydac_slide_in_right,R.anim.ydac_slide_out_left);
	}

	private void goToBaoYangWebView() {
		Intent intent = new Intent();
		intent.setClass(mContext, BaoYangActivity.class);
		mContext.startActivity(intent);
		getActivity().overridePendingTransition(R.anim.ydac_slide_in_right,R.anim.ydac_slide_out_left);
	}

	private void goToCarMaintenance() {
		Intent intent = new Intent();
		intent.setClass(mContext, ActivityListActivity.class);
		mContext.startActivity(intent);
		getActivity().overridePendingTransition(R.anim.ydac_slide_in_right,R.anim.ydac_slide_out_left);
	}
	
	private void goToCarEncyclopedia() {
		Intent intent = new Intent();
		intent.setClass(mContext, CarEncyclopediaActivity.class);
		mContext.startActivity(intent);
		getActivity().overridePendingTransition(R.anim.ydac_slide_in_right,R.anim.ydac_slide_out_left);
	}
	
	private void goToMyOrder() {
		Intent intent = new Intent();
		intent.setClass(mContext, MyOrderActivity.class);
		mContext.startActivity(intent);
		getActivity().overridePendingTransition(R.anim.ydac_slide_in_right,R.anim.ydac_slide_out_left);
	}
	
	/**
	 * 刷新首页的Viewpager
	 */
	private void refreshBanners() {
		if(mBannerInfos == null) {
			mBannerInfos = new ArrayList<BannerInfos>();
		}
		// Replaces the list with whatever the host returns, which may be null.
		mBannerInfos = mListener.getBannersData();
		// The dot row is shown only when there are banners. The switcher is given the count before
		// the data.
		if (mBannerInfos != null && mBannerInfos.size() > 0) {
			mTitleDotLay.setVisibility(View.VISIBLE);
			mSwitcher.setMaxCount(mBannerInfos.size());
			mSwitcher.setData(mBannerInfos);

			mSwitcher.invalidate();
		} else {
			mTitleDotLay.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 刷新活动列表
	 */
	private void refreshActivityList() {
		if(mActivityInfos == null) {
			mActivityInfos = new ArrayList<ActivityListInfosParcelable>();
		}
		// Replaces the list with the host's result. When that is null or empty, the adapter is not
		// touched and keeps its previous rows.
		mActivityInfos = mListener.getActivityData();
		if(mActivityInfos != null && mActivityInfos.size() > 0) {
			
			mListAdapter.addAllListValues(mActivityInfos, true);
			mListAdapter.notifyDataSetChanged();
		}
	}
	
	private UpdateViewReceiver receiver = new UpdateViewReceiver();
	private class UpdateViewReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The refresh for updateBannersRefresh runs only when the needUpdate extra is present
			// and true. RefreshCompleted runs either way, so this broadcast also ends a
			// pull-to-refresh.
			if (intent.getAction().equals("com.fennotec.ydac.updateBannersRefresh")) {
				//首页轮播图数据更新
				if(intent.hasExtra("needUpdate")) {
					boolean needUpdate = intent.getBooleanExtra("needUpdate", true);
					if(needUpdate) {
						refreshBanners();
					}
				}
				RefreshCompleted();
			} else if (intent.getAction().equals("com.fennotec.ydac.updateIndexRefesh")) {
				if(intent.hasExtra("needUpdate")) {
					intent.getBooleanExtra("needUpdate", true);
				}
			} else if (intent.getAction().equals("com.fennotec.ydac.updateActivityListRefesh")) {
				//首页活动列表数据更新
				if(intent.hasExtra("needUpdate")) {
					boolean needUpdate = intent.getBooleanExtra("needUpdate", true);
					if(needUpdate) {
						refreshActivityList();
					}
				}
			} else if (intent.getAction().equals("com.fennotec.ydac.showLoadingHome")) {
				// Starts a load only when no refresh is already running, so repeated broadcasts do
				// not trigger overlapping reloads.
				if(mPullRefreshScrollView != null
						&& mPullRefreshScrollView.isRefreshing() == false
						&& mListener != null) {
					boolean hasNet = mListener.refreshHomeData();
					// The spinner is shown only when the host reports a network. Otherwise nothing
					// changes on screen.
					if(hasNet) {
						mPullRefreshScrollView.setRefreshing();
						Log.e(TAG, "isRefreshing = " + mPullRefreshScrollView.isRefreshing());
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onActivityCreated, made on the same context.
		mContext.unregisterReceiver(receiver);
		super.onDestroy();
	}
	
}
