/*
 * Shows one service store's details: an image switcher and text fields for the store, plus two
 * tabs that swap a shared list between the store's activities and its comments. onCreate picks the
 * data source. With no store id in the intent it fills the fields from the passed parcelable and
 * requests only activities. With an id it requests both store details and activities. Every
 * request goes through ConnectServerAsyn with an integer flag, and the reply arrives in
 * executeMyReslut, which branches on that same flag to parse the text and fill the lists, adapters
 * and views. isAct records which tab owns the list, and RefreshCompleted allows pull-up paging
 * only while the last loaded activity reports more.
 */
package com.fennotec.ydac.servicestore;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.fennotec.ydac.BaseActivity;
import com.fennotec.ydac.R;
import com.fennotec.ydac.SysApplication;
import com.fennotec.ydac.activitylist.ActivityDetails;
import com.fennotec.ydac.adapter.ActivityListViewAdapter;
import com.fennotec.ydac.adapter.CommentsListAdapt;
import com.fennotec.ydac.asyn.ConnectServerAsyn;
import com.fennotec.ydac.asyn.ConnectServerAsyn.ConnectServerDefs;
import com.fennotec.ydac.bean.ActivityListInfosParcelable;
import com.fennotec.ydac.bean.CommentsInfo;
import com.fennotec.ydac.bean.ServiceStoreInfosParcelable;
import com.fennotec.ydac.image.banners.ImageStringSwitcher;
import com.fennotec.ydac.service.SysGetDatas;
import com.fennotec.ydac.utils.ConnectUtil;
import com.fennotec.ydac.utils.ToolsUtil;
import com.fennotec.ydac.view.ui.CustomTitleBar;
import com.fennotec.ydac.view.ui.WrapContentListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家详细介绍界面
 */
public class ServiceStoreDetails extends BaseActivity implements
		OnClickListener, ConnectServerDefs {

	/**
	 * initData fills these store fields; mTel and mPhoneNum also act as dial buttons in onClick.
	 */
	private TextView mTitle, mIntroduce, mOwner, mTel, mPhoneNum, mAddr, mTime,
			mDistance;
	/**
	 * Serves both as a "see more" button and as an empty-state label; when disabled it only shows
	 * text.
	 */
	private Button mViewMore;
	private TextView mBusinessActivity, mComments;
	private ServiceStoreInfosParcelable mServiceStoreInfosParcelable;
	private WrapContentListView mWrapListView;
	private ActivityListViewAdapter mAdapter;
	private CommentsListAdapt mCommentsAdapter;
	/**
	 * Activities loaded so far; getActivitiesList sends its size as the offset of the next page.
	 */
	private List<ActivityListInfosParcelable> mActivityInfos = new ArrayList<ActivityListInfosParcelable>();
	/**
	 * Comments from the first page; once this is non-empty, the comments tab shows it without a
	 * new request.
	 */
	private List<CommentsInfo> mCommentsInfos = new ArrayList<CommentsInfo>();
	private PullToRefreshScrollView mScrollView;
	/**
	 * Store id sent with every request, taken from the intent or, if absent there, from the passed
	 * parcelable.
	 */
	private String service_store_id;
	private ImageStringSwitcher mImageSwitcher;
	/**
	 * True while the activities tab owns the shared list; item clicks and the view-more target
	 * both check it.
	 */
	private boolean isAct = true;
	private LinearLayout mViewLayout;
	private Context mContext;
	/**
	 * Set by the first non-empty activities result so the scroll view jumps to the top only once.
	 */
	private boolean isRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomTitleBar.getTitleBar(this,
				R.string.ydac_service_store_business_info, false, true);
		setContentView(R.layout.service_store_details);
		mContext = this;
		SysApplication.getInstance().addActivity(this);
		// This default object is replaced only when the intent carries "service_details".
		mServiceStoreInfosParcelable = new ServiceStoreInfosParcelable();
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra("service_details")) {
				mServiceStoreInfosParcelable = intent.getParcelableExtra("service_details");
			}
			if (intent.hasExtra("service_store_id")) {
				service_store_id = intent.getStringExtra("service_store_id");
			}
		}
		isAct = true;
		isRefresh = false;
		// initUI must run before initData because initData writes into the views that initUI looks
		// up.
		initUI();
		initScrollView();
		// With only a parcelable, its fields are shown at once and its own id becomes
		// service_store_id for the activities request.
		if (ConnectUtil.isNullOrEmpty(service_store_id)) {
			initData();
			service_store_id = mServiceStoreInfosParcelable
					.getService_store_id();
			// The progress dialog opens only when setAsync returns true; the flag 63 result closes
			// it.
			if (getActivitiesList(service_store_id)) {
				showProgress("",
						getResources().getString(R.string.loading), false);
			}
		} else {
			// Here the store fields stay blank until the flag 64 result calls initData; the dialog
			// is closed by the activities result, not the details one.
			if (getStoreDetails(service_store_id)) {
				getActivitiesList(service_store_id);
				showProgress("",
						getResources().getString(R.string.loading), false);
			}
		}
	}

	/**
	 * Copies the parcelable into the views, using an empty string for each null or empty field; a
	 * distance of "500" shows as "≈500".
	 */
	private void initData() {
		List<String> coverUrl = mServiceStoreInfosParcelable
				.getImage_service_store_url();
		// 初始化图片数据
		mImageSwitcher.setMaxCount(coverUrl.size());
		mImageSwitcher.setData(coverUrl);
		mTitle.setText(ConnectUtil.isNullOrEmpty(mServiceStoreInfosParcelable
				.getName()) ? "" : mServiceStoreInfosParcelable.getName()
				.toString());
		mDistance.setText(ConnectUtil.isNullOrEmpty(mServiceStoreInfosParcelable
				.getDistance()) ? "" : "≈" + mServiceStoreInfosParcelable
				.getDistance().toString());
		mIntroduce
				.setText(ConnectUtil.isNullOrEmpty(mServiceStoreInfosParcelable
						.getContent()) ? ""
						: mServiceStoreInfosParcelable.getContent().toString());
		mOwner.setText(ConnectUtil.isNullOrEmpty(mServiceStoreInfosParcelable
				.getAdministrator()) ? "" : mServiceStoreInfosParcelable
				.getAdministrator().toString());
		mTel.setText(ConnectUtil.isNullOrEmpty(mServiceStoreInfosParcelable
				.getTel()) ? "" : mServiceStoreInfosParcelable.getTel());
		mPhoneNum.setText(ConnectUtil
				.isNullOrEmpty(mServiceStoreInfosParcelable.getPhone_num()) ? ""
				: mServiceStoreInfosParcelable.getPhone_num());
		mAddr.setText(ConnectUtil.isNullOrEmpty(mServiceStoreInfosParcelable
				.getAddress()) ? "" : mServiceStoreInfosParcelable.getAddress()
				.toString());
		mTime.setText(ConnectUtil.isNullOrEmpty(mServiceStoreInfosParcelable
				.getBiz_hours()) ? "" : mServiceStoreInfosParcelable
				.getBiz_hours().toString());
	}

	private void initUI() {
		mViewLayout = (LinearLayout) findViewById(R.id.viewpager_layout);
		// The switcher is built in code and added to the layout, with a 16:9 rate and its
		// indicator hidden.
		mImageSwitcher = new ImageStringSwitcher(mContext);
		mImageSwitcher.setIndicaterVisible(View.INVISIBLE);
		mImageSwitcher.setScreenRate(16, 9);
		mImageSwitcher.setIndicaterLocation(RelativeLayout.ALIGN_PARENT_TOP);
		mViewLayout.addView(mImageSwitcher);
		// 店家本身信息
		mTitle = (TextView) findViewById(R.id.title);
		mDistance = (TextView) findViewById(R.id.distance);
		mIntroduce = (TextView) findViewById(R.id.introduce_tv);
		mOwner = (TextView) findViewById(R.id.owner_tv);
		mTel = (TextView) findViewById(R.id.tel_tv);
		mTel.setOnClickListener(this);
		mPhoneNum = (TextView) findViewById(R.id.phone_num_tv);
		mPhoneNum.setOnClickListener(this);
		mAddr = (TextView) findViewById(R.id.addr_tv);
		mTime = (TextView) findViewById(R.id.time_tv);
		// 商家活动
		mBusinessActivity = (TextView) findViewById(R.id.tv_activity);
		mBusinessActivity.setOnClickListener(this);
		mComments = (TextView) findViewById(R.id.tv_comments);
		mComments.setOnClickListener(this);
		// 列表
		mWrapListView = (WrapContentListView) findViewById(R.id.detail_activity_list_view);
		mAdapter = new ActivityListViewAdapter(this, "ActivityDetails");
		mWrapListView.setAdapter(mAdapter);
		// Opens an activity only on the activities tab and only for a position inside the list, so
		// clicks on comment rows do nothing.
		mWrapListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (isAct && mActivityInfos != null
						&& mActivityInfos.size() > position) {
					Intent intent = new Intent();
					intent.setClass(mContext, ActivityDetails.class);
					intent.putExtra("activity_id", mActivityInfos.get(position)
							.getActivity_id());
					// The row's store id is passed under the key "business_id".
					intent.putExtra("business_id", mActivityInfos
							.get(position).getService_store_id());
					startActivity(intent);
					overridePendingTransition(R.anim.ydac_slide_in_right,
							R.anim.ydac_slide_out_left);
				}
			}
		});
		// Created here but attached to the list only when the comments tab has data.
		mCommentsAdapter = new CommentsListAdapt(mContext, "comments");
		// 查看更多
		mViewMore = (Button) findViewById(R.id.view_more);
		mViewMore.setOnClickListener(this);
		// Hidden until a tab needs an empty-state label or the comments link.
		mViewMore.setVisibility(View.GONE);

	}
	

	private void initScrollView() {
		// 初始化scrollview
		mScrollView = (PullToRefreshScrollView) findViewById(R.id.scrollview);
		mScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(
				"最近更新:" + ToolsUtil.getCurrentTimeStr(mContext));
		mScrollView.getLoadingLayoutProxy().setPullLabel("更新成功");
		mScrollView.getLoadingLayoutProxy().setRefreshingLabel("加载中...");
		mScrollView.getLoadingLayoutProxy().setReleaseLabel("释放更新");
		// Paging starts off; RefreshCompleted enables pull-from-end once loaded activities report
		// more. Pulling down does nothing, and pulling up fetches the next page.
		mScrollView.setMode(Mode.DISABLED);
		mScrollView
				.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						getActivitiesList(service_store_id);
					}
				});
	}

	/**
	 * Stops the spinner and sets the mode from the last activity. For example, if the second of
	 * two items has getIs_more() == 1, PULL_FROM_END lets the user fetch offset 2; otherwise
	 * paging is disabled.
	 */
	private void RefreshCompleted() {
		mScrollView.onRefreshComplete();
		mScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(
				"最近更新:" + ToolsUtil.getCurrentTimeStr(mContext));
		if (mActivityInfos != null
				&& mActivityInfos.size() > 0
				&& mActivityInfos.get(mActivityInfos.size() - 1).getIs_more() == 1) {
			mScrollView.setMode(Mode.PULL_FROM_END);
		} else {
			mScrollView.setMode(Mode.DISABLED);
		}
	}

	/** 服务商家的活动列表 */
	private boolean getActivitiesList(String service_store_id) {
		// The logged-in user's string form is sent as phone_num.
		String phone_num = SysApplication.getInstance().getLoginUser()
				.toString();
		// Each request first registers this activity as the target, so the reply reaches
		// executeMyReslut.
		ConnectServerAsyn.setDefs(this);
		int limit = 2;
		// Pages of two: with 4 activities loaded the query ends "&limit=2&offset=4".
		String request = "phone_num=" + phone_num + "&service_store_id="
				+ service_store_id + "&limit=" + limit + "&offset="
				+ (mActivityInfos == null ? 0 : mActivityInfos.size());
		return ConnectServerAsyn.setAsync(ConnectUtil.GetActivitiesListURL,
				this, 63, request);
	}

	/** 获取服务商家的详细信息 */
	private boolean getStoreDetails(String service_store_id) {
		ConnectServerAsyn.setDefs(this);
		String request = "service_store_id=" + service_store_id;
		// Flag 64 routes the reply to the branch that rebuilds the parcelable and calls initData.
		return ConnectServerAsyn.setAsync(
				ConnectUtil.GetFreeStoreDetailsUrl, this,
				64, request);
	}

	/** 获取商家的评论 */
	private boolean getBizCommentsList(String service_store_id) {
		ConnectServerAsyn.setDefs(this);
		// Always the first two comments; further comments are reachable only through
		// MoreCommentsActivity.
		int limit = 2, offset = 0;
		String request = "service_store_id=" + service_store_id + "&limit="
				+ limit + "&offset=" + offset;
		return ConnectServerAsyn.setAsync(ConnectUtil.GetBizComments,
				this, 48, request);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// 拨打服务商家的电话
		case R.id.tel_tv:
			// The number is the text the field shows, which is blank while the store has none.
			String tel = ((TextView) v).getText().toString().trim();
			// ACTION_DIAL opens the dialer with the number filled in; the user still has to place
			// the call.
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		// 拨打服务商家的联系方式
		case R.id.phone_num_tv:
			String number = ((TextView) v).getText().toString().trim();
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		// 商家活动
		case R.id.tv_activity:
			// If activities are loaded, the activities adapter is reattached and RefreshCompleted
			// recomputes the paging mode. Otherwise the list is detached and the button shows a
			// disabled "no activities" label.
			isAct = true;
			switchLeftRightBtnStyle(true);
			if (mActivityInfos != null && mActivityInfos.size() > 0) {
				mWrapListView.setAdapter(mAdapter);
				mViewMore.setVisibility(View.GONE);
				RefreshCompleted();
			} else {
				mViewMore.setVisibility(View.VISIBLE);
				mViewMore.setText("暂无活动");
				mViewMore.setEnabled(false);
				mWrapListView.setAdapter(null);
			}
			break;
		// 商家评论
		case R.id.tv_comments:
			isAct = false;
			switchLeftRightBtnStyle(false);
			// Cached comments are shown without a request; with none cached, the first page is
			// fetched. Paging is turned off either way because it applies only to activities.
			if (mCommentsInfos != null && mCommentsInfos.size() > 0) {
				mWrapListView.setAdapter(mCommentsAdapter);
				mViewMore.setVisibility(View.VISIBLE);
				mViewMore.setEnabled(true);
				mViewMore.setText("查看更多评论");
				mCommentsAdapter.addValues(mCommentsInfos, true);
			} else {
				mViewMore.setVisibility(View.GONE);
				mWrapListView.setAdapter(null);
				if (getBizCommentsList(service_store_id)) {
					showProgress("", getResources().getString(R.string.loading), false);
				}
			}
			mScrollView.setMode(Mode.DISABLED);
			break;
		// 查看更多
		case R.id.view_more:
			// MoreCommentsActivity receives "activities" or "comments" depending on the tab that
			// owns the list.
			if (isAct) {
				gotoMoreComments("activities");
			} else {
				gotoMoreComments("comments");
			}
			break;
		default:
			break;
		}
	}

	private void switchLeftRightBtnStyle(boolean isLeft) {
		// The selected tab gets the left background and white text, and the other tab gets the
		// right background and black text.
		if (!isLeft) {
			mBusinessActivity
					.setBackgroundResource(R.drawable.bg_selector_btn_right);
			mBusinessActivity.setTextColor(getResources().getColor(
					R.color.black));
			mComments.setTextColor(getResources().getColor(R.color.white));
			mComments
					.setBackgroundResource(R.drawable.bg_selector_btn_left);
		} else {
			mBusinessActivity
					.setBackgroundResource(R.drawable.bg_selector_btn_left);
			mBusinessActivity.setTextColor(getResources().getColor(
					R.color.white));
			mComments.setTextColor(getResources().getColor(R.color.black));
			mComments
					.setBackgroundResource(R.drawable.bg_selector_btn_right);
		}
	}

	private void gotoMoreComments(String flag) {
		// The store id goes along so the next screen can make its own requests for this store.
		Intent intent = new Intent();
		intent.setClass(this, MoreCommentsActivity.class);
		intent.putExtra("flag", flag);
		intent.putExtra("service_store_id", service_store_id);
		startActivity(intent);
		overridePendingTransition(R.anim.ydac_slide_in_right,
				R.anim.ydac_slide_out_left);
	}

	@Override
	public void executeMyReslut(String result, int execFlag) {

		// Each branch treats the reply "no_net" and an empty reply as failures and only toasts for
		// them.
		switch (execFlag) {
		// 商家的评论
		case 48:
			if (!ConnectUtil.isNullOrEmpty(result)) {
				if (result.equals("no_net")) {
					ToolsUtil.show(this, R.string.ydac_no_network);
				} else {
					if (mCommentsInfos == null) {
						mCommentsInfos = new ArrayList<CommentsInfo>();
						mCommentsAdapter.clearAllValues();
					}
					// The existing list goes into the parser and its return value replaces the
					// field.
					mCommentsInfos = SysGetDatas.getCommentsListInfosList(
							result, mCommentsInfos);
					if (mCommentsInfos != null && mCommentsInfos.size() > 0) {
						mWrapListView.setAdapter(mCommentsAdapter);
						mViewMore.setVisibility(View.VISIBLE);
						mViewMore.setText("查看更多评论");
						mViewMore.setEnabled(true);
						mCommentsAdapter.addValues(mCommentsInfos, true);
					} else {
						mViewMore.setVisibility(View.VISIBLE);
						mViewMore.setText("暂无评论");
						mViewMore.setEnabled(false);
					}
				}
			} else {
				ToolsUtil.show(this, R.string.ydac_no_data_resume);
			}
			// The dialog is closed whatever the outcome of the comments request.
			hideProgress();
			break;
		// 服务商家的活动列表
		case 63:
			if (!ConnectUtil.isNullOrEmpty(result)) {
				if (result.equals("no_net")) {
					ToolsUtil.show(this, R.string.ydac_no_network);
				} else {
					if (mActivityInfos == null) {
						mActivityInfos = new ArrayList<ActivityListInfosParcelable>();
					}
					// The adapter is emptied and then refilled with the whole list, so rows from
					// earlier pages appear once.
					mAdapter.clearAllValues();
					mActivityInfos = SysGetDatas.getActivityListInfosList(
							result, mActivityInfos);
					if (mActivityInfos != null && mActivityInfos.size() > 0) {
						mWrapListView.setAdapter(mAdapter);
						mAdapter.addAllListValues(mActivityInfos, true);
						if (!isRefresh) {
							isRefresh = true;
							mScrollView.getRefreshableView().fullScroll(
									ScrollView.FOCUS_UP);
						}
					} else {
						mViewMore.setVisibility(View.VISIBLE);
						mViewMore.setText("暂无活动");
						mViewMore.setEnabled(false);
					}
				}
			} else {
				ToolsUtil.show(this, R.string.ydac_no_data_resume);
			}
			// Runs on failure as well, so the pull spinner always stops and the paging mode stays
			// in step with the list.
			RefreshCompleted();
			hideProgress();
			break;
		// 获取服务商家的详细信息
		case 64:
			if (!ConnectUtil.isNullOrEmpty(result)) {
				if (result.equals("no_net")) {
					ToolsUtil.show(this, R.string.ydac_no_network);
				} else {
					if (mServiceStoreInfosParcelable == null) {
						mServiceStoreInfosParcelable = new ServiceStoreInfosParcelable();
					}
					// The returned object replaces the field, and the views are refreshed only
					// when it is non-null.
					mServiceStoreInfosParcelable = SysGetDatas
							.getFreeStoreDetail(result,
									mServiceStoreInfosParcelable);
					if (mServiceStoreInfosParcelable != null) {
						initData();
					}
				}
			} else {
				ToolsUtil.show(this, R.string.ydac_no_data_resume);
			}
			break;
		default:
			break;
		}
	}
}
