/*
 * Binds order rows for three order tabs without keeping any data of its own: the constructor tag
 * chooses which static list on MyOrderActivity (ongoing, outstanding or completed) getCount,
 * getItem and getView read, and any other tag gives an empty adapter. For each row,
 * setOrderProgressTextColor maps the order's progress_id to highlighted stage labels, a progress
 * view step and the action button's text and enabled state. Clicks on the button, the address and
 * both phone views are handled by the adapter itself, which reads the row position back from the
 * view tag and forwards it to the listener set by setOnClickHandleOrderListener. That listener
 * must be set before any of these views is clicked, since onClick calls it without a null check.
 */
package com.fennotec.ydac.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fennotec.ydac.R;
import com.fennotec.ydac.order.MyOrderActivity;
import com.fennotec.ydac.view.ui.OrderProgressView;

public class MyOrderListViewAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    /**
     * Resources are fetched once in the constructor and used for the colour lookups in
     * setTextViewColor.
     */
    private Resources res;
    /**
     * Must be non-null; getCount, getItem and getView all call equals on it.
     */
    private String mTag = null;

    /**
     * Each callback receives the row position, which indexes the static list chosen by this
     * adapter's tag.
     */
    public interface OnClickHandleOrderListener {
        void onClickHandleOrder(int pos);

        void onClickGpsNavi(int pos);

        /**
         * phone_type is 1 when the service_phone view was clicked and 2 for service_phone_num.
         */
        void onClickCall(int pos, int phone_type);
    }

    private OnClickHandleOrderListener mListener = null;

    public static class ViewHolder {
        public TextView text_name;
        public TextView text_range;
        public Button btn_my_order;
        public OrderProgressView mOrderProgressView;
        public TextView order_appointment;
        public TextView order_accept;
        public TextView order_service_finish;
        public TextView order_finish;
        public TextView service_project;
        public TextView service_time;
        public TextView service_pay;
        public TextView service_phone;
        public TextView service_phone_num;
        public TextView service_addr;
    }

    /**
     * progress_id values the row binding knows: 1 to 4 are the stages in order, 7 and 8 share one
     * display, and every other value falls to the default case.
     */
    private final int PROGRESS_MY_ORDER_APPOINTMENT = 1;
    private final int PROGRESS_MY_ORDER_ACCEPT = 2;
    private final int PROGRESS_MY_ORDER_SERVER_FINISH = 3;
    private final int PROGRESS_MY_ORDER_FINISH = 4;
    private final int PROGRESS_MY_ORDER_OVERDUE = 7;
    private final int PROGRESS_MY_ORDER_CLOSED = 8;
    /**
     * Total number of stages, passed to the progress view together with each step.
     */
    private final int PROGRESS_COUNT_ITEM = 4;

    public MyOrderListViewAdapter(Context c, String tag) {
        mContext = c;
        mTag = tag;
        res = mContext.getResources();
    }

    @Override
    public int getCount() {
    	
    	// Reads the static list's current size on every call, so the row count follows whatever
    	// MyOrderActivity holds at that moment.
    	if (mTag.equals("OngoingOrdersFragment")) {
			return MyOrderActivity.mOngoingOrderInfos.size();
		} else if (mTag.equals("OutstandingOrdersFragment")){
			return MyOrderActivity.mOutstandingOrderInfos.size();
		} else if (mTag.equals("CompletedOrdersFragment")) {
			return MyOrderActivity.mCompletedOrderInfos.size();
		} else {
			return 0;
		}
    }

    @Override
    public Object getItem(int position) {
    	
    	if (mTag.equals("OngoingOrdersFragment")) {
			return MyOrderActivity.mOngoingOrderInfos.get(position);
		} else if (mTag.equals("OutstandingOrdersFragment")){
			return MyOrderActivity.mOutstandingOrderInfos.get(position);
		} else if (mTag.equals("CompletedOrdersFragment")) {
			return MyOrderActivity.mCompletedOrderInfos.get(position);
		} else {
			// Null for an unrecognised tag, matching the zero count for such a tag.
			return null;
		}
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.pull_down_item_my_order, null);
            mViewHolder = new ViewHolder();
            mViewHolder.text_name = (TextView)convertView.findViewById(R.id.store_name);
            mViewHolder.text_range = (TextView)convertView.findViewById(R.id.text_range);
            mViewHolder.order_appointment = (TextView)convertView.findViewById(R.id.my_order_appointment);
            mViewHolder.order_accept = (TextView)convertView.findViewById(R.id.my_order_accept);
            mViewHolder.order_service_finish = (TextView)convertView.findViewById(R.id.my_order_service_finish);
            mViewHolder.order_finish = (TextView)convertView.findViewById(R.id.my_order_finish);
            mViewHolder.mOrderProgressView = (OrderProgressView)convertView.findViewById(R.id.my_order_progress);
            mViewHolder.service_project = (TextView)convertView.findViewById(R.id.service_project);
            mViewHolder.service_time = (TextView)convertView.findViewById(R.id.service_time);
            mViewHolder.service_pay = (TextView)convertView.findViewById(R.id.service_pay);
            mViewHolder.service_phone = (TextView)convertView.findViewById(R.id.service_phone);
            mViewHolder.service_phone_num = (TextView)convertView.findViewById(R.id.service_phone_num);
            mViewHolder.service_addr = (TextView)convertView.findViewById(R.id.service_address);
            mViewHolder.btn_my_order = (Button)convertView.findViewById(R.id.btn_my_order);
            
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder)convertView.getTag();
        }
        
        // The three branches differ only in the list they read. Any other tag binds nothing here,
        // but getCount gives 0 for such a tag, so rows are not requested.
        if (mTag.equals("OngoingOrdersFragment")) {
			
        	mViewHolder.text_name.setText(MyOrderActivity.mOngoingOrderInfos.get(position).service_store_name);
        	mViewHolder.text_range.setText(MyOrderActivity.mOngoingOrderInfos.get(position).distance);
        	mViewHolder.text_range.setVisibility(View.GONE);
        	setOrderProgressTextColor(mViewHolder, MyOrderActivity.mOngoingOrderInfos.get(position).progress_id, position);
        	mViewHolder.service_project.setText(MyOrderActivity.mOngoingOrderInfos.get(position).service_project);
        	mViewHolder.service_time.setText(MyOrderActivity.mOngoingOrderInfos.get(position).service_time);
        	mViewHolder.service_pay.setText(MyOrderActivity.mOngoingOrderInfos.get(position).service_pay);
        	mViewHolder.service_phone.setText(MyOrderActivity.mOngoingOrderInfos.get(position).service_phone);
            mViewHolder.service_phone_num.setText(MyOrderActivity.mOngoingOrderInfos.get(position).service_phone_num);
            mViewHolder.service_addr.setText(MyOrderActivity.mOngoingOrderInfos.get(position).service_address);
		} else if (mTag.equals("OutstandingOrdersFragment")){
			
			mViewHolder.text_name.setText(MyOrderActivity.mOutstandingOrderInfos.get(position).service_store_name);
        	mViewHolder.text_range.setText(MyOrderActivity.mOutstandingOrderInfos.get(position).distance);
        	mViewHolder.text_range.setVisibility(View.GONE);
        	setOrderProgressTextColor(mViewHolder, MyOrderActivity.mOutstandingOrderInfos.get(position).progress_id, position);
        	mViewHolder.service_project.setText(MyOrderActivity.mOutstandingOrderInfos.get(position).service_project);
        	mViewHolder.service_time.setText(MyOrderActivity.mOutstandingOrderInfos.get(position).service_time);
        	mViewHolder.service_pay.setText(MyOrderActivity.mOutstandingOrderInfos.get(position).service_pay);
        	mViewHolder.service_phone.setText(MyOrderActivity.mOutstandingOrderInfos.get(position).service_phone);
            mViewHolder.service_phone_num.setText(MyOrderActivity.mOutstandingOrderInfos.get(position).service_phone_num);
            mViewHolder.service_addr.setText(MyOrderActivity.mOutstandingOrderInfos.get(position).service_address);
		} else if (mTag.equals("CompletedOrdersFragment")) {
			
			mViewHolder.text_name.setText(MyOrderActivity.mCompletedOrderInfos.get(position).service_store_name);
        	mViewHolder.text_range.setText(MyOrderActivity.mCompletedOrderInfos.get(position).distance);
        	mViewHolder.text_range.setVisibility(View.GONE);
        	setOrderProgressTextColor(mViewHolder, MyOrderActivity.mCompletedOrderInfos.get(position).progress_id, position);
        	mViewHolder.service_project.setText(MyOrderActivity.mCompletedOrderInfos.get(position).service_project);
        	mViewHolder.service_time.setText(MyOrderActivity.mCompletedOrderInfos.get(position).service_time);
        	mViewHolder.service_pay.setText(MyOrderActivity.mCompletedOrderInfos.get(position).service_pay);
        	mViewHolder.service_phone.setText(MyOrderActivity.mCompletedOrderInfos.get(position).service_phone);
            mViewHolder.service_phone_num.setText(MyOrderActivity.mCompletedOrderInfos.get(position).service_phone_num);
            mViewHolder.service_addr.setText(MyOrderActivity.mCompletedOrderInfos.get(position).service_address);
		}

        // 联系电话打电话
        mViewHolder.service_phone.setTag(position);
        // Each clickable view gets the current position as its tag on every bind, because a
        // recycled view would otherwise report the row it showed before; the adapter itself is the
        // click listener for all four.
        mViewHolder.service_phone.setOnClickListener(this);

        mViewHolder.service_phone_num.setTag(position);
        mViewHolder.service_phone_num.setOnClickListener(this);
        
        // 地址(定位)
        mViewHolder.service_addr.setTag(position);
        mViewHolder.service_addr.setOnClickListener(this);

        // 处理订单
        mViewHolder.btn_my_order.setTag(position);
        mViewHolder.btn_my_order.setOnClickListener(this);
        
        return convertView;
    }
    
    /**
     * Example: progress_id 2 highlights the appointment and accept labels, greys the other two,
     * shows the cancel text and passes step 2 of 4 to the progress view.
     */
    private void setOrderProgressTextColor(ViewHolder mViewHolder, int progressId, int pos) {
    	
    	// The button is re-enabled first because a recycled row may come from the default case,
    	// the only case that disables it.
    	mViewHolder.btn_my_order.setEnabled(true);
    	switch (progressId) {
        case PROGRESS_MY_ORDER_APPOINTMENT:
             
        	setTextViewColor(mViewHolder.order_appointment, true);
        	setTextViewColor(mViewHolder.order_accept, false);
        	setTextViewColor(mViewHolder.order_service_finish, false);
        	setTextViewColor(mViewHolder.order_finish, false);
        	mViewHolder.btn_my_order.setText(R.string.ydac_my_order_cancel_order);
        	mViewHolder.mOrderProgressView.setSignIn(1, PROGRESS_COUNT_ITEM);
            break;
        case PROGRESS_MY_ORDER_ACCEPT:
        	
        	setTextViewColor(mViewHolder.order_appointment, true);
        	setTextViewColor(mViewHolder.order_accept, true);
        	setTextViewColor(mViewHolder.order_service_finish, false);
        	setTextViewColor(mViewHolder.order_finish, false);
        	mViewHolder.btn_my_order.setText(R.string.ydac_my_order_cancel_order);
        	mViewHolder.mOrderProgressView.setSignIn(2, PROGRESS_COUNT_ITEM);
            break;
        case PROGRESS_MY_ORDER_SERVER_FINISH:
        	
        	setTextViewColor(mViewHolder.order_appointment, true);
        	setTextViewColor(mViewHolder.order_accept, true);
        	setTextViewColor(mViewHolder.order_service_finish, true);
        	setTextViewColor(mViewHolder.order_finish, false);
        	mViewHolder.btn_my_order.setText(R.string.ydac_my_order_comment_order);
        	mViewHolder.mOrderProgressView.setSignIn(3, PROGRESS_COUNT_ITEM);
        	break;
        case PROGRESS_MY_ORDER_FINISH:
        	
        	setTextViewColor(mViewHolder.order_appointment, true);
        	setTextViewColor(mViewHolder.order_accept, true);
        	setTextViewColor(mViewHolder.order_service_finish, true);
        	setTextViewColor(mViewHolder.order_finish, true);
        	// isModify is read from MyOrderActivity.mCompletedOrderInfos at pos, whatever this
        	// adapter's tag is; 1 gives the modify-comment text and any other value the delete
        	// text.
        	if (MyOrderActivity.mCompletedOrderInfos.get(pos).isModify == 1) {
				
        		mViewHolder.btn_my_order.setText(R.string.ydac_my_order_modify_comment_order);
			} else {
				mViewHolder.btn_my_order.setText(R.string.ydac_my_order_deletet_order);
			}
        	mViewHolder.mOrderProgressView.setSignIn(4, PROGRESS_COUNT_ITEM);
            break;
        // Overdue (7) and closed (8) grey all four labels, offer the delete text with step 0 and
        // leave the button enabled.
        case PROGRESS_MY_ORDER_OVERDUE:
        case PROGRESS_MY_ORDER_CLOSED:
        	
        	setTextViewColor(mViewHolder.order_appointment, false);
        	setTextViewColor(mViewHolder.order_accept, false);
        	setTextViewColor(mViewHolder.order_service_finish, false);
        	setTextViewColor(mViewHolder.order_finish, false);
        	mViewHolder.btn_my_order.setText(R.string.ydac_my_order_deletet_order);
        	mViewHolder.mOrderProgressView.setSignIn(0, PROGRESS_COUNT_ITEM);
        	break;
        // Any other id, e.g. 0, 5 or 6, greys every label, shows the closed text and disables the
        // button.
        default:
             
        	setTextViewColor(mViewHolder.order_appointment, false);
        	setTextViewColor(mViewHolder.order_accept, false);
        	setTextViewColor(mViewHolder.order_service_finish, false);
        	setTextViewColor(mViewHolder.order_finish, false);
        	mViewHolder.btn_my_order.setText(R.string.ydac_my_order_closed_order);
        	mViewHolder.btn_my_order.setEnabled(false);
        	mViewHolder.mOrderProgressView.setSignIn(0, PROGRESS_COUNT_ITEM);
            break;
    }
    }
    
    /**
     * Highlighted labels take the progress colour and the rest take the info colour, both read
     * from the cached Resources.
     */
    private void setTextViewColor(TextView tv, boolean highlighted) {
    	
    	if (highlighted) {
			tv.setTextColor(res.getColor(R.color.my_order_list_view_order_progress_color));
		} else {
			tv.setTextColor(res.getColor(R.color.my_order_list_view_info));
		}
    }

    @Override
    public void onClick(View v) {
        // getView stores an Integer position as the tag of every view it registers this listener
        // on, so the cast reads the row back.
        int pos = (Integer)v.getTag();

        switch (v.getId()) {
            case R.id.btn_my_order:

                mListener.onClickHandleOrder(pos);

                break;
            case R.id.service_address:

                mListener.onClickGpsNavi(pos);
                break;
            case R.id.service_phone:

                mListener.onClickCall(pos, 1);
                break;
            case R.id.service_phone_num:
            	mListener.onClickCall(pos, 2);
            	break;

            default:
                break;
        }
    }

    /**
     * Replaces any earlier listener; it must be set before a row's button, address or phone views
     * can be clicked.
     */
    public void setOnClickHandleOrderListener(OnClickHandleOrderListener listener) {

        this.mListener = listener;
    }
}
