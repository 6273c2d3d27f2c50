/*
 * Shows activities in a paged list, with a swipeable grid of categories above it. onCreate first
 * requests the category list (flag 37) and then the first page of all activities (flag 36). Both
 * answers come back through executeMyReslut, which builds the category pages or fills the list.
 * mSelect holds the highlighted category and mOldSelect the category whose items the list
 * currently holds; getActivitiesList, executeMyReslut and the grid click handler read and update
 * them in that order. Further pages are fetched by pulling from the end of the scroll view while
 * the last item reports more data.
 */
package com.fennotec.ydac.activitylist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.fennotec.ydac.BaseActivity;
import com.fennotec.ydac.R;
import com.fennotec.ydac.SysApplication;
import com.fennotec.ydac.adapter.ActivityListViewAdapter;
import com.fennotec.ydac.asyn.ConnectServerAsyn;
import com.fennotec.ydac.bean.ActivityListInfosParcelable;
import com.fennotec.ydac.bean.HomeActivityInfo;
import com.fennotec.ydac.service.SysGetDatas;
import com.fennotec.ydac.utils.ConnectUtil;
import com.fennotec.ydac.utils.ToolsUtil;
import com.fennotec.ydac.view.ui.CustomTitleBar;
import com.fennotec.ydac.view.ui.PullDownView;
import com.fennotec.ydac.view.ui.WrapContentListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives ConnectServerAsyn results, registering itself with setDefs before every request, and
 * handles clicks on list items.
 */
public class ActivityListActivity extends BaseActivity implements ConnectServerAsyn.ConnectServerDefs,
		PullDownView.OnPullDownListener, AdapterView.OnItemClickListener {
	private final String TAG = "ActivityListActivity";
	private Context mContext;

	// 展示活动列表的控件
	private WrapContentListView mWrapListView;
	// 活动列表的内容适配器
	private ActivityListViewAdapter mListAdapter;


    /**
     * Wraps the list; its pull mode starts disabled and is switched by RefreshCompleted after each
     * list reply.
     */
    private PullToRefreshScrollView mPullRefreshScrollView;

	// 分类切换
	private List<String> mTypeDatas = new ArrayList<String>();
	/**
	 * One adapter per grid page, kept so a category click can redraw the highlight on every page.
	 */
	private List<TypeAdapter> mGridViewAdapters = new ArrayList<TypeAdapter>();
	private static final String STATE_POSITION = "STATE_POSITION";
	/**
	 * Inflated grid pages, handed out by TypeViewPagerAdapter by index.
	 */
	private List<View> mAllViews = new ArrayList<View>();
	private TypeViewPagerAdapter mTypeViewPagerAdapter;
	public static final int TYPE_GRIDVIEW_COUNT = 4;// 每一页中GridView中item的数量

	// 调用接口后返回的数据
	private List<ActivityListInfosParcelable> mActivityInfos = new ArrayList<ActivityListInfosParcelable>();

	/**
	 * Filled from the category reply by SysGetDatas.getClassInfosList and read by
	 * getActivitiesList for class ids.
	 */
	private List<HomeActivityInfo.ActivitiesClassInfos> mClassInfos = new ArrayList<HomeActivityInfo.ActivitiesClassInfos>();

	private ViewPager mTypeViewPager;
	/**
	 * Shows the number of server categories, not counting the "all" entry.
	 */
	private TextView activityClassCount;

	// 当前选中的position
	private int mSelect = 0;
	/**
	 * Stays -1 until the first list reply arrives; executeMyReslut treats -1 as a reason to
	 * replace the list rather than append to it.
	 */
	private int mOldSelect = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomTitleBar.getTitleBar(this,R.string.ydac_activity_list, false, false).setText(
				"\u5357 \u660c");
		setContentView(R.layout.activity_list_activity);

		mContext = this;
		// 将Activity 添加至集合
		SysApplication.getInstance().addActivity(this);
		initUI();
		// Must run after setContentView, since it looks up the scroll view by id.
		initScrollView();

		// 加载数据，获取活动分类
		if (getActivitiesClass()) {
			// 显示进度加载的提示
			showProgress("", getResources().getString(R.string.loading), false);

			// 分类请求发出后获取活动列表
			getActivitiesList(-1);
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	private boolean getActivitiesClass() {
		// Registers this activity before the request, because ConnectServerAsyn captures the
		// callback at send time.
		ConnectServerAsyn.setDefs(this);
		// Flag 37 marks the category result in executeMyReslut, and 36 marks the list result.
		int flag = 37;
		String params = "";
		// Returns false when there is no network. The no-network notice is then posted back with
		// flag 37, and onCreate skips both the list request and the loading dialog.
		return ConnectServerAsyn.setAsync(ConnectUtil.GetActivitiesClassURL,
				mContext, flag, params);
	}

	private void getActivitiesList(int pos) {
		// executeMyReslut assigns the parser's return value to this field, so the list may be null
		// when a new request starts.
		if (mActivityInfos == null)
			mActivityInfos = new ArrayList<ActivityListInfosParcelable>();
		// The login user's toString value is sent as phone_num.
		String phone_num =  SysApplication.getInstance().getLoginUser().toString();
		ConnectServerAsyn.setDefs(this);
		int flag = 36;
		int limit = 10;
		int offset = 0;
		// Offset continues from the loaded count only when pos is the current selection, which
		// means paging within one category. Any other pos starts at 0. Example: with 20 items
		// loaded in category 2, getActivitiesList(2) asks for limit 10 at offset 20.
		if(mSelect==pos) {
			offset = mActivityInfos.size();
		}else{
			offset = 0;
		}
		
		// Index 0 of the category grid is the "all" entry, so grid position pos maps to
		// mClassInfos at pos-1. Positions 0 and -1 send an empty class_id. Example: pos 3 uses
		// mClassInfos.get(2).classId.
		String class_id = pos>0?Integer.toString(mClassInfos.get(pos-1).classId):"";
		// Parameters are joined into a form body that ConnectServerAsyn posts as is. The first
		// "all" request carries an empty class_id, limit=10 and offset=0.
		String params = "phone_num=" + phone_num +"&class_id="+class_id+"&limit="+limit+"&offset="+offset;
		// The return value is ignored here. With no network, the no_net reply arrives as flag 36
		// and executeMyReslut shows the notice.
		ConnectServerAsyn.setAsync(ConnectUtil.GetActivitiesListURL, mContext,
				flag, params);
		// mSelect changes only after the request is built, so the offset check above compares
		// against the previous selection. A pos of -1 leaves mSelect at 0, the "all" entry.
		if(pos!=-1)
			mSelect = pos;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		
	}

	private void initScrollView() {
        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
	    mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("\u6700\u8fd1\u66f4\u65b0:" + ToolsUtil.getCurrentTimeStr(mContext));
	    mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel("\u66f4\u65b0\u6210\u529f");
	    mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("\u52a0\u8f7d\u4e2d...");
	    mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("\u91ca\u653e\u66f4\u65b0");
	    // Paging stays off until the first list reply tells RefreshCompleted whether more items
	    // exist.
	    mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
            	// Reloads with the category of the loaded list. When that matches mSelect, the
            	// request continues at the current offset.
            	getActivitiesList(mOldSelect);
            }
        });
	}

	/**
	 * Ends the pull animation, stamps the update time and decides whether further pages can be
	 * pulled.
	 */
	private void RefreshCompleted(){
	    mPullRefreshScrollView.onRefreshComplete();
	    // 设置最后更新时间
	    mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("\u6700\u8fd1\u66f4\u65b0:" + ToolsUtil.getCurrentTimeStr(mContext));
		// Pulling from the end is offered only while the last loaded item has is_more set to 1.
		// Otherwise paging is turned off.
		if(mActivityInfos!= null && mActivityInfos.size() > 0 && mActivityInfos.get(mActivityInfos.size()-1).getIs_more() ==  1){
			mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		}else{
			mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}
	
	private void initUI() {
		mTypeViewPager = (ViewPager) findViewById(R.id.main_module_viewpager);
		activityClassCount = (TextView) findViewById(R.id.activity_class_count_tv);

		// 初始化活动列表的ListView
		mWrapListView = (WrapContentListView) findViewById(R.id.activity_list_view);
		// 活动列表数据适配器
		mListAdapter = new ActivityListViewAdapter(mContext,TAG);
		// 将ListView加载活动列表数据
		mWrapListView.setOnItemClickListener(this);
		mWrapListView.setAdapter(mListAdapter);
	}

	// 准备分类数据，每页GridView显示4个分类，每页添加一个GridView
	private void initTypeData() {
		// Counts server categories only; the "all" entry is added to mTypeDatas below.
		activityClassCount.setText(Integer.toString(mClassInfos.size()));
		// 在此准备数据，构造GridView的适配器
		mTypeDatas.add(getResources().getString(R.string.ydac_activity_list_all_type));
		for (int i = 0; i < mClassInfos.size(); i++) {
			mTypeDatas.add(mClassInfos.get(i).businessClass);
		}
		// 根据GridView展示的数量和分页ViewPager，计算一共有几页
		int pageCount = (mTypeDatas.size() + TYPE_GRIDVIEW_COUNT - 1)
				/ TYPE_GRIDVIEW_COUNT;
		// Ceiling division: the "all" entry plus 6 categories gives 7 entries and (7+3)/4 = 2
		// pages, the second holding 3.
		Log.d(TAG, "pageCount: " + pageCount);

		// Pages and adapters are rebuilt together, so index i in each list refers to the same
		// page.
		mGridViewAdapters.clear();
		mAllViews.clear();
		// 给ViewPager装数据，初始化每页的GridView的View
		LayoutInflater inflater = LayoutInflater.from(this);
		View mView;
		GridView mGridView;
		for (int i = 0; i < pageCount; i++) {
			// Inflated without a parent, because TypeViewPagerAdapter attaches it later.
			mView = inflater.inflate(R.layout.activity_list_class_gridview,
					null);
			mGridView = (GridView) mView.findViewById(R.id.activity_list_gridview);
			// Each adapter knows its page index, which it uses to map its positions into
			// mTypeDatas.
			TypeAdapter mTypeAdapter = new TypeAdapter(mContext, i);
			mGridView.setAdapter(mTypeAdapter);
			mTypeAdapter.notifyDataSetChanged();
			mGridViewAdapters.add(mTypeAdapter);
			mAllViews.add(mView);
		}

		// Created only after mAllViews is filled, since getCount reads its size.
		mTypeViewPagerAdapter = new TypeViewPagerAdapter();
		mTypeViewPager.setAdapter(mTypeViewPagerAdapter);
		mTypeViewPagerAdapter.notifyDataSetChanged();
	}

	/**
	 * Dispatches server replies by the flag passed to setAsync: 37 for categories, 36 for a page
	 * of activities. "no_net" comes from ConnectServerAsyn when no network is available, and an
	 * empty string means the request failed.
	 */
	@Override
	public void executeMyReslut(String result, int execFlag) {
		switch (execFlag) {
		case 35:
			if(!ConnectUtil.isNullOrEmpty(result)){
			
			}
			break;
		case 36:
			if (!ConnectUtil.isNullOrEmpty(result)) {
				if(result.equals("no_net")){
					ToolsUtil.show(this, R.string.ydac_no_network);
				}else{
					if(mActivityInfos == null){
						mActivityInfos = new ArrayList<ActivityListInfosParcelable>();
					}
					
					// Replace the list on the first response or when the category changed since
					// the last one. Otherwise the new page joins what was already loaded.
					if(mOldSelect == -1 || mOldSelect!=mSelect){
						mActivityInfos.clear();
						// The adapter is cleared too, so it does not keep rows from the previous
						// category.
						mListAdapter.clearAllValues();
					}
					
					// The returned list replaces the field and may be null; the checks below and
					// in getActivitiesList handle that.
					mActivityInfos = SysGetDatas.getActivityListInfosList(
							result, mActivityInfos);
					if(mActivityInfos != null && mActivityInfos.size() > 0){
						mListAdapter.addAllListValues(mActivityInfos, true);
					}else{
						// This runs before mOldSelect is updated, so the no-data toast shows only
						// when an extra page of the same category came back empty.
						if(mSelect==mOldSelect)
							ToolsUtil.show(mContext, R.string.ydac_no_data);
					}
					// From here mOldSelect names the category the list holds, and pull-up and
					// onMore page with it.
					mOldSelect = mSelect;
					RefreshCompleted();
				}
			} else {
				ToolsUtil.show(mContext, R.string.ydac_no_data_resume);
			}

			// This runs for every list result, including no network and empty replies, so a pull
			// always ends. The category result never hides the progress shown in onCreate.
			mPullRefreshScrollView.onRefreshComplete();
			hideProgress();
			break;
		case 37:
			if (!ConnectUtil.isNullOrEmpty(result)) {
				if(result.equals("no_net")){
					ToolsUtil.show(this, R.string.ydac_no_network);
				}else{
					if(mClassInfos == null ){
						mClassInfos = new ArrayList<HomeActivityInfo.ActivitiesClassInfos>();
					}
					
					mClassInfos = SysGetDatas.getClassInfosList(
							result,
							mClassInfos);
					// An empty or null category list leaves the grid pages unbuilt.
					if(mClassInfos != null && mClassInfos.size() > 0){
						// Category clicks are only possible after this, so getActivitiesList never
						// indexes mClassInfos before it is filled.
						initTypeData();
					}else{
						ToolsUtil.show(this, R.string.ydac_no_data_resume);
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

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onMore() {
		// Uses the same paging path as the pull-to-refresh listener.
		getActivitiesList(mOldSelect);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i(TAG, "position ==> " + position);
		// List positions match mActivityInfos indices, and the size check skips clicks beyond the
		// loaded data.
		if(mActivityInfos != null && mActivityInfos.size() > position){
			Intent intent = new Intent();
			intent.setClass(this,ActivityDetails.class);
			// Passes the chosen item's activity and store ids under the keys activity_id and
			// business_id.
			intent.putExtra("activity_id",mActivityInfos.get(position).getActivity_id());
			intent.putExtra("business_id",mActivityInfos.get(position).getService_store_id());
			startActivity(intent);
			this.overridePendingTransition(R.anim.ydac_slide_in_right, R.anim.ydac_slide_out_left);
		}
	}

	/**
	 * Cached views of one grid cell, stored as the cell's tag for reuse.
	 */
	private class ViewHolder {
		RelativeLayout layout;
		TextView name;
	}

	/**
	 * Grid adapter for one page of categories; pagePosition selects which slice of mTypeDatas it
	 * shows.
	 */
	public class TypeAdapter extends BaseAdapter {
		private Context mContext;
		private int pagePosition;
		private LayoutInflater mInflater;

		private TypeAdapter(Context context, int pagePosition) {
			this.mContext = context;
			this.pagePosition = pagePosition;
			this.mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * pos is the global index, so the highlight follows mSelect across pages.
		 */
		private void setSelectorTextColor(int pos, TextView tv) {
			if (pos == mSelect) {
				tv.setTextColor(getResources().getColor(R.color.tab_text_color_pressed));
			} else {
				tv.setTextColor(getResources().getColor(R.color.home_info_bottom_text_color));
			}
		}

		@Override
		public int getCount() {
			// 因为是分页显示数据，所以每个GridView的数量并不是一样的
			int size = (mTypeDatas == null) ? 0
					: mTypeDatas.size() - pagePosition * TYPE_GRIDVIEW_COUNT;
			Log.d(TAG, "size: " + size);
			// Example with 7 entries: page 0 has 7 left and shows 4, and page 1 has 3 left and
			// shows 3. A negative remainder shows 0.
			return size > TYPE_GRIDVIEW_COUNT ? TYPE_GRIDVIEW_COUNT : (size > 0 ? size
					: 0);
		}

		@Override
		public Object getItem(int position) {
			// Items are read straight from mTypeDatas in getView, so no item object is returned.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Global index into mTypeDatas. It is also stored as the layout tag read by the click
			// handler and compared with mSelect for highlighting.
			int nowPosition = pagePosition * TYPE_GRIDVIEW_COUNT + position;
			ViewHolder holder;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.type_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.type_name);
				holder.layout = (RelativeLayout) convertView
						.findViewById(R.id.type_item_layout);
				convertView.setTag(holder);
			}

			// The tag is refreshed on every bind, because a recycled cell may now sit at another
			// index.
			holder.layout.setTag(nowPosition);
			// A new listener is set on each bind. It reads the index from the tag, not from a
			// captured variable.
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.type_item_layout:
						int id = (Integer) v.getTag();
						if (mSelect != id) {
							// The dialog is hidden when the flag 36 reply arrives.
							showProgress("", getResources().getString(R.string.loading), false);
							// getActivitiesList sets mSelect to id before returning, so the redraw
							// below highlights the new entry and clears the old one on every page.
							// Clicking the entry that is already selected sends nothing.
							getActivitiesList(id);
							for (TypeAdapter adapter : mGridViewAdapters)
								adapter.notifyDataSetChanged();
						}
						break;
					default:
						break;
					}
				}
			});
			holder.name.setText(mTypeDatas.get(nowPosition).toString());
			setSelectorTextColor(nowPosition, holder.name);
			return convertView;
		}
	}

	/**
	 * Serves pre-inflated pages from mAllViews. Pages are removed from the pager when destroyed
	 * and added again when shown.
	 */
	private class TypeViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mAllViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			mTypeViewPager.removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mAllViews.get(position),
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			return mAllViews.get(position);
		}
	}
}
