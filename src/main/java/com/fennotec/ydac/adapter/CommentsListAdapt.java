/*
 * Turns a list of CommentsInfo items into rows of one layout, showing an avatar, a nickname and
 * the comment body, plus a title label and an optional grade chosen by the flag given at
 * construction. Callers fill the list with addValues or empty it with clearAllValues; both refresh
 * the list view, after which getCount, getItem and getView all read the same list. getView reuses
 * row views through a ViewHolder kept as the view tag, so every field it binds must be set again
 * on each call or a recycled row shows the values of an earlier item.
 */
package com.fennotec.ydac.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennotec.ydac.R;
import com.fennotec.ydac.bean.CommentsInfo;
import com.fennotec.ydac.utils.ConnectUtil;
import com.fennotec.ydac.utils.ImageCacheUtil;
import com.fennotec.ydac.view.ui.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds comment rows. The flag passed in chooses between the "invitation" and "comments" row
 * styles.
 */
public class CommentsListAdapt extends BaseAdapter {
	
	/**
	 * Backing list owned by the adapter; addValues copies the caller's items into it with addAll.
	 */
	private List<CommentsInfo> mInfos = new ArrayList<CommentsInfo>();
	private Context mContext = null;
	private LayoutInflater mInflater = null;

	private String mFlag;
	
	/**
	 * Child views found once per inflated row, so recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder{
		
		private RelativeLayout mRelativeLayout;
		private CircleImageView avatar;
		private TextView nickname;
		private TextView body;
		private TextView server_project;
		private TextView server_name;
		private TextView grade;
		private LinearLayout grade_layout;
	}
	
    /**
     * flag must be non-null, because getView calls equals on it for every row.
     */
    public CommentsListAdapt(Context c, String flag) {
    	
    	mContext = c;
    	mFlag = flag;
    	mInflater = LayoutInflater.from(mContext);
    }
    
    /**
	 * <p>Description: 1.添加列表; 2.内部进行刷新</p>
	 *
	 * @param v 要添加的评论
	 * @param isClear 添加前是否清空列表
	 */
	public void addValues(List<CommentsInfo> v, boolean isClear) {
		
		if (isClear) {
			mInfos.clear();
		}
		
		// With isClear false the new items go after the existing ones, e.g. 10 rows plus 5 new
		// ones gives 15.
		mInfos.addAll(v);
		
		notifyDataSetChanged();	
	}
	
	public void clearAllValues() {
		mInfos.clear();
		notifyDataSetChanged();
	}


    @Override
    public int getCount() {
        return mInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes for an item when rows are inserted before it.
        return position;
    }
    

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

    	ViewHolder mViewHolder = null;
        
        // A null convertView means no recycled row is available: inflate one and cache its
        // children in a holder tagged on the view; later calls take the holder back from the tag.
        if (convertView == null) {
        	mViewHolder = new ViewHolder();
        	convertView = mInflater.inflate(R.layout.comments_list_item_sec, null);
        	
        	mViewHolder.mRelativeLayout = (RelativeLayout)convertView.findViewById(R.id.comments_list_layout);
        	mViewHolder.avatar = (CircleImageView)convertView.findViewById(R.id.avatar);
        	mViewHolder.nickname = (TextView)convertView.findViewById(R.id.nickname);
        	mViewHolder.body = (TextView)convertView.findViewById(R.id.body);
        	mViewHolder.server_project = (TextView)convertView.findViewById(R.id.server_project);
        	mViewHolder.server_name = (TextView)convertView.findViewById(R.id.server_name);
        	mViewHolder.grade = (TextView)convertView.findViewById(R.id.grade);
        	mViewHolder.grade_layout = (LinearLayout)convertView.findViewById(R.id.grade_layout);
            
        	convertView.setTag(mViewHolder);
        } else {
        	
        	mViewHolder = (ViewHolder)convertView.getTag();
        }
        
        // The recycled view is passed on each call, so the loader binds the current row's avatar
        // URL to it.
        ImageLoader.getInstance().displayImage(mInfos.get(position).getAvatar(), mViewHolder.avatar, ImageCacheUtil.OPTIONS_AVATAR.default_options);
        
        // When ConnectUtil.isNullOrEmpty reports true for the nickname, the string resource is
        // shown instead of it.
        if (ConnectUtil.isNullOrEmpty(mInfos.get(position).getNickname())) {
			
        	mViewHolder.nickname.setText(R.string.ydac_car_comments_name);
		} else {
			
			mViewHolder.nickname.setText(mInfos.get(position).getNickname());
		}
        
        mViewHolder.body.setText(mInfos.get(position).getBody_comments());
        
        // "invitation" hides the grade row, while "comments" shows it with the grade through
        // Float.toString, e.g. 4.5f gives "4.5". With any other flag these views are not written
        // at all, so a recycled row keeps what it last showed.
        if (mFlag.equals("invitation")) {
			
        	mViewHolder.server_name.setText(R.string.ydac_car_company_invitation_name);
			mViewHolder.server_project.setText(mInfos.get(position).getTitle());
			mViewHolder.grade_layout.setVisibility(View.GONE);
		} else if (mFlag.equals("comments")) {
			
			mViewHolder.server_name.setText(R.string.ydac_car_company_server_project);
			mViewHolder.server_project.setText(mInfos.get(position).getTitle());
			mViewHolder.grade.setText(Float.toString(mInfos.get(position).getGrade()));
			mViewHolder.grade_layout.setVisibility(View.VISIBLE);
		}
        
        return convertView;
    }

}
