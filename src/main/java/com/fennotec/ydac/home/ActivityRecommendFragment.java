/*
 * Shows a recommended-activities screen: a banner carousel above a list of activities, both inside
 * a pull-to-refresh scroll view. onCreateView builds the views, then onActivityCreated requests
 * banners (flag 24) and, only if that request started, activities (flag 26). Both responses return
 * through executeMyReslut, which receives them because the fragment registers itself with
 * ConnectServerAsyn.setDefs before each request. Pulling down re-requests only the activity list.
 * The banner and activity list fields are written by the response handler and read by the click
 * listeners, which index into them by position.
 */
package com.fennotec.ydac.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.fennotec.ydac.R;
import com.fennotec.ydac.SysApplication;
import com.fennotec.ydac.activitylist.ActivityDetails;
import com.fennotec.ydac.adapter.HomeActivityListViewAdapter;
import com.fennotec.ydac.asyn.ConnectServerAsyn;
import com.fennotec.ydac.bean.ActivityListInfosParcelable;
import com.fennotec.ydac.bean.BannerInfos;
import com.fennotec.ydac.image.banners.BaseImageSwitcher;
import com.fennotec.ydac.image.banners.ImageSwitcherHomeSec;
import com.fennotec.ydac.service.SysGetDatas;
import com.fennotec.ydac.servicestore.ServiceStoreDetails;
import com.fennotec.ydac.utils.ConnectUtil;
import com.fennotec.ydac.utils.ToolsUtil;
import com.fennotec.ydac.view.ui.WrapContentListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @major What: 活动推荐界面
 */
public class ActivityRecommendFragment extends Fragment implements ConnectServerAsyn.ConnectServerDefs{

	private final String TAG = "ActivityRecommendFragment";
	
	private TextView head_center_text;
	
	private LinearLayout layout_title_back;
	private LinearLayout layout_title_next;
	
	private WrapContentListView mWrapListView;
	private HomeActivityListViewAdapter mAdapter;
	private List<ActivityListInfosParcelable> mActivityInfos;
	
	private PullToRefreshScrollView mPullRefreshScrollView;
	
	private List<BannerInfos> mBannerInfos;
	private ImageSwitcherHomeSec mSwitcher;
	private LinearLayout mViewPagerLay;
	
	private TextView mEmpty;
	
	private Context mContext;
		
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i(TAG, "onAttach");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mContext must be set before the init methods run, because the refresh label, adapter and
		// banner switcher are all built with it.
		mContext = getActivity();
		View parentView = inflater.inflate(R.layout.fragment_activity_recommend, container, false);
		Log.i(TAG, "onCreateView");
		initUI(parentView);
		// initUI has to run first: it finds mViewPagerLay, which initImageViewPagerData adds the
		// switcher to.
		initImageViewPagerData(parentView);
		initScrollView(parentView);
		initActivitiesListView(parentView);
		return parentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The activity request is sent only when the banner request reports it started; if it
		// returns false, the list stays empty until the user pulls down.
		if(getBanner()){
			getActivities();
		}
		
		Log.i(TAG, "onActivityCreated");
	}
	/**
	 * 初始化 ScrollView
	 */
	private void initScrollView(View v){			
		// 初始化可下拉刷新的ScrollView，并设置监听器
		mPullRefreshScrollView = (PullToRefreshScrollView) v.findViewById(R.id.pull_refresh_scrollview);
		// 设置下拉刷新时的文字
		mPullRefreshScrollView .getLoadingLayoutProxy().setLastUpdatedLabel("最近更新:"+ ToolsUtil.getCurrentTimeStr(mContext));
		mPullRefreshScrollView .getLoadingLayoutProxy().setPullLabel("更新成功");
		mPullRefreshScrollView .getLoadingLayoutProxy().setRefreshingLabel("加载中...");
		mPullRefreshScrollView .getLoadingLayoutProxy().setReleaseLabel("释放更新");

		// 只允许下拉刷新
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
						// A false return means the request did not start, so the refresh is closed
						// here to keep the header from staying in the loading state.
						if(getActivities()==false){
							RefreshCompleted();
						}
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
					}
				});
	}
	
	/**
	 * Ends the current refresh and stamps the current time into the label shown on the next pull.
	 */
	private void RefreshCompleted(){
		mPullRefreshScrollView.onRefreshComplete();
		
		mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("最近更新:"+ ToolsUtil.getCurrentTimeStr(mContext));
	}
	/**
	 * 活动列表动态加载
	 */
	private void initActivitiesListView(View view){			
		mWrapListView = (WrapContentListView) view.findViewById(R.id.my_message_listview);
		// The string is passed to the adapter as a source tag.
		mAdapter = new HomeActivityListViewAdapter(mContext, "HomePageFragment");
		mWrapListView.setAdapter(mAdapter);
		
		mWrapListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i(TAG, "position = " + position);
				// Taps are ignored while mActivityInfos is null (before the first flag-26
				// response) or when the position is past its end.
				if(mActivityInfos != null && mActivityInfos.size()>position){
					Intent intent = new Intent();
					intent.setClass(mContext, ActivityDetails.class);
					intent.putExtra("activity_id", mActivityInfos.get(position).getActivity_id());
					intent.putExtra("business_id", mActivityInfos.get(position).getService_store_id());
					startActivity(intent);
				    getActivity().overridePendingTransition(R.anim.ydac_slide_in_right, R.anim.ydac_slide_out_left);
				}
			}
			
		});
	}	
	
	private void initUI(View view){
		head_center_text = (TextView)view.findViewById(R.id.head_center_text);
		head_center_text.setText(R.string.ydac_activity_recommend);
		
		layout_title_back = (LinearLayout)view.findViewById(R.id.layout_title_back);
		layout_title_back.setVisibility(View.INVISIBLE);
		layout_title_next = (LinearLayout)view.findViewById(R.id.layout_title_next);
		layout_title_next.setVisibility(View.INVISIBLE);
		
		mEmpty = (TextView)view.findViewById(R.id.empty);
		mEmpty.setVisibility(View.GONE);
		
		mViewPagerLay = (LinearLayout) view.findViewById(R.id.viewpager);
	}
	
	/*******************
	 * 动态加载ImageViewPager
	 *******************/
	private void initImageViewPagerData(View v) {
		mBannerInfos = new ArrayList<BannerInfos>();
		
		mSwitcher = new ImageSwitcherHomeSec(mContext);
		mSwitcher.setIndicaterVisible(View.VISIBLE);
		mSwitcher.setIndicaterLocation(12);
		mSwitcher.setBannersOnItemClickListener(new BaseImageSwitcher.OnBannersItemClickListener() {
			@Override
			public boolean onBannersItemClick(AdapterView<?> parent, View view,
					int position, long id, int true_position) {
				//判断处理点击事件
				if (mBannerInfos.get(true_position).getType_class_id()==1) {
					Uri uri = Uri.parse(mBannerInfos.get(true_position).getUri());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}else if (mBannerInfos.get(true_position).getType_class_id()==2) {
					// 类型2不做处理
				}else if (mBannerInfos.get(true_position).getType_class_id()==3) {
					//点击首页轮播图设置成友商时，跳到友商详情
					goToBusinessDetails(mBannerInfos.get(true_position));
				}
				return false;
			}	
		});
					
		mViewPagerLay.addView(mSwitcher);
	}
	
	/**
	 * banner展示友商时，跳转到友商详情
	 * @param item
	 */
	private void goToBusinessDetails(BannerInfos item){
		Intent intent = new Intent();
		intent.setClass(mContext, ServiceStoreDetails.class);
		intent.putExtra("service_store_id", item.getService_store_id());
		// This starts from mContext rather than from the fragment, and with no slide transition,
		// unlike list-item clicks.
		mContext.startActivity(intent);
	}
		
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
	}
	
	@Override
	public void executeMyReslut(String result, int execFlag) {
		// execFlag tells the two requests apart: 24 is the banner list, 26 the activity list. A
		// "no_net" result shows the no-network message, while a null or empty result shows the
		// no-data message.
		switch (execFlag) {
		case 24:
			if(!ConnectUtil.isNullOrEmpty(result)){
				if(result.equals("no_net")){
					ToolsUtil.show(mContext, R.string.ydac_no_network);
				}else{
					// The count is only logged; the list below is built independently of it.
					int mCount = SysGetDatas.getBannerInfosCount(result);
					Log.i(TAG, "count = " + mCount);
					if(mBannerInfos==null){
						mBannerInfos = new ArrayList<BannerInfos>();
					}
					mBannerInfos.clear();
					// The field is replaced with the returned list, so the banner click listener
					// reads whatever SysGetDatas returned.
					mBannerInfos = SysGetDatas.getBannersInfosList(result, mBannerInfos);
					refreshBanners();				
				}
			}else{
				ToolsUtil.show(mContext, R.string.ydac_no_data_resume);
			}
			break;
		case 26:
			if(!ConnectUtil.isNullOrEmpty(result)){
				if(result.equals("no_net")){
				   ToolsUtil.show(mContext, R.string.ydac_no_network);
				}else{
					if(mActivityInfos==null){
						mActivityInfos = new ArrayList<ActivityListInfosParcelable>();
					}
					mActivityInfos.clear();
					mActivityInfos = SysGetDatas.getActivityListInfosList(result,mActivityInfos);
					// An empty or null parse result leaves the adapter's previous rows on screen.
					if(mActivityInfos!=null && mActivityInfos.size() !=0){	
						mAdapter.addAllListValues(mActivityInfos,true);
					}
				}
			}else{
				ToolsUtil.show(mContext, R.string.ydac_no_data_resume);
			}
			// Runs for every flag-26 outcome, including no network and empty results, so a pull
			// always finishes. It also runs after the first load, updating the time label.
			RefreshCompleted();
			break;
		}
	}
	
	
	/**
	 * 获取首页活动列表数据
	 */
	private boolean getActivities() {
		ConnectServerAsyn.setDefs(this);
		// The request body is built from the login user's toString value, for example "phone_num="
		// followed by that value.
		String phone_num = SysApplication.getInstance().getLoginUser().toString();
		String request = "phone_num=" + phone_num;
		// Returns whether the request was started; flag 26 routes the reply to the activity branch
		// of executeMyReslut.
		return ConnectServerAsyn.setAsync(ConnectUtil.IndexActivitiesURL, mContext, 26, request);
	}
	/**
	 * 获取轮播列表
	 */
	private boolean getBanner() {
		ConnectServerAsyn.setDefs(this);
		String request = "type=2";
		// Flag 24 routes the reply to the banner branch of executeMyReslut.
		return ConnectServerAsyn.setAsync(ConnectUtil.HomeBannerURL, mContext, 24, request);
	}
	
	/**
	 * 刷新轮播图列表
	 */
	private void refreshBanners(){
		if(mBannerInfos == null)
			mBannerInfos = new ArrayList<BannerInfos>();			
		// The switcher is updated only for a non-empty list, sizing it to the banner count (three
		// banners give a max count of 3). An empty list keeps the banners already shown.
		if(mBannerInfos!= null && mBannerInfos.size() >0){
			mSwitcher.setMaxCount(mBannerInfos.size());
			mSwitcher.setData(mBannerInfos);
			mSwitcher.invalidate();
		}
	}
	
}
