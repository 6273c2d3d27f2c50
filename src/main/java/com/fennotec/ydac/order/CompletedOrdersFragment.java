/*
 * Shows the logged-in user's completed orders in a pull-down list backed by the shared static list
 * MyOrderActivity.mCompletedOrderInfos, and lets the user delete an order, edit its comment or
 * dial a service phone. Requests go out through ConnectServerAsyn with request codes 31 (next
 * page), 33 (delete), 56 (modify comment) and 57 (fetch comment); no response is read here. The
 * screen instead reacts to three broadcast actions: refresh the list, close the load-more state,
 * or open the comment dialog. Editing is two-step: a tap stores the row in SelectId, shows a
 * spinner and fetches the comment, then the receiver builds the dialog for SelectId and hides the
 * spinner.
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
import com.fennotec.ydac.bean.OrderCommentsInfo;
import com.fennotec.ydac.utils.ConnectUtil;
import com.fennotec.ydac.utils.ToolsUtil;
import com.fennotec.ydac.view.ui.CustomDialogComments;
import com.fennotec.ydac.view.ui.CustomProgressDialog;
import com.fennotec.ydac.view.ui.PullDownView;

/**
 * Serves as its own adapter callback, pull-down listener, click listener for the comment dialog's
 * buttons and seek bar listener, so all these events land on the same fields.
 */
public class CompletedOrdersFragment extends Fragment implements MyOrderListViewAdapter.OnClickHandleOrderListener,
		PullDownView.OnPullDownListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private Context mContext;
	/**
	 * Also handed to MyOrderListViewAdapter when the adapter is built in init and updateListView.
	 */
	private final String TAG = "CompletedOrdersFragment";
	private TextView mEmpty;
	private PullDownView mPullDownView;
	private ListView mListView;
	private MyOrderListViewAdapter mCompletedOrderListViewAdapter;
	
	/**
	 * Rebuilt on every showDialogToDeleteOrder call; both of its buttons dismiss it.
	 */
	private Dialog deleteDialog;
	
	//提交评论
	private CustomDialogComments dialog;
	/**
	 * mScore, mOrderNum, mRatingBar and mComments point into the current comment dialog and stay
	 * null until createDialogEditComments runs; mRating holds level labels indexed by rating minus
	 * one.
	 */
	private TextView mScore,mOrderNum;
	private RatingBar mRatingBar;
	private EditText mComments;
	private String[] mRating;
	
	/**
	 * Created with the fragment so the same instance is registered in onActivityCreated and
	 * unregistered in onDestroy.
	 */
	private UpdateViewReceiver receiver = new UpdateViewReceiver();
	
	/**
	 * Row index of the last order tapped; the delete confirmation and the comment broadcast read
	 * it later, so it must be set before either fires.
	 */
	private int SelectId = 0;

	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		View view = inflater.inflate(R.layout.fragment_my_orders, container, false);
		init(view);
		return view;
	}

	private void init(View view) {
		mEmpty = (TextView)view.findViewById(R.id.empty);
		mEmpty.setVisibility(View.GONE);
		mPullDownView = (PullDownView) view.findViewById(R.id.ydac_my_order_listview);
		mPullDownView.setOnPullDownListener(this);
		mListView = mPullDownView.getListView();
		mListView.setSelector(R.color.transparent);
		mCompletedOrderListViewAdapter = new MyOrderListViewAdapter(mContext, TAG);
		mCompletedOrderListViewAdapter.setOnClickHandleOrderListener(this);
		mListView.setAdapter(mCompletedOrderListViewAdapter);
		// Auto-fetch is off and header, footer and footer spinner start hidden; updateListView
		// shows the footer only when more data exists.
		mPullDownView.enableAutoFetchMore(false, 1);
		mPullDownView.setHideFooter();
		mPullDownView.setHideHeader();
		mPullDownView.setHideFooterLoadingView();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs before the receiver is registered, so the first render uses whatever the shared
		// list already holds.
		updateListView();
		//注册接收服务, 等待通知请求数据，然后刷新界面
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.fennotec.ydac.updateCompletedListRefresh");
		mIntentFilter.addAction("com.fennotec.ydac.notifyCompletedListRefresh");
		mIntentFilter.addAction("com.fennotec.ydac.notifyCommentsInfoRefresh");
		mContext.registerReceiver(receiver, mIntentFilter);
	}
	
	/**
	 * Rebinds or notifies the adapter, ends any load-more, then picks footer and empty text from
	 * the shared list. Example: five orders whose last has isMore 1 shows the footer; a null or
	 * empty list hides it and shows the empty text. Any exception is swallowed.
	 */
	private void updateListView() {
		int size = 0;
		try {
			if (null ==  mListView.getAdapter()) {
				mCompletedOrderListViewAdapter = new MyOrderListViewAdapter(mContext, TAG);
				mListView.setAdapter(mCompletedOrderListViewAdapter);
			} else {
				mCompletedOrderListViewAdapter.notifyDataSetChanged();
			}
			//通知列表刷新后，关闭上拉的状态
			notifyDidMore();
			if (null != MyOrderActivity.mCompletedOrderInfos && 0 != MyOrderActivity.mCompletedOrderInfos.size()) {
				size = MyOrderActivity.mCompletedOrderInfos.size();
				//还有更多数据时显示底部加载栏
				if (1 == MyOrderActivity.mCompletedOrderInfos.get(size-1).isMore) {
					mPullDownView.setShowFooter();
				} else {
					mPullDownView.setHideFooter();
				}
				mEmpty.setVisibility(View.GONE);
				mListView.setCacheColorHint(0);
				mListView.invalidateViews();
			} else {
				mPullDownView.setHideFooter();
				mEmpty.setVisibility(View.VISIBLE);
			}
		} catch (IllegalStateException ise) {
		} catch (Exception e) {
		}
	}
	
	/**
	 * Ends the pull-down's pending load-more and hides the footer; called from updateListView and
	 * for the notifyCompletedListRefresh action.
	 */
	public void notifyDidMore() {
		mPullDownView.notifyDidMore();
		mPullDownView.setHideFooter();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// mContext was set from getActivity(), so this unregisters from the context the receiver
		// was registered on.
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		if (null ==  mListView.getAdapter()) {
			mCompletedOrderListViewAdapter = new MyOrderListViewAdapter(mContext, "OngoingOrdersFragment");
			mListView.setAdapter(mCompletedOrderListViewAdapter);
			mListView.invalidateViews();
		} else {
			mCompletedOrderListViewAdapter.notifyDataSetChanged();
			mListView.invalidateViews();
		}
		super.onResume();
	}

	/**
	 * Requests the next page of completed orders with statuses "4,7,8" for the logged-in user.
	 */
	private boolean getMyOrderCompleted() {
		// Pages by the id of the last loaded order rather than by offset. Example: an empty list
		// sends last_id=0; five loaded orders whose last id is 120 send limit=5&last_id=120.
		// Returns whatever setAsync reports.
		ConnectServerAsyn.setDefs(MyOrderActivity.mDefs);
		String mobileNum = SysApplication.getInstance().getLoginUser();
		String status = "4,7,8";
		int count = 5;
		int size = MyOrderActivity.mCompletedOrderInfos.size();
		String value = "phone_num=" + mobileNum 
				+ "&status=" + status
				+ "&limit=" + count 
				+ "&last_id="+ (size == 0 ? 0 : MyOrderActivity.mCompletedOrderInfos.get(size-1).id);
		
		return ConnectServerAsyn.setAsync(ConnectUtil.GetMyOrderURL, mContext, 31, value);
	}
	
	private boolean deleteMyOrder(int idNum, String orderNum) {
		ConnectServerAsyn.setDefs(MyOrderActivity.mDefs);
		// Only the numeric id is sent as order_id; the shared list is not changed here.
		String value = "order_id=" + idNum;
		return ConnectServerAsyn.setAsync(ConnectUtil.DeleteOrderURL, mContext, 33, value);
	}
	
	/**
	 * Starts at 0 and is set only when the comment dialog is built with comment data, so it keeps
	 * the last loaded comment's id.
	 */
	private int comment_id = 0;
	private void ModifyMyOrderComments() {
		ConnectServerAsyn.setDefs(MyOrderActivity.mDefs);
		// The float rating becomes text, e.g. 4 stars gives "4.0"; only the body is trimmed and
		// URL-encoded.
		String grade = "" + mRatingBar.getRating();
		String content = ToolsUtil.URLEncoder(mComments.getText().toString().trim());
		String value = "comment_id=" + this.comment_id 
					+ "&grade=" + grade
					+ "&body=" + content;
		// The comment dialog is dismissed by onClick right after this, without waiting for the
		// result.
		ConnectServerAsyn.setAsync(ConnectUtil.ModifyCommentsOrderURL, mContext, 56, value);
	}
	
	private void getOrderCommentsById(int position) { 
		ConnectServerAsyn.setDefs(MyOrderActivity.mDefs);
		
		// The order's id is sent as commented_id; the dialog opens later from the
		// notifyCommentsInfoRefresh broadcast, not here.
		int commented_id = MyOrderActivity.mCompletedOrderInfos.get(position).id;
		String phone_num = SysApplication.getInstance().getLoginUser().toString();
		String value = "commented_id=" + commented_id
						+ "&phone_num=" + phone_num;
		ConnectServerAsyn.setAsync(ConnectUtil.GetCommentsOrderByIdURL, mContext, 57, value);
	}

	@Override
	public void onClickHandleOrder(int position) {
		this.SelectId = position;
		// Example: isModify 1 with progress_id 4 edits the comment; isModify 0, or progress_id 8,
		// asks to delete instead.
		if (MyOrderActivity.mCompletedOrderInfos.get(position).isModify == 1
				&& MyOrderActivity.mCompletedOrderInfos.get(position).progress_id != 8) {
			showProgress("正在加载中", "请稍后...", false);
			// 编辑评论
			getOrderCommentsById(position);
		} else {
			// 删除订单
			showDialogToDeleteOrder();
		}
		
	}
	
	/**
	 * 提示用户删除订单
	 */
	public void showDialogToDeleteOrder() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(R.string.ydac_my_order_user_delete_confirm);
		builder.setPositiveButton(R.string.ydac_submit,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						if (null != deleteDialog && deleteDialog.isShowing()) {
							deleteDialog.dismiss();
						}
						// The row is looked up by SelectId when the button is pressed, not when
						// the dialog was built.
						deleteMyOrder(MyOrderActivity.mCompletedOrderInfos.get(SelectId).id, MyOrderActivity.mCompletedOrderInfos.get(SelectId).order_id);
					}
				});
		builder.setNegativeButton(R.string.ydac_cancel,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (null != deleteDialog && deleteDialog.isShowing()) {
						deleteDialog.dismiss();
					}
				}
			});
		deleteDialog = builder.create();
		deleteDialog.show();
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onMore() {
		// Fetches the next page after the last loaded order.
		getMyOrderCompleted();
	}
	
	/**
	 * 创建提交评论对话框
	 */
	private void createDialogEditComments(int position, OrderCommentsInfo commentsInfo) {
		dialog = new CustomDialogComments(mContext, R.layout.custom_dialog_comments, R.style.CustomDialogTheme, true);
		dialog.show();
		
		TextView mHeadTextview = (TextView) dialog.findViewById(R.id.head_center_text);
		mHeadTextview.setText(R.string.ydac_my_order_user_comments);
		
		LinearLayout btnCancel = (LinearLayout)dialog.findViewById(R.id.layout_title_cancel);
		btnCancel.setOnClickListener(this);
		
		LinearLayout btnSubmit = (LinearLayout)dialog.findViewById(R.id.layout_title_submit);
		btnSubmit.setOnClickListener(this);
		
		mOrderNum = (TextView)dialog.findViewById(R.id.order_number);
		mOrderNum.setText(MyOrderActivity.mCompletedOrderInfos.get(position).order_id);
		
		TextView mServiceProject = (TextView)dialog.findViewById(R.id.service_project);
		mServiceProject.setText(MyOrderActivity.mCompletedOrderInfos.get(position).service_project);
		
		TextView mServicePrice = (TextView)dialog.findViewById(R.id.service_pay);
		mServicePrice.setText(MyOrderActivity.mCompletedOrderInfos.get(position).service_pay);
		
		mRating = mContext.getResources().getStringArray(R.array.comment_level_array);
		mRatingBar = (RatingBar)dialog.findViewById(R.id.ratingBar);
		// mScore is looked up below, before the setRating calls that first fire this listener.
		mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {  
            
            public void onRatingChanged(RatingBar ratingBar, float rating,  
                    boolean fromUser) {  
            	// Rating is truncated to whole stars. Example: 3.5 gives "3分  " plus mRating[2]; 0
            	// gives only "0分  " since no label matches.
            	int rat = (int)rating;
            	mScore.setText(rat + "分  ");
    			if (null != mRating && mRating.length > 0 && rat > 0 && rat <= mRating.length) {
    				mScore.append(mRating[rat-1].toString());
    			}
            }
        });  
		mScore = (TextView)dialog.findViewById(R.id.comment_score);
		
		mComments = (EditText)dialog.findViewById(R.id.ydac_comments_input);
		if (commentsInfo == null) {
			// The default needs comment_level_array to hold at least five labels for mRating[4].
			mRatingBar.setRating(5);
			mScore.setText("5分");
			mScore.append(mRating[4].toString());
		} else {
			// Grade is cut to an int, e.g. 4.7 shows four stars and "4分  ".
			mRatingBar.setRating((int)(commentsInfo.getGrade()));
			mScore.setText((int)(commentsInfo.getGrade()) + "分" + "  ");
			int rat = (int)(commentsInfo.getGrade());
			if (null != mRating && mRating.length > 0 && rat > 0 && rat <= mRating.length) {
				mScore.append(mRating[rat-1].toString());
			}
			if (null != commentsInfo.getContent() && !ConnectUtil.isNullOrEmpty(commentsInfo.getContent().toString())) {
				mComments.setText(commentsInfo.getContent().toString());
			}
			// Ties the later submit to this comment, so ModifyMyOrderComments edits it rather than
			// creating one.
			this.comment_id = commentsInfo.getId();
		}
		
		Button mSubmitBtn = (Button)dialog.findViewById(R.id.btn_submit_comments);
		// Title cancel, title submit and this button all route to onClick below.
		mSubmitBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.layout_title_cancel:
			if (dialog != null) {
				dialog.dismiss();
			}
			break;
		case R.id.layout_title_submit:
		case R.id.btn_submit_comments:
			// Empty text only shows a toast and keeps the dialog open; otherwise the request is
			// sent and the dialog closed.
			if (!ConnectUtil.isNullOrEmpty(mComments.getText().toString())) {
				ModifyMyOrderComments();
				if (dialog != null) {
					dialog.dismiss();
				}
			} else {
				ToolsUtil.show(mContext, R.string.ydac_input_null);
			}
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Progress is in tenths, e.g. 45 becomes "4.5分".
		String text = (double) progress / 10 + "分";
		String seek = (double)seekBar.getProgress()/10 + "分";
		mScore.setText(text);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	/**
	 * Created lazily; hideProgress drops it, so the next showProgress builds a fresh one and
	 * applies its cancelable flag, while a reused dialog keeps the flag it was built with.
	 */
	private CustomProgressDialog progressDialog = null;
	public void showProgress(String title, String message, boolean cancelable) {
		if (null == progressDialog) {
			progressDialog = CustomProgressDialog.createDialog(mContext);
			progressDialog.setCanceledOnTouchOutside(cancelable);
		} else if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.show();
	}
	
	public void hideProgress() {
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onClickCall(int position, int telId) {
		String tel = "";
		// telId 1 dials service_phone, 2 dials service_phone_num, any other value opens the dialer
		// with an empty number.
		if (telId == 1) {
			tel = MyOrderActivity.mCompletedOrderInfos.get(position).service_phone.toString().trim();
		} else if (telId == 2) {
			tel = MyOrderActivity.mCompletedOrderInfos.get(position).service_phone_num.toString().trim();
		}
		//启动拨号系统服务
		Intent i = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + tel));
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}
	
	@Override
	public void onClickGpsNavi(int position) {
	}
	
	private class UpdateViewReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.fennotec.ydac.updateCompletedListRefresh")) {
				updateListView();
			} else if (intent.getAction().equals("com.fennotec.ydac.notifyCompletedListRefresh")) {
				notifyDidMore();
			} else if (intent.getAction().equals("com.fennotec.ydac.notifyCommentsInfoRefresh")) {
				// Starts from an empty bean rather than null, so without the extra the dialog
				// still opens through its comment-data branch.
				OrderCommentsInfo commentsInfo = new OrderCommentsInfo();
				if (intent.hasExtra("OrderCommentsInfo")) {
					commentsInfo = intent.getParcelableExtra("OrderCommentsInfo");
				}
				createDialogEditComments(SelectId, commentsInfo);
				// Closes the spinner shown by onClickHandleOrder once the dialog is up.
				hideProgress();
			}
		}
	}
}
