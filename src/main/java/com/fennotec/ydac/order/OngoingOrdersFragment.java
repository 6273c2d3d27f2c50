/*
 * Shows the ongoing-orders tab of MyOrderActivity from its static mOngoingOrderInfos list. It
 * parses nothing itself: load-more and cancel requests go out with MyOrderActivity.mDefs as the
 * listener, and the activity edits the list on reply and broadcasts an action for this fragment's
 * receiver. An update action redraws the list and decides whether the load-more footer shows; a
 * notify action only calls notifyDidMore. The receiver is registered in onActivityCreated and
 * unregistered in onDestroy.
 */
package com.fennotec.ydac.order;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotec.ydac.R;
import com.fennotec.ydac.SysApplication;
import com.fennotec.ydac.adapter.MyOrderListViewAdapter;
import com.fennotec.ydac.asyn.ConnectServerAsyn;
import com.fennotec.ydac.bean.MyOrderInfo;
import com.fennotec.ydac.utils.ConnectUtil;
import com.fennotec.ydac.view.ui.PullDownView;

import java.util.ArrayList;

/**
 * 正在进行中的订单列表
 */
public class OngoingOrdersFragment extends Fragment implements MyOrderListViewAdapter.OnClickHandleOrderListener,PullDownView.OnPullDownListener{
	private final String TAG = "OngoingOrdersFragment";
	private Context mContext;
	private MyOrderListViewAdapter mOngoingOrderListViewAdapter;
	private PullDownView mPullDownView;
	private ListView mListView;
	private Dialog cancelDialog;
	private TextView mEmpty;
	/**
	 * Created together with the fragment, so the same instance is registered and later
	 * unregistered.
	 */
	private UpdateViewReceiver receiver = new UpdateViewReceiver();
	/**
	 * Holds the list position, not the order id, of the row whose cancel button was pressed. It is
	 * read again when the dialog is confirmed.
	 */
	private int SelectId = 0;//需要取消的订单
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		View parentView = inflater.inflate(R.layout.fragment_my_orders, container, false);
		init(parentView);
		return parentView;
	}
	
	private void init(View view){
		mEmpty = (TextView) view.findViewById(R.id.empty);
		mEmpty.setVisibility(View.GONE);
		
		mPullDownView = (PullDownView) view.findViewById(R.id.ydac_my_order_listview);
		mPullDownView.setOnPullDownListener(this);
		mListView = mPullDownView.getListView();
		mListView.setSelector(R.color.transparent);
		mOngoingOrderListViewAdapter = new MyOrderListViewAdapter(mContext,TAG);
		mOngoingOrderListViewAdapter.setOnClickHandleOrderListener(this);
		mListView.setAdapter(mOngoingOrderListViewAdapter);
		// Auto fetch is off and header and footer start hidden. updateListView shows the footer
		// later, once the last row says more exist.
		mPullDownView.enableAutoFetchMore(false, 1);
		mPullDownView.setHideFooter();
		mPullDownView.setHideHeader();
		mPullDownView.setHideFooterLoadingView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//初始化更新listview
		updateListView();
		//注册广播
		IntentFilter mIntentFilter = new IntentFilter();
		// updateListView has already run, so rows loaded before this fragment existed are drawn at
		// once. Later changes arrive through the two actions registered here.
		mIntentFilter.addAction("com.fennotec.ydac.updateOngoingListRefresh");
		mIntentFilter.addAction("com.fennotec.ydac.notifyOngoingListRefresh");
		mContext.registerReceiver(receiver,mIntentFilter);
	}
	
	private void updateListView(){
		try {
			if(mListView.getAdapter() == null){
				mOngoingOrderListViewAdapter = new MyOrderListViewAdapter(mContext,TAG);
				mListView.setAdapter(mOngoingOrderListViewAdapter);
			}else{
				mOngoingOrderListViewAdapter.notifyDataSetChanged();
			}
			notifyDidMore();
			
			if (MyOrderActivity.mOngoingOrderInfos != null
					&& MyOrderActivity.mOngoingOrderInfos.size() != 0){
				// The footer shows only when the last row's isMore is 1; for example, five rows
				// with the fifth marked isMore 1 offer another page. A null or empty list hides
				// the footer and shows the empty text.
				int size = MyOrderActivity.mOngoingOrderInfos.size();
				if(MyOrderActivity.mOngoingOrderInfos.get(size - 1).isMore == 1){
					mPullDownView.setShowFooter();
				}else{
					mPullDownView.setHideFooter();
				}
				mEmpty.setVisibility(View.GONE);
				mListView.setCacheColorHint(0);
				mListView.invalidateViews();
			}else{
				mPullDownView.setHideFooter();
				mEmpty.setVisibility(View.VISIBLE);
			}
		} catch (IllegalStateException e) {
			
		} catch (Exception e) {
			
		}
	}
	
	/**刷新*/
	public void notifyDidMore(){
		mPullDownView.notifyDidMore();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// The adapter is refreshed before super.onResume, so list changes made by the activity are
		// drawn when the tab comes back.
		if(mListView.getAdapter() == null){
			mOngoingOrderListViewAdapter = new MyOrderListViewAdapter(mContext,TAG);
			mListView.setAdapter(mOngoingOrderListViewAdapter);
			mListView.invalidateViews();
		}else{
			mOngoingOrderListViewAdapter.notifyDataSetChanged();
			mListView.invalidateViews();
		}
		super.onResume();
	}
	
	/** 数据更新的广播监听器 */
	private class UpdateViewReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.fennotec.ydac.updateOngoingListRefresh")) {
				// 更新mOngoingOrderInfos数据，刷新listview
				updateListView();
			}else if (intent.getAction().equals("com.fennotec.ydac.notifyOngoingListRefresh")){
				notifyDidMore();
			}
		}
	}
	
	private void newOrderInfo(){
		if(MyOrderActivity.mOngoingOrderInfos == null)
			MyOrderActivity.mOngoingOrderInfos = new ArrayList<MyOrderInfo.MyOrderInfos>();
	}
	
	/**得到正在进行的订单列表*/
	private void getMyOrderOngoing(){
		newOrderInfo();
		ConnectServerAsyn.setDefs(MyOrderActivity.mDefs);
		String userName = SysApplication.getInstance().getLoginUser();
		String status = "1,2";
		int size = MyOrderActivity.mOngoingOrderInfos.size();
		// Pages by the id of the last row held, not by offset: with rows ending at id 87 the
		// request sends last_id=87, and an empty list sends 0. The flag-29 reply is appended by
		// MyOrderActivity.dealWithOngoingList.
		String request = "phone_num=" + userName + "&status=" + status + "&limit=5&last_id="
				+ (size == 0 ? 0 : MyOrderActivity.mOngoingOrderInfos.get(size - 1).id);
		ConnectServerAsyn.setAsync(ConnectUtil.GetMyOrderURL, mContext, 29, request);
	}
	
	private void cancelMyOrderOngoing(int id,String orderNum){
		ConnectServerAsyn.setDefs(MyOrderActivity.mDefs);
		String request = "order_id=" + id;
		// Only the numeric id is sent. Flag 32 brings the reply to dealWithCancelOrder, which
		// removes the row and reloads the completed list.
		ConnectServerAsyn.setAsync(ConnectUtil.CancelOrderURL, mContext, 32, request);
	}

	@Override
	public void onClickHandleOrder(int pos) {
		//取消预约按钮
		SelectId = pos;
		showDialogToCancelOrder();
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onMore() {
		getMyOrderOngoing();
	}

	public void showDialogToCancelOrder(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(R.string.ydac_my_order_user_cancel_confirm);
		builder.setPositiveButton(R.string.ydac_submit,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//确认
				if(cancelDialog!=null && cancelDialog.isShowing()){
					cancelDialog.dismiss();
		    	}
				// Looks the row up by SelectId at confirm time, so it uses whatever row sits at
				// that position then.
				cancelMyOrderOngoing(MyOrderActivity.mOngoingOrderInfos.get(SelectId).id,MyOrderActivity.mOngoingOrderInfos.get(SelectId).order_id);
			}
		});
		
		builder.setNegativeButton(R.string.ydac_cancel,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//取消
				if(cancelDialog!=null && cancelDialog.isShowing()){
		    		cancelDialog.dismiss();
		    	}
			}
		});
		cancelDialog = builder.create();
		cancelDialog.show();
	}

	@Override
	public void onClickCall(int pos, int phoneType) {
		String mPhoneNum = "";
		// A phoneType of 1 dials service_phone and 2 dials service_phone_num. Any other value
		// dials an empty "tel:" number.
		if(phoneType == 1){
			mPhoneNum = MyOrderActivity.mOngoingOrderInfos.get(pos).service_phone.toString().trim();
		}else if(phoneType == 2){
			mPhoneNum = MyOrderActivity.mOngoingOrderInfos.get(pos).service_phone_num.toString().trim();
		}
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
        Intent i =new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+mPhoneNum));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        startActivity(i); 
	}

	@Override
	public void onClickGpsNavi(int pos) {
		
	}
	
}
