/*
 * Shows a paged list for one service store in one of three modes chosen by the "flag" intent
 * extra: activities, store comments, or article comments under the value "invitation". onCreate
 * reads the extras, picks the title and the matching adapter, and sends the first page request.
 * Each request sends an offset equal to the number of items already held. The reply comes back in
 * executeMyReslut, which keeps the list returned by SysGetDatas, refills the adapter and calls
 * RefreshCompleted. RefreshCompleted allows a pull from the end only while the last item says more
 * exist, and that pull calls onMore for the next page.
 */
package com.fennotec.ydac.servicestore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.fennotec.ydac.BaseActivity;
import com.fennotec.ydac.R;
import com.fennotec.ydac.SysApplication;
import com.fennotec.ydac.activitylist.ActivityDetails;
import com.fennotec.ydac.adapter.ActivityListViewAdapter;
import com.fennotec.ydac.adapter.CommentsListAdapt;
import com.fennotec.ydac.asyn.ConnectServerAsyn;
import com.fennotec.ydac.bean.ActivityListInfosParcelable;
import com.fennotec.ydac.bean.CommentsInfo;
import com.fennotec.ydac.service.SysGetDatas;
import com.fennotec.ydac.utils.ConnectUtil;
import com.fennotec.ydac.utils.ToolsUtil;
import com.fennotec.ydac.view.ui.CustomTitleBar;
import com.fennotec.ydac.view.ui.PullDownView;
import com.fennotec.ydac.view.ui.WrapContentListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*************************评论列表*********************************/
public class MoreCommentsActivity extends BaseActivity implements ConnectServerAsyn.ConnectServerDefs, View.OnClickListener,
		PullDownView.OnPullDownListener {

	/**
	 * The "flag" extra is required: onCreate, initUi and every handler call flag.equals, so the
	 * value must be set before anything else runs.
	 */
	private String flag; //action
	private Context mContext;
	/**
	 * Shared by the "comments" and "invitation" modes; its size is the offset of the next page
	 * request.
	 */
	private List<CommentsInfo> mCommentsInfos = new ArrayList<CommentsInfo>();
	private CommentsListAdapt mCommentsAdapter;
	/**
	 * Used only in "activities" mode; a row's position is used directly as an index into this
	 * list.
	 */
	private List<ActivityListInfosParcelable> mActivityInfos = new ArrayList<ActivityListInfosParcelable>();
	private ActivityListViewAdapter mAdapter;
	private WrapContentListView mWrapListView;
	private TextView mNoData;
	private PullToRefreshScrollView mPullRefreshScrollView;
	/**
	 * Sent as service_store_id for activities and store comments, but as commented_id for the
	 * "invitation" request.
	 */
	private String service_id; //商户信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent in = getIntent();
		if(in != null) {
			if(in.hasExtra("flag")){	
				flag = in.getStringExtra("flag");
			}
			
			if(in.hasExtra("service_store_id")){
				service_id = in.getStringExtra("service_store_id");
			}
		}
		
		// The activity title is the default, so an unknown flag still gets a title, though initUi
		// then sets no adapter and no request is sent.
		int resId = R.string.ydac_car_company_activity;
		if(flag.equals("activities")){
			resId = R.string.ydac_car_company_activity;
		} else if(flag.equals("comments")){
			resId = R.string.ydac_car_company_comments;
		} else if(flag.equals("invitation")){
			resId = R.string.ydac_car_company_invitation;
		}
		
		CustomTitleBar.getTitleBar(this, resId, false, true);
		setContentView(R.layout.activity_more_comments);
		mContext = this;
		SysApplication.getInstance().addActivity(this);
		
		initUi();
		
		initScrollView();
		
		// The progress dialog opens only when setAsync reports that it started the request;
		// executeMyReslut hides it when the reply arrives.
		if(flag.equals("activities")){
			if(getActivitiesList())
				showProgress("", getResources().getString(R.string.loading), false);
    	} else if(flag.equals("comments")){
    		if(getBizCommentsList())
    			showProgress("", getResources().getString(R.string.loading), false);
    	} else if(flag.equals("invitation")){
    		if(getCommentsList())
    			showProgress("", getResources().getString(R.string.loading), false);
    	}
	}

	/**
	 * Sets up the adapter for the current mode; comments and invitation share CommentsListAdapt,
	 * which also receives the flag. Row clicks do something only in activities mode.
	 */
	private void initUi() {
		
		mNoData = (TextView) findViewById(R.id.empty);
		mNoData.setVisibility(View.GONE);
		
		mWrapListView = (WrapContentListView) findViewById(R.id.ydac_more_comments_listview);
		if(flag.equals("activities")){
			mAdapter = new ActivityListViewAdapter(MoreCommentsActivity.this, "ActivityDetails");
			mWrapListView.setAdapter(mAdapter);
		} else if(flag.equals("comments") || flag.equals("invitation")){
			mCommentsAdapter = new CommentsListAdapt(MoreCommentsActivity.this, flag);
			mWrapListView.setAdapter(mCommentsAdapter);
		}
		
		mWrapListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i("ServiceStoreDetails", "position = " + position);
				
				if(flag.equals("activities")){
					Intent intent = new Intent();
                	intent.setClass(mContext, ActivityDetails.class);
                	// Passes the whole parcelable item to ActivityDetails under
                	// "activity_list_item".
                	intent.putExtra("activity_list_item", mActivityInfos.get(position));
                	startActivity(intent);
                	overridePendingTransition(R.anim.ydac_slide_in_right, R.anim.ydac_slide_out_left);
				}
				
			}
		});
		
	}
	
	/**
	 * The pull view starts DISABLED, so no pull is possible until the first reply shows that
	 * another page exists. Its single refresh callback sends any pull to onMore.
	 */
	private void initScrollView() {
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("最近更新:" + new Date().toLocaleString());
		mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel("更新成功");// 刚下拉时显示内容
		mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("加载中...");// 正在刷新时显示的内容
		mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("释放更新");// 下拉到一定距离时显示内容
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				onMore();
			}
		});
		
	}
	
	/**
	 * Ends the pull animation, stamps the time, and picks the pull mode from the last item's more
	 * flag. Example: 10 comments arrive and the tenth has getIsMore() == 1, so the mode becomes
	 * PULL_FROM_END; a pull up then asks for offset 10. An empty list or a flag of 0 gives
	 * DISABLED.
	 */
	private void RefreshCompleted() {
		mPullRefreshScrollView.onRefreshComplete();
		mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("最近更新:" + new Date().toLocaleString());
		
		if(flag.equals("activities")){
			if(mActivityInfos != null && mActivityInfos.size() > 0 && mActivityInfos.get(mActivityInfos.size() - 1).getIs_more() == 1){
				mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			} else {
				mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
			}
		} else {
			if(mCommentsInfos != null && mCommentsInfos.size() > 0 && mCommentsInfos.get(mCommentsInfos.size() - 1).getIsMore() == 1){
				mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			} else {
				mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
			}
		}
	}
	
	/**
	 * Activity pages hold 5 items; for example, after one full page the offset is 5. The reply is
	 * routed by tag 36. setDefs is a static call, so this activity is set again as the receiver
	 * before every request.
	 */
	private boolean getActivitiesList() {
		ConnectServerAsyn.setDefs(this);
		int limit = 5;
		
		int offset = mActivityInfos == null? 0 : mActivityInfos.size();
		String class_id = "";
	
		String param = "service_store_id=" + service_id + "&class_id="+ class_id + "&limit=" + limit + "&offset="+ offset;
		return ConnectServerAsyn.setAsync(ConnectUtil.GetActivitiesListURL, 
				MoreCommentsActivity.this, 36, param);
	}
	
	/**
	 * Store comments come in pages of 10 and are routed by tag 48.
	 */
	private boolean getBizCommentsList() {
		ConnectServerAsyn.setDefs(this);
		
		int limit = 10;
		int offset = mCommentsInfos == null? 0 : mCommentsInfos.size();
		
		String param = "service_store_id=" + service_id + "&limit=" + limit + "&offset="+ offset;
		return ConnectServerAsyn.setAsync(ConnectUtil.GetBizComments, 
				MoreCommentsActivity.this, 48, param);
	}
	
	/**
	 * Article comments are keyed by commented_id with type=article, in pages of 10, and routed by
	 * tag 49.
	 */
	private boolean getCommentsList() {
		ConnectServerAsyn.setDefs(this);
		
		int limit = 10;
		int offset = mCommentsInfos == null? 0 : mCommentsInfos.size();
		
		String param = "commented_id=" + service_id + "&type=article&limit=" + limit + "&offset="+ offset;
		return ConnectServerAsyn.setAsync(ConnectUtil.GetComments, 
				MoreCommentsActivity.this, 49, param);
	}
	
	/**
	 * The tag picks which list a reply belongs to. An empty reply and the "no_net" reply each show
	 * the empty view and a toast. Every branch ends with RefreshCompleted and hideProgress, so
	 * both the pull and the dialog close on every outcome.
	 */
	@Override
	public void executeMyReslut(String result, int tag) {
		
		switch (tag) {
		case 36:
			if (!ConnectUtil.isNullOrEmpty(result)) {
				if(result.equals("no_net")){
					mNoData.setVisibility(View.VISIBLE);
					ToolsUtil.show(MoreCommentsActivity.this, R.string.ydac_no_network);
				} else {
					// The list starts non-null, so this branch runs only after the parser has
					// returned null for an earlier reply; the adapter is then cleared as well.
					if(mActivityInfos == null ){
						mActivityInfos = new ArrayList<ActivityListInfosParcelable>(); 
						mAdapter.clearAllValues();
					}
					
					mActivityInfos = SysGetDatas.getActivityListInfosList(result, mActivityInfos);
					if(mActivityInfos != null && mActivityInfos.size() > 0){
						mAdapter.addAllListValues(mActivityInfos, true);
						
						mNoData.setVisibility(View.GONE);
					} else {
						
						mNoData.setVisibility(View.VISIBLE);
					}
				}
				
			} else {
				mNoData.setVisibility(View.VISIBLE);
				ToolsUtil.show(MoreCommentsActivity.this, R.string.ydac_no_data_resume);
			}
			RefreshCompleted();
			hideProgress();
			break;
		// Tags 48 and 49 share one path because both modes fill mCommentsInfos and
		// mCommentsAdapter.
		case 48:
		case 49:
			if (!ConnectUtil.isNullOrEmpty(result)) {
				if(result.equals("no_net")){
					mNoData.setVisibility(View.VISIBLE);
					ToolsUtil.show(MoreCommentsActivity.this, R.string.ydac_no_network);
				} else {
					if (mCommentsInfos == null ) {
						mCommentsInfos = new ArrayList<CommentsInfo>();
						mCommentsAdapter.clearAllValues();
					}
					
					mCommentsInfos = SysGetDatas.getCommentsListInfosList(result, mCommentsInfos);
					if(mCommentsInfos != null && mCommentsInfos.size() > 0){
						mCommentsAdapter.addValues(mCommentsInfos,  true);
						
						mNoData.setVisibility(View.GONE);
					} else {
						
						mNoData.setVisibility(View.VISIBLE);
					}
				}
			} else {
				mNoData.setVisibility(View.VISIBLE);
				ToolsUtil.show(MoreCommentsActivity.this, R.string.ydac_no_data_resume);
			}
			RefreshCompleted();
			hideProgress();
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.empty:
			onMore();
			break;
		}
	}
	
	@Override
	public void onRefresh() {
		
	}


	/**
	 * Requests the next page for the current mode, with the offset set to the current list size;
	 * unlike onCreate, it opens no progress dialog.
	 */
	@Override
	public void onMore() {
		if(flag.equals("activities")){
    		getActivitiesList();
    	} else if(flag.equals("comments")){
    		getBizCommentsList();
    	} else if(flag.equals("invitation")){
    		getCommentsList();
    	}
	}
}
