/*
 * Shows a paged list of activities for the class id passed in the fragment arguments, fetched from
 * the server ten at a time. onCreateView builds the pull-to-refresh scroll view and the list, then
 * calls lazyLoad, which sends the first request only once the view is built, the fragment is
 * visible and no data is held. getActivitiesList registers this fragment as the ConnectServerAsyn
 * callback and sends the request with flag 36. executeMyReslut merges the reply into
 * mActivityInfos and refills the adapter, and RefreshCompleted then chooses which pull directions
 * are allowed.
 */
package com.fennotec.ydac.activitylist;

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

@SuppressWarnings("deprecation")
public class ActivityListFragment extends LazyFragment implements ConnectServerAsyn.ConnectServerDefs,
		AdapterView.OnItemClickListener{

	public static final int SET_ACTIVITY_INFO_LIST = 0;
	private static final String TAG = "ActivityListFragment";

	private String name;

	private Context mContext;
	private Activity mActivity;
	// 展示活动列表的控件
	private WrapContentListView mWrapListView;
	// 活动列表的内容适配器
	private ActivityListViewAdapter mListAdapter;

    private PullToRefreshScrollView mPullRefreshScrollView;

	// 调用接口后返回的数据
	private List<ActivityListInfosParcelable> mActivityInfos;
	private TextView mEmpty;
	/**
	 * Set true only at the end of onCreateView, so lazyLoad sends nothing while the views it
	 * touches do not yet exist.
	 */
	private boolean isPrepared = false;
	private int class_id;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		Bundle args = getArguments();
		// Without arguments, name becomes empty and class_id becomes 0.
		this.name = args != null ? args.getString("text") : "";
		this.class_id = args != null ? args.getInt("id", 0) : 0;
		super.onCreate(savedInstanceState);
		
	}
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        mActivity = activity;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.class_item_list, null);
		mEmpty = (TextView) view.findViewById(R.id.empty);
		mEmpty.setVisibility(View.GONE);
		
		initScrollView(view);
		initListView(view);
		isPrepared = true;
		// If data is still held when the view is recreated, no request is sent, because
		// initListView has already rebound that data.
		if(mActivityInfos==null || mActivityInfos.size()==0)
			lazyLoad();
		return view;
	}

	private void initListView(View v) {
		// 初始化活动列表的ListView
		mWrapListView = (WrapContentListView) v.findViewById(R.id.list_view);
		// 活动列表数据适配器
		mListAdapter = new ActivityListViewAdapter(mContext,"ActivityListActivity");
		// 将ListView加载活动列表数据
		mWrapListView.setOnItemClickListener(this);
		mWrapListView.setAdapter(mListAdapter);

		// Refills the new adapter from data kept across a view recreation.
		if (mActivityInfos != null && mActivityInfos.size() > 0) {
			mListAdapter.addAllListValues(mActivityInfos, true);
			mEmpty.setVisibility(View.GONE);
		}
	}

    private void initScrollView(View v) {
        mPullRefreshScrollView = (PullToRefreshScrollView) v.findViewById(R.id.pull_refresh_scrollview);
	    mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("\u6700\u8fd1\u66f4\u65b0:" + ToolsUtil.getCurrentTimeStr(mContext));
	    mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel("\u66f4\u65b0\u6210\u529f");
	    mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("\u52a0\u8f7d\u4e2d...");
	    mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("\u91ca\u653e\u66f4\u65b0");
	    // Pulling starts disabled and is enabled only by RefreshCompleted, after a reply that
	    // holds data.
	    mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
    			if(mActivityInfos == null){
    				mActivityInfos = new ArrayList<ActivityListInfosParcelable>();
    			}else{
    				// Clearing the list makes the next offset 0, so a pull-down reloads from the
    				// first page instead of appending.
    				mActivityInfos.clear();
    			}
            	getActivitiesList();
            }

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            	// The list is kept, so the offset equals the count already loaded: with 20 items
            	// held, offset=20 and limit=10 request items 21 to 30.
            	getActivitiesList();
			}
        });
	}

	private void RefreshCompleted(){
	    mPullRefreshScrollView.onRefreshComplete();
	    // 设置最后更新时间
	    mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("\u6700\u8fd1\u66f4\u65b0:" + ToolsUtil.getCurrentTimeStr(mContext));
	    // Any data allows pull-down. If the last item's getIs_more() returns 1, pull-up is allowed
	    // as well. An empty list disables pulling.
	    if(mActivityInfos != null && mActivityInfos.size() > 0){
	    	mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	    	if(mActivityInfos.get(mActivityInfos.size()-1).getIs_more() ==  1){
				mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
			}
		}else{
			mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	private void getActivitiesList() {
		if (mActivityInfos == null)
			mActivityInfos = new ArrayList<ActivityListInfosParcelable>();
		String phone_num =  SysApplication.getInstance().getLoginUser().toString();
		// The callback is set through a static call, so it must come before setAsync for this
		// fragment to receive flag 36.
		ConnectServerAsyn.setDefs(this);
		int flag = 36;
		int limit = 10;
		int offset = mActivityInfos.size();
		// A class_id of -1 is sent as an empty value. For example, class_id 5 with nothing loaded
		// gives "...&class_id=5&limit=10&offset=0".
		String params = "phone_num=" + phone_num +"&class_id="+(class_id==-1?"":String.valueOf(class_id))+"&limit="+limit+"&offset="+offset;
		ConnectServerAsyn.setAsync(ConnectUtil.GetActivitiesListURL, mContext,
				flag, params);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// If a reply arrives after this, executeMyReslut builds a new adapter instead of using the
		// null one.
		mListAdapter = null;
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

	@Override
	public void executeMyReslut(String result, int execFlag) {
		switch (execFlag) {
		
		case 36:
			if (!ConnectUtil.isNullOrEmpty(result)) {
				// A "no_net" reply only shows a message. The list and the pull mode are left
				// unchanged.
				if(result.equals("no_net")){
					ToolsUtil.show(mContext, R.string.ydac_no_network);
				}else{
					if(mActivityInfos == null){
						mActivityInfos = new ArrayList<ActivityListInfosParcelable>();
					}
					
					// The current list is passed in, and the returned list replaces the field. The
					// null check that follows covers a null return.
					mActivityInfos = SysGetDatas.getActivityListInfosList(
							result, mActivityInfos);
					
					if (mActivityInfos != null && mActivityInfos.size() > 0) {
						if(mListAdapter == null)
							mListAdapter = new ActivityListViewAdapter(mContext,"ActivityListActivity");
						mListAdapter.addAllListValues(mActivityInfos, true);
						mEmpty.setVisibility(View.GONE);
					}else{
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
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i(TAG, "position ==> " + position);
		// Ignores positions past the end of the held list.
		if(mActivityInfos != null && mActivityInfos.size() > position){
			Intent intent = new Intent();
			intent.setClass(mContext,ActivityDetails.class);
			intent.putExtra("activity_id",mActivityInfos.get(position).getActivity_id());
			intent.putExtra("business_id",mActivityInfos.get(position).getService_store_id());
			startActivity(intent);
			mActivity.overridePendingTransition(R.anim.ydac_slide_in_right, R.anim.ydac_slide_out_left);
		}
	}
	@Override
	protected void lazyLoad() {
		// && binds tighter than ||, so this returns when the view is not prepared, when the
		// fragment is not visible, or when data is already held.
		if (!isPrepared || !isVisible || mActivityInfos!=null && mActivityInfos.size()>0) {
			return;
		}
		getActivitiesList();
	}
	
}
