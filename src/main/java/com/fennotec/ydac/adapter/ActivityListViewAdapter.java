/*
 * Feeds a ListView of activity rows from an in-memory list that callers fill through
 * addAllListValues and empty through clearAllValues, each of which makes the list redraw. getView
 * inflates a row layout only when no recycled view is passed in, keeps its child views in a
 * ViewHolder stored as the view's tag, and then binds one item's image, title, name, phone, counts
 * and distance. The tag string given at construction picks one of two row styles.
 * "ActivityDetails" shows the remaining days on the right. Any other tag shows a rotated
 * remaining-days label, a distance row and a picture chosen by position.
 */
package com.fennotec.ydac.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennotec.ydac.R;
import com.fennotec.ydac.bean.ActivityListInfosParcelable;
import com.fennotec.ydac.utils.ImageCacheUtil;
import com.fennotec.ydac.view.ui.RotateTextView;

import java.util.ArrayList;
import java.util.List;

public class ActivityListViewAdapter extends BaseAdapter {
	
    private final int LIST_ITEM_COUNT = 4;
    private Context mContext;
    /**
     * Must not be null, because getView calls mTag.equals on every row; it is fixed for the
     * adapter's lifetime, so all rows take the same style.
     */
    private String mTag;

	public ActivityListViewAdapter(Context context,String tag) {
		mContext = context;
		mTag = tag;
	}
	
	List<ActivityListInfosParcelable> valueListDatas = new ArrayList<ActivityListInfosParcelable>();
	
	/**
	 * With isClear true the list is replaced; with false the new items are appended after the
	 * existing ones, e.g. 10 rows plus 5 gives 15.
	 */
	public void addAllListValues(List<ActivityListInfosParcelable> v,boolean isClear){
		if(isClear)valueListDatas.clear();
		valueListDatas.addAll(v);
		notifyDataSetChanged();
	}
	
	public void clearAllValues(){
		valueListDatas.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return valueListDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return valueListDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		 // Recycled rows arrive with their holder already in the tag, which avoids repeated
		 // findViewById calls; every field below is rebound because the view may still show
		 // another item's data.
		 if(convertView==null){
			 convertView=View.inflate(mContext, R.layout.list_view_item_activity, null);
			 holder = new ViewHolder();
			 holder.mRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.list_view_item_activity);
			 holder.mLeftImage = (ImageView) convertView.findViewById(R.id.left_image);
			 holder.mRemainderDaysLayout = (FrameLayout) convertView.findViewById(R.id.rotate_text_layout);
			 holder.mRangeLayout = (RelativeLayout) convertView.findViewById(R.id.range_layout);
			 holder.mRightRemainderdays = (TextView) convertView.findViewById(R.id.right_remain_days);
			 holder.mRemainderDays = (RotateTextView) convertView.findViewById(R.id.activity_remainder_days);
			 holder.mRightImage = (ImageView) convertView.findViewById(R.id.right_image);
			 holder.mTitle = (TextView) convertView.findViewById(R.id.title);
			 holder.mBusiness = (TextView) convertView.findViewById(R.id.business);
			 holder.mPhone = (TextView) convertView.findViewById(R.id.phone);
			 holder.mComments = (TextView) convertView.findViewById(R.id.text_comments);
			 holder.mOk = (TextView) convertView.findViewById(R.id.text_ok);
			 holder.mRange = (TextView) convertView.findViewById(R.id.text_range);
			 convertView.setTag(holder);
		 }else{
			 holder = (ViewHolder) convertView.getTag();
		 }
		 // The image is loaded asynchronously by ImageLoader with the small-image options, so the
		 // row may briefly show its placeholder.
		 ImageLoader.getInstance().displayImage(valueListDatas.get(position).getImageUri(), holder.mLeftImage, ImageCacheUtil.OPTIONS_SMALL.default_options);
		 holder.mTitle.setText(valueListDatas.get(position).getTitle());
		 holder.mBusiness.setText(valueListDatas.get(position).getName());
		 holder.mPhone.setText("电话："+valueListDatas.get(position).getTel());
		 holder.mComments.setText(Integer.toString(valueListDatas.get(position).getComment_total()));
		 holder.mOk.setText(Integer.toString(valueListDatas.get(position).getActivity_order_count()));
		 holder.mRange.setText(">"+valueListDatas.get(position).getDistance());
		 // Each branch sets the visibility of every view it uses explicitly, rather than relying
		 // on whatever the inflated layout declares.
		 if(mTag.equals("ActivityDetails")){
			 //活动详情
			 holder.mRelativeLayout.setBackgroundResource(R.drawable.bg_comments_list_view_2);
			 holder.mRemainderDaysLayout.setVisibility(View.GONE);
			 holder.mRangeLayout.setVisibility(View.GONE);
			 holder.mRightRemainderdays.setVisibility(View.VISIBLE);
			 // For example, a time_left of 5 produces "还剩5天".
			 StringBuilder sbRemainderDays = new StringBuilder("还剩").append(valueListDatas.get(position).getTime_left()).append("天");
			 holder.mRightRemainderdays.setText(sbRemainderDays);
		 }else{
             //活动首页
			 holder.mRemainderDaysLayout.setVisibility(View.VISIBLE);
			 holder.mRightRemainderdays.setVisibility(View.GONE);
			 holder.mRangeLayout.setVisibility(View.VISIBLE);
			 StringBuilder sbRemainderDays = new StringBuilder("剩余").append(valueListDatas.get(position).getTime_left()).append("天");
			 holder.mRemainderDays.setText(sbRemainderDays);
		     // Positions 0 to 3 get four distinct pictures, and every later position reuses the
		     // fourth, e.g. position 7 shows activity_list_item_4; it is set on every bind, so a
		     // recycled row never keeps an earlier picture.
		     switch(position){//根据position添加对应的图片
			 case 0:
				 holder.mRightImage.setBackgroundResource(R.drawable.activity_list_item_1);
				 break;
			 case 1:
				 holder.mRightImage.setBackgroundResource(R.drawable.activity_list_item_2);
				 break;
			 case 2:
				 holder.mRightImage.setBackgroundResource(R.drawable.activity_list_item_3);
				 break;
			 case 3:
				 holder.mRightImage.setBackgroundResource(R.drawable.activity_list_item_4);
				 break;
			 default:
				 holder.mRightImage.setBackgroundResource(R.drawable.activity_list_item_4);
				 break;
		 }
	 }
		 return convertView;
	}
	
	/**
	 * Caches one row's child views so that rebinding a recycled row only sets values.
	 */
	public static class ViewHolder {
		public RelativeLayout mRelativeLayout;
		public ImageView mLeftImage;
		public FrameLayout mRemainderDaysLayout;
		public ImageView mRightImage;
		public RelativeLayout mRangeLayout;
		public TextView mRightRemainderdays;
		public TextView mOk;
		public TextView mRange;
		public TextView mBusiness;
		public TextView mComments;
		public TextView mPhone;
		public TextView mTitle;
		public RotateTextView mRemainderDays;
	}
}
