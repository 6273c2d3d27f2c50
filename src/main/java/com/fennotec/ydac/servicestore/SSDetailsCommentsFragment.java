/*
 * Shows activities in a lazily loaded fragment, with pull-to-refresh in both directions.
 * onCreateView builds the views, sets isPrepared and calls lazyLoad, which fetches the first page
 * only when the fragment is visible and holds no items. A pull down clears the list and reloads
 * from offset 0, and a pull up fetches the next page. Replies arrive in executeMyReslut under tag
 * 36, where RefreshCompleted picks the pull mode from the last item. Clicking a row opens
 * ActivityDetails with that item's activity and store ids.
 */
package com.fennotec.ydac.servicestore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.fennotec.ydac.R;
import com.fennotec.ydac.SysApplication;
import com.fennotec.ydac.activitylist.ActivityDetails;
import com.fennotec.ydac.adapter.ActivityListViewAdapter;
import com.fennotec.ydac.asyn.ConnectServerAsyn;
import com.fennotec.ydac.bean.ActivityListInfosParcelable;
import com.fennotec.ydac.service.SysGetDatas;
import com.fennotec.ydac.utils.ConnectUtil;
import com.fennotec.ydac.utils.ToolsUtil;
import com.fennotec.ydac.view.ui.LazyFragment;
import com.fennotec.ydac.view.ui.WrapContentListView;

import java.util.ArrayList;
import java.util.List;

public class SSDetailsCommentsFragment extends LazyFragment  implements ConnectServerAsyn.ConnectServerDefs, AdapterView.OnItemClickListener {
	private static final String TAG = "SSDetailsCommentsFragment";
	
	private Context mContext;
	private Activity mActivity;
	
	private WrapContentListView mWrapListView;
	private ActivityListViewAdapter mListAdapter;
	/**
	 * Stays null until the first request or pull creates it. onDestroyView drops only the adapter,
	 * so this list survives a view rebuild and initListView refills the new adapter from it.
	 */
	private List<ActivityListInfosParcelable> mActivityInfos;
	private TextView mEmpty;
	
	// 下拉刷新
	private PullToRefreshScrollView mPullRefreshScrollView;
	
	public static final int SET_ACTIVITY_INFO_LIST = 0;
	/**
	 * class_id comes from the "id" argument and appears only in log lines; getActivitiesList sends
	 * its own empty class_id.
	 */
	private String class_id, name;
	/**
	 * Becomes true once the views exist, so lazyLoad never reaches the views before onCreateView.
	 */
	private boolean isPrepared = false;
	  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Without arguments both fields become empty strings; a bundle that lacks a key gives null
		// from getString.
		Bundle bundle = getArguments();
		name = bundle != null ? bundle.getString("text") : "";
		class_id = bundle != null ? bundle.getString("id") : "";
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.class_item_list, null);
		
		mEmpty = (TextView) view.findViewById(R.id.empty);
		mEmpty.setVisibility(View.GONE);
		
		initScrollView(view);
		
		initListView(view);
		
		isPrepared = true;
		// Loads only when no items are held, so a rebuilt view shows the kept list without a new
		// request.
		if(mActivityInfos == null || mActivityInfos.size() == 0){
			lazyLoad();
		}
		
		return view;
	}

	private void initListView(View v) {
		mWrapListView = (WrapContentListView) v.findViewById(R.id.list_view);
		mListAdapter = new ActivityListViewAdapter(mContext, "ActivityListActivity");
		
		mWrapListView.setOnItemClickListener(this);
		mWrapListView.setAdapter(mListAdapter);
		
		if(mActivityInfos != null && mActivityInfos.size() > 0){
			mListAdapter.addAllListValues(mActivityInfos,true);
			mEmpty.setVisibility(View.GONE);
		}
	}

	private void initScrollView(View v) {
		mPullRefreshScrollView = (PullToRefreshScrollView) v.findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("最近更新:" + ToolsUtil.getCurrentTimeStr(mContext));
		mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel("更新成功");// 刚下拉时显示内容
		mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("加载中...");// 正在刷新时显示的内容
		mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("释放更新");// 下拉到一定距离时显示内容
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		
		// OnRefreshListener2 gives separate callbacks. A pull down empties the list so the offset
		// becomes 0 and the reply replaces the content. A pull up keeps the list, so with 20 items
		// held it asks for offset 20.
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if(mActivityInfos == null ){
					mActivityInfos = new ArrayList<ActivityListInfosParcelable>(); 
				} else {
					mActivityInfos.clear();
				}
				
				getActivitiesList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				getActivitiesList();
			}
		});
	}
	
	/**
	 * With items present, the mode is BOTH when the last item's getIs_more() is 1 and
	 * PULL_FROM_START otherwise, so refresh stays available after the last page. With no items,
	 * pulling is DISABLED.
	 */
	private void RefreshCompleted() {
		mPullRefreshScrollView.onRefreshComplete();
		mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("最近更新:" + ToolsUtil.getCurrentTimeStr(mContext));
		
		if(mActivityInfos != null && mActivityInfos.size() > 0){
			if(mActivityInfos.get(mActivityInfos.size() - 1).getIs_more() == 1){
				mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
			} else {
				mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		} else {
			mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}
	
	/**
	 * The page size is 10 and the offset is the current list size. The local empty class_id hides
	 * the field. The request uses the attached context, and whether it started is not checked.
	 */
	private void getActivitiesList() {
		if(mActivityInfos == null ){
			mActivityInfos = new ArrayList<ActivityListInfosParcelable>(); 
		}
		
		// Requires a logged-in user; its toString value is sent as phone_num.
		String phone_num = SysApplication.getInstance().getLoginUser().toString();
		ConnectServerAsyn.setDefs(this);
		
		int limit = 10;
		int offset = mActivityInfos.size();
		String class_id = "";
	
		String param = "phone_num=" + phone_num + "&class_id="+ class_id + "&limit=" + limit + "&offset="+ offset;
		ConnectServerAsyn.setAsync(ConnectUtil.GetActivitiesListURL, 
				mContext, 36, param);
	}
	

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d("onDestroyView", "channel_id = " + class_id);
		mListAdapter = null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "channel_id = " + class_id);
	}
	
	/**
	 * RefreshCompleted runs only for parsed replies, so the "no_net" reply and an empty reply
	 * leave the previous pull mode in place.
	 */
	@Override
	public void executeMyReslut(String result, int tag) {
		switch (tag) { 
		case 36:
			if (!ConnectUtil.isNullOrEmpty(result)) {
				if(result.equals("no_net")){
					ToolsUtil.show(mContext, R.string.ydac_no_network);
				} else {
					if(mActivityInfos == null ){
						mActivityInfos = new ArrayList<ActivityListInfosParcelable>(); 
					}
					
					mActivityInfos = SysGetDatas.getActivityListInfosList(result, mActivityInfos);
					if(mActivityInfos != null && mActivityInfos.size() > 0){
						// onDestroyView drops the adapter; a reply after that only keeps the list.
						if(mListAdapter != null)
							mListAdapter.addAllListValues(mActivityInfos,true);
						mEmpty.setVisibility(View.GONE);
					} else {
						mEmpty.setVisibility(View.VISIBLE);
					}
					RefreshCompleted();
				}
			} else {
				ToolsUtil.show(mContext, R.string.ydac_no_data_resume);
			}
			// No network and empty replies end a pull as well.
			mPullRefreshScrollView.onRefreshComplete();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.i(TAG, "position ==> " + position);
		// The size check keeps a click on a position beyond the held list from indexing past its
		// end.
		if(mActivityInfos != null && mActivityInfos.size() > position){
			Intent intent = new Intent();
        	intent.setClass(mContext, ActivityDetails.class);
			
			// Only the two ids are passed, not the parcelable item that MoreCommentsActivity
			// sends.
			intent.putExtra("activity_id", mActivityInfos.get(position).getActivity_id());
			intent.putExtra("business_id", mActivityInfos.get(position).getService_store_id());
        	startActivity(intent);
        	mActivity.overridePendingTransition(R.anim.ydac_slide_in_right, R.anim.ydac_slide_out_left);
		}
	
	}

	@Override
	protected void lazyLoad() {
		// isVisible is inherited from LazyFragment. Both flags must be true, and a fetch happens
		// only while the list is empty.
		if(isPrepared && isVisible){
			if(mActivityInfos == null || mActivityInfos.size() == 0)
				getActivitiesList();
		}
	}
}
