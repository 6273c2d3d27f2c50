/*
 * Shows and edits the logged-in user's car record as a short tappable list, then submits it to the
 * server and stores it locally. initDatas builds the record from the local database and from the
 * family passed in the intent. Each row opens either a brand picker or an edit screen, with its
 * row position as the request code, and onActivityResult writes the returned value back into the
 * shared mUserCarInfo. The submit button checks the plate number and sends the record
 * asynchronously with flag 46, and executeMyReslut handles that reply by saving locally and
 * closing. After submitting, the brand is also registered as a push alias and tag through a
 * Handler that retries on timeout.
 */
package com.fennotec.ydac.car.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.fennotec.ydac.BaseActivity;
import com.fennotec.ydac.R;
import com.fennotec.ydac.SysApplication;
import com.fennotec.ydac.asyn.ConnectServerAsyn;
import com.fennotec.ydac.bean.CarFamilyInfos;
import com.fennotec.ydac.bean.UserCarInfo;
import com.fennotec.ydac.jpush.JpushUtil;
import com.fennotec.ydac.litepal.dbhelper.LitePalCarFamilyInfosDBHelp;
import com.fennotec.ydac.litepal.dbhelper.LitePalUserCarInfoDBHelp;
import com.fennotec.ydac.service.SysGetDatas;
import com.fennotec.ydac.utils.ConnectUtil;
import com.fennotec.ydac.utils.ToolsUtil;
import com.fennotec.ydac.view.ui.CustomTitleBar;
import com.fennotec.ydac.view.ui.PullDownView;

import java.util.LinkedHashSet;
import java.util.Set;

public class UserCarInfoActivity extends BaseActivity implements
		ConnectServerAsyn.ConnectServerDefs, View.OnClickListener {

	private final String TAG = "UserCarInfoActivity";
	private PullDownView mPullDownView;
	private ListView mListView;
	private MyAdapter mAdapter;

	/**
	 * Row positions in the list, also used as request codes for the edit screens; 0 is shared with
	 * the brand picker request in goToCarBrand, which onActivityResult handles on its own branch.
	 */
	private final int LIST_ITEM_FAMILY = 0;
	private final int LIST_ITEM_NUMBER = 1;
	private final int LIST_ITEM_FRAME_NUMBER = 5;
	private final int LIST_ITEM_DATE = 3;
	private final int LIST_ITEM_PRICE = 4;
	private final int LIST_ITEM_MILEAGE = 2;

	/**
	 * Title resource for each row; its length sets the row count, so only positions 0 to 2
	 * (family, number, mileage) are shown.
	 */
	private Integer[] mItemTitle = { R.string.ydac_car_user_info_family,
			R.string.ydac_car_user_info_number,
			R.string.ydac_car_user_info_mileage
			};

	/**
	 * Working copy of the record that rows display, edit results change and addUserCarInfo
	 * submits.
	 */
	private UserCarInfo mUserCarInfo;
	private CarFamilyInfos mFamilyInfo;

	private Button mSubmitBtn;

	/**
	 * Set from the "home" extra; when true the family row opens the brand picker instead of going
	 * back, and initDatas keeps the stored brand rather than applying the passed family.
	 */
	private boolean isHome = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomTitleBar.getTitleBar(this, R.string.ydac_car_user_info, false,
				true);
		setContentView(R.layout.activity_user_car_info);
		SysApplication.getInstance().addActivity(this);

		initDatas();

		mPullDownView = (PullDownView) findViewById(R.id.user_car_info_pullview);

		Drawable drawable = getResources().getDrawable(
				R.color.listview_divider);
		mPullDownView.setListViewDivider(drawable, 1);
		mListView = mPullDownView.getListView();
		mListView.setSelector(R.color.transparent);
		mAdapter = new MyAdapter(this);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

		// The pull view is used as a plain list, with header, footer and automatic loading turned
		// off.
		mPullDownView.enableAutoFetchMore(false, 1);
		mPullDownView.setHideFooter();
		mPullDownView.setHideHeader();
		mPullDownView.setHideFooterLoadingView();

		mSubmitBtn = (Button) findViewById(R.id.user_car_info_submit_btn);
		mSubmitBtn.setOnClickListener(this);
	}

	private void initDatas() {
		String user_id = SysApplication.getInstance().getLoginUser().toString();
		long cTime = System.currentTimeMillis();
		// Defaults used when the user has no stored record: id and mileage -1, empty text fields
		// and the current time as joined time; mileage -1 makes the mileage row show the no-words
		// text.
		mUserCarInfo = new UserCarInfo(-1, user_id, "", "", "", -1, "", cTime,
				"", "", "", "");
		mUserCarInfo.setUser_name("");

		mFamilyInfo = new CarFamilyInfos();

		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra("car_family_id")) {
				int familyId = intent.getIntExtra("car_family_id", 0);
				mFamilyInfo = LitePalCarFamilyInfosDBHelp
						.getInfoByFamilyId(familyId);
			}
			if (intent.hasExtra("home")) {
				isHome = intent.getBooleanExtra("home", false);
			}
		}

		// A stored record replaces the defaults, but the family from the intent still overrides
		// its brand, family and family id unless the screen was opened from home.
		boolean isNull = LitePalUserCarInfoDBHelp.isNullByUserId(user_id);
		if (!isNull) {
			mUserCarInfo = LitePalUserCarInfoDBHelp.getInfoByUserId(user_id);
		}
		if (!isHome) {
			if (mFamilyInfo != null) {
				mUserCarInfo
						.setCar_brand(mFamilyInfo.getCar_brand().toString());
				mUserCarInfo.setCar_family(mFamilyInfo.getFamily_cn()
						.toString());
				mUserCarInfo.setCar_family_id(mFamilyInfo.getFamily_id());
			}
		}
	}

	/**
	 * Rebinds the rows so that values written by onActivityResult, which Android delivers before
	 * onResume, appear on screen.
	 */
	protected void onResume() {
		mAdapter.notifyDataSetChanged();
		super.onResume();
	}

	private void goToCarBrand() {
		Intent intent = new Intent();
		intent.setClass(this, CarBrandActivity.class);
		intent.putExtra("car_info", 0);
		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.ydac_slide_in_right,
				R.anim.ydac_slide_out_left);
	}

	/**
	 * The row position doubles as the request code, so onActivityResult knows which field the
	 * returned string belongs to.
	 */
	public void gotoEditInfo(int pos) {
		Intent intent = new Intent();
		intent.setClass(this, CarInfoEditActivity.class);
		intent.putExtra("car_info", pos);
		intent.putExtra("user_car_info", mUserCarInfo);
		startActivityForResult(intent, pos);
		overridePendingTransition(R.anim.ydac_slide_in_right,
				R.anim.ydac_slide_out_left);
	}

	private class MyAdapter extends BaseAdapter {
		private Context mContext;

		public MyAdapter(Context context) {
			this.mContext = context;
		}

		public int getCount() {
			return mItemTitle.length;
		}

		public Object getItem(int position) {
			return mItemTitle[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.user_car_info_list_item, null);
				viewHolder.mLayout = (RelativeLayout) convertView
						.findViewById(R.id.user_car_info_item_layout);
				viewHolder.mTitle = (TextView) convertView
						.findViewById(R.id.user_car_info_title);
				viewHolder.mName = (TextView) convertView
						.findViewById(R.id.user_car_info_name);
				viewHolder.mInfo = (TextView) convertView
						.findViewById(R.id.user_car_info_info);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// A recycled row view may come back at another position, so the tag and listener are
			// reset on every bind and not only when the view is inflated.
			viewHolder.mLayout.setTag(position);
			viewHolder.mLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					Log.i("MyAdapter", "pos = " + pos);
					if (pos == LIST_ITEM_FAMILY) {
						if (isHome) {
							goToCarBrand();
						} else {
							onBackPressed();
						}
					} else {
						gotoEditInfo(pos);
					}
				}
			});
			viewHolder.mName.setText(mItemTitle[position]);
			// Only the family row shows a title: the car brand cut at "-" by
			// ToolsUtil.substringAfter.
			if (position == 0) {
				viewHolder.mTitle.setText(ToolsUtil.substringAfter(
						mUserCarInfo.getCar_brand().toString(), "-"));
				viewHolder.mTitle.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mTitle.setVisibility(View.GONE);
			}

			viewHolder.mInfo.setText(getInfoListItem(position));
			return convertView;
		}

		/**
		 * Starts from the no-words text and keeps it while a field is unset (null text, empty
		 * price, or mileage -1). An empty or "0" value gives the not-edited text, and the buy date
		 * goes to that text even when null. Otherwise the value is shown, with a unit added for
		 * price and mileage. For example, mileage 12000 gives "12000公里", mileage 0 gives the
		 * not-edited text and -1 keeps the no-words text.
		 */
		private String getInfoListItem(int pos) {
			String str = getResources().getString(
					R.string.ydac_car_user_info_no_words);
			String info;

			switch (pos) {
			case LIST_ITEM_FAMILY:
				if (mUserCarInfo.getCar_family() != null) {
					info = mUserCarInfo.getCar_family().toString();
					if (!info.equals("")) {
						str = info;
					}
				}
				break;
			case LIST_ITEM_PRICE:
				if (mUserCarInfo.getPrice() != null
						&& !mUserCarInfo.getPrice().equals("")) {
					info = mUserCarInfo.getPrice().toString();
					if (!ConnectUtil.isNullOrEmpty(info) && !info.equals("0")) {
						str = info + "元";
					} else {
						str = getResources().getString(R.string.ydac_no_edit);
					}
				}
				break;
			case LIST_ITEM_NUMBER:
				if (mUserCarInfo.getCar_no() != null) {
					info = mUserCarInfo.getCar_no().toString();
					if (!ConnectUtil.isNullOrEmpty(info) && !info.equals("0")) {
						str = info;
					} else {
						str = getResources().getString(R.string.ydac_no_edit);
					}
				}
				break;
			case LIST_ITEM_FRAME_NUMBER:
				if (mUserCarInfo.getCar_frame_no() != null) {
					info = mUserCarInfo.getCar_frame_no().toString();
					if (!ConnectUtil.isNullOrEmpty(info) && !info.equals("0")) {
						str = info;
					} else {
						str = getResources().getString(R.string.ydac_no_edit);
					}
				}
				break;
			case LIST_ITEM_DATE:
				info = mUserCarInfo.getBuy_time();
				if (!ConnectUtil.isNullOrEmpty(info) && !info.equals("0")) {
					str = info;
				} else {
					str = getResources().getString(R.string.ydac_no_edit);
				}
				break;
			case LIST_ITEM_MILEAGE:
				if (mUserCarInfo.getMile() != -1) {
					info = Integer.toString(mUserCarInfo.getMile());
					if (!ConnectUtil.isNullOrEmpty(info) && !info.equals("0")) {
						str = info + "公里";
					} else {
						str = getResources().getString(R.string.ydac_no_edit);
					}
				}
				break;

			default:
				break;
			}
			return str;
		}

		private class ViewHolder {
			public RelativeLayout mLayout;
			public TextView mTitle;
			public TextView mName;
			public TextView mInfo;
		}
	}

	/**
	 * Registers this activity as the receiver of the async reply, then builds a form-style body.
	 * The free-text fields are URL-encoded, while mileage, buy date, price and family id are
	 * appended as they are. Flag 46 sends the reply to the matching case in executeMyReslut, and
	 * the return value decides whether onClick shows the progress dialog.
	 */
	private boolean addUserCarInfo() {
		ConnectServerAsyn.setDefs(this);
		String phoneNum = SysApplication.getInstance().getLoginUser();
		String car_brand = ToolsUtil.URLEncoder(mUserCarInfo.getCar_brand().toString());
		String car_family = ToolsUtil.URLEncoder(mUserCarInfo.getCar_family().toString());
		String car_no = ToolsUtil.URLEncoder(mUserCarInfo.getCar_no().toString());
		String frame_no = ToolsUtil.URLEncoder(mUserCarInfo.getCar_frame_no().toString());
		String engine_no = ToolsUtil.URLEncoder(mUserCarInfo.getEndine_no().toString());
		String user_name = ToolsUtil.URLEncoder(mUserCarInfo.getUser_name().toString());
		String request = "phone_num=" + phoneNum + "&car_brand=" + car_brand
				+ "&car_family=" + car_family + "&car_num=" + car_no + "&mile="
				+ mUserCarInfo.getMile() + "&car_frame_num=" + frame_no
				+ "&engine_num=" + engine_no + "&buy_car_date="
				+ mUserCarInfo.getBuy_time() + "&car_price="
				+ mUserCarInfo.getPrice() + "&car_family_id="
				+ mUserCarInfo.getCar_family_id() + "&name=" + user_name;
		return ConnectServerAsyn.setAsync(ConnectUtil.AddUserCarInfoURL, this,
				46, request);
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (resultCode) {
		case Activity.RESULT_OK:
			Bundle data = intent.getExtras();
			if (data != null) {
				// Request code 0 comes from the brand picker and carries a family id; every other
				// code is a row position and carries the edited text under "result".
				if (requestCode == 0) {
					int familyId = data.getInt("car_family_id");
					mFamilyInfo = LitePalCarFamilyInfosDBHelp
							.getInfoByFamilyId(familyId);
					if (mFamilyInfo != null) {
						mUserCarInfo.setCar_brand(mFamilyInfo.getCar_brand()
								.toString());
						mUserCarInfo.setCar_family(mFamilyInfo.getFamily_cn()
								.toString());
						mUserCarInfo.setCar_family_id(mFamilyInfo
								.getFamily_id());
					}
				} else {
					String str = data.getString("result");
                    switch (requestCode) {
                        case LIST_ITEM_NUMBER:
                            mUserCarInfo.setCar_no(str);
                            break;
                        case LIST_ITEM_FRAME_NUMBER:
                            mUserCarInfo.setCar_frame_no(str);
                            break;
                        case LIST_ITEM_DATE:
                            mUserCarInfo.setBuy_time(str);
                            break;
                        case LIST_ITEM_PRICE:
                            mUserCarInfo.setPrice(str);
                            break;

                        case LIST_ITEM_MILEAGE:
                            // Mileage comes back as text and is stored as an int by
                            // Integer.parseInt.
                            mUserCarInfo.setMile(Integer.parseInt(str));
                            break;
                        default:
                            break;
                    }
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Handles the reply for flag 46: "no_net" means there is no connection, and a normal result of
	 * "1" means the server accepted the record. On success, the local row for this user is updated
	 * by its id, or a new one is saved if none exists. The caller then gets RESULT_OK, and both
	 * this screen and any open CarBrandActivity are closed. The progress dialog is hidden in every
	 * branch of case 46.
	 */
	public void executeMyReslut(String result, int execFlag) {
		switch (execFlag) {
		case 46:
			if (!ConnectUtil.isNullOrEmpty(result)) {
				if (result.equals("no_net")) {
					ToolsUtil.show(this, R.string.ydac_no_network);
				} else {
					if (SysGetDatas.getResultNormal(result).equals("1")) {
						ToolsUtil.show(this, "修改车辆信息成功.");
						boolean isNull = LitePalUserCarInfoDBHelp
								.isNullByUserId(mUserCarInfo.getUser_id());
						if (!isNull) {
							mUserCarInfo.update(LitePalUserCarInfoDBHelp
									.getId(mUserCarInfo.getUser_id()));
						} else {
							mUserCarInfo.save();
						}
						setResult(Activity.RESULT_OK);
						onBackPressed();
						SysApplication.getInstance().destroyActivityItem(
								CarBrandActivity.class);
					} else {
						ToolsUtil.show(this, "修改车辆信息失败，请重试.");
					}
				}
			} else {
				ToolsUtil.show(this, R.string.ydac_no_data_resume);
			}
			hideProgress();
			break;
		default:
			break;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_car_info_submit_btn:
			// check data
			if (!checkItemDataFormat()) {
				// The joined time is set to the moment of submission before the request body is
				// built.
				mUserCarInfo.setJoined_time(System.currentTimeMillis());
				if (addUserCarInfo()) {
					showProgress(getResources().getString(R.string.submiting),
							getResources().getString(R.string.please_loading),
							false);
				}
				
				// The car brand is registered as both push alias and tag. This is queued right
				// after the request starts and does not wait for the server reply.
				String alias = mUserCarInfo.getCar_brand();
	 			 Set<String> tagSet = new LinkedHashSet<String>(); 
	 			 Log.i(TAG, "Set tag and alias start"+"=="+alias); 
					if (JpushUtil.isValidTagAndAlias(alias)) {
						tagSet.add(alias);
						// Posting through mHandler makes its handleMessage run the JPush calls;
						// the tags message is queued before the alias message.
						mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
						mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
					}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A plate passes only if it is non-empty, exactly 7 characters long, and its part after the
	 * first two characters passes isCarNO. For example, a 7-character plate is checked on its last
	 * 5 characters, while a 6- or 8-character plate fails at once. A failure shows a toast.
	 */
	private boolean checkItemDataFormat() {
		boolean isError = false;
		if (ConnectUtil.isNullOrEmpty(mUserCarInfo.getCar_no())
				|| mUserCarInfo.getCar_no().toString().length() != 7
				|| !isCarNO(mUserCarInfo.getCar_no().substring(2))) {
			isError = true;
			ToolsUtil.show(this, "车牌号格式不正确，请重新填写");
		}
		return isError;
	}
	
	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;

	/**
	 * Result code 0 is logged as success. Code 6002 is treated as a timeout: while a connection
	 * exists, the alias is posted again after 1000 * 60 = 60000 ms. Other codes are only logged.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i(TAG, logs);
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				if (JpushUtil.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(
							MSG_SET_ALIAS, alias), 1000 * 60);
				} else {
					Log.i(TAG, "No network");
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}
		}

	};
	
	/**
	 * Same handling as mAliasCallback, but a timeout posts the tag set again instead of the alias.
	 */
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i(TAG, logs);
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				if (JpushUtil.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SET_TAGS, tags),
							1000 * 60);
				} else {
					Log.i(TAG, "No network");
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}
		}

	};

	/**
	 * Each message passes only one of alias or tags to setAliasAndTags, with null for the other,
	 * and names the matching callback, so a timeout retry posts the same kind of message again.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				Log.d(TAG, "Set alias in handler.");
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
				break;
			case MSG_SET_TAGS:
				Log.d(TAG, "Set tags in handler.");
				JPushInterface.setAliasAndTags(getApplicationContext(), null,
						(Set<String>) msg.obj, mTagsCallback);
				break;
			default:
				Log.i(TAG, "Unhandled msg - " + msg.what);
			}
		}
	};
}
