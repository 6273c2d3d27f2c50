/*
 * Shows the logged-in user's personal center: `onCreateView` inflates the layout, wires the
 * header, avatar, nickname, account text and a list whose rows open activities from `goto_class`
 * by position. On `onActivityCreated` and on each pull-down refresh it sends a flag-50 request
 * through `ConnectServerAsyn`, and only if that call returns true does it send the flag-51 profile
 * request. Replies arrive in `executeMyReslut`, keyed by the same flags. Flag 51 parses the
 * profile, updates avatar and nickname, and ends the refresh indicator. Flag 52 reports the
 * outcome of a profile edit. Flag 50 replies hit the default branch and are dropped. Before every
 * request the fragment registers itself again as the static callback target.
 */
package com.fennotec.ydac.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennotec.ydac.R;
import com.fennotec.ydac.SysApplication;
import com.fennotec.ydac.activitylist.ActivityListActivity;
import com.fennotec.ydac.adapter.PersonalCenterListAdapt;
import com.fennotec.ydac.asyn.ConnectServerAsyn;
import com.fennotec.ydac.bean.UserProfileInfo;
import com.fennotec.ydac.car.encyclopedia.CarEncyclopediaActivity;
import com.fennotec.ydac.litepal.dbhelper.LitePalUserProfileInfoDBHelp;
import com.fennotec.ydac.personal.AboutUsActivity;
import com.fennotec.ydac.personal.MyLimitLineActivity;
import com.fennotec.ydac.personal.UserInfoActivity;
import com.fennotec.ydac.service.UserGetDatas;
import com.fennotec.ydac.utils.ConnectUtil;
import com.fennotec.ydac.utils.ImageCacheUtil;
import com.fennotec.ydac.utils.ToolsUtil;
import com.fennotec.ydac.view.ui.CircleImageView;
import com.fennotec.ydac.view.ui.WrapContentListView;

public class PersonalCenterSecFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, ConnectServerAsyn.ConnectServerDefs {
    private final String TAG = "PersonalCenterFragment";
    private Context mContext;
    private Button mExitBtn;
    private CircleImageView mCircleImageView;
    private TextView mNickname,mUserAccount;
    /** 头像 */
    private Bitmap Avatarbt;
    private LinearLayout layout_title_back, layout_title_next;
    private TextView head_center_text;
    private GridView mInfoModuleGridview;
    private WrapContentListView mListView;

    /**
     * Order matters: `onItemClick` uses the list row position as the index, so adapter rows must
     * line up with this array. Index 0 is also the avatar's target. A position of 5 or more would
     * throw `ArrayIndexOutOfBoundsException`.
     */
    private final Class[] goto_class = {
            UserInfoActivity.class,
            MyLimitLineActivity.class,
            ActivityListActivity.class,
            CarEncyclopediaActivity.class,
            AboutUsActivity.class
    };

    private PullToRefreshScrollView mPullRefreshScrollView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View parentView = inflater.inflate(R.layout.fragment_personal_center, container, false);
        // `initUI` must run before `initData`, which uses the avatar and list views that `initUI`
        // looks up.
        initUI(parentView);
        initScrollView(parentView);
        initData();
        Log.i(TAG, "onCreateView");
        return parentView;
    }


    private void initScrollView(View v) {
        // 刷新返回信息
        mPullRefreshScrollView = (PullToRefreshScrollView) v.findViewById(R.id.pull_refresh_scrollview);
        mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("最近更新:" + ToolsUtil.getCurrentTimeStr(mContext));
        mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel("更新成功");
        mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("加载中...");
        mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("释放更新");
        // Only pulling down from the top starts a refresh; pulling up from the bottom does
        // nothing.
        mPullRefreshScrollView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);
        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // If the first request is not started, the indicator is stopped at once. Otherwise
                // the flag-51 reply stops it later in `executeMyReslut`.
                if (getPersonalIndexFour()) {
                    getUserInfo();
                }else {
               	 RefreshCompleted();
                }
            }
        });
        mPullRefreshScrollView.setVerticalScrollBarEnabled(false);
    }

    /**
     * Ends the pull indicator and stamps the label with the current time, so the next pull shows
     * when the last refresh finished.
     */
    private void RefreshCompleted() {
   	 //取消刷新
        mPullRefreshScrollView.onRefreshComplete();
        mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("最近更新:" + ToolsUtil.getCurrentTimeStr(mContext));
	}


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "onActivityCreated");
        // Starts the same two-step load as a pull-to-refresh, but without the user pulling, so the
        // profile loads when the screen first appears.
        if (getPersonalIndexFour()) {

            getUserInfo();
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }

    private void initUI(View v) {
        head_center_text = (TextView) v.findViewById(R.id.head_center_text);
        head_center_text.setText(R.string.ydac_personal_center);
        layout_title_back = (LinearLayout) v.findViewById(R.id.layout_title_back);
        layout_title_back.setOnClickListener(this);
        // The header side buttons are hidden but still listen for clicks; their ids fall through
        // to the default branch of `onClick`.
        layout_title_back.setVisibility(View.INVISIBLE);
        layout_title_next = (LinearLayout) v.findViewById(R.id.layout_title_next);
        layout_title_next.setOnClickListener(this);
        layout_title_next.setVisibility(View.INVISIBLE);
        mCircleImageView = (CircleImageView) v.findViewById(R.id.avatar);
        mCircleImageView.setOnClickListener(this);

        mNickname = (TextView) v.findViewById(R.id.nick_name);
        mUserAccount = (TextView) v.findViewById(R.id.user_account);
        // The account line shows the login user string as is, the same value later sent as
        // `phone_num`.
        mUserAccount.setText(SysApplication.getInstance().getLoginUser().toString());

        mListView = (WrapContentListView) v.findViewById(R.id.personal_center_list_view);
        mListView.setOnItemClickListener(this);
    }

    private void initData() {
        // A placeholder background is set first; `refreshAvatar` later draws a bitmap or loaded
        // image over it.
        mCircleImageView.setBackgroundResource(R.drawable.avator_photo);
        PersonalCenterListAdapt mAdapter = new PersonalCenterListAdapt(mContext);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The avatar opens `goto_class[0]`, which is the same user-info screen the nickname
            // opens.
            case R.id.avatar:
                Intent intent = new Intent();
                intent.setClass(mContext, goto_class[0]);
                mContext.startActivity(intent);
                getActivity().overridePendingTransition(R.anim.ydac_slide_in_right, R.anim.ydac_slide_out_left);
                break;
            // This branch can only fire when `refreshAvatar` found no nickname, because only then
            // is the click listener attached.
            case R.id.nick_name:
                Intent i = new Intent();
                i.setClass(mContext, UserInfoActivity.class);
                mContext.startActivity(i);
                getActivity().overridePendingTransition(R.anim.ydac_slide_in_right, R.anim.ydac_slide_out_left);
                break;
             default:
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(mContext, goto_class[position]);
        mContext.startActivity(intent);
        getActivity().overridePendingTransition(R.anim.ydac_slide_in_right, R.anim.ydac_slide_out_left);
    }

    @SuppressWarnings("deprecation")
    private void refreshAvatar(UserProfileInfo info) {
        String avator_url = "";
        String nickName = "";
        if (info == null) {
            String user_id = SysApplication.getInstance().getLoginUser().toString();
            info = LitePalUserProfileInfoDBHelp.getInfoByUserId(user_id);
        }
        if (info != null) {
            avator_url = info.getAvatar();
            nickName = info.getName();
        }
        // 获取头像
        if (Avatarbt != null) {
            mCircleImageView.setImageBitmap(Avatarbt);
        } else {
            if (!ConnectUtil.isNullOrEmpty(avator_url)) {
                ImageLoader.getInstance().displayImage(avator_url, mCircleImageView, ImageCacheUtil.OPTIONS_AVATAR.default_options);
            }
        }
        if (!ConnectUtil.isNullOrEmpty(nickName)) {
            mNickname.setText(nickName);
        } else {
            mNickname.setOnClickListener(this);
        }
        Log.w("nickName", nickName);
    }

    /**回调业务代码*/
    @Override
    public void executeMyReslut(String result, int execFlag) {
        UserProfileInfo  value;
        switch (execFlag) {
            //个人信息查询
            case 51:
                if (!ConnectUtil.isNullOrEmpty(result)) {
                    if (result.equals("no_net")) {
                        ToolsUtil.show(mContext, R.string.ydac_no_network);
                    } else {
                        value = new UserProfileInfo();
                        // The fresh object is passed in, and the returned value is what gets used,
                        // so the parser may fill it or replace it.
                        value = UserGetDatas.getUserProfileInfos(result, value);
                        refreshAvatar(value);
                    }
                } else {
                    ToolsUtil.show(mContext, R.string.ydac_no_data_resume);
                }
                // This runs for every flag-51 outcome, including no network and empty data, so the
                // pull indicator always stops.
                RefreshCompleted();
                break;
            //修改用户信息
            case 52:
                if (!ConnectUtil.isNullOrEmpty(result)) {
                    if (result.equals("no_net")) {
                        ToolsUtil.show(mContext, R.string.ydac_no_network);
                    } else {
                        String mResult = UserGetDatas.getResult(result);
                        // The server code `"1"` means modified, `"2"` means the value was
                        // identical and not changed, and anything else counts as failure.
                        if (mResult.equals("1")) {
                            ToolsUtil.show(mContext, R.string.ydac_modify_success);
                        } else if (mResult.equals("2")) {
                            ToolsUtil.show(mContext, R.string.ydac_not_change_because_is_same);
                        } else {
                            ToolsUtil.show(mContext, R.string.ydac_modify_failure);
                        }
                    }
                } else {
                    ToolsUtil.show(mContext, R.string.ydac_no_data_resume);
                }
                break;
            default:
                break;
        }
    }


    /**
     * 请求个人中心首页数据
     */
    private boolean getPersonalIndexFour() {
        // `setDefs` is a static call, so it is repeated before each request to point the reply at
        // this fragment.
        ConnectServerAsyn.setDefs(this);
        String userName = SysApplication.getInstance().getLoginUser();
        // The request body is a single field, "phone_num=" followed by the login user.
        String request = "phone_num=" + userName;
        // Uses flag 50, which `executeMyReslut` does not handle. The boolean return alone decides
        // whether `getUserInfo` runs next.
        return ConnectServerAsyn.setAsync(ConnectUtil.PersonalIndexFourURL, mContext, 50, request);
    }


    /**
     * 获取用户信息
     */
    private boolean getUserInfo() {
        ConnectServerAsyn.setDefs(this);
        String userName = SysApplication.getInstance().getLoginUser();
        String request = "phone_num=" + userName;
        // Flag 51 routes the reply to the profile branch of `executeMyReslut`.
        return ConnectServerAsyn.setAsync(ConnectUtil.PersonalUserInfoURL, mContext, 51, request);
    }

    /**
     * 修改用户信息
     */
    @SuppressWarnings("unused")
    private void modifyUserInfo(String parameter, String value) {
        ConnectServerAsyn.setDefs(this);
        String userName = SysApplication.getInstance().getLoginUser();
        // For example, parameter "name" and value "Tom" give
        // "phone_num=<user>&any=name&value=Tom", sent with flag 52.
        String request = "phone_num=" + userName + "&" + "any=" + parameter + "&" + "value=" + value;
        ConnectServerAsyn.setAsync(ConnectUtil.PersonalModifyUserInfoURL, mContext, 52, request);
    }



}
