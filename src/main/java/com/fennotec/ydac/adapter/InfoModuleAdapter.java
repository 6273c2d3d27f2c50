/*
 * Drives a four-tile info panel whose mode is fixed by the flag string given to the constructor:
 * "HomePageFragment" and "HomePageSecFragment" show the home counters, "PersonalCenterFragment"
 * shows order counters. The constructor seeds a default data object for the chosen mode, addValue
 * later swaps in fetched data, and getView reads it each time a tile is drawn. getView tags each
 * tile's layout with its position, so onClick can route that position to a helper that starts
 * another activity with a right-to-left slide.
 */
package com.fennotec.ydac.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennotec.ydac.R;
import com.fennotec.ydac.SysApplication;
import com.fennotec.ydac.activitylist.ActivityListActivity;
import com.fennotec.ydac.bean.HomeActivityInfo;
import com.fennotec.ydac.car.info.CarBrandActivity;
import com.fennotec.ydac.car.info.UserCarInfoActivity;
import com.fennotec.ydac.litepal.dbhelper.LitePalUserCarInfoDBHelp;
import com.fennotec.ydac.order.MyOrderActivity;
import com.fennotec.ydac.personal.MyLimitLineActivity;
import com.fennotec.ydac.servicestore.ServiceStoreActivity;

import java.text.DecimalFormat;

public class InfoModuleAdapter extends BaseAdapter implements View.OnClickListener {
	private Activity mActivity;
	private Context mContext;
	private LayoutInflater mInflater;
	private String mFlag;
	/**
	 * Tile positions in home mode; getView and clickAction both switch on these, so the order must
	 * match homeInfoStr.
	 */
	private final int INFO_MODULE_BUSINESS = 0;
	private final int INFO_MODULE_ACTIVITY = 1;
	private final int INFO_MODULE_LIMIT = 2;
	private final int INFO_MODULE_MILEAGE = 3;

	private HomeActivityInfo.PersonalIndexFourInfos mPerIndexFourInfos;
	private HomeActivityInfo.IndexFourInfos mIndexFourInfos;

	/**
	 * Home-mode tile labels, indexed by position.
	 */
	int[] homeInfoStr = { R.string.ydac_module_business, R.string.ydac_module_activity,
			R.string.ydac_module_limit_line, R.string.ydac_module_mileage };

	/**
	 * Personal-mode tile labels; it has the same length as homeInfoStr, so the shared count from
	 * getCount fits both arrays.
	 */
	int[] PersonalInfoStr = { R.string.ydac_personal_center_server_count, R.string.ydac_personal_center_pending_server,
			R.string.ydac_personal_center_pending_comment, R.string.ydac_personal_center_all_order };

	public InfoModuleAdapter(Activity activity, String flag) {
		super();
		mActivity = activity;
		mContext = activity;
		mFlag = flag;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initData(flag);
	}

	/**
	 * Home mode gets zero and empty defaults so getView can draw before any data arrives; any
	 * other flag leaves both data objects null, and getView then sets no text.
	 */
	private void initData(String flag) {
		if (flag.equals("HomePageFragment") || flag.equals("HomePageSecFragment")) {
			mIndexFourInfos = new HomeActivityInfo.IndexFourInfos();
			mIndexFourInfos.activityCount = 0;
			mIndexFourInfos.serviceCount = 0;
			mIndexFourInfos.lineLimit = "";
			mIndexFourInfos.mile = 0;
		} else if (flag.equals("PersonalCenterFragment")) {
			mPerIndexFourInfos = new HomeActivityInfo.PersonalIndexFourInfos();
		}
	}

	/**
	 * Only stores the reference; tiles show the new values the next time getView runs for them.
	 */
	public void addValue(HomeActivityInfo.IndexFourInfos hi) {
		mIndexFourInfos = hi;
	}

	public void addValue(HomeActivityInfo.PersonalIndexFourInfos hi) {
		mPerIndexFourInfos = hi;
	}

	@Override
	public int getCount() {
		// Both modes always show four tiles, whatever the flag.
		return homeInfoStr.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// The layout is chosen only when a view is first inflated; a recycled view keeps the
			// layout it was built with.
			if(mFlag.equals("HomePageSecFragment")){
				convertView = mInflater.inflate(R.layout.home_info_item_sec, null);
			} else {
				convertView = mInflater.inflate(R.layout.home_info_item, null);
			}
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.home_info_name);
			holder.count = (TextView) convertView.findViewById(R.id.home_info_count);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.home_info_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The position is stored on the clickable layout because a recycled view can move to
		// another position; onClick reads it back as an Integer.
		holder.layout.setTag(position);
		holder.layout.setOnClickListener(this);
		if (mFlag.equals("HomePageFragment") || mFlag.equals("HomePageSecFragment")) {
			holder.name.setText(homeInfoStr[position]);
			switch (position) {
			case INFO_MODULE_BUSINESS:
				holder.count.setText(String.valueOf(mIndexFourInfos.serviceCount));
				break;
			case INFO_MODULE_ACTIVITY:
				holder.count.setText(String.valueOf(mIndexFourInfos.activityCount));
				break;
			case INFO_MODULE_LIMIT:
				holder.count.setText(mIndexFourInfos.lineLimit);
				break;
			case INFO_MODULE_MILEAGE:
				DecimalFormat df = new DecimalFormat("0.0");
				// Thresholds: below 100,000 the raw value is shown; below 1,000,000 it is divided
				// by 1,000 with one decimal, e.g. 250,000 gives "250.0Mm"; below 100,000,000 it is
				// divided by 1,000,000, e.g. 3,000,000 gives "3.0Gm". At 100,000,000 or more no
				// branch sets text, so the view keeps what it last showed.
				if (mIndexFourInfos.mile / 10000 < 10) {
					holder.count.setText(String.valueOf(mIndexFourInfos.mile));
				} else if (mIndexFourInfos.mile / 100000 < 10) {
					String mile = df.format((double) mIndexFourInfos.mile / 1000);
					holder.count.setText(new StringBuilder().append(mile).append("Mm").toString());
				} else if (mIndexFourInfos.mile / 10000000 < 10) {
					String mile = df.format((double) mIndexFourInfos.mile / 1000000);
					holder.count.setText(new StringBuilder().append(mile).append("Gm").toString());
				}
				break;
			}
		} else if (mFlag.equals("PersonalCenterFragment")) {
			holder.name.setText(PersonalInfoStr[position]);
			switch (position) {
			case 0:
				// Appending to a StringBuilder turns each count into text; the cases follow the
				// PersonalInfoStr order.
				holder.count.setText(new StringBuilder().append(mPerIndexFourInfos.serverCount).toString());
				break;
			case 1:
				holder.count.setText(new StringBuilder().append(mPerIndexFourInfos.pendingServerCount).toString());
				break;
			case 2:
				holder.count.setText(new StringBuilder().append(mPerIndexFourInfos.pendingCommentCount).toString());
				break;
			case 3:
				holder.count.setText(new StringBuilder().append(mPerIndexFourInfos.allOrderCount).toString());
				break;
			}
		}
		return convertView;
	}

	private class ViewHolder {
		TextView name;
		TextView count;
		RelativeLayout layout;
	}

	/**
	 * 首页模块点击跳转
	 */
	private void clickAction(int pos) {
		switch (pos) {
		case INFO_MODULE_BUSINESS:
			goToServiceStore();
			break;
		case INFO_MODULE_ACTIVITY:
			goToCarMaintenance();
			break;
		case INFO_MODULE_LIMIT:
			goToCarLimit();
			break;
		case INFO_MODULE_MILEAGE:
			goToUserCarInfo();
			break;
		}
	}

	/**
	 * 个人中心模块点击跳转
	 */
	private void clickActionWithPersonal(int pos) {
		// Positions 1 and 3 both open the order list on tab index 0, position 2 opens it on tab
		// index 1, and position 0 opens the service store like the home business tile.
		switch (pos) {
		case 0:
			goToServiceStore();
			break;
		case 1:
		case 3:
			goToMyOrder(0);
			break;
		case 2:
			goToMyOrder(1);
			break;
		}
	}
	private void goToServiceStore() {
		Intent intent = new Intent();
		intent.setClass(mContext, ServiceStoreActivity.class);
		// The service store receives "business_list" under "service_flag".
		intent.putExtra("service_flag", "business_list");
		mContext.startActivity(intent);
		// overridePendingTransition comes right after startActivity so the slide applies to the
		// activity just started.
		mActivity.overridePendingTransition(R.anim.ydac_slide_in_right, R.anim.ydac_slide_out_left);
	}

	private void goToCarMaintenance() {
		Intent intent = new Intent();
		intent.setClass(mContext, ActivityListActivity.class);
		mContext.startActivity(intent);
		mActivity.overridePendingTransition(R.anim.ydac_slide_in_right, R.anim.ydac_slide_out_left);
	}

	private void goToCarLimit() {
		Intent intent = new Intent();
		intent.setClass(mContext, MyLimitLineActivity.class);
		mContext.startActivity(intent);
		mActivity.overridePendingTransition(R.anim.ydac_slide_in_right, R.anim.ydac_slide_out_left);
	}

	private void goToUserCarInfo() {
		// The logged-in user's toString value is the key for the stored car record; it decides
		// which screen opens.
		boolean isNoBrand = LitePalUserCarInfoDBHelp.isNoBrandByUserId(SysApplication.getInstance()
				.getLoginUser()
				.toString());
		Intent intent = new Intent();
		// A user with a stored brand goes to car details with "home" set to true; a user without
		// one goes to brand selection first.
		if (!isNoBrand) {
			intent.setClass(mContext, UserCarInfoActivity.class);
			intent.putExtra("home", true);
		} else {
			intent.setClass(mContext, CarBrandActivity.class);
		}
		mContext.startActivity(intent);
		mActivity.overridePendingTransition(R.anim.ydac_slide_in_right, R.anim.ydac_slide_out_left);
	}
	private void goToMyOrder(int index) {
		Intent intent = new Intent();
		intent.setClass(mContext, MyOrderActivity.class);
		// index picks the starting tab of the order list.
		intent.putExtra("order_item", index);
		mContext.startActivity(intent);
		mActivity.overridePendingTransition(R.anim.ydac_slide_in_right, R.anim.ydac_slide_out_left);
	}

	@Override
	public void onClick(View v) {
		// Only the tile layout id responds; the branch taken depends on the constructor flag, so
		// other flags ignore clicks.
		switch (v.getId()) {
		case R.id.home_info_layout:
			int pos = (Integer) v.getTag();
			if (mFlag.equals("HomePageFragment") || mFlag.equals("HomePageSecFragment")) {				
				clickAction(pos);
			} else if (mFlag.equals("PersonalCenterFragment")) {
				clickActionWithPersonal(pos);
			}
			break;
		}

	}

}
