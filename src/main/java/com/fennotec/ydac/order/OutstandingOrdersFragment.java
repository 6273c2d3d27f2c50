/*
 * Shows the outstanding orders held in the shared static list
 * MyOrderActivity.mOutstandingOrderInfos in a pull-down list, and lets the user comment on an
 * order or call about it. Loading more starts in onMore, which sends a paged request through
 * ConnectServerAsyn with MyOrderActivity.mDefs as the result handler; this fragment never parses
 * the response. It redraws only when one of its two broadcasts arrives. Tapping an order opens a
 * comment dialog whose submit path checks the text and rating and then posts the comment. The
 * broadcast receiver is registered in onActivityCreated and unregistered in onDestroy, so those
 * two callbacks must stay paired.
 */
package com.fennotec.ydac.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennotec.ydac.R;
import com.fennotec.ydac.SysApplication;
import com.fennotec.ydac.adapter.MyOrderListViewAdapter;
import com.fennotec.ydac.asyn.ConnectServerAsyn;
import com.fennotec.ydac.utils.ConnectUtil;
import com.fennotec.ydac.utils.ToolsUtil;
import com.fennotec.ydac.view.ui.CustomDialogComments;
import com.fennotec.ydac.view.ui.PullDownView;

public class OutstandingOrdersFragment extends Fragment implements MyOrderListViewAdapter.OnClickHandleOrderListener, View.OnClickListener, 
    SeekBar.OnSeekBarChangeListener, PullDownView.OnPullDownListener{
	
	/**
	 * Also passed to the MyOrderListViewAdapter constructor as its label, so it is more than a log
	 * tag.
	 */
	private final String TAG = "OutstandingOrdersFragment";
	private Context mContext;
	private ListView mListView;
	private PullDownView mPullDownView;
	private MyOrderListViewAdapter mOutstandingOrderListViewAdapter;
	private RatingBar mRatingBar;
    private EditText mComments;
	private TextView mEmpty;
	private CustomDialogComments dialog;
	private TextView mOrderNum;
	private TextView mScore;
	private String[] mRating;
	/**
	 * Created with the fragment, so the same instance is both registered and unregistered.
	 */
	private UpdateViewReceiver receiver = new UpdateViewReceiver();
	/**
	 * Index into mOutstandingOrderInfos of the order being commented on; set in onClickHandleOrder
	 * and read again in submitCommentsMyOrder, so the list must keep that index valid while the
	 * dialog is open.
	 */
	private int SelectId = 0;
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The hosting activity serves as the context for the adapter, the receiver registration
		// and the dialogs.
		mContext = getActivity();
		View parentView = inflater.inflate(R.layout.fragment_my_orders, container, false);
		init(parentView);
		return parentView;
	}
    
    private void init(View view) {
        mEmpty = (TextView)view.findViewById(R.id.empty); 
        // Starts hidden; updateListView shows it once it finds the shared list null or empty.
        mEmpty.setVisibility(View.GONE);
        mPullDownView = (PullDownView)view.findViewById(R.id.ydac_my_order_listview);
        mPullDownView.setOnPullDownListener(this);
       
        mListView = mPullDownView.getListView();
        mListView.setSelector(R.color.transparent);

        mOutstandingOrderListViewAdapter = new MyOrderListViewAdapter(mContext, TAG);
        mOutstandingOrderListViewAdapter.setOnClickHandleOrderListener(this);
        mListView.setAdapter(mOutstandingOrderListViewAdapter);
        // Auto-fetch is off, so more rows load only through the explicit onMore callback.
        mPullDownView.enableAutoFetchMore(false, 1);
        
        // Header and footer start hidden; updateListView later decides whether the footer appears.
        mPullDownView.setHideFooter();
        mPullDownView.setHideHeader();
        mPullDownView.setHideFooterLoadingView();
    }
    
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Draws whatever orders are already in the shared list before listening for refresh
		// broadcasts.
		updateListView();
		
		IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.fennotec.ydac.updateOutstandingListRefresh");
        mIntentFilter.addAction("com.fennotec.ydac.notifyOutstandingListRefresh");
        // Registered on the activity; onDestroy unregisters the same receiver.
        mContext.registerReceiver(receiver, mIntentFilter);
	}
	
	/**
	 * Refreshes the rows from the shared list and sets the footer and empty text. For example,
	 * with 5 orders whose fifth has isMore == 1 the footer shows so the user can load more; if the
	 * flag is anything else the footer hides. Any exception is swallowed, which leaves the view as
	 * it was.
	 */
	private void updateListView() {
		try{
            if (mListView.getAdapter() == null) {
            	mOutstandingOrderListViewAdapter = new MyOrderListViewAdapter(mContext, TAG);
                mListView.setAdapter(mOutstandingOrderListViewAdapter);              
            } else {
                mOutstandingOrderListViewAdapter.notifyDataSetChanged();
            }
            // Ends any pending load-more state before the footer is shown or hidden.
            notifyDidMore();
            if(MyOrderActivity.mOutstandingOrderInfos == null || MyOrderActivity.mOutstandingOrderInfos.size() == 0) {
            	mPullDownView.setHideFooter();
            	mEmpty.setVisibility(View.VISIBLE);
            } else {
            	
            	int size = MyOrderActivity.mOutstandingOrderInfos.size();
        		// Only the last loaded order's isMore flag decides whether more pages exist.
        		if(MyOrderActivity.mOutstandingOrderInfos.get(size - 1).isMore == 1) {
        			mPullDownView.setShowFooter();
        		} else {
        			mPullDownView.setHideFooter();
        		}
            	mEmpty.setVisibility(View.GONE);
            	// A hint of 0 is a fully transparent colour.
            	mListView.setCacheColorHint(0);
                mListView.invalidateViews();
            }
        } catch(IllegalStateException ex) {
      
        } catch(Exception ex) {
  
        }
	}
	
	public void notifyDidMore() {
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
		// Rows are refreshed every time the fragment returns to the foreground; a new adapter is
		// created only when none is attached.
		if (mListView.getAdapter() == null) {
			mOutstandingOrderListViewAdapter = new MyOrderListViewAdapter(mContext, "OngoingOrdersFragment");
            mListView.setAdapter(mOutstandingOrderListViewAdapter);
            mListView.invalidateViews();
        } else {
        	mOutstandingOrderListViewAdapter.notifyDataSetChanged();
        	mListView.invalidateViews();
        }
		super.onResume();
	}
	
	/**
	 * Asks for the next page of up to 5 orders with status 3, placed after the last loaded id. For
	 * example, if the last order has id 42 the params end in last_id=42, and with no orders they
	 * end in last_id=0. The result reaches MyOrderActivity.mDefs under flag 30, not this fragment.
	 */
	private void getMyOrderOutside() {
    	// The handler is set before setAsync so that the response is routed to the activity.
    	ConnectServerAsyn.setDefs(MyOrderActivity.mDefs);
        String phone_num = SysApplication.getInstance().getLoginUser();
        String status = "3";
        String limit = "5";
        // Assumes the shared list is non-null here.
        int size = MyOrderActivity.mOutstandingOrderInfos.size();
        String last_id;
        if(size == 0) {
        	last_id = "0";
        } else {
        	last_id = MyOrderActivity.mOutstandingOrderInfos.get(size - 1).id + ""; 
        }
        
        String params= 
                "phone_num=" + phone_num + "&" +
                "status=" + status + "&" + 
                "limit=" + limit + "&" +
                "last_id=" + last_id;
                
        ConnectServerAsyn.setAsync(ConnectUtil.GetMyOrderURL, mContext, 30, params);
    }
	
	/**
	 * Posts the comment for the order at SelectId under flag 34. The grade is the float rating as
	 * text, so 4 stars sends "4.0". Only the body goes through ToolsUtil.URLEncoder; the phone
	 * number and store id are sent as they are.
	 */
	private void submitCommentsMyOrder() {
		ConnectServerAsyn.setDefs(MyOrderActivity.mDefs);
		int commented_id = MyOrderActivity.mOutstandingOrderInfos.get(SelectId).id;
    	String phone_num = SysApplication.getInstance().getLoginUser();
    	String grade = mRatingBar.getRating() + "";
    	String body = ToolsUtil.URLEncoder(mComments.getText().toString().trim());
    	String service_store_id = MyOrderActivity.mOutstandingOrderInfos.get(SelectId).service_store_id;
    	
        String params= 
            "commented_id=" + commented_id + "&" +
            "service_store_id=" + service_store_id + "&" +
            "type=order&" + 
            "phone_num=" + phone_num + "&" +
            "grade=" + grade + "&" + 
            "body=" + body;
         
        ConnectServerAsyn.setAsync(ConnectUtil.SubmitCommentsOrderURL, mContext, 34, params);
    }
	
	/**
	 * Builds and shows the comment dialog for one order and fills in its number, service and
	 * price. The header submit area and the bottom button both route to onClick, so either one can
	 * send the comment.
	 */
	private void createDialogEditComments(int position){
    	dialog = new CustomDialogComments(mContext,R.layout.custom_dialog_comments,
    			R.style.CustomDialogTheme, true);
    	dialog.show();
    	
    	TextView headCenter;
    	
    	headCenter = (TextView)dialog.findViewById(R.id.head_center_text);
    	headCenter.setText(R.string.ydac_my_order_user_comments);
    	
    	LinearLayout cancelLL = (LinearLayout)dialog.findViewById(R.id.layout_title_cancel);
    	cancelLL.setOnClickListener(this);
    	LinearLayout submitLL = (LinearLayout)dialog.findViewById(R.id.layout_title_submit);
    	submitLL.setOnClickListener(this);
    	
    	mOrderNum = (TextView)dialog.findViewById(R.id.order_number);
    	mOrderNum.setText(MyOrderActivity.mOutstandingOrderInfos.get(position).order_id);
    	TextView mServiceProject = (TextView)dialog.findViewById(R.id.service_project);
    	mServiceProject.setText(MyOrderActivity.mOutstandingOrderInfos.get(position).service_project);
    	TextView mServicePrice = (TextView)dialog.findViewById(R.id.service_pay);
    	mServicePrice.setText(MyOrderActivity.mOutstandingOrderInfos.get(position).service_pay);
    	
    	// Labels indexed by whole star count minus one.
    	mRating = mContext.getResources().getStringArray(R.array.comment_level_array);
    	mRatingBar = (RatingBar)dialog.findViewById(R.id.ratingBar);
    	// Set before the change listener exists, so this call does not touch mScore.
    	mRatingBar.setRating(5.0f);
    	mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// The rating is truncated to a whole number. For example, 3.5 stars gives 3, so
				// the text becomes "3分  " plus mRating[2]. An out-of-range value such as 0 shows
				// only the number.
				int rat = ((int)rating);
				mScore.setText(rat + "分  ");
				if(mRating != null && mRating.length > 0 && rat > 0 && rat <= mRating.length) {
					mScore.append(mRating[rat - 1].toString());
				}
			}
		});
    	// Assigned after the listener is attached; the listener can only fire from later user
    	// changes, and by then this field is set.
    	mScore = (TextView)dialog.findViewById(R.id.comment_score);
    	mScore.setText("5分");
		// Matches the default of 5 stars and needs the label array to hold at least 5 entries.
		mScore.append(mRating[4].toString());	
        
    	mComments = (EditText)dialog.findViewById(R.id.ydac_comments_input);
		
    	Button mSubmitBtn = (Button)dialog.findViewById(R.id.btn_submit_comments);
    	mSubmitBtn.setOnClickListener(this);
    	
    }
	
	@Override
    public void onClickHandleOrder(int position) {
		// The position is saved first so that the later submit targets the same order the dialog
		// shows.
		SelectId = position;
    	createDialogEditComments(position);
    }
	
	@Override
	public void onClick(View v) {			
		switch (v.getId()) {
		    case R.id.btn_submit_comments: {
		    	// Empty text shows a toast and returns, which keeps the dialog open for
		    	// correction.
		    	if(ConnectUtil.isNullOrEmpty(mComments.getText().toString())) {
		    		ToolsUtil.show(mContext, R.string.ydac_comments_content_input_null);
		    		return;
		    	}
		    	if(mRatingBar.getRating() == 0) {
		    		ToolsUtil.show(mContext, R.string.ydac_comments_level_input_null);
		    		return;
		    	}
		    	// The dialog closes as soon as the request is queued, without waiting for the
		    	// server's reply.
		    	submitCommentsMyOrder();
		    	if(dialog != null) {
		    		dialog.dismiss();
		    	}
		        break;
		    }
		    case R.id.layout_title_cancel: {
		    	if(dialog != null) {
		    		dialog.dismiss();
		    	}
		        break;
		    }
		    // Runs the same checks and submit as the bottom button.
		    case R.id.layout_title_submit: {
		    	if(ConnectUtil.isNullOrEmpty(mComments.getText().toString())) {
		    		ToolsUtil.show(mContext, R.string.ydac_comments_content_input_null);
		    		return;
		    	}
		    	if(mRatingBar.getRating() == 0) {
		    		ToolsUtil.show(mContext, R.string.ydac_comments_level_input_null);
		    		return;
		    	}
		    	submitCommentsMyOrder();
		    	if(dialog != null) {
		    		dialog.dismiss();
		    	}
		        break;
		    }
		    default : {
		    	break;
		    }
		 }
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress is read in tenths. For example, progress 45 gives "4.5分".
		String current = (double)progress / 10 + "分";
		String str = (double)(seekBar.getProgress()) / 10 + "分";
		mScore.setText(current);
		Log.i(TAG, "progress = " + progress + ", current = " + current + ", str = "+ str);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	
	@Override
    public void onRefresh() {

	}
	
	@Override
    public void onMore() {
		// Pull-to-more loads the next page using the last loaded id.
		getMyOrderOutside();
	}

	@Override
	public void onClickCall(int pos, int flag) {
		String phoneNum = "";
		if(flag == 1) {
			phoneNum = MyOrderActivity.mOutstandingOrderInfos.get(pos).service_phone.toString().trim();
		} else if(flag == 2) {
			phoneNum = MyOrderActivity.mOutstandingOrderInfos.get(pos).service_phone_num.toString().trim();
		}
        Intent dialIntent= new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + phoneNum));  
        dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(dialIntent);
	}

	@Override
	public void onClickGpsNavi(int position) {
		
	}
	
	
	/**
	 * Maps the update action to a full redraw, and the notify action only to ending the load-more
	 * state.
	 */
	private class UpdateViewReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	if (intent.getAction().equals("com.fennotec.ydac.updateOutstandingListRefresh")) {
        		updateListView();
            } else if (intent.getAction().equals("com.fennotec.ydac.notifyOutstandingListRefresh")) {
            	notifyDidMore();
            }
        }
	}
}
