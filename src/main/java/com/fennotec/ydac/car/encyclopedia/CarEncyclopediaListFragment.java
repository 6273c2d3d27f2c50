/*
 * Lists the articles of one encyclopedia class in pages of ten and opens the detail screen for a
 * tapped row. The fragment arguments give the class id and a name. The first load waits until the
 * view exists and the fragment is visible, and runs only while no rows are held. Each request 40
 * uses the current row count as its offset. SysGetDatas merges the reply into mInfos, the whole
 * list goes to the adapter, and RefreshCompleted sets the pull directions allowed from the result.
 * A pull down empties the list first so paging starts again at offset 0.
 */
package com.fennotec.ydac.car.encyclopedia;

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
import com.fennotec.ydac.adapter.CarEncyclopediaListViewAdapter;
import com.fennotec.ydac.asyn.ConnectServerAsyn;
import com.fennotec.ydac.bean.CarEncyclopediaListInfosParcelable;
import com.fennotec.ydac.service.SysGetDatas;
import com.fennotec.ydac.utils.ConnectUtil;
import com.fennotec.ydac.utils.ToolsUtil;
import com.fennotec.ydac.view.ui.LazyFragment;
import com.fennotec.ydac.view.ui.WrapContentListView;

import java.util.ArrayList;
import java.util.List;

public class CarEncyclopediaListFragment extends LazyFragment implements ConnectServerAsyn.ConnectServerDefs , AdapterView.OnItemClickListener{
	public static final int SET_ACTIVITY_INFO_LIST = 0;
	private static final String TAG = "CarEncyclopediaListFragment";
	private int class_id ;
	private String name;
	private Activity mActivity;
	private Context mContext;

	private TextView mEmpty  ;

	private PullToRefreshScrollView mPullRefreshScrollView  ;

	private WrapContentListView mWrapListView;
	private CarEncyclopediaListViewAdapter mListAdapter;

	private List<CarEncyclopediaListInfosParcelable> mInfos;

	/**
	 * Set once the views exist; lazyLoad also needs isVisible, so a fragment that becomes visible
	 * before its view is built does not start a request.
	 */
	private boolean isPrepared = false;

	public void onCreate(Bundle savedInstanceState) {
		// Arguments are read before super.onCreate; missing arguments give class 0 and an empty
		// name.
		Bundle args = getArguments();
		name = args!=null?args.getString("text"):"";
		class_id = args!=null?args.getInt("id", 0):0;
		super.onCreate(savedInstanceState);
	}
	
	@Override 
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		mActivity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.class_item_list, null);
		mEmpty = (TextView) view.findViewById(R.id.empty);
		mEmpty.setVisibility(View.GONE);
		initScrollView(view);
		initListView(view);
		isPrepared = true;
		// When the view is rebuilt and rows remain from before, no new request is made;
		// initListView shows the kept rows instead.
		if(mInfos == null || mInfos.size() == 0){
			lazyLoad();
		}
		return view;
	}

	private void initListView(View v){
		mWrapListView = (WrapContentListView) v.findViewById(R.id.list_view) ;
		mListAdapter = new CarEncyclopediaListViewAdapter(mContext, TAG);
		mWrapListView.setOnItemClickListener(this);
		mWrapListView.setAdapter(mListAdapter);
		if (mInfos != null && mInfos.size() > 0) {
			mListAdapter.addAllListValues(mInfos , true);
			mEmpty.setVisibility(View.GONE);
		}
	}

	private void initScrollView (View v){
		mPullRefreshScrollView = (PullToRefreshScrollView) v.findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("最近更新:" + ToolsUtil.getCurrentTimeStr(mContext));
		mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel("更新成功");// 刚下拉时，显示的提示
		mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("加载中...");// 刷新时
		mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("释放更新");// 下来达到一定距离时，显示的提示
		// Pulling stays off until the first reply, when RefreshCompleted picks the mode.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if(mInfos == null){
					mInfos = new ArrayList<CarEncyclopediaListInfosParcelable>();
				}else{
					// Clearing makes the next offset 0, so the refreshed first page replaces the
					// old rows instead of being appended.
					mInfos.clear();
				}
				getCarEncyclopediaList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				getCarEncyclopediaList();
			}
		});
	}

	/**
	 * With rows and the last row's is_more equal to 1, both directions are allowed; if is_more is
	 * 0, only pull down; with no rows, pulling is off. Only the last row's flag matters.
	 */
	private void RefreshCompleted() {
		mPullRefreshScrollView.onRefreshComplete();
		mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("最近更新:" + ToolsUtil.getCurrentTimeStr(mContext));
		if (mInfos != null && mInfos.size() > 0) {
			mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			if (mInfos.get(mInfos.size() - 1).getIs_more() == 1) {
				mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
			}
		} else {
			mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	private void getCarEncyclopediaList(){
		if(mInfos == null){  
			mInfos = new ArrayList<CarEncyclopediaListInfosParcelable>();  
		}  
		ConnectServerAsyn.setDefs(this);
		int limit = 10;
		int offset = mInfos.size();
		// With 20 rows held and class 3, this sends "class_id=3&limit=10&offset=20"; class -1
		// sends an empty class_id.
		String request = "class_id="+(class_id==-1 ? "" : String.valueOf(class_id))+"&limit="+limit+"&offset="+offset;
		ConnectServerAsyn.setAsync(ConnectUtil.GetSysArticleListURL, mContext, 40, request);
	}

	public void onDestroyView() {  
		super.onDestroyView();  
		Log.d("onDestroyView", "channel_id = "+class_id);  
		// The adapter is dropped with the view; initListView makes a new one, and executeMyReslut
		// also makes one if a reply arrives while it is null.
		mListAdapter = null;
	}
	
	public void onDestroy() {  
		super.onDestroy();  
		Log.d(TAG, "channel_id = "+class_id);
	}
	
	@Override
	public void executeMyReslut(String result, int execFlag) {
		switch (execFlag) {
		case 40:
			if (!ConnectUtil.isNullOrEmpty(result)) {
				// The literal "no_net" reply means no connection; the list and the empty label are
				// left unchanged.
				if (result.equals("no_net")) {
					ToolsUtil.show(mContext, R.string.ydac_no_network);
				} else {
					if (mInfos == null) {
						mInfos = new ArrayList<CarEncyclopediaListInfosParcelable>();
					}
					// The current list goes to the parser, and the list it returns replaces
					// mInfos; a null return shows the empty label.
					mInfos = SysGetDatas.getCarEncyclopediaListInfosList(result, mInfos);
					if (mInfos != null && mInfos.size() > 0) {
						if (mListAdapter == null) {
							mListAdapter = new CarEncyclopediaListViewAdapter(mContext, TAG);
						}
						mListAdapter.addAllListValues(mInfos, true);
						mEmpty.setVisibility(View.GONE);
					} else {
						mEmpty.setVisibility(View.VISIBLE);
					}
				}
			} else {
				ToolsUtil.show(mContext, R.string.ydac_no_data_resume);
			}
			// Runs on every outcome so the refresh spinner always stops and the pull mode follows
			// the rows now held.
			RefreshCompleted();
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i(TAG, "position ==> " + position);
		// Taps past the end of the loaded rows are ignored.
		if(mInfos != null && mInfos.size() > position){
			Log.i(TAG, "position ==> " + position);
			Intent intent = new Intent();
			intent.setClass(mContext, CarEncyclopediaDetails.class);
			// The tapped row goes in the intent under the key that CarEncyclopediaDetails reads in
			// onCreate.
			intent.putExtra("car_encyclopedia_list_item", mInfos.get(position));
			startActivity(intent);
			mActivity.overridePendingTransition(R.anim.ydac_slide_in_right,R.anim.ydac_slide_out_left);
		}
	}

	@Override
	protected void lazyLoad() {
		// Both guards matter: isVisible comes from LazyFragment, and the size check stops a second
		// first-page request when rows are already loaded.
		if (isPrepared && isVisible){
			if (mInfos == null || mInfos.size() == 0) {
				getCarEncyclopediaList();
			}
		}
	}

}
