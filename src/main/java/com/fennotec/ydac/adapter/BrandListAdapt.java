/*
 * Shows car brands in a list in which a header with the brand's key appears above the first row of
 * each run of equal keys, so the data must arrive sorted by key for each key to appear once.
 * addValues replaces the whole list. A tap on a row hands that row's brand to the listener
 * registered with setOnClickHandleDrawlayoutListener.
 */
package com.fennotec.ydac.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennotec.ydac.R;
import com.fennotec.ydac.bean.CarBrandsInfos;
import com.fennotec.ydac.utils.ConnectUtil;
import com.fennotec.ydac.utils.ImageCacheUtil;
import com.fennotec.ydac.utils.ToolsUtil;

import java.util.ArrayList;
import java.util.List;

public class BrandListAdapt extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private OnClickHandleDrawlayoutListener mListener;

	private List<CarBrandsInfos> mInfos = new ArrayList<CarBrandsInfos>();

	public BrandListAdapt(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void addValues(List<CarBrandsInfos> info) {
		mInfos.clear();
		mInfos.addAll(info);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.brand_name_list_item, null);
            viewHolder.mItemLayout=(RelativeLayout) convertView.findViewById(R.id.item_layout);
            viewHolder.mIndexKey = (TextView)convertView.findViewById(R.id.index_text);
			viewHolder.mBrandlogo = (ImageView)convertView.findViewById(R.id.brand_logo);
			viewHolder.mBrandView = (TextView)convertView.findViewById(R.id.brand_name);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();			
		}
		//以tag记录位置，点击时取出对应数据
		viewHolder.mItemLayout.setTag(position);
		// The position is read back from the tag at click time because the row may have been
		// recycled for another item; mListener must be set before any tap, or the call throws
		// NullPointerException.
		viewHolder.mItemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				Log.i("BrandListAdapter", "pos = "+pos);
				mListener.onClickHandle(mInfos.get(pos));
			}
		});
				
		// A logo value containing "http" is used as a full URL; any other value is treated as a
		// path and prefixed with ConnectUtil.CarLogoUrl.
		if(mInfos.get(position).getLogo_url().contains("http")){
			ImageLoader.getInstance().displayImage(mInfos.get(position).getLogo_url(), viewHolder.mBrandlogo, ImageCacheUtil.OPTIONS_CAR_BRAND.default_options);
		}else{
		    ImageLoader.getInstance().displayImage(ConnectUtil.CarLogoUrl+mInfos.get(position).getLogo_url(), viewHolder.mBrandlogo, ImageCacheUtil.OPTIONS_CAR_BRAND.default_options);
		}
		
		// Only the part of the title after "-", as returned by ToolsUtil.substringAfter, is
		// displayed.
		String title = ToolsUtil.substringAfter(mInfos.get(position).getTitle().toString(), "-");
		viewHolder.mBrandView.setText(title);
				
		String preIndexString ;
		// The first row compares against an empty string, so it always gets a header unless its
		// key is empty; for example, keys A, A, B show headers at rows 0 and 2, and GONE hides a
		// header a recycled row may still carry.
		if(position-1 >= 0){
			preIndexString = mInfos.get(position-1).getKey().toString();
		}else{
			preIndexString = "";
		}
		String currentIndexString = mInfos.get(position).getKey().toString();
		if(!preIndexString.equals(currentIndexString)){
			viewHolder.mIndexKey.setVisibility(View.VISIBLE);
			viewHolder.mIndexKey.setText(currentIndexString);
		}else{
			viewHolder.mIndexKey.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	private class ViewHolder {
		private TextView mBrandView;
		private TextView mIndexKey;
		private ImageView mBrandlogo;
		private RelativeLayout mItemLayout;
	}
	
	/**
	 * Implemented by the screen that reacts to a brand being chosen.
	 */
	public interface OnClickHandleDrawlayoutListener {
		/**品牌被点击响应*/
		public void onClickHandle(CarBrandsInfos brandInfo);
	}
	
	public void setOnClickHandleDrawlayoutListener(OnClickHandleDrawlayoutListener listener){
		mListener = listener;
	}

}
