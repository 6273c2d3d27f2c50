/*
 * Shows the details of one activity and lets a logged-in user sign up for it. The data comes
 * either as a parcelable in the launching intent, which is shown at once, or as store and activity
 * ids, which trigger a server request whose parsed reply is shown through the same initData. The
 * join button starts disabled and is enabled only when the loaded data allows joining. A click
 * checks the login and the stored car info before posting a join request. Both requests answer
 * through executeMyReslut, told apart by flags 61 and 62, and isPush makes leaving the screen open
 * the main screen.
 */
package com.fennotec.ydac.activitylist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennotec.ydac.BaseActivity;
import com.fennotec.ydac.R;
import com.fennotec.ydac.SysApplication;
import com.fennotec.ydac.asyn.ConnectServerAsyn;
import com.fennotec.ydac.bean.ActivityListInfosParcelable;
import com.fennotec.ydac.car.info.CarBrandActivity;
import com.fennotec.ydac.home.MainActivity;
import com.fennotec.ydac.litepal.dbhelper.LitePalUserCarInfoDBHelp;
import com.fennotec.ydac.personal.LoginActivity;
import com.fennotec.ydac.service.SysGetDatas;
import com.fennotec.ydac.utils.ConnectUtil;
import com.fennotec.ydac.utils.ImageCacheUtil;
import com.fennotec.ydac.utils.ToolsUtil;
import com.fennotec.ydac.view.ui.CustomTitleBar;

public class ActivityDetails extends BaseActivity implements ConnectServerAsyn.ConnectServerDefs,View.OnClickListener ,CustomTitleBar.OnButtonAction {
	private final String TAG=ActivityDetails.class.getSimpleName();
	private ActivityListInfosParcelable mActivityListInfosParcelable;
	/**
	 * True when opened with the is_push extra; back and the title bar's left action then start
	 * MainActivity.
	 */
	private boolean isPush=false;
	private TextView mName,mDistance,mActivityName,mServiceProject,mContent,mTime,mPay,
	mPhone,mAddr,mComments,mLike,mRange;
	private Context mContext;
	private ImageView mImageUri;
	private WebView mContentWebView;
	private Button mJoinActivity;
	/**
	 * Together with businessId, used only to build the query in requestActivityInfo.
	 */
	private int activityId;
	private String businessId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomTitleBar.getTitleBar(this, R.string.ydac_activity_list_details, false, true);
		CustomTitleBar.setDefs(this);
		mContext=this;
		setContentView(R.layout.activity_list_details);
		SysApplication.getInstance().addActivity(this);
		initUI();
		isPush=false;
		Intent intent=getIntent();
		if(intent!=null){
			// Parcelable path: the full data is already at hand, so no network request is made.
			if(intent.hasExtra("activity_list_item")){
				mActivityListInfosParcelable=new ActivityListInfosParcelable();
				mActivityListInfosParcelable=intent.getParcelableExtra("activity_list_item");
				initData();
			}else{
				// Values read from the bundle come first; the hasExtra checks below overwrite each
				// one only when its key is present, and getIntExtra and getBooleanExtra fall back
				// to 0 and false.
				Bundle bundle=getIntent().getExtras();
				if(bundle!=null){
					 isPush=bundle.getBoolean("is_push");
					 activityId=bundle.getInt("activity_id");
					 businessId=bundle.getString("business_id");
				}
				if(intent.hasExtra("activity_id")){
					activityId=intent.getIntExtra("activity_id", 0);
				}
				if(intent.hasExtra("business_id")){
					businessId=intent.getStringExtra("business_id");
				}
				if(intent.hasExtra("is_push")){
					isPush=intent.getBooleanExtra("is_push", false);
				}
				requestActivityInfo();
			}
		}
		
	}
	private void initUI(){
		mName=(TextView)findViewById(R.id.store_name);
		mDistance=(TextView)findViewById(R.id.text_distance);
		mActivityName=(TextView)findViewById(R.id.activity_name);
		mImageUri=(ImageView)findViewById(R.id.image_service_store);
		mServiceProject=(TextView)findViewById(R.id.service_project);
		mContent=(TextView)findViewById(R.id.activity_details_content);
		mContentWebView=(WebView)findViewById(R.id.content_web_view);
		mTime=(TextView)findViewById(R.id.service_time);
		mPay=(TextView)findViewById(R.id.service_pay);
		mPhone=(TextView)findViewById(R.id.service_phone);
		mAddr=(TextView)findViewById(R.id.service_address);
		mComments=(TextView)findViewById(R.id.text_comments);
		mLike=(TextView)findViewById(R.id.text_ok);
		mRange=(TextView)findViewById(R.id.text_range);
		mJoinActivity=(Button)findViewById(R.id.ydac_join_activity);
		mJoinActivity.setOnClickListener(this);
		// Stays disabled until initData sees isAllowJoin equal to 1, so taps before the data loads
		// do nothing.
		mJoinActivity.setEnabled(false);
	}
	private void initData(){
		mName.setText(mActivityListInfosParcelable.getName());
		mDistance.setText(mActivityListInfosParcelable.getDistance());
		mActivityName.setText(mActivityListInfosParcelable.getTitle());
		ImageLoader.getInstance().displayImage(mActivityListInfosParcelable.getImageUri(), mImageUri, 
		ImageCacheUtil.OPTIONS.default_options);
		mServiceProject.setText(mActivityListInfosParcelable.getClass_name());
		// The body is set twice, as plain text here and as HTML in the web view below.
		mContent.setText(mActivityListInfosParcelable.getBody());
		mContentWebView.setVerticalScrollBarEnabled(false);//不显示垂直滚动条
		mContentWebView.setHorizontalScrollBarEnabled(false);//不显示水平滚动条
		// The viewport makes the page lay out at device width, and the style caps images at the
		// view width so a wider image scales down instead of overflowing.
		String metaStr="<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" />"
				+ "<style type=\"text/css\">img { max-width: 100%;}</style>";
		mContentWebView.loadDataWithBaseURL("about:blank", metaStr+mActivityListInfosParcelable.getBody(), 
				"text/html", "utf-8", null);
		
		String form="yyyy年MM月dd日";
		String startTime=ToolsUtil.getStrTime(mActivityListInfosParcelable.getStart_time()+"", form);
		String endTime=ToolsUtil.getStrTime(mActivityListInfosParcelable.getEnd_time()+"", form);
		mTime.setText(startTime+" - "+endTime);
		String price;
		// A price of 0 shows a fixed label instead of a number; a price of 30 shows "30" followed
		// by a unit suffix.
		if(mActivityListInfosParcelable.getPrice()==0){
			price="免费";
		}else{
			price=mActivityListInfosParcelable.getPrice()+"元";
		}
		mPay.setText(price);
		mPhone.setText(mActivityListInfosParcelable.getTel());
		mAddr.setText(mActivityListInfosParcelable.getAddress());
		mComments.setText(mActivityListInfosParcelable.getComment_total()+"");
		mLike.setText(mActivityListInfosParcelable.getActivity_order_count()+"");
		mRange.setText(mActivityListInfosParcelable.getDistance());
		// When joining is not allowed, the button takes the joined label and stays disabled as
		// initUI left it.
		if(mActivityListInfosParcelable.getIsAllowJoin()==1){
			mJoinActivity.setEnabled(true);
		}else{
			mJoinActivity.setText(R.string.ydac_service_store_join_activity_secu);
		}
	}
	private void requestActivityInfo() {
		// Registers this activity as the receiver before sending; the reply arrives in
		// executeMyReslut with flag 61.
		ConnectServerAsyn.setDefs(this);
		String phone_num=SysApplication.getInstance().getLoginUser()
				.toString();
		// With businessId "12" and activityId 5 this gives
		// service_store_id=12&activity_id=5&phone_num= followed by the login user's string.
		String parms="service_store_id="+businessId+"&activity_id="+activityId+"&phone_num="+phone_num;
		ConnectServerAsyn.setAsync(ConnectUtil.GetActivitiedURL, this, 
				61, parms);
	}
	/**
	 * Sends the current location and the activity id from the loaded data, not the activityId
	 * field; it returns setAsync's result, and onClick shows the progress dialog only when that is
	 * true.
	 */
	private boolean joinActivity() {
		ConnectServerAsyn.setDefs(this);
		String phone_num=SysApplication.getInstance().getLoginUser()
				.toString();
		LatLng mLatLng=SysApplication.getInstance()
				.getMyLocation();
		String parms="lat="+mLatLng.latitude+"&lng="+mLatLng.longitude+"&activity_id="
				+mActivityListInfosParcelable.getActivity_id()+"&phone_num="+phone_num;
		return ConnectServerAsyn.setAsync(ConnectUtil.JoinActivityURL, this, 
				62, parms);
	}
	@Override
	public void onBackPressed() {
		// MainActivity is started first, then the normal back handling closes this screen.
		if(isPush){
			Intent intent=new Intent(ActivityDetails.this,MainActivity.class);
			startActivity(intent);
		}
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void executeMyReslut(String result, int execFlag) {
		// Flag 61 is the details reply: "no_net" and an empty reply each show a message, and any
		// other reply is parsed into a fresh parcelable and shown with initData.
		switch (execFlag) {
		case 61:
			if(!ConnectUtil.isNullOrEmpty(result)){
				if(result.equals("no_net")){
					ToolsUtil.show(ActivityDetails.this, R.string.ydac_no_network);
				}else{
					mActivityListInfosParcelable=new ActivityListInfosParcelable();
					mActivityListInfosParcelable=SysGetDatas.getActivityListInfos(result, 
							mActivityListInfosParcelable);
					initData();
				}
			}else{
				ToolsUtil.show(ActivityDetails.this,R.string.ydac_no_data_resume);
			}
			break;
		case 62:
			if(!ConnectUtil.isNullOrEmpty(result)){
				if(result.equals("no_net")){
					ToolsUtil.show(ActivityDetails.this,R.string.ydac_no_network);
					mJoinActivity.setEnabled(true);
				}else{
					String mResult=SysGetDatas.getResultNormal(result);
					// Result codes: 1 joined and 2 already joined both switch the button to its
					// joined label and leave it disabled. Codes 3, 4 and anything else re-enable
					// it so the user can retry, as do no network and an empty reply, and 4 also
					// opens the car brand screen.
					if(mResult.equals("1")){
						ToolsUtil.show(ActivityDetails.this, "报名成功");
						mJoinActivity.setText(R.string.ydac_service_store_join_activity_secu);
					}else if(mResult.equals("2")){
						ToolsUtil.show(ActivityDetails.this, "报名失败，您已报名，不能重复参与");
						mJoinActivity.setText(R.string.ydac_service_store_join_activity_secu);
					}else if(mResult.equals("3")){
						ToolsUtil.show(ActivityDetails.this, "很抱歉，您的车型不符合商户所要求车型.");
						mJoinActivity.setEnabled(true);
					}else if(mResult.equals("4")){
						ToolsUtil.show(ActivityDetails.this, "很抱歉，您还未填写车辆信息，车辆信息完整才能参加活动.");
						mJoinActivity.setEnabled(true);
						gotoCarBrand();
					}else{
						ToolsUtil.show(ActivityDetails.this, "报名失败");
						mJoinActivity.setEnabled(true);
					}
				}
			}else{
				ToolsUtil.show(ActivityDetails.this,R.string.ydac_no_data_resume);
				mJoinActivity.setEnabled(true);
			}
			// Runs for every flag-62 outcome, closing the dialog that onClick opened.
			hideProgress();
			break;
		}
	}
	/**
	 * Opened both from a click when no brand is stored locally and from result code 4 of the join
	 * reply.
	 */
	private void gotoCarBrand(){
		Intent intent=new Intent();
		intent.setClass(ActivityDetails.this, CarBrandActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.ydac_slide_in_right,R.anim.ydac_slide_out_left);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ydac_join_activity:
			// Looked up by the login user's string before the login check, so it is also queried
			// when no user is logged in.
			boolean isNoBrand=LitePalUserCarInfoDBHelp.isNoBrandByUserId(SysApplication.getInstance()
					.getLoginUser()
					.toString());
			// An empty login string means no user: this screen is finished and the login screen
			// opened.
			if(SysApplication.getInstance()
					.getLoginUser()
					.toString().equals("")){
				Intent intent=new Intent();
				intent.setClass(this, LoginActivity.class);
				finish();
				startActivity(intent);
				overridePendingTransition(R.anim.ydac_slide_in_right,R.anim.ydac_slide_out_left);
			}else{
				if(isNoBrand){
					gotoCarBrand();		
				}else{
					// Disabled before sending so another tap cannot send a duplicate request;
					// executeMyReslut enables it again on failure.
					mJoinActivity.setEnabled(false);
					if(joinActivity()){
						showProgress(getResources().getString(R.string.requesting), 
								getResources().getString(R.string.please_loading), false);
					}
				}
			}
			break;
		}
		
	}
	@Override
	public void executeLeftAction() {
		// Same redirect as onBackPressed, but without the super call.
		if(isPush){
			Intent intent=new Intent(ActivityDetails.this,MainActivity.class);
			startActivity(intent);
		}
	}
	@Override
	public void executeRightAction() {
		
	}

}
