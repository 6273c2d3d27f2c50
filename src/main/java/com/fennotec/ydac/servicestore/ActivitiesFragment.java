/*
 * Fragment that shows one service store's activity list and loads it from the server once the view
 * exists and the page is visible. onCreate takes the store id from the "id" argument. onCreateView
 * builds a pull-to-refresh scroll view with pulling turned off, plus a list view, and lazyLoad
 * then has getActivitiesList send a request tagged 63. The reply arrives in executeMyReslut, which
 * parses it into mActivityInfos, fills the adapter, shows or hides the empty label and sets the
 * pull mode through RefreshCompleted. Tapping a row opens ActivityDetails for that activity and
 * store.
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

public class ActivitiesFragment extends LazyFragment implements
		ConnectServerAsyn.ConnectServerDefs , AdapterView.OnItemClickListener {

	private static final String TAG = "ActivitiesFragment";
	private Context mContext;
	private Activity mActivity;
	private PullToRefreshScrollView mPullRefreshScrollView;
	private ActivityListViewAdapter mListAdapter;
	/**
	 * Holds the last parsed activities. It outlives the view, so a rebuilt view shows the list
	 * again without a new request.
	 */
	private List<ActivityListInfosParcelable> mActivityInfos;
	private WrapContentListView mWrapListView;
	private TextView mEmpty;
	private String name;
	private String service_store_id;
	public static final int SET_ACTIVITY_INFO_LIST = 0;
	private boolean isPrepared = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Without arguments, both name and store id are "", and the request then goes out with an
		// empty service_store_id.
		Bundle args = getArguments();
		if (args != null) {
			name = args.getString("text");
			service_store_id = args.getString("id");
		} else {
			name = "";
			service_store_id = "";
		}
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
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.class_item_list, null);
		mEmpty = (TextView) view.findViewById(R.id.empty);
		mEmpty.setVisibility(View.GONE);
		initScrollView(view);
		initListView(view);
		isPrepared = true;
		// isPrepared was just set, so only an empty list leads to lazyLoad here, and lazyLoad
		// still waits for the page to be visible.
		if ( isPrepared && (mActivityInfos == null || mActivityInfos.size() == 0))
			lazyLoad();
		return view;
	}

	private void initListView(View v) {
		mWrapListView = (WrapContentListView) v.findViewById(R.id.list_view);
		mListAdapter = new ActivityListViewAdapter(mContext,
				"ActivityListActivity");
		mWrapListView.setOnItemClickListener(this);
		mWrapListView.setAdapter(mListAdapter);
		// Refills the new adapter from the kept list when the view is recreated after
		// onDestroyView.
		if (mActivityInfos != null && mActivityInfos.size() > 0) {
			mListAdapter.addAllListValues(mActivityInfos, true);
			mEmpty.setVisibility(View.GONE);
		}
	}

	private void initScrollView(View v) {
		mPullRefreshScrollView = (PullToRefreshScrollView) v
				.findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(
				"最近更新:" + ToolsUtil.getCurrentTimeStr(mContext));
		mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel("更新成功");
		mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel(
				"加载中...");
		mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("释放更新");
		// Pulling stays off until a reply has arrived and RefreshCompleted picks a mode.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// A pull-down starts over from an empty list; a pull-up passes the current
						// entries on to the next parse.
						if (mActivityInfos == null) {
							mActivityInfos = new ArrayList<ActivityListInfosParcelable>();
						} else {
							mActivityInfos.clear();
						}
						getActivitiesList();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						getActivitiesList();
					}
				});
	}

	/**
	 * Ends the pull animation, stamps the update time and chooses the pull mode from the list
	 * contents.
	 */
	private void RefreshCompleted() {
		mPullRefreshScrollView.onRefreshComplete();
		mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(
				"最近更新:" + ToolsUtil.getCurrentTimeStr(mContext));
		if (mActivityInfos != null && mActivityInfos.size() > 0) {
			if(mActivityInfos.get(mActivityInfos.size() - 1).getIs_more() == 1)
				mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			// An empty list turns pulling off again.
			mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	/**
	 * Requests the activity list of the current service store.
	 * 
	 * @return whether the request was started
	 */
	private boolean getActivitiesList() {
		String phone_num = SysApplication.getInstance().getLoginUser().toString();
		// Registers this fragment before the request starts, so the reply tagged 63 reaches
		// executeMyReslut.
		ConnectServerAsyn.setDefs(this);
		// For store id 12 the body reads phone_num=<login user>&service_store_id=12.
		String mParam = "phone_num=" + phone_num
				+ "&service_store_id=" + service_store_id;
		return ConnectServerAsyn.setAsync(ConnectUtil.GetActivitiesURL, mContext,
				63, mParam);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d("onDestroyView", "channel_id = " + service_store_id);
		mListAdapter = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "channel_id = " + service_store_id);
	}

	@Override
	public void executeMyReslut(String result, int execFlag) {
		switch (execFlag) {
		// deal with the response of method getActivitiesList()
		case 63:
			// A null or empty reply shows the no-data toast, and the "no_net" marker shows the
			// no-network toast; both skip parsing and leave the list as it was.
			if (!ConnectUtil.isNullOrEmpty(result))
			{
				if (result.equals("no_net"))
				{
					ToolsUtil.show(mContext, R.string.ydac_no_network);
				}
				else {
					if (mActivityInfos == null) {
						mActivityInfos = new ArrayList<ActivityListInfosParcelable>();
					}
					// The parser's return value replaces the list reference, so a null return
					// shows the empty label and RefreshCompleted disables pulling.
					mActivityInfos = SysGetDatas.getActivityListInfosList(result,
							mActivityInfos);
					if (mActivityInfos != null && mActivityInfos.size() > 0) {
						// onDestroyView drops the adapter; a reply after that only keeps the list.
						if (mListAdapter != null)
							mListAdapter.addAllListValues(mActivityInfos, true);
						mEmpty.setVisibility(View.GONE);
					} else {
						mEmpty.setVisibility(View.VISIBLE);
					}
					RefreshCompleted();
				}
			}
			else
				ToolsUtil.show(mContext, R.string.ydac_no_data_resume);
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
		// Ignores taps whose position lies beyond the parsed list.
		if (mActivityInfos != null && mActivityInfos.size() > position) {
			Intent intent = new Intent();
			intent.setClass(mContext, ActivityDetails.class);
			// The detail screen gets the activity id and gets the store id as "business_id".
			intent.putExtra("activity_id", mActivityInfos.get(position)
					.getActivity_id());
			intent.putExtra("business_id", mActivityInfos.get(position).getService_store_id());
			startActivity(intent);
			mActivity.overridePendingTransition(R.anim.ydac_slide_in_right,
					R.anim.ydac_slide_out_left);
		}
	}

	@Override
	protected void lazyLoad() {
		// isPrepared is false until onCreateView has built the views. It stays true after the view
		// is destroyed, and the reply then skips the dropped adapter.
		if (!isPrepared || !isVisible) {
			return;
		}
		if (mActivityInfos == null || mActivityInfos.size() == 0)
			getActivitiesList();
	}
}
