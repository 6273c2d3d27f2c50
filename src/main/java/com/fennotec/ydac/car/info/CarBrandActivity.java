/*
 * Shows a car brand list with a letter index bar and, in a side drawer, the families of the chosen
 * brand, so the user can pick a family. On start the brand list is read from the local LitePal
 * database on a worker thread, or fetched from the server (flag 43) when that table is empty.
 * Server replies come back through executeMyReslut, keyed by flags 43, 44 and 45. mBrandInfo holds
 * the current brand for family lookups, and isRefresh stops the drawer-open callback from loading
 * families twice. Picking a family either returns it to the caller or opens UserCarInfoActivity.
 */
package com.fennotec.ydac.car.info;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotec.ydac.BaseActivity;
import com.fennotec.ydac.R;
import com.fennotec.ydac.SysApplication;
import com.fennotec.ydac.adapter.BrandListAdapt;
import com.fennotec.ydac.adapter.CarFamilyListAdapter;
import com.fennotec.ydac.asyn.ConnectServerAsyn;
import com.fennotec.ydac.bean.CarBrandsInfos;
import com.fennotec.ydac.bean.CarFamilyInfos;
import com.fennotec.ydac.litepal.dbhelper.LitePalCarBrandsInfosDBHelp;
import com.fennotec.ydac.litepal.dbhelper.LitePalCarFamilyInfosDBHelp;
import com.fennotec.ydac.service.SysGetDatas;
import com.fennotec.ydac.utils.ConnectUtil;
import com.fennotec.ydac.utils.ToolsUtil;
import com.fennotec.ydac.view.ui.PullDownView;

import java.util.ArrayList;
import java.util.List;

/**
 * @类名: CarBrandActivity
 * @功   能: 车品牌Activity
 */
public class CarBrandActivity extends BaseActivity implements ConnectServerAsyn.ConnectServerDefs, LetterView.onTouchLettersChangeListener, View.OnClickListener, DrawerLayout.DrawerListener
									, BrandListAdapt.OnClickHandleDrawlayoutListener, CarFamilyListAdapter.OnClickHandleFamilyListener{
	// request code
	private final int REQUEST_CODE = 0;
	/**
	 * Message code posted by the worker thread in readCarBrandInfoDB, so mHandler fills the
	 * adapter on the main thread.
	 */
	private final int MSG_LOAD_CAR_BRAND = 1;
	// 主界面控件
	private ListView mBrandItemListView, mBrandSeriesList;
	private PullDownView mBrandView, mFamilyView;
    private LinearLayout mSlidingView;
    private DrawerLayout mDrawerLayout;
    
    private TextView head_center_text;
    private LinearLayout layout_title_back,layout_title_next;

	private BrandListAdapt mAdapt;
	private CarFamilyListAdapter mFamilyAdapter;

	/**
	 * Current brand: set to the first entry whenever the brand list loads, and replaced when a
	 * brand is clicked; its id and title drive every family lookup.
	 */
	private CarBrandsInfos mBrandInfo = new CarBrandsInfos();
	private List<CarBrandsInfos> mInfos = new ArrayList<CarBrandsInfos>();
	private List<CarFamilyInfos> mFamilyInfos = new ArrayList<CarFamilyInfos>();

	/**
	 * Set true by onClickHandle after it has already loaded families, so onDrawerOpened skips a
	 * second load; cleared on every drawer open.
	 */
	private boolean isRefresh = false;
	
	/**
	 * Comes from the "car_info" extra and defaults to 1; the value 0 makes onClickHandleFamily
	 * return the chosen family instead of opening the next screen.
	 */
	private int SelectId = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_car_brand_main);
		SysApplication.getInstance().addActivity(this);

		Intent intent = getIntent();
		if ( intent != null && intent.hasExtra("car_info") )
		{
			SelectId = intent.getIntExtra("car_info", 1);
		}
		initBrandListData();
		initBrandListView();
		initFamilyListView();
		// The progress dialog is shown only when setAsync reports that the request was started.
		if ( LitePalCarBrandsInfosDBHelp.isNull() )
		{
			if ( getCarBrands() ){
				showProgress("", getResources().getString(R.string.loading), false);
			}
		}
		else
		{
			readCarBrandInfoDB();
		}	
	}
	//从服务端获取车品牌列表信息
		private boolean getCarBrands(){
			// Registers this activity as the receiver of the reply before each request, because
			// results arrive through executeMyReslut.
			ConnectServerAsyn.setDefs(this);
			String request = "";
			// Flag 43 routes the reply to the brand-list case of executeMyReslut.
			return ConnectServerAsyn.setAsync(ConnectUtil.PullCarBrandUrl, this, 43, request);
		}
		
		//从服务端获取车型系列数据
		private void getCarBrandFamily(String request){
			ConnectServerAsyn.setDefs(this);
			// An empty request uses flag 45, whose reply is only checked for emptiness; a
			// non-empty one uses flag 44, which reloads the family list.
			if ( request.equals("") || !( request.length() >0 ) ) //是刷新操作
			{
				ConnectServerAsyn.setAsync(ConnectUtil.PullCarFamilyUrl, this, 45, request);
			}
			else 
			{
				ConnectServerAsyn.setAsync(ConnectUtil.PullCarFamilyUrl, this, 44, request);
			}
		}
		/**
		 * 初始化主界面ListView数据
		 */
		private void initBrandListData() {
			head_center_text = (TextView) this.findViewById(R.id.head_center_text);
			head_center_text.setText(R.string.ydac_car_brand_select);
			layout_title_back = (LinearLayout) this.findViewById(R.id.layout_title_back);
			layout_title_back.setOnClickListener(this);
			layout_title_next =  (LinearLayout) this.findViewById(R.id.layout_title_next);
			layout_title_next.setOnClickListener(this);
			// Hidden until the drawer opens; onDrawerOpened shows it and onDrawerClosed hides it
			// again.
			layout_title_next.setVisibility(View.INVISIBLE);
			mDrawerLayout = (DrawerLayout) findViewById(R.id.mDrawerLayout);
			mDrawerLayout.setDrawerListener(this);
			mSlidingView = (LinearLayout) findViewById(R.id.sliding_view);
		}
		
		/**
		 * 车系列数据
		 */
		private void initFamilyListView(){
			
			mFamilyView = (PullDownView) findViewById(R.id.brand_series_pullview);
			mFamilyView.setOnPullDownListener(new PullDownView.OnPullDownListener() {

				@Override
				public void onRefresh() {

					String request = "";
					// With brand id 5 the request is "car_brand_id=5", so flag 44 is used; with no
					// brand it stays "" and flag 45 is used.
					if ( mBrandInfo != null )
					{
						request = "car_brand_id="+mBrandInfo.getBrand_id();
					}
					getCarBrandFamily(request);
				}

				@Override
				public void onMore() {

				}
			});
			Drawable mDivider = this.getResources().getDrawable(R.color.listview_divider);
			mFamilyView.setListViewDivider(mDivider, 1);

			mBrandSeriesList = mFamilyView.getListView();
			mBrandSeriesList.setSelector(R.color.transparent);
			mFamilyAdapter = new CarFamilyListAdapter(this);
			mFamilyAdapter.setOnClickHandleListener(this);
			mBrandSeriesList.setAdapter(mFamilyAdapter);

			// Only the pull-down header is used; this list does no paging.
			mFamilyView.setHideFooter();
			mFamilyView.setShowHeader();
			mFamilyView.setHideFooterLoadingView();
			
		}
		
		/**
		 * 车品牌列表
		 */
		private void initBrandListView() {

			mBrandView = (PullDownView) findViewById(R.id.brand_item_pullview);

			mBrandView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
				@Override
				public void onRefresh() {				
					getCarBrands();
				}

				// 加载更多
				@Override
				public void onMore() {

				}
			});

			Drawable mDivider = this.getResources().getDrawable(R.color.listview_divider);
			mBrandView.setListViewDivider(mDivider, 1);

			mBrandItemListView = mBrandView.getListView();
			mBrandItemListView.setSelector(R.color.transparent);

			LetterView letterView = (LetterView)this.findViewById(R.id.letter_view);
			letterView.setOnTouchLettersChangeListener(this);

			mAdapt = new BrandListAdapt(this);
			mAdapt.setOnClickHandleDrawlayoutListener(this);
			mBrandItemListView.setAdapter(mAdapt);

			// Auto fetch is off and onMore does nothing, so the whole brand list comes in one
			// load.
			mBrandView.enableAutoFetchMore(false, 1);
			mBrandView.setHideFooter();
			mBrandView.setShowHeader();
			mBrandView.setHideFooterLoadingView();
		}
		

		@Override
		protected void onResume() {

			super.onResume();
		}

		@Override
		public void onTouchLettersChanged(String letter) {

			// Linear scan for the first brand whose key equals the touched letter; if none
			// matches, sel stays 0 and the list jumps to the top.
			int sel = 0;
			for(int i=0;i<mInfos.size();i++){

				if(letter.equals(mInfos.get(i).getKey().toString())){

					sel=i;
					break;
				}
			}
			mBrandItemListView.setSelection(sel);
		}
		
		@Override
		public void onBackPressed() {
	        // Back closes an open family drawer first and leaves the activity only when the drawer
	        // is closed.
	        if (mDrawerLayout.isDrawerOpen(mSlidingView)) {
	        	mDrawerLayout.closeDrawer(mSlidingView);
	        } else {
	            super.onBackPressed();
	        }
	    }

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_title_back:
			case R.id.layout_title_next:
				// Both title buttons act as back.
				onBackPressed();
				break;
			default:
				break;
			}
		}
		private void readCarBrandInfoDB(){
			// The database read runs off the main thread; the handler then uses mInfos on the main
			// thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					mInfos = LitePalCarBrandsInfosDBHelp.getAllInfoList();
					mHandler.obtainMessage(MSG_LOAD_CAR_BRAND).sendToTarget();
				}
			}).start();
		}
		
		private void RefreshBrandsList() {
			// Re-reads brands from the database rather than using the list parsed in
			// executeMyReslut; the first entry becomes the default brand.
			mInfos = LitePalCarBrandsInfosDBHelp.getAllInfoList();
			if ( mInfos != null && mInfos.size() > 0)
			{
				mAdapt.addValues(mInfos);
				mBrandInfo = mInfos.get(0);
			}
			else
			{
				ToolsUtil.show(this, R.string.ydac_no_data);
			}
		}	
		
		private void RefreshFamilyListById(int brandId, String brand) {
			// Looks up families by brand id and falls back to the brand name; if both are empty it
			// clears the adapter and asks the server.
			mFamilyInfos = LitePalCarFamilyInfosDBHelp.getInfoListByBrandId(brandId);
			if ( mFamilyInfos == null || mFamilyInfos.size() <= 0 )
			{
				mFamilyInfos = LitePalCarFamilyInfosDBHelp.getInfoListByBrand(brand);
			}
			if ( mFamilyInfos != null && mFamilyInfos.size() > 0)
			{
				mFamilyAdapter.addValues(mFamilyInfos);
			}
			else
			{
				//从服务器取取型系列数据
				mFamilyAdapter.deleteValue();
				showProgress("", getResources().getString(R.string.loading), false);
				// For brandId 12 this sends "car_brand_id=12" with flag 44; the reply calls this
				// method again with the brand taken from the parsed data.
				String request = "car_brand_id="+brandId;
				getCarBrandFamily(request);
			}
		}		
		
		@Override
		public void executeMyReslut(String result, int execFlag){
			// In each case "no_net" means no network and a null or empty result means no data;
			// otherwise the reply is parsed.
			switch (execFlag) {
			case 43: //车品牌列表
			{
				if ( !ConnectUtil.isNullOrEmpty(result) ) 
				{
					if ( result.equals("no_net") )
					{
						ToolsUtil.show(this, R.string.ydac_no_network);
					}
					else
					{
						
						// The list is emptied or created before SysGetDatas fills it with the
						// parsed brands.
						if ( mInfos == null ){
							mInfos = new ArrayList<CarBrandsInfos>();
						}else{
							mInfos.clear();
						}		

						mInfos = SysGetDatas.getCarBrandsInfoList(result, mInfos);

						RefreshBrandsList();
					}
				}
				else
				{
					ToolsUtil.show(this, R.string.ydac_no_data_resume);
				}	
				// The progress dialog and the pull header are reset whatever the outcome.
				hideProgress();
				mBrandView.RefreshComplete();
			}
				break;
			case 44: //指定品牌的车型系列
			{
				if ( !ConnectUtil.isNullOrEmpty(result) ) 
				{
					if ( result.equals("no_net") )
					{
						ToolsUtil.show(this, R.string.ydac_no_network);
					}
					else
					{
						List<CarFamilyInfos> mCarFamilyInfos = new ArrayList<CarFamilyInfos>();
						mCarFamilyInfos = SysGetDatas.getCarFamilyInfoList(result, mCarFamilyInfos, false);
						if ( mCarFamilyInfos != null && mCarFamilyInfos.size() > 0){
							// The first parsed family supplies the brand id and name used to
							// reload the family list.
							RefreshFamilyListById(mCarFamilyInfos.get(0).getCar_brand_id(), mCarFamilyInfos.get(0).getCar_brand().toString());
						}
						else
						{
							ToolsUtil.show(this, R.string.ydac_no_data);
						}
					}
				}
				else
				{
					ToolsUtil.show(this, R.string.ydac_no_data_resume);
				}	
				mFamilyView.RefreshComplete();
				hideProgress();
			}
				break;
			case 45: //刷新车型系列
			{
				if ( !ConnectUtil.isNullOrEmpty(result) ) 
				{
					if ( result.equals("no_net") )
					{
						ToolsUtil.show(this, R.string.ydac_no_network);
					}
					else
					{
						List<CarFamilyInfos> mCarFamilyInfos = new ArrayList<CarFamilyInfos>();
						// A refresh only reports an empty result; it does not redraw the family
						// list or reset the pull header.
						mCarFamilyInfos = SysGetDatas.getCarFamilyInfoList(result, mCarFamilyInfos, true);
						if ( mCarFamilyInfos == null || mCarFamilyInfos.size() <= 0){
							ToolsUtil.show(this, R.string.ydac_no_data);
						}
					}
				}
				else
				{
					ToolsUtil.show(this, R.string.ydac_no_data_resume);
				}	
				hideProgress();		
			}

				break;
			default:
				break;
			}
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			head_center_text.setText(R.string.ydac_car_brand_select);
			layout_title_next.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			head_center_text.setText(R.string.ydac_car_family_select);
			layout_title_next.setVisibility(View.VISIBLE);
			// Skips the load when onClickHandle has just done it, so one brand click triggers one
			// lookup.
			if ( !isRefresh ) {
				if (mBrandInfo != null) {
					RefreshFamilyListById(mBrandInfo.getBrand_id(),mBrandInfo.getTitle().toString());
				}						
			}
			isRefresh = false;
		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
		}

		@Override
		public void onDrawerStateChanged(int newState) {
		}

		@Override
		public void onClickHandle(CarBrandsInfos info) {
            // A brand click while the drawer is open only closes it; otherwise the clicked brand
            // becomes current and its families load as the drawer opens.
            if (mDrawerLayout.isDrawerOpen(mSlidingView)) {
            	mDrawerLayout.closeDrawer(mSlidingView);
            } else {
            	if ( mBrandInfo == null )
    			{
            		mBrandInfo = new CarBrandsInfos();
    			}
            	mBrandInfo = info;
            	mFamilyView.setHideFooterLoadingView();
            	mDrawerLayout.openDrawer(mSlidingView);
				
				RefreshFamilyListById(mBrandInfo.getBrand_id(), mBrandInfo.getTitle().toString());

            	// Set after opening so the coming onDrawerOpened callback does not repeat the
            	// family load.
            	isRefresh = true;
            }
		}
		
		@Override
		public void onClickHandleFamily(CarFamilyInfos info) {
			// 选中车系，进入下一界面
			Intent intent = new Intent();
			intent.setClass(this, UserCarInfoActivity.class);
			intent.putExtra("car_family_id", info.getFamily_id());
			// SelectId 0 hands the family id back with RESULT_OK and leaves through
			// SysApplication.
			if ( SelectId == 0 )
			{
				setResult(Activity.RESULT_OK, intent);
				SysApplication.getInstance().onBack();
			}
			else
			{
				// Otherwise the next screen opens, and onActivityResult leaves this screen when it
				// returns RESULT_OK.
				startActivityForResult(intent, REQUEST_CODE);
				overridePendingTransition(R.anim.ydac_slide_in_right, R.anim.ydac_slide_out_left);
			}
		}
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			switch (resultCode) {
				case Activity.RESULT_OK:
					// Only a RESULT_OK reply to this screen's own request code closes it.
					if (requestCode == REQUEST_CODE) {
						SysApplication.getInstance().onBack();
					}
					break;
				default:
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		/**
		 * Created in a field initializer, so it is bound to the thread that builds the activity
		 * and runs brand-list updates there.
		 */
		private Handler mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case MSG_LOAD_CAR_BRAND:
						// Same handling as RefreshBrandsList, but it uses the list the worker
						// thread already read.
						if( mInfos != null && mInfos.size() > 0)
						{
							mAdapt.addValues(mInfos);
							mBrandInfo = mInfos.get(0);
						}
						else
						{
							ToolsUtil.show(CarBrandActivity.this, R.string.ydac_no_data);
						}
						break;
					default:
						break;
				}
				super.handleMessage(msg);
			}
		};
}
