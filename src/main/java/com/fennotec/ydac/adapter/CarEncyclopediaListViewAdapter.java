/*
 * Binds encyclopedia articles to list rows showing a thumbnail, title, body text and comment
 * count. Callers append or replace items with addAllListValues or empty the list with
 * clearAllValues, and each call refreshes the list. Rows are recycled through a ViewHolder kept in
 * the view's tag, so every field is rebound on each call.
 */
package com.fennotec.ydac.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennotec.ydac.R;
import com.fennotec.ydac.bean.CarEncyclopediaListInfosParcelable;
import com.fennotec.ydac.utils.ImageCacheUtil;

import java.util.ArrayList;
import java.util.List;

public class CarEncyclopediaListViewAdapter extends BaseAdapter {
	
	private Context mContext;

	public CarEncyclopediaListViewAdapter(Context context,String tag){
		mContext = context;
	}
	
	List<CarEncyclopediaListInfosParcelable> valueListDatas = new ArrayList<CarEncyclopediaListInfosParcelable>();
	
	/**
	 * With isClear true the list is replaced; with false the items are appended, which suits
	 * loading further pages.
	 */
	public void addAllListValues(List<CarEncyclopediaListInfosParcelable> v,boolean isClear){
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
		// The id equals the position, so it is not stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A view is inflated only when no recycled one is supplied; otherwise the cached holder is
		// reused.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_view_item_car_encyclopedia, null);
			holder = new ViewHolder();
			holder.mLeftImage = (ImageView) convertView.findViewById(R.id.left_image);
			holder.mTitle = (TextView) convertView.findViewById(R.id.title);
			holder.mIntroduction= (TextView) convertView.findViewById(R.id.introduction);
			holder.mComments = (TextView) convertView.findViewById(R.id.text_comments);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The thumbnail loads asynchronously using the standard image options.
		ImageLoader.getInstance().displayImage(valueListDatas.get(position).getImageUri(), holder.mLeftImage, ImageCacheUtil.OPTIONS.default_options);
		holder.mTitle.setText(valueListDatas.get(position).getTitle());
		// getBody() must not return null, since toString is called on its result.
		holder.mIntroduction.setText(valueListDatas.get(position).getBody().toString());
		// The comment count is shown as plain decimal text, e.g. 12 becomes "12".
		holder.mComments.setText(Integer.toString(valueListDatas.get(position).getComment_count()));
		return convertView;
	}
	
	public static class ViewHolder {
		public ImageView mLeftImage;
		public TextView mIntroduction;
		public TextView mComments;
		public TextView mTitle;
	}
}
