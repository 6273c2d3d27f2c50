/*
 * Shows message rows of a title and a content text taken from a list of MyMessageInfo. addValue
 * replaces the whole list and remove drops one entry, each refreshing the list view; a missing
 * title or content falls back to the app name string. Rows reuse a ViewHolder kept as the view
 * tag.
 */
package com.fennotec.ydac.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennotec.ydac.R;
import com.fennotec.ydac.bean.MyMessageInfo;

import java.util.ArrayList;
import java.util.List;

public class MyMessageListViewAdapter extends BaseAdapter {
	private Context mContext;

	private List<MyMessageInfo> mMsgInfoList;

	public MyMessageListViewAdapter(Context c) {
		mContext = c;
		mMsgInfoList = new ArrayList<MyMessageInfo>();
	}

	public void addValue(List<MyMessageInfo> infos) {

		// Clears before adding, so each call replaces the shown messages instead of appending to
		// them.
		mMsgInfoList.clear();
		mMsgInfoList.addAll(infos);

		notifyDataSetChanged();
	}

	public void remove(int position) {
		// The position must be in range or ArrayList.remove throws IndexOutOfBoundsException; the
		// items after it shift down by one.
		mMsgInfoList.remove(position);
		notifyDataSetChanged();
	}

	public static class ViewHolder {
		private TextView mTitle;
		private TextView mContent;
	}

	@Override
	public int getCount() {
		return mMsgInfoList != null ? mMsgInfoList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mMsgInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.pull_down_item_my_message, null);
			mViewHolder = new ViewHolder();
			mViewHolder.mTitle = (TextView) convertView.findViewById(R.id.title);
			mViewHolder.mContent = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		String title;
		// A null title or content shows the app name resource instead; a non-null value is turned
		// into text with toString.
		if (mMsgInfoList.get(position).getTitle() == null) {
			title = mContext.getResources().getString(R.string.app_name);
		} else {
			title = mMsgInfoList.get(position).getTitle().toString();
		}

		String content;
		if (mMsgInfoList.get(position).getContent() == null) {
			content = mContext.getResources().getString(R.string.app_name);
		} else {
			content = mMsgInfoList.get(position).getContent().toString();
		}

		mViewHolder.mTitle.setText(title);
		mViewHolder.mContent.setText(content);
		return convertView;
	}
}
