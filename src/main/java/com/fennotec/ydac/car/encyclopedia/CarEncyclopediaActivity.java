/*
 * Shows the car encyclopedia screen: pages of category labels above a list of articles, both
 * filled from server replies. onCreate asks for the categories (flag 39) and, if that request
 * starts, the first unfiltered page of articles (flag 40); executeMyReslut receives every reply
 * and dispatches on the flag. Tapping a category, pulling at the end or onMore calls
 * getCarEncyclopediaList, which compares the requested index with mSelect to decide between
 * continuing and starting over. The list reply then compares mSelect with mOldSelect to replace or
 * append. mSelect, mOldSelect and mArticleInfos are the state these paths share, so the order in
 * which they are updated matters.
 */
package com.fennotec.ydac.car.encyclopedia;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.fennotec.ydac.BaseActivity;
import com.fennotec.ydac.R;
import com.fennotec.ydac.SysApplication;
import com.fennotec.ydac.adapter.BannersPagerAdapter;
import com.fennotec.ydac.adapter.BannersPagerAdapter.OnBannersPagerClickCallback;
import com.fennotec.ydac.adapter.CarEncyclopediaListViewAdapter;
import com.fennotec.ydac.asyn.ConnectServerAsyn;
import com.fennotec.ydac.bean.CarEncyclopediaListInfosParcelable;
import com.fennotec.ydac.bean.HomeActivityInfo.ActivitiesClassInfos;
import com.fennotec.ydac.bean.HomeActivityInfo.BannerInfos;
import com.fennotec.ydac.config.Constants;
import com.fennotec.ydac.service.SysGetDatas;
import com.fennotec.ydac.utils.ConnectUtil;
import com.fennotec.ydac.utils.ToolsUtil;
import com.fennotec.ydac.view.ui.AutoScrollViewPager;
import com.fennotec.ydac.view.ui.CustomTitleBar;
import com.fennotec.ydac.view.ui.PullDownView.OnPullDownListener;
import com.fennotec.ydac.view.ui.WrapContentListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 汽车百科
 */
public class CarEncyclopediaActivity extends BaseActivity implements ConnectServerAsyn.ConnectServerDefs, OnPullDownListener, OnItemClickListener {
	
	private final String TAG = "CarEncyclopediaActivity";
	// 每页显示的类别数
    public static final int TYPE_GRIDVIEW_COUNT = 4;
	
    /**
     * Set to this activity in onCreate; requests, toasts and adapters use it.
     */
    private Context mContext;
	private PullToRefreshScrollView mPullRefreshScrollView;
    private LinearLayout mViewPagerLay;
    private LinearLayout mTitleDotLay;
    /**
     * Filled by initPoints with one dot per banner, in banner order.
     */
    private LinearLayout pointsLayout = null;// 存放提示点视图的容器
    /**
     * onPageSelected indexes this list by pager position modulo the banner count.
     */
    private List<ImageView> points = null;// 存放提示点视图的集合
    private AutoScrollViewPager mAutoScrollViewPager;// 自动切换viewpager
    private BannersPagerAdapter mBannersPagerAdapter;// viewpager适配器
    private ViewPager mTypeViewPager;
    private TypeViewPagerAdapter mTypeViewPagerAdapter;
    private TextView activityClassCount; // 活动类别数量
    private WrapContentListView mWrapListView;
    private CarEncyclopediaListViewAdapter mListAdapter;
    /**
     * Last selected banner pager position; initPoints takes it modulo the banner count to pick the
     * dot that starts highlighted.
     */
    private int index = 0;// 记录当前view的索引位置
    /**
     * Labels for the category grid: entry 0 is the "all" label and entry i is the name of
     * mClassInfos.get(i - 1).
     */
    private List<String> mTypeDatas;// 存放展示数据
    /**
     * Kept so a selection change can refresh every page at once.
     */
    private List<TypeAdapter> mGridViewAdapters;// 存放页面显示的gridview的adapter
    /**
     * The inflated page views in page order; TypeViewPagerAdapter hands out these same views
     * instead of building new ones.
     */
    private List<View> mAllViews;
    /**
     * Articles loaded so far for the selected category, in row order; its size is the next offset
     * when paging, and onItemClick indexes it by row.
     */
    private List<CarEncyclopediaListInfosParcelable> mArticleInfos;
    /**
     * Categories in reply order; the class_id of a list request is taken from here.
     */
    private List<ActivitiesClassInfos> mClassInfos;
    /**
     * Banners from the last banner reply; the dots, the pager and the click handler all index this
     * list.
     */
    private List<BannerInfos> mBannerInfos;
    
    /**
     * Index into mTypeDatas of the highlighted type. 0 is "all".
     */
    private int mSelect;
    /**
     * -1 means no list reply has arrived yet. It forces the first reply to replace the list rather
     * than append to it.
     */
    private int mOldSelect = -1;// 记录之前选择
    private static final String STATE_POSITION = "STATE_POSITION";
	
	/**
	 * The lists are created here, before onCreate, so they exist when the first replies and
	 * adapter calls read them.
	 */
	public CarEncyclopediaActivity() {
		super();
        points = null;
        index = 0;
        mTypeDatas = new ArrayList<String>();
        mGridViewAdapters = new ArrayList<TypeAdapter>();
        mAllViews = new ArrayList<View>();
        mArticleInfos = new ArrayList<CarEncyclopediaListInfosParcelable>();
        mClassInfos = new ArrayList<ActivitiesClassInfos>();
        mSelect = 0;
        mOldSelect = -1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomTitleBar.getTitleBar(CarEncyclopediaActivity.this, R.string.ydac_car_encyclopedia, false, true);
		setContentView(R.layout.activity_list_car_encyclopedia);
		mContext = this;
		// Adds this activity to the list that SysApplication keeps.
		SysApplication.getInstance().addActivity(this);
		// initUI must run before any request, because the list reply handler fills mListAdapter,
		// which initUI creates.
		initUI();
		initScrollView();
		// The list is requested, with progress shown, only if the category request was started.
		// The progress is hidden in the list reply handler.
		if (getCarEncyclopediaClass()) {
            showProgress("", getResources().getString(R.string.loading), false);
            // -1 leaves mSelect at 0, so "all" is highlighted, and sends
            // class_id=&limit=10&offset=0.
            getCarEncyclopediaList(-1);
	    }
		if (savedInstanceState != null) {
            savedInstanceState.getInt(STATE_POSITION);
        }
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
    }
	
	/**
	 * Starts the banner request and returns whether ConnectServerAsyn accepted it; the only
	 * parameter sent is type=3.
	 */
	private boolean getBanner() {
        // The callback target is set again before each request, so replies reach executeMyReslut,
        // where flags 38, 39 and 40 select the handler.
        ConnectServerAsyn.setDefs(this);
        String request = "type=3";
        // 38: 轮播图请求
        return ConnectServerAsyn.setAsync(ConnectUtil.HomeBannerURL,
                mContext, 38, request);
    }
	
	/**
	 * Sends no parameters; the boolean it returns decides in onCreate whether the list is
	 * requested too.
	 */
	private boolean getCarEncyclopediaClass() {
        ConnectServerAsyn.setDefs(this);
        String request = "";
        // 39: 百科类别请求
        return ConnectServerAsyn.setAsync(ConnectUtil.GetSysArticleClassURL,
                mContext, 39, request);
    }
	
	/**
	 * Requests one page of up to 10 articles. pos -1 is the first load (empty class_id), 0 is the
	 * "all" entry and pos > 0 maps to mClassInfos.get(pos - 1), because entry 0 of mTypeDatas is
	 * the "all" label. For example, with entries [all, A, B], tapping B sends pos 2, which is the
	 * classId of mClassInfos.get(1).
	 */
	private void getCarEncyclopediaList(int pos) {
        ConnectServerAsyn.setDefs(this);
        int limit = 10;
        int offset = 0;
        // Asking again for the selected category continues from the items already loaded, as in
        // offset = 10 after one page. A different category starts at offset 0.
        if (mSelect == pos) {
            offset = mArticleInfos.size();
        }
        // pos 0 and -1 both send an empty class_id. Tapping entry 2 while "all" is selected gives
        // offset=0; asking for entry 2 again after 10 articles gives offset=10. pos must be at
        // most mClassInfos.size(), which holds for grid indexes since the grid is built from
        // mClassInfos.
        String request = "class_id=" + (pos > 0 ? Integer.toString(mClassInfos.get(pos - 1).classId) : "") + "&limit=" + limit + "&offset=" + offset;
        // 40: 百科列表请求
        boolean sent = ConnectServerAsyn.setAsync(ConnectUtil.GetSysArticleListURL,
                mContext, 40, request);
        // mSelect changes only once the request is sent, so the offset check above compares
        // against the previous selection, and a request refused for want of a network leaves the
        // selection with the listed category. -1 never becomes the selection.
        if (pos != -1 && sent) {
            mSelect = pos;
        }
    }
	
	private void initScrollView() {
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// The time label is set here and again after every list reply, in RefreshCompleted.
		mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("最近更新:" + ToolsUtil.getCurrentTimeStr(mContext));
		mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel("更新成功");
		mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("加载中...");
		mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("释放更新");
		// Pulling starts off because nothing is loaded; RefreshCompleted decides the mode after
		// each list reply.
		mPullRefreshScrollView.setMode(Mode.DISABLED);
		mPullRefreshScrollView
				.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// mOldSelect matches mSelect once a list reply has arrived, so this asks
						// for the next page of the current category. Before any reply it is -1,
						// which requests the unfiltered first page again.
						getCarEncyclopediaList(mOldSelect);
					}

				});
	}
	
	/**
	 * Called at the end of every list reply: it stops any running pull animation, stamps the
	 * update time and sets the pull mode. For example, 10 articles whose last has is_more 1 turn
	 * PULL_FROM_END on; is_more 0 turns pulling off.
	 */
	private void RefreshCompleted() {
		mPullRefreshScrollView.onRefreshComplete();
		mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("最近更新:" + ToolsUtil.getCurrentTimeStr(mContext));
		// Pulling up for more is only enabled while the last loaded item reports is_more == 1. An
		// empty list disables it.
		if (mArticleInfos != null && mArticleInfos.size() > 0 && 
				mArticleInfos.get(mArticleInfos.size() - 1).getIs_more() == 1) {
			mPullRefreshScrollView.setMode(Mode.PULL_FROM_END);
		} else {
			mPullRefreshScrollView.setMode(Mode.DISABLED);
		}
	}
	
	private void initUI() {
		mViewPagerLay = (LinearLayout) findViewById(R.id.viewpager);
        mTitleDotLay = (LinearLayout) findViewById(R.id.title_dot_layout);
		mTypeViewPager = (ViewPager) findViewById(R.id.car_encyclopedia_module_viewpager);
		activityClassCount = (TextView) findViewById(R.id.car_encyclopedia_class_count_tv);
		mWrapListView = (WrapContentListView) findViewById(R.id.car_encyclopedia_list_view);
		mListAdapter = new CarEncyclopediaListViewAdapter(mContext, TAG);
        mWrapListView.setOnItemClickListener(this);
        mWrapListView.setAdapter(mListAdapter);
	}
	
	// 图片轮播初始化
    private void initImageViewPagerData() {
        mBannerInfos = new ArrayList<BannerInfos>();
        
        // A newly created list is empty, so here the dot row is always hidden.
        if (mBannerInfos.size() <= 1) {
            mTitleDotLay.setVisibility(View.GONE);
        }
        points = new LinkedList<ImageView>();
        pointsLayout = (LinearLayout) findViewById(R.id.dots_layout);
        pointsLayout.setOrientation(LinearLayout.HORIZONTAL);

        initPoints();

        mAutoScrollViewPager = new AutoScrollViewPager(mContext);
        mBannersPagerAdapter = new BannersPagerAdapter(mContext, new OnBannersPagerClickCallback() {
			
			@Override
			public void onPagerClick(int position) {
				mAutoScrollViewPager.stopAutoScroll();
				// position indexes mBannerInfos directly, so it must fall within the list given to
				// the adapter through setUriList.
				Uri uri = Uri.parse(mBannerInfos.get(position).uri);
	   			 Intent intent = new Intent(Intent.ACTION_VIEW,uri);
	   			 startActivity(intent);
			}
			
			@Override
			public void onReadyNotify(boolean isReady){
				
			}
		});
        mAutoScrollViewPager.setAdapter(mBannersPagerAdapter);
        mAutoScrollViewPager.setInterval(Constants.INTERVAL); 
        mAutoScrollViewPager.setOnPageChangeListener(new BannersPageChange());
        mAutoScrollViewPager.setSlideBorderMode(1);
        mAutoScrollViewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mAutoScrollViewPager.stopAutoScroll();
                    break;

                case MotionEvent.ACTION_UP:
                    mAutoScrollViewPager.startAutoScroll();
                    break;
                default:
                    break;
                }
                // Returning false lets the pager still handle the swipe. Auto-scroll only pauses
                // between down and up.
                return false;
            }
        });
        mViewPagerLay.addView(mAutoScrollViewPager);
    }
    // 初始化显示圆点的方法
    private void initPoints() {
        // Both the list and the layout are cleared first, so calling this again after each banner
        // reply rebuilds the dots instead of adding to them.
        if (points == null) {
            points = new LinkedList<ImageView>();
        } else {
            points.clear();
        }
        pointsLayout.removeAllViews();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // LayoutParams sizes and margins are raw pixels, not dp.
        lp.height = 18;
        lp.width = 18;
        lp.gravity = Gravity.CENTER;
        lp.setMargins(8, 0, 8, 0);
        // With no banners the loop body never runs, so the modulo below never sees a zero count.
        for (int i = 0; i < mBannerInfos.size(); i++) {
            ImageView point = new ImageView(mContext);
            // The dot for the current banner index gets dot_normal and the others get dot_focus.
            if (i == index % mBannerInfos.size()) {
                point.setBackgroundResource(R.drawable.dot_normal);// 原点
            } else {
                point.setBackgroundResource(R.drawable.dot_focus);// 焦点
            }
            point.setLayoutParams(lp);
            points.add(point);
            pointsLayout.addView(point);
        }
    }
    
    // 轮播view的监听事件
    class BannersPageChange implements OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Stored so a later initPoints starts the highlight on this banner.
            index = position;
            // Every dot is reset before one is marked; points holds one dot per entry of
            // mBannerInfos, since initPoints builds it from the same list.
            for (int i = 0; i < mBannerInfos.size(); i++) {
                points.get(i).setBackgroundResource(R.drawable.dot_normal);
            }
            // The modulo maps the pager position onto the dot list, so a position beyond the
            // banner count still picks a dot.
            points.get(
                    position % mBannerInfos.size()).setBackgroundResource(
                    R.drawable.dot_focus);
        }
    }
    
    /**
     * Fills mTypeDatas from mClassInfos, builds one grid page per four labels and gives the pages
     * to mTypeViewPager.
     */
    private void initTypeData() {
    	// The count shown is the number of classes, without the "all" entry.
    	activityClassCount.setText(Integer.toString(mClassInfos.size()));
    	// The "all" label is always entry 0, ahead of the class names, which is why class indexes
    	// are shifted by one elsewhere.
    	mTypeDatas.add(getResources().getString(R.string.ydac_activity_list_all_type));
    	for (int i = 0; i < mClassInfos.size(); i++) {
    		mTypeDatas.add(mClassInfos.get(i).businessClass);
    	}
    	
    	// 计算有多少个页面
        int pageCount = (mTypeDatas.size() + TYPE_GRIDVIEW_COUNT - 1) / TYPE_GRIDVIEW_COUNT;
        Log.d(TAG, "pageCount: " + pageCount);
        // 页面数据初始化
        mGridViewAdapters.clear();
        mAllViews.clear();
        LayoutInflater inflater = LayoutInflater.from(this);
        // pageCount is a ceiling division: 5 classes plus "all" make 6 labels, so (6 + 3) / 4 = 2
        // pages, while exactly 4 labels give (4 + 3) / 4 = 1.
        for (int i = 0; i < pageCount; i++) {
            View mView = inflater.inflate(R.layout.activity_list_class_gridview, null);
        	GridView mGridView = (GridView) mView.findViewById(R.id.activity_list_gridview);
            // Each adapter reads its own slice of mTypeDatas by page index, so no per-page copy of
            // the labels exists.
            TypeAdapter adapter = new TypeAdapter(mContext, i);
            mGridView.setAdapter(adapter);// 为GridView设置Adapter
            adapter.notifyDataSetChanged();
            mGridViewAdapters.add(adapter);// 存放每页的Adapter
            mAllViews.add(mView);
        }
        // The pager adapter is set only after mAllViews holds every page, since its count is that
        // list's size.
        mTypeViewPagerAdapter = new TypeViewPagerAdapter();
        mTypeViewPager.setAdapter(mTypeViewPagerAdapter);
        mTypeViewPagerAdapter.notifyDataSetChanged();
    }

	/**
	 * Receives every reply for this activity; execFlag is the number passed to setAsync, and
	 * result is empty, "no_net" or the body to parse.
	 */
	@Override
	public void executeMyReslut(String result, int execFlag) {
		switch (execFlag) {
	        case 38: // 轮播图
	            // An empty reply and the "no_net" reply each show their own toast and leave the
	            // banner state as it was.
	            if (ConnectUtil.isNullOrEmpty(result)) {
	                ToolsUtil.show(CarEncyclopediaActivity.this, R.string.ydac_no_data_resume);
	            } else {
	                // Only the exact string "no_net" is treated as a network failure; any other
	                // non-empty text is parsed.
	                if (result.equals("no_net")) {
	                    ToolsUtil.show(CarEncyclopediaActivity.this, R.string.ydac_no_network);
	                } else {
	                	// The count is only logged; the dots follow the size of the parsed list.
	                	int mCount = SysGetDatas.getBannerInfosCount(result);
	                    Log.i(TAG, "count = " + mCount);
	                    // The list is created before parsing because getBannerInfosList is given
	                    // it and its return replaces the field.
	                    if(mBannerInfos == null) mBannerInfos = new ArrayList<BannerInfos>();
	                    // A null return leaves mBannerInfos null, which the check below treats
	                    // like an empty list.
	                    mBannerInfos = SysGetDatas.getBannerInfosList(result, mBannerInfos);
	                    // The dots and the pager are only rebuilt when at least one banner was
	                    // parsed.
	                    if (mBannerInfos != null && mBannerInfos.size() > 0) {
	                        initPoints();
	                        mBannersPagerAdapter.setUriList(mBannerInfos);
	                    }
	                }
	            }
	            break;
			case 39: // 百科类别
				if (ConnectUtil.isNullOrEmpty(result)) {
					ToolsUtil.show(CarEncyclopediaActivity.this, R.string.ydac_no_data_resume);
				} else {
					if (result.equals("no_net")) {
						ToolsUtil.show(CarEncyclopediaActivity.this, R.string.ydac_no_network);
					} else {
						if(mClassInfos == null) mClassInfos = new ArrayList<ActivitiesClassInfos>();
						// The return replaces the field; a null or empty result shows the no-data
						// toast below.
						mClassInfos = SysGetDatas.getClassInfosList(result, mClassInfos);
						if (mClassInfos != null && mClassInfos.size() > 0) {
							// The category pages are built only when at least one class came back.
							// Otherwise only a toast is shown.
							initTypeData();
						} else {
							ToolsUtil.show(CarEncyclopediaActivity.this, R.string.ydac_no_data);
						}
					}
				}
			break;
			case 40: // 百科列表
				if (ConnectUtil.isNullOrEmpty(result)) {
					ToolsUtil.show(mContext, R.string.ydac_no_data_resume);
					// Nothing was loaded, so the selection goes back to the listed category.
					if (mOldSelect != -1) {
						mSelect = mOldSelect;
						// Every page is refreshed so the highlight moves back to the restored
						// entry, whichever page it is on.
						for (TypeAdapter adapter : mGridViewAdapters) {
							adapter.notifyDataSetChanged();
						}
					}
				} else {
					if (result.equals("no_net")) {
						ToolsUtil.show(mContext, R.string.ydac_no_network);
					} else {
						if(mArticleInfos == null) mArticleInfos = new ArrayList<CarEncyclopediaListInfosParcelable>();
						// The list is replaced on the first load or after a category change. A
						// repeat request for the same category is a next page and is appended.
						if (mOldSelect == -1 || mOldSelect != mSelect) {
							// Both the backing list and the adapter's rows are cleared, so rows of
							// the previous category don't remain.
							mArticleInfos.clear();
							mListAdapter.clearAllValues();
						}
						// The parser gets the current list and its return replaces the field; on a
						// next page that list still holds the earlier articles.
						mArticleInfos = SysGetDatas.getCarEncyclopediaListInfosList(result, mArticleInfos);
						if (mArticleInfos != null && mArticleInfos.size() > 0) {
							// The whole list is handed to the adapter, not only the new page.
							mListAdapter.addAllListValues(mArticleInfos, true);
						} else {
							// The "no data" toast shows only for a repeated request on the same
							// category, for example paging past the end. An empty first page for a
							// new category shows nothing.
							if (mSelect == mOldSelect) {
								ToolsUtil.show(mContext, R.string.ydac_no_data);
							}
						}
					}
					// This runs for every non-empty reply, including "no_net", so the next pull or
					// onMore asks for the current category.
					mOldSelect = mSelect;
				}
				// Both run for every list reply, so the progress shown in onCreate or on a type
				// click always closes and the pull state resets.
				hideProgress();
				RefreshCompleted();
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
		// Sends the same request as a pull at the end of the scroll view.
		getCarEncyclopediaList(mOldSelect);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Log.i(TAG, "position ==> " + position);   
        Intent intent = new Intent();
        intent.setClass(this, CarEncyclopediaDetails.class);
        // Relies on the list rows having the same order as mArticleInfos.
        intent.putExtra("car_encyclopedia_list_item", mArticleInfos.get(position));   
		startActivity(intent);
		// Called right after startActivity, where Android applies the slide animation to this
		// transition.
		overridePendingTransition(R.anim.ydac_slide_in_right, R.anim.ydac_slide_out_left);
	}
	
	/**
	 * Cached views of one grid cell, stored as the cell's tag so a reused cell skips findViewById.
	 */
	private class ViewHolder {
        TextView name;
        RelativeLayout layout;
    }
	
	/**
	 * Serves one page of the category grid: page p shows labels p*4 to p*4+3 of mTypeDatas and
	 * colours the one equal to mSelect.
	 */
	public class TypeAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;
        /**
         * Which grid page this adapter serves; it offsets every position into mTypeDatas.
         */
        private int pagePosition;

        /**
         * Private, so within this activity pages are only created in initTypeData.
         */
        private TypeAdapter(Context context, int position) {
            mContext = context;
            pagePosition = position;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        private void setSelectorTextColor(int pos, TextView tv) {
            // pos is the index across all pages, compared with mSelect, where 0 is the "all"
            // entry.
            if (pos == mSelect) {
                tv.setTextColor(getResources().getColor(R.color.tab_text_color_pressed));
            } else {
                tv.setTextColor(getResources().getColor(R.color.home_info_bottom_text_color));
            }
        }
        @Override
        public int getCount() {
            // Page i shows entries i*4 to i*4+3, clamped to 0..4. With 7 entries, page 0 shows 4
            // and page 1 shows 7 - 4 = 3.
            int size = mTypeDatas == null ? 0 : mTypeDatas.size() - pagePosition * TYPE_GRIDVIEW_COUNT;
            Log.d(TAG, "size: " + size);
            if (size > TYPE_GRIDVIEW_COUNT) {
                size = TYPE_GRIDVIEW_COUNT;
            } else if (size <= 0) {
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
            ViewHolder holder;
            // Index into mTypeDatas across all pages. It is also the value passed to
            // getCarEncyclopediaList.
            final int nowPosition = pagePosition * TYPE_GRIDVIEW_COUNT + position;
            if (convertView != null) {
                // A reused cell already carries its ViewHolder as the tag.
                holder = (ViewHolder) convertView.getTag();
            } else {
                // With a null root, the layout parameters declared on the item's root view are not
                // applied.
                convertView = mInflater.inflate(R.layout.type_item, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.type_name);
                holder.layout = (RelativeLayout) convertView.findViewById(R.id.type_item_layout);
                convertView.setTag(holder);
            }
            // The tag carries the global index into the click listener, because this row view can
            // be reused for another position.
            holder.layout.setTag(nowPosition);
            // A fresh listener is set on every bind; it takes the index from the tag, not from
            // this bind's position.
            holder.layout.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.type_item_layout:
                            // The tag was set to an Integer in getView, so the cast holds.
                            int id = (Integer) v.getTag();
                            // Tapping the already selected type does nothing.
                            // getCarEncyclopediaList updates mSelect before the refresh, and every
                            // page is refreshed, so the new highlight is drawn and the old one,
                            // perhaps on another page, is cleared.
                            if (mSelect != id) {
                            	showProgress("", getResources().getString(R.string.loading), false);
                    			getCarEncyclopediaList(id);
                                for (TypeAdapter adapter : mGridViewAdapters) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            break;
                    }
                }
            });
            // nowPosition stays below mTypeDatas.size() because getCount limits each page to the
            // labels left.
            holder.name.setText(mTypeDatas.get(nowPosition).toString());
            setSelectorTextColor(nowPosition, holder.name);
            return convertView;
        }
    }
	
	/**
	 * Pages the grid views kept in mAllViews; no page is built or discarded here, only attached
	 * and detached.
	 */
	private class TypeViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // One page per view in mAllViews, so the count is 0 until initTypeData runs.
            return mAllViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object instance) {
            // Pages are the views themselves, so identity is enough.
            return view == instance;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page views are built once and kept in mAllViews. A view must be removed from the
            // pager before instantiateItem can add it again, since a view can have only one
            // parent.
            mTypeViewPager.removeView((View) object);
        }

        /**
         * Attaches the kept view and returns that same view as the page key, which
         * isViewFromObject compares by identity.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mAllViews.get(position),
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return mAllViews.get(position);
        }
    }
}
