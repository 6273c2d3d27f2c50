/*
 * Shows the personal-center tab: an avatar, nickname and account header above three short lists,
 * all inside a pull-to-refresh scroll view. The host activity must implement
 * OnTransferFromPersonalCenterListener. onAttach stores it, and both a pull gesture and the
 * showLoadingPersonal broadcast call its initPersonalData to reload data. Avatar and nickname are
 * read from the local profile table on a background thread, which stores them in fields and posts
 * a message to mHandler. The handler then updates the views on the main thread and ends any
 * running refresh. Most taps first check the login user and send a user with an empty login string
 * to LoginActivity.
 */
package com.fennotec.ydac.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennotec.ydac.Activity.InviteExchangeActivity;
import com.fennotec.ydac.R;
import com.fennotec.ydac.SysApplication;
import com.fennotec.ydac.adapter.PersonalCenterListAdapt;
import com.fennotec.ydac.adapter.PersonalCenterListInviteAdapt;
import com.fennotec.ydac.adapter.PersonalCenterListSettingsAdapt;
import com.fennotec.ydac.bean.UserProfileInfo;
import com.fennotec.ydac.car.info.CarBrandActivity;
import com.fennotec.ydac.car.info.UserCarInfoActivity;
import com.fennotec.ydac.litepal.dbhelper.LitePalUserCarInfoDBHelp;
import com.fennotec.ydac.litepal.dbhelper.LitePalUserProfileInfoDBHelp;
import com.fennotec.ydac.order.MyOrderActivity;
import com.fennotec.ydac.personal.AboutUsActivity;
import com.fennotec.ydac.personal.LoginActivity;
import com.fennotec.ydac.personal.MyLimitLineActivity;
import com.fennotec.ydac.personal.UserInfoActivity;
import com.fennotec.ydac.utils.ConnectUtil;
import com.fennotec.ydac.utils.ImageCacheUtil;
import com.fennotec.ydac.utils.InviteCodeUtil;
import com.fennotec.ydac.utils.ShareUtils;
import com.fennotec.ydac.utils.ToolsUtil;
import com.fennotec.ydac.view.ui.CircleImageView;
import com.fennotec.ydac.view.ui.WrapContentListView;

@SuppressLint("HandlerLeak")
public class PersonalCenterFragment extends Fragment implements OnClickListener, OnItemClickListener {
	private final String TAG = "PersonalCenterFragment";

	private Context mContext;

	private TextView head_center_text;
	private LinearLayout layout_title_back;
	private LinearLayout layout_title_next;

	private CircleImageView mCircleImageView;

	private TextView mNickname;
	private TextView muserAccountLable;
	private TextView mUserAccount;
	private TextView mCoinCount;
	private ImageView mCoinIcon;
	private WrapContentListView mListView;
	private WrapContentListView mInviteListView;
	private WrapContentListView mSettingsListView;
	private Button mExitBtn;

	/**
	 * Targets for the first list, indexed by row position. Index 0 is not reached from
	 * onItemClick, because row 0 goes through goToUserCarInfo, which can open CarBrandActivity
	 * instead.
	 */
	private final Class[] goto_class = { UserCarInfoActivity.class, MyOrderActivity.class, MyLimitLineActivity.class };

	/**
	 * Created with the fragment, registered in onActivityCreated and unregistered in onDestroy.
	 * Its onReceive reads and writes this fragment's avatar fields.
	 */
	private UpdateViewReceiver receiver = new UpdateViewReceiver();

	/**
	 * Cached avatar bitmap. refreshAvatar prefers it over avator_url, and onActivityCreated
	 * reloads from the database only while it is null.
	 */
	private Bitmap Avatarbt;
	/**
	 * Written by the background thread in handleAvatarInfo and read on the main thread in
	 * refreshAvatar. The receiver sets it to null so that the next load goes back to the database.
	 */
	private String avator_url;
	private String nickName;

    private PullToRefreshScrollView mPullRefreshScrollView;

	/** 从后台更新用户头像的线程成功 */
	private static final int MSG_LOAD_AVATAR_BITMAP_SUCCESS = 10;
	/** 从后台更新用户头像的线程失败 */
	private static final int MSG_LOAD_AVATAR_BITMAP_FAILURE = 11;
    private GridView mInfoModuleGridview;
    private TextView TitleNext;

    /**
     * Casting here puts mListener in place before onCreateView builds the refresh listener, so a
     * host of the wrong type fails at attach time rather than on the first pull.
     */
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mListener = (OnTransferFromPersonalCenterListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnArticleSelectedListener");
        }
	}
	/**
	 * Order matters. mContext must be set before initScrollView uses it for the timestamp label,
	 * and initData fills the lists that initUI has just looked up.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//创建布局
		mContext = getActivity();
		View parentView = inflater.inflate(R.layout.fragment_personal_center,
				container, false);
		initUI(parentView);
        initScrollView(parentView);
		initData();
		return parentView;
	}

    /**
     * Pulling is allowed from the top only. On a pull the host is asked to reload through
     * initPersonalData. When that returns false the spinner is closed at once; otherwise it stays
     * open until RefreshCompleted runs, which in this class happens from mHandler after an avatar
     * load.
     */
    private void initScrollView(View v){
        mPullRefreshScrollView = (PullToRefreshScrollView) v.findViewById(R.id.pull_refresh_scrollview);
        mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("最近更新:"
                + ToolsUtil.getCurrentTimeStr(mContext));
		mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel("更新成功");
		mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("加载中...");
		mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("释放更新");
        mPullRefreshScrollView.setMode(Mode.PULL_FROM_START);
        mPullRefreshScrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                if(mListener!=null){
                    boolean hasNet = mListener.initPersonalData();
                    if(!hasNet){
                        RefreshCompleted();
                    }
                }
            }
        });
		mPullRefreshScrollView.setVerticalScrollBarEnabled(false);
    }

    /**
     * Closes the refresh indicator and stamps the label with the current time, so the label shows
     * when the last refresh finished.
     */
    private void RefreshCompleted(){
        mPullRefreshScrollView.onRefreshComplete();
		mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("最近更新:"
				+ ToolsUtil.getCurrentTimeStr(mContext));
    }

	/**
	 * Registers for three broadcast actions before choosing how to show the avatar. With no cached
	 * bitmap, the profile is loaded off the main thread through handleAvatarInfo; otherwise the
	 * cached values are shown directly.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i(TAG, "onActivityCreated");
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.fennotec.ydac.showLoadingPersonal");
		mIntentFilter.addAction("com.fennotec.ydac.updateAvatarRefresh");
		mIntentFilter.addAction("com.fennotec.ydac.updateIndexFourRefesh");
		mContext.registerReceiver(receiver, mIntentFilter);
		if(Avatarbt == null){
			handleAvatarInfo();
		} else{
            refreshAvatar();
        }

		super.onActivityCreated(savedInstanceState);
	}
	public void onResume() {
		Log.i(TAG, "onResume");
		super.onResume();
	}
	public void onDestroy() {
		super.onDestroy();
		// Uses the same Context that registered the receiver in onActivityCreated.
		mContext.unregisterReceiver(receiver);
		Log.i(TAG, "onDestroy");
	}
	/**
	 * Sets visibility from the login state. With an empty login-user string, the account, nickname
	 * and coin icon are hidden. Otherwise the account and nickname are shown and the coin count is
	 * hidden.
	 */
	private void initUI(View v) {
		head_center_text = (TextView) v.findViewById(R.id.head_center_text);
		head_center_text.setText(R.string.ydac_personal_center);
		layout_title_back = (LinearLayout) v.findViewById(R.id.layout_title_back);
		layout_title_back.setOnClickListener(this);
		layout_title_back.setVisibility(View.INVISIBLE);

		layout_title_next = (LinearLayout) v.findViewById(R.id.layout_title_next);
		layout_title_next.setOnClickListener(this);
        layout_title_next.setVisibility(View.VISIBLE);

		mCircleImageView = (CircleImageView) v.findViewById(R.id.avatar);
		mCircleImageView.setOnClickListener(this);
		mNickname = (TextView) v.findViewById(R.id.nick_name);
		mUserAccount = (TextView) v.findViewById(R.id.user_account);
		mUserAccount.setText(SysApplication
				.getInstance().getLoginUser().toString());
		mCoinCount = (TextView) v.findViewById(R.id.coin_count);
		mCoinIcon = (ImageView) v.findViewById(R.id.coin_icon);
		mListView = (WrapContentListView) v.findViewById(R.id.personal_center_list_view);
		mListView.setOnItemClickListener(this);
		mInviteListView = (WrapContentListView) v.findViewById(R.id.personal_center_invite_list_view);
		// Position 0 opens the invite-exchange screen, and position 1 shares an invite code built
		// from the login user. Other positions do nothing. Unlike the main list, these rows do not
		// check the login state first.
		mInviteListView.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position){
					case 0:
						goToInviteExchange();
						break;
					case 1:
						ShareUtils.showShare(mContext,InviteCodeUtil.getCode(SysApplication.getInstance().getLoginUser().toString()));
						break;
				}
			}
		});
		mSettingsListView = (WrapContentListView) v.findViewById(R.id.personal_center_settings_list_view);
		// Every settings row, whatever its position, opens the about screen.
		mSettingsListView.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				goToAbout();
			}

		});

		//判定用户信息的显示
		if(SysApplication.getInstance().getLoginUser().toString().equals("")){
			mUserAccount.setVisibility(View.GONE);
			mNickname.setVisibility(View.GONE);
			mCoinIcon.setVisibility(View.GONE);
		} else{
			mUserAccount.setVisibility(View.VISIBLE);
			mNickname.setVisibility(View.VISIBLE);
			mCoinCount.setVisibility(View.GONE);
		}

	}
	private void initData() {
		// The default avatar drawable stays in place until refreshAvatar replaces it.
		mCircleImageView.setImageResource(R.drawable.avator_photo);
		PersonalCenterListAdapt mAdapter = new PersonalCenterListAdapt(mContext);
		mListView.setAdapter(mAdapter);
		PersonalCenterListInviteAdapt mInviteAdapter = new PersonalCenterListInviteAdapt(mContext);
		mInviteListView.setAdapter(mInviteAdapter);
		PersonalCenterListSettingsAdapt mSettingsAdapter = new PersonalCenterListSettingsAdapt(mContext);
		mSettingsListView.setAdapter(mSettingsAdapter);
	}
	@Override
	public void onClick(View v) {
		// While the login-user string is empty, any click finishes the host activity and opens
		// LoginActivity, whichever view was tapped. The nick_name case is reached only after
		// refreshAvatar has registered this listener, which it does only when the nickname is
		// empty.
		Intent intent = new Intent();

		// 如果用户没有登录，则直接跳转到登录模块
		if(SysApplication.getInstance().getLoginUser().toString().equals("")){
			getActivity().finish();
			intent.setClass(mContext, LoginActivity.class);
			mContext.startActivity(intent);
		} else{
			switch (v.getId()) {
				case R.id.layout_title_next:
					ShareUtils.showShare(mContext,InviteCodeUtil.getCode(SysApplication.getInstance().getLoginUser().toString()));
					break;
				case R.id.avatar:
					intent.setClass(mContext, UserInfoActivity.class);
					mContext.startActivity(intent);
					getActivity().overridePendingTransition(R.anim.ydac_slide_in_right, R.anim.ydac_slide_out_left);
					break;
				case R.id.nick_name:
					intent.setClass(mContext, UserInfoActivity.class);
					mContext.startActivity(intent);
					getActivity().overridePendingTransition(R.anim.ydac_slide_in_right, R.anim.ydac_slide_out_left);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 列表项的点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Intent intent = new Intent();
		// 如果用户没有登录， 则跳转到登录界面
		if(SysApplication.getInstance().getLoginUser().toString().equals("")){
			intent.setClass(mContext, LoginActivity.class);
			mContext.startActivity(intent);
			getActivity().finish();
			getActivity().overridePendingTransition(R.anim.ydac_slide_in_right, R.anim.ydac_slide_out_left);
			
		} else{
			// 进入我的爱车信息列表
			if(position == 0){
				goToUserCarInfo();
			} else{
				// position is 1 or 2 here, so this opens MyOrderActivity or MyLimitLineActivity; any
				// other position is out of bounds for goto_class.
				intent.setClass(mContext, goto_class[position]);
				mContext.startActivity(intent);
                getActivity().overridePendingTransition(R.anim.ydac_slide_in_right, R.anim.ydac_slide_out_left);
			}
		}
	}

	private void goToAbout(){
		Intent intent = new Intent();
		intent.setClass(mContext, AboutUsActivity.class);
		mContext.startActivity(intent);
	}

	private void goToInviteExchange(){
		Intent intent = new Intent();
		intent.setClass(mContext, InviteExchangeActivity.class);
		mContext.startActivity(intent);
	}

	private void goToUserCarInfo(){

		// The target for row 0 depends on the stored car data. When isNoBrandByUserId returns
		// false, the car info screen opens with the extra home=true; otherwise the brand picker
		// opens.
		boolean isNull = LitePalUserCarInfoDBHelp.isNoBrandByUserId(SysApplication.getInstance().getLoginUser().toString());
		Intent intent = new Intent();
		if(!isNull){
			intent.setClass(mContext, UserCarInfoActivity.class);
			intent.putExtra("home", true);
		} else{
			intent.setClass(mContext,CarBrandActivity.class);
		}
		mContext.startActivity(intent);
        getActivity().overridePendingTransition(R.anim.ydac_slide_in_right, R.anim.ydac_slide_out_left);

	}

	/**
	 * 用已有的头像图片或头像URL及昵称刷新界面
	 */
	private void refreshAvatar(){

		// Without a bitmap, ImageLoader loads avator_url into the view asynchronously, using the
		// shared avatar display options.
		if(Avatarbt != null){
			mCircleImageView.setImageBitmap(Avatarbt);
		} else{
			ImageLoader.getInstance().displayImage(avator_url, mCircleImageView, ImageCacheUtil.OPTIONS_AVATAR.default_options);
		}

		//如果昵称为空则点击昵称进入用户信息界面
		if(!ConnectUtil.isNullOrEmpty(nickName)){
			mNickname.setText(nickName);
		} else {
			mNickname.setOnClickListener(this);
		}

	}

	/**
	 * 处理用户头像信息逻辑处理方法
	 */
	private void handleAvatarInfo(){
		// Runs on a new thread so the database read stays off the main thread. Results go into the
		// fields, and mHandler is messaged to apply them. If either the URL or the nickname is
		// missing, both are reloaded from the profile row, and a missing row posts FAILURE. If
		// both are already present, SUCCESS is posted without a query. Each call starts its own
		// thread.
		new Thread(new Runnable() {
			
			public void run() {
				if(ConnectUtil.isNullOrEmpty(avator_url) || ConnectUtil.isNullOrEmpty(nickName)){
					String user_id = SysApplication.getInstance().getLoginUser().toString();
					UserProfileInfo info = LitePalUserProfileInfoDBHelp.getInfoByUserId(user_id);
					if(info == null){
						mHandler.obtainMessage(MSG_LOAD_AVATAR_BITMAP_FAILURE).sendToTarget();
					} else{

						// A null or empty name becomes an empty string, so refreshAvatar treats it
						// as empty and makes the nickname clickable. The avatar URL is kept
						// exactly as stored.
						nickName = ConnectUtil.isNullOrEmpty(info.getName())?"":info.getName();//昵称
						avator_url = info.getAvatar();//头像url地址

						//获取到本地用户信息，则显示昵称并利用ImageLoader工具类下载图片（没有头像路径时显示默认头像）
						mHandler.obtainMessage(MSG_LOAD_AVATAR_BITMAP_SUCCESS).sendToTarget();
					}
				} else{
					mHandler.obtainMessage(MSG_LOAD_AVATAR_BITMAP_SUCCESS).sendToTarget();
				}
				
			}
		}).start();
		
	}

	/**
	 * Handles the three actions registered in onActivityCreated. For updateAvatarRefresh with
	 * needUpdate true, the cached bitmap and URL are cleared. nickName is kept, but the null URL
	 * alone makes handleAvatarInfo query again. If the needUpdate extra is absent, nothing is
	 * reloaded, even though the read default is true.
	 */
	private class UpdateViewReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.fennotec.ydac.updateAvatarRefresh")){
				if(intent.hasExtra("needUpdate")){
					boolean needUpdate = intent.getBooleanExtra("needUpdate", true);
					if(needUpdate){
						Avatarbt = null;
						avator_url = null;
						handleAvatarInfo();
					}
				}

			} else if(intent.getAction().equals("com.fennotec.ydac.updateIndexFourRefesh")){
				if(intent.hasExtra("needUpdate")){
					intent.getBooleanExtra("needUpdate", true);
				}
				Log.i(TAG, "com.fennotec.ydac.updateIndexFourRefesh");
			} else if(intent.getAction().equals("com.fennotec.ydac.showLoadingPersonal")
                    && mPullRefreshScrollView!=null
                    && !mPullRefreshScrollView.isRefreshing()
                    && mListener != null){
                // A reload starts only when the scroll view exists, no refresh is running and a
                // host listener is attached. The isRefreshing check stops repeated broadcasts from
                // starting reloads that overlap. The spinner is shown only when initPersonalData
                // returns true.
                boolean hasNet = mListener.initPersonalData();
                if(hasNet){
                    mPullRefreshScrollView.setRefreshing();
                    Log.i(TAG, "isRefreshing = "+mPullRefreshScrollView.isRefreshing());
                }

			}
		}
		
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_LOAD_AVATAR_BITMAP_SUCCESS:


				refreshAvatar();
			    RefreshCompleted();

				break;
			// No stored profile is treated as not logged in, so the user is shown a login prompt.
			case MSG_LOAD_AVATAR_BITMAP_FAILURE:
				ToolsUtil.show(mContext, "请登录，获取更多汽车优惠");
                RefreshCompleted();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	};

    /**
     * Contract the host activity must implement, checked in onAttach. The boolean from
     * initPersonalData, named hasNet at both call sites, decides whether the spinner stays open
     * (true) or is closed at once (false).
     */
    public interface OnTransferFromPersonalCenterListener{

        /**
         * 将PersonalCenterFragment的数据传递给宿主Activity
         */
        public void transferDataFromPersonalCenter();

        public boolean initPersonalData();
    }

    /**
     * Set in onAttach. The null checks before each call guard against use before attachment.
     */
    OnTransferFromPersonalCenterListener mListener;

}
