/*
 * Shows activity entries as rows with an image, title, business name, sign-up count and days left.
 * Items come in through addAllListValues and leave through clearAllValues, each of which refreshes
 * the list view. The tag given to the constructor picks where the days-left text goes:
 * "ActivityDetails" and "HomePageFragment" show it in the right-hand text, and any other tag shows
 * it in the rotated label and also sets a ranking image that depends on the row's position. Rows
 * are recycled through a ViewHolder kept as the view tag.
 */
package com.fennotec.ydac.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennotec.ydac.R;
import com.fennotec.ydac.bean.ActivityListInfosParcelable;
import com.fennotec.ydac.utils.ImageCacheUtil;
import com.fennotec.ydac.view.ui.RotateTextView;

import java.util.ArrayList;
import java.util.List;

public class HomeActivityListViewAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Package-private backing list; addAllListValues copies items into it with addAll.
     */
    List<ActivityListInfosParcelable> valueListDatas = new ArrayList<ActivityListInfosParcelable>();
    /**
     * Must be non-null, because getView calls equals on it for every row.
     */
    private String mTag = null;
    
    public static class ViewHolder {
        public ImageView mLeftImage;
        public TextView mTitle;
        public TextView mBusiness;
        public ImageView mRightImage;
        public RotateTextView mRemainderDays;
        public TextView mVisitor;
        public FrameLayout mRemainderDaysLayout;
        public TextView mRightRemainderdays;
    }

    public HomeActivityListViewAdapter(Context c, String tag) {
    	
        mContext = c;
        mTag = tag;
    }

    /**
     * <p>
     * Description: 1.添加列表; 2.内部进行刷新
     * </p>
     * 
     * @param v 要添加的活动
     * @param isClear 添加前是否清空列表
     */
    public void addAllListValues(List<ActivityListInfosParcelable> v, boolean isClear) {
        if (isClear) {
            valueListDatas.clear();
        }
        // Appends after the existing rows unless isClear emptied the list first, e.g. 8 rows plus
        // 4 gives 12.
        valueListDatas.addAll(v);
        notifyDataSetChanged();
    }

    public void clearAllValues() {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        // Inflate once per new row and cache its child views in the holder; a recycled row gets
        // its holder back from the tag.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.list_view_item_activity_home, null);
            mViewHolder = new ViewHolder();
            mViewHolder.mLeftImage = (ImageView)convertView.findViewById(R.id.left_image);
            mViewHolder.mRemainderDaysLayout = (FrameLayout)convertView.findViewById(R.id.rotate_text_layout);
            mViewHolder.mRightRemainderdays = (TextView)convertView.findViewById(R.id.right_remain_days);
            mViewHolder.mRemainderDays = (RotateTextView)convertView.findViewById(R.id.activity_remainder_days);
            mViewHolder.mRightImage = (ImageView)convertView.findViewById(R.id.right_image);
            mViewHolder.mTitle = (TextView)convertView.findViewById(R.id.title);
            mViewHolder.mBusiness = (TextView)convertView.findViewById(R.id.business);
            mViewHolder.mVisitor = (TextView)convertView.findViewById(R.id.text_visitor);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder)convertView.getTag();
        }
        
        ImageLoader.getInstance().displayImage(valueListDatas.get(position).getImageUri(),
        		mViewHolder.mLeftImage, ImageCacheUtil.OPTIONS_SMALL.default_options);
        mViewHolder.mTitle.setText(valueListDatas.get(position).getTitle());
        mViewHolder.mBusiness.setText(valueListDatas.get(position).getName());
        // The count is joined to a fixed suffix, e.g. 12 becomes "12人报名".
        mViewHolder.mVisitor.setText(Integer.toString(valueListDatas.get(position).getActivity_order_count()) + "人报名");
        
        // Both branches set both visibilities, so the result doesn't rest on the layout's
        // defaults. With getTime_left 5 this branch shows "还剩5天" and the other one "剩余5天".
        if (mTag.equals("ActivityDetails") || mTag.equals("HomePageFragment")) {
			
        	mViewHolder.mRemainderDaysLayout.setVisibility(View.GONE);
        	mViewHolder.mRightRemainderdays.setVisibility(View.VISIBLE);
        	StringBuilder sb = new StringBuilder("还剩").append(valueListDatas.get(position).getTime_left()).append("天");
        	mViewHolder.mRightRemainderdays.setText(sb);
		} else {
          mViewHolder.mRemainderDaysLayout.setVisibility(View.VISIBLE);
          mViewHolder.mRightRemainderdays.setVisibility(View.GONE);
          StringBuilder sb = new StringBuilder("剩余").append(valueListDatas.get(position).getTime_left()).append("天");
          mViewHolder.mRemainderDays.setText(sb);         
          
          // Positions 0 to 3 each get their own drawable and every later position reuses the
          // fourth, e.g. position 9 shows activity_list_item_4. The image follows the row's place
          // in the list, not the item itself.
          switch (position) {
		case 0:
			mViewHolder.mRightImage.setBackgroundResource(R.drawable.activity_list_item_1);
			break;
		case 1:
			mViewHolder.mRightImage.setBackgroundResource(R.drawable.activity_list_item_2);
			break;
		case 2:
			mViewHolder.mRightImage.setBackgroundResource(R.drawable.activity_list_item_3);
			break;
		case 3:
			mViewHolder.mRightImage.setBackgroundResource(R.drawable.activity_list_item_4);
			break;

		default:
			mViewHolder.mRightImage.setBackgroundResource(R.drawable.activity_list_item_4);
			break;
    }
}

        return convertView;
    }
}
