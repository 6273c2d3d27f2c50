/*
 * Lists the car series of one brand. Each row shows a series name, and only the first row also
 * shows the brand title above it. addValues replaces the contents and deleteValue empties them,
 * each followed by a redraw. A tap on a series name passes that series to the listener set with
 * setOnClickHandleListener.
 */
package com.fennotec.ydac.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennotec.ydac.R;
import com.fennotec.ydac.bean.CarFamilyInfos;
import com.fennotec.ydac.utils.ToolsUtil;

import java.util.ArrayList;
import java.util.List;

public class CarFamilyListAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	private OnClickHandleFamilyListener mListener;
	private List<CarFamilyInfos> mInfos = new ArrayList<CarFamilyInfos>();

	public CarFamilyListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void addValues(List<CarFamilyInfos> info) {
		mInfos.clear();
		mInfos.addAll(info);
		notifyDataSetChanged();
	}
	
	public void deleteValue(){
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder ;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.brand_series_list_item, null);
			viewHolder.mSeriesTitle = (TextView)convertView.findViewById(R.id.series_title);
			viewHolder.mSeriesName = (TextView)convertView.findViewById(R.id.brand_series_name);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		//以tag记录位置，点击时取出对应数据
		viewHolder.mSeriesName.setTag(position);
		viewHolder.mSeriesName.setText(mInfos.get(position).getFamily_cn().toString());
		// The tapped position comes from the tag set just before, because a recycled view may now
		// show another series; mListener must be set before any tap, or the call throws
		// NullPointerException.
		viewHolder.mSeriesName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			  int pos = (Integer) v.getTag();
			  Log.i("CarFamilyListAdapter", "pos = "+pos);
			  mListener.onClickHandleFamily(mInfos.get(pos));
			}
		});
		
		// The brand title is taken from the first item's car_brand, text after "-"; other rows set
		// GONE so a recycled view that once showed row 0 does not keep the title.
		if(position == 0){
			String title = ToolsUtil.substringAfter(mInfos.get(position).getCar_brand().toString(), "-");
			viewHolder.mSeriesTitle.setText(title);
			viewHolder.mSeriesTitle.setVisibility(View.VISIBLE);
		}else{
			viewHolder.mSeriesTitle.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	private class ViewHolder {
		private TextView mSeriesTitle;
		private TextView mSeriesName;
	}
	
	/**
	 * Implemented by the screen that reacts to a series being chosen.
	 */
	public interface OnClickHandleFamilyListener {
		/**车系被点击响应*/
		public void onClickHandleFamily(CarFamilyInfos familyInfo);
	}
	
	public void setOnClickHandleListener(OnClickHandleFamilyListener listener){
		mListener = listener;
	}

}
