/*
 * Shows the user's orders in three swiped tabs and serves as the single network callback for them.
 * onCreate builds the pager, resets the three static lists and, if the first request is accepted,
 * asks the server for the first page of each list. Each reply reaches executeMyReslut, which
 * checks for an empty result or "no_net" and passes the text to a dealWith method chosen by the
 * request flag. Those methods edit the static lists, which OngoingOrdersFragment reads directly.
 * They then broadcast an update action when rows changed, or a notify action when a reply held
 * none.
 */
package com.fennotec.ydac.order;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.Toast;

import com.fennotec.ydac.BaseActivity;
import com.fennotec.ydac.R;
import com.fennotec.ydac.SysApplication;
import com.fennotec.ydac.asyn.ConnectServerAsyn;
import com.fennotec.ydac.bean.MyOrderInfo;
import com.fennotec.ydac.bean.OrderCommentsInfo;
import com.fennotec.ydac.service.SysGetDatas;
import com.fennotec.ydac.utils.ConnectUtil;
import com.fennotec.ydac.utils.ToolsUtil;
import com.fennotec.ydac.view.ui.CustomTitleBar;
import com.fennotec.ydac.view.ui.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends BaseActivity implements ConnectServerAsyn.ConnectServerDefs{
	/**
	 * Static so that fragments can route their own requests back here: OngoingOrdersFragment
	 * passes it to ConnectServerAsyn before paging or cancelling. onCreate sets it to the newest
	 * instance.
	 */
	public static ConnectServerAsyn.ConnectServerDefs mDefs;
	private PagerSlidingTabStrip tabs;
	private Resources res;
	private DisplayMetrics dm;
	private OngoingOrdersFragment mOngoingOrdersFragment;
	private OutstandingOrdersFragment mOutstandingOrdersFragment;
	private CompletedOrdersFragment mCompletedOrdersFragment;
	/**
	 * Page size; every request string writes the same 5 literally as limit=5.
	 */
	public static final int MAX_GET_LIMIT_ITEM = 5;
	/**
	 * These three lists are static and shared with the tab fragments. initValues replaces them
	 * with empty lists each time the activity is created, so rows from an earlier visit never
	 * carry over.
	 */
	public static List<MyOrderInfo.MyOrderInfos> mOngoingOrderInfos;//正在进行的订单
	public static List<MyOrderInfo.MyOrderInfos> mOutstandingOrderInfos;//完成待评价的订单列表
	public static List<MyOrderInfo.MyOrderInfos> mCompletedOrderInfos;//完成已评价的订单列表
	/**
	 * Set while the first page of the completed list is reloaded. Its reply replaces the rows
	 * instead of being appended to them.
	 */
	private boolean isReloadCompleted = false;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置自定义标题栏，屏幕参数
		CustomTitleBar.getTitleBar(this, R.string.ydac_my_order, false, true);
		setContentView(R.layout.activity_my_order);
		
		SysApplication.getInstance().addActivity(this);
		
		//intent获取参数
		int indexItem = 0;
		Intent intent = getIntent();
		// order_item picks the starting tab by adapter position: 0 ongoing, 1 awaiting comment, 2
		// completed. A missing extra opens tab 0.
		if(intent != null && intent.hasExtra("order_item")){
			indexItem = intent.getIntExtra("order_item",0);
		}
		
		//设置同步类监听
		mDefs = this;
		
		// mDefs is set above before any request because getMyOrderOutside and getMyOrderCompleted
		// pass mDefs, not this, to ConnectServerAsyn.
		res = getResources();
		dm = getResources().getDisplayMetrics();
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		tabs.setViewPager(pager);
		setTabsValue();
		
		pager.setCurrentItem(indexItem);//intent参数设定
		
		// Runs before the requests below, so the reply handlers append to fresh lists.
		initValues();
		
		//得到订单列表信息
		if(getMyOrderOngoing()){
			// The spinner is shown and the other two lists requested only when setAsync accepted
			// the first request. A false return leaves the screen with empty lists and no spinner.
			// hideProgress runs after every reply, so the first of the three replies closes the
			// spinner.
			showProgress("", getResources().getString(R.string.loading), false);
			getMyOrderOutside();
			getMyOrderCompleted();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets go of this screen unless a newer one has already taken its place.
		if(mDefs == this)
			mDefs = null;
	}
	
	private void initValues(){
		mOngoingOrderInfos = new ArrayList<MyOrderInfo.MyOrderInfos>();//正在进行的订单
		mOutstandingOrderInfos = new ArrayList<MyOrderInfo.MyOrderInfos>();//完成待评价的订单列表
		mCompletedOrderInfos = new ArrayList<MyOrderInfo.MyOrderInfos>();//完成已评价的订单列表
	}
	
	/**设置底部滑块样式*/
	private void setTabsValue() {
		// 设置Tab是自动填充满屏幕的
		tabs.setShouldExpand(true);
		// 设置Tab的分割线颜色
		tabs.setDividerColor(res.getColor(R.color.tab_line_color));
		// 设置Tab底部线的高度
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm));
		// 设置Tab Indicator的高度
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm));
		// 设置Tab标题文字的大小
		tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, dm));
		// 设置Tab Indicator的颜色
		tabs.setIndicatorColor(res.getColor(R.color.transparent));
		// 设置未选中Tab文字的颜色
		tabs.setTextColorResource(R.color.tab_text_color_normal);
		// 指定选中Tab文字的颜色
		tabs.setSelectedTextColor(res.getColor(R.color.tab_text_color_select));
		// 设置Tab背景
		tabs.setTabBackground(0);
	}
	
	/**
	 * Fixed three-page adapter. titles decides the page count and the tab text, and its order must
	 * match the cases in getItem and the order_item positions.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		private final Integer[] titles = { 
				R.string.ydac_my_order_ongoing,
				R.string.ydac_my_order_outstanding,
				R.string.ydac_my_order_completed
				};

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		// 得到标题，关联TabTitle
		@Override
		public CharSequence getPageTitle(int position) {
			return getResources().getString(titles[position]);
		}

		// Pager的总数
		@Override
		public int getCount() {
			return titles.length;
		}

		// 根据位置得到对应的Fragment
		@Override
		public Fragment getItem(int position) {
			// Each fragment is created once and kept in an activity field, so repeated calls
			// return the same instance. A position outside 0 to 2 returns null.
			Fragment fragment = null;
			switch (position) {
			case 0:
				if(mOngoingOrdersFragment == null)
					mOngoingOrdersFragment = new OngoingOrdersFragment();
				fragment = mOngoingOrdersFragment;
				break;
			case 1:
				if(mOutstandingOrdersFragment == null)
					mOutstandingOrdersFragment = new OutstandingOrdersFragment();
				fragment = mOutstandingOrdersFragment;
				break;
			case 2:
				if(mCompletedOrdersFragment == null)
					mCompletedOrdersFragment = new CompletedOrdersFragment();
				fragment = mCompletedOrdersFragment;
				break;
			}
			return fragment;
		}

	}
	
	/**得到正在进行的订单列表*/
	private boolean getMyOrderOngoing(){
		// Every list request in this activity uses offset=0, so each one fetches the first five
		// rows of its status filter: 1,2 for ongoing, 3 for awaiting comment, 4,7,8 for completed.
		// The boolean from setAsync tells onCreate whether to go on.
		ConnectServerAsyn.setDefs(this);
		String userName = SysApplication.getInstance().getLoginUser();
		String status = "1,2";
		int offset = 0;
		String request = "phone_num=" + userName + "&status=" + status + "&limit=5&offset=" + offset;
		return ConnectServerAsyn.setAsync(ConnectUtil.GetMyOrderURL, this, 29, request);
	}
	
	/**得到完成待评价的订单列表*/
	private boolean getMyOrderOutside(){
		// Passes mDefs, which onCreate has already set to this, so the listener is the same as in
		// getMyOrderOngoing.
		ConnectServerAsyn.setDefs(mDefs);
		String userName = SysApplication.getInstance().getLoginUser();
		String status = "3";
		int offset = 0;
		String request = "phone_num=" + userName + "&status=" + status + "&limit=5&offset=" + offset;
		return ConnectServerAsyn.setAsync(ConnectUtil.GetMyOrderURL, this, 30, request);
	}
	
	/**得到完成已评价的订单列表*/
	private boolean getMyOrderCompleted(){
		// Also called after a cancel or comment to reload the first page. The rows already shown
		// stay until its reply, which dealWithCompletedList puts in their place, so none is doubled.
		isReloadCompleted = true;
		ConnectServerAsyn.setDefs(mDefs);
		String userName = SysApplication.getInstance().getLoginUser();
		String status = "4,7,8";
		int offset = 0;
		String request = "phone_num=" + userName + "&status=" + status + "&limit=5&offset=" + offset;
		return ConnectServerAsyn.setAsync(ConnectUtil.GetMyOrderURL, this, 31, request);
	}
	
	/**处理正在进行的订单列表数据*/
	private void dealWithOngoingList(String result){
		if(mOngoingOrderInfos == null)
			mOngoingOrderInfos = new ArrayList<MyOrderInfo.MyOrderInfos>();
		List<MyOrderInfo.MyOrderInfos> mList = new ArrayList<MyOrderInfo.MyOrderInfos>();
		mList = SysGetDatas.getMyOrderInfosList(result, mList);
		// The parser's return value replaces mList, and a null or empty result is treated as no
		// rows.
		if(mList != null && mList.size() != 0){
			// Rows are appended, so a later page fetched by OngoingOrdersFragment.onMore extends
			// the list. The update broadcast makes that fragment redraw; the notify broadcast only
			// makes it call notifyDidMore.
			mOngoingOrderInfos.addAll(mList);
			Intent intent = new Intent("com.fennotec.ydac.updateOngoingListRefresh");
			sendBroadcast(intent);
		}else{
			Intent intent = new Intent("com.fennotec.ydac.notifyOngoingListRefresh");
			sendBroadcast(intent);
		}
	}
	
	/**处理正在进行的订单中的取消按钮*/
	private void dealWithCancelOrder(String result){
		// A result flag of "1" means success. Anything else only shows the failure message and
		// leaves the list as it is.
		if(SysGetDatas.getResultNormal(result).equals("1")){
			Toast.makeText(this, getString(R.string.ydac_get_success), Toast.LENGTH_SHORT).show();
			//更新全局订单列表
			String leftId = SysGetDatas.getResultOrderId(result);
			// Removes the first row whose id, written as text, equals the returned order id; for
			// example, leftId "12" removes the row with id 12. No match leaves the list unchanged,
			// but the update is still broadcast.
			for(int j = 0; j < mOngoingOrderInfos.size(); j++){
				if(leftId.equals(""+mOngoingOrderInfos.get(j).id)){
					mOngoingOrderInfos.remove(j);
					break;
				}
			}
			Intent intent = new Intent("com.fennotec.ydac.updateOngoingListRefresh");
			sendBroadcast(intent);
			getMyOrderCompleted();//在完成已评价列表中显示
		}else{
    		ToolsUtil.show(this, R.string.ydac_get_failure);
    	}
	}
	
	/**处理完成待评价的订单列表数据*/
	private void dealWithOutstandingList(String result){
		if(mOutstandingOrderInfos == null)
			mOutstandingOrderInfos = new ArrayList<MyOrderInfo.MyOrderInfos>();
		List<MyOrderInfo.MyOrderInfos> mList = new ArrayList<MyOrderInfo.MyOrderInfos>();
		mList = SysGetDatas.getMyOrderInfosList(result, mList);
		if(mList != null && mList.size() != 0){
			mOutstandingOrderInfos.addAll(mList);
			Intent intent = new Intent("com.fennotec.ydac.updateOutstandingListRefresh");
			sendBroadcast(intent);
		}else{
			Intent intent = new Intent("com.fennotec.ydac.notifyOutstandingListRefresh");
			sendBroadcast(intent);
		}
	}
	
	/**处理完成待评价订单中的评价按钮*/
	private void dealWithCommentOrder(String result){
		if(SysGetDatas.getResultNormal(result).equals("1")){
			Toast.makeText(this, getString(R.string.ydac_get_success), Toast.LENGTH_SHORT).show();
			//更新全局订单列表
			String commentId = SysGetDatas.getResultId(result);
			// This handler matches on getResultId, not on getResultOrderId as the cancel and
			// delete handlers do.
			for(int j = 0; j < mOutstandingOrderInfos.size(); j++){
				if(commentId.equals(""+mOutstandingOrderInfos.get(j).id)){
					mOutstandingOrderInfos.remove(j);
					break;
				}
			}
			Intent intent = new Intent("com.fennotec.ydac.updateOutstandingListRefresh");
			sendBroadcast(intent);
			getMyOrderCompleted();//在完成已评价列表中显示
		}else{
    		ToolsUtil.show(this, R.string.ydac_get_failure);
    	}
	}
	
	/**处理完成已评价的订单列表数据*/
	private void dealWithCompletedList(String result){
		if(mCompletedOrderInfos == null)
			mCompletedOrderInfos = new ArrayList<MyOrderInfo.MyOrderInfos>();
		List<MyOrderInfo.MyOrderInfos> mList = new ArrayList<MyOrderInfo.MyOrderInfos>();
		mList = SysGetDatas.getMyOrderInfosList(result, mList);
		if(mList != null && mList.size() != 0){
			// The list is cleared only when the reply has rows, so an empty reload keeps the old
			// rows on screen.
			if(isReloadCompleted)
				mCompletedOrderInfos.clear();
			mCompletedOrderInfos.addAll(mList);
			Intent intent = new Intent("com.fennotec.ydac.updateCompletedListRefresh");
			sendBroadcast(intent);
		}else{
			Intent intent = new Intent("com.fennotec.ydac.notifyCompletedListRefresh");
			sendBroadcast(intent);
		}
	}
	
	/**处理完成已评价的订单列表的删除按钮*/
	private void dealWithDeleteOrder(String result){
		if(SysGetDatas.getResultNormal(result).equals("1")){
			Toast.makeText(this, getString(R.string.ydac_get_success), Toast.LENGTH_SHORT).show();
			//更新全局订单列表
			String leftId = SysGetDatas.getResultOrderId(result);
			for(int j = 0; j < mCompletedOrderInfos.size(); j++){
				if(leftId.equals(""+mCompletedOrderInfos.get(j).id)){
					mCompletedOrderInfos.remove(j);
					break;
				}
			}
			Intent intent = new Intent("com.fennotec.ydac.updateCompletedListRefresh");
			sendBroadcast(intent);
		}else{
    		ToolsUtil.show(this, R.string.ydac_get_failure);
    	}
	}
	
	/**
	 * Success changes no list; it only broadcasts the completed-list update action.
	 */
	private void dealWithModifyOrderComments(String result){
		if(SysGetDatas.getResultNormal(result).equals("1")){
			Toast.makeText(this, getString(R.string.ydac_modify_success), Toast.LENGTH_SHORT).show();
			//更新全局订单列表
			Intent intent = new Intent("com.fennotec.ydac.updateCompletedListRefresh");
			sendBroadcast(intent);
		}else{
    		ToolsUtil.show(this, R.string.ydac_modify_failure);
    	}
	}

	private void dealWithGetOrderCommentsById(String result){
		OrderCommentsInfo mInfo = new OrderCommentsInfo();
		// putExtra needs OrderCommentsInfo to be Parcelable or Serializable. A null parse shows
		// the modify-failure message instead.
		mInfo = SysGetDatas.getOrderCommentsInfosById(result, mInfo);
		if(mInfo != null){
			Intent intent = new Intent("com.fennotec.ydac.notifyCommentsInfoRefresh");
			intent.putExtra("OrderCommentsInfo",mInfo);
			sendBroadcast(intent);
		}else{
    		ToolsUtil.show(this, R.string.ydac_modify_failure);
    	}
	}
	
	@Override
	public void executeMyReslut(final String result, final int execFlag) {
		// Branches on the flag given to setAsync: 29, 30 and 31 are list pages, 32 is a cancel
		// sent by OngoingOrdersFragment, and 33, 34, 56 and 57 go to the delete, comment,
		// modify-comments and comments-by-id handlers. Each case shows a no-network message for
		// "no_net" and a no-data message for an empty result, and otherwise calls its dealWith
		// method. Unknown flags only reach hideProgress.
		switch (execFlag) {
		case 29:
			if (!ConnectUtil.isNullOrEmpty(result)) {
				if (result.equals("no_net")) {
					ToolsUtil.show(this, R.string.ydac_no_network);
				} else {
					dealWithOngoingList(result);
				}
			}else{
				ToolsUtil.show(this, R.string.ydac_no_data_resume);
			}
			break;
			
		case 30:
			if (!ConnectUtil.isNullOrEmpty(result)) {
				if (result.equals("no_net")) {
					ToolsUtil.show(this, R.string.ydac_no_network);
				} else {
					dealWithOutstandingList(result);
				}
			}else{
				ToolsUtil.show(this, R.string.ydac_no_data_resume);
			}
			break;
			
		case 31:
			if (!ConnectUtil.isNullOrEmpty(result)) {
				if (result.equals("no_net")) {
					ToolsUtil.show(this, R.string.ydac_no_network);
				} else {
					dealWithCompletedList(result);
				}
			}else{
				ToolsUtil.show(this, R.string.ydac_no_data_resume);
			}
			// Reset here, outside the result checks, so a failed or empty reload cannot make a
			// later completed page clear the list.
			isReloadCompleted = false;
			break;
		case 32:
			if (!ConnectUtil.isNullOrEmpty(result)) {
				if (result.equals("no_net")) {
					ToolsUtil.show(this, R.string.ydac_no_network);
				} else {
					dealWithCancelOrder(result);
				}
			}else{
				ToolsUtil.show(this, R.string.ydac_no_data_resume);
			}
			break;
		case 33:
			if (!ConnectUtil.isNullOrEmpty(result)) {
				if (result.equals("no_net")) {
					ToolsUtil.show(this, R.string.ydac_no_network);
				} else {
					dealWithDeleteOrder(result);
				}
			}else{
				ToolsUtil.show(this, R.string.ydac_no_data_resume);
			}
			break;
		case 34:
			if (!ConnectUtil.isNullOrEmpty(result)) {
				if (result.equals("no_net")) {
					ToolsUtil.show(this, R.string.ydac_no_network);
				} else {
					dealWithCommentOrder(result);
				}
			}else{
				ToolsUtil.show(this, R.string.ydac_no_data_resume);
			}
			break;
		case 56:
			if (!ConnectUtil.isNullOrEmpty(result)) {
				if (result.equals("no_net")) {
					ToolsUtil.show(this, R.string.ydac_no_network);
				} else {
					dealWithModifyOrderComments(result);
				}
			}else{
				ToolsUtil.show(this, R.string.ydac_no_data_resume);
			}
			break;
		case 57:
			if (!ConnectUtil.isNullOrEmpty(result)) {
				if (result.equals("no_net")) {
					ToolsUtil.show(this, R.string.ydac_no_network);
				} else {
					dealWithGetOrderCommentsById(result);
				}
			}else{
				ToolsUtil.show(this, R.string.ydac_no_data_resume);
			}
			break;
		default:
			break;
		}// end switch
		// Runs after every flag, unknown ones included.
		hideProgress();
	}
	
}
