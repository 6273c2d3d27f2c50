/*
 * Splash screen that sets up push and analytics services and reads the stored user name and
 * password. After a delay it opens the guide pages on first use, or the main screen otherwise. If
 * the network is connected it sends a login request, and the callback executeMyReslut marks the
 * user as logged in when the server reports success. The guide branch reads isLogin only when its
 * delayed task runs, so a login answer that arrives before the delay ends is passed on and a later
 * one is not. handlePushMsg consumes a stored push message id once and opens the matching detail
 * screen.
 */
package com.fennotec.ydac.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

import cn.jpush.android.api.JPushInterface;

import com.fennotec.ydac.BaseActivity;
import com.fennotec.ydac.R;
import com.fennotec.ydac.SysApplication;
import com.fennotec.ydac.activitylist.ActivityDetails;
import com.fennotec.ydac.asyn.ConnectServerAsyn;
import com.fennotec.ydac.bean.MyMessageInfo;
import com.fennotec.ydac.config.Constants;
import com.fennotec.ydac.home.MainActivity;
import com.fennotec.ydac.litepal.dbhelper.LitePalMyMessageInfoDBHelp;
import com.fennotec.ydac.mymessage.MyMessageNormalDetails;
import com.fennotec.ydac.service.UserGetDatas;
import com.fennotec.ydac.utils.ConnectUtil;
import com.fennotec.ydac.utils.FileService;
import com.fennotec.ydac.utils.NetUtils;
import com.fennotec.ydac.utils.SharedPreferenceUtil;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class WelcomeActivity extends BaseActivity implements ConnectServerAsyn.ConnectServerDefs {
    public Context mContext;
    private String username;
    private String psw;
    private FileService fileService;

    private boolean isUsed;
    private boolean isLogin = false;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature is requested before setContentView, which Android requires for window
        // features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mContext = this;
        // 初始化
        init();
        // 加载本地数据
        loadData();

        setContentView(R.layout.activity_welcome);
        // A false result here sends the user to the guide pages.
        isUsed = SharedPreferenceUtil.readIsFirstUse(mContext);

        if (!isUsed) {
            // 进入引导页面
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bundle b = new Bundle();
                    // isLogin is read when the runnable fires, not when it is posted.
                    b.putBoolean("isLogin", isLogin);
                    openActivity(GuideActivity.class, b);
                }
            }, Constants.TIME_DELAY_GUIDE);
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (isLogin) {
                        // 进入登录成功页面
                        openActivity(MainActivity.class);
                    } else {
                        openActivity(MainActivity.class);
                    }
                }
            }, Constants.TIME_DELAY_WELCOME);
        }

        // 执行自动登录
        if (NetUtils.isNetworkconnected(mContext.getApplicationContext()))
            loginSubmit();
    }


    /**
     * 处理推送信息
     *
     * @return 未打开推送详情页面时为 true
     */

    private boolean handlePushMsg() {
        Intent intent;
        boolean isWelcome = true;
        // The value -1 means no pending message. The stored id is reset to -1 at once, so the same
        // push opens its page only once, even when the database lookup returns nothing.
        int pushMsgId = SharedPreferenceUtil.getIntPref(mContext, Constants.MESSAGE_ID, -1);
        if (pushMsgId != -1) {
            SharedPreferenceUtil.setIntPref(mContext, Constants.MESSAGE_ID, -1);

            MyMessageInfo info = LitePalMyMessageInfoDBHelp.getMyMessageInfo(String.valueOf(pushMsgId));
            if (info != null) {
                Log.i("WelcomeActivity", "info = " + info.getActivity_id());
                // 消息指定不同页面

                intent = new Intent();
                // Type 1 opens the plain message detail with title, content and sender, and type 2
                // opens the activity detail by activity and business ids. Any other type leaves
                // isWelcome true.
                if (info.getType() == 1) {
                    // 指定普通信息详细页面
                    intent.setClass(WelcomeActivity.this, MyMessageNormalDetails.class);
                    intent.putExtra("title", info.getTitle().toString());
                    intent.putExtra("content", info.getContent().toString());
                    intent.putExtra("sender", info.getSender().toString());
                    intent.putExtra("is_push", true);

                    mContext.startActivity(intent);
                    finish();
                    // overridePendingTransition comes right after startActivity and finish, so the
                    // slide animation applies to this switch of screens.
                    overridePendingTransition(R.anim.ydac_slide_in_right, R.anim.ydac_slide_out_left);
                    isWelcome = false;

                    // After the screen opens, the message record is stamped with the stored user
                    // name and saved under its own id.
                    info.setPhone_num(username);
                    info.update(info.getId());

                } else if (info.getType() == 2) {
                    // 活动推送信息详细页面
                    intent.setClass(WelcomeActivity.this, ActivityDetails.class);
                    intent.putExtra("activity_id", info.getActivity_id());
                    intent.putExtra("business_id", info.getBusiness_id());
                    intent.putExtra("is_push", true);

                    mContext.startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.ydac_slide_in_right, R.anim.ydac_slide_out_left);
                    isWelcome = false;

                    info.setPhone_num(username);
                    info.update(info.getId());
                }

            }
        }
        Log.i("WelcomeActivity", "pushMsgId = " + pushMsgId);
        return isWelcome;
    }

    /**
     * 加载本地数据
     */
    private void loadData() {
        fileService = new FileService(this);
        Map<String, String> map = fileService.readFile();

        // A null map leaves username and psw null, and the else branch below then keeps isLogin
        // false.
        if (map != null) {
            username = map.get("name").toString().trim();
            psw = map.get("pass").toString().trim();
        }
        if (!ConnectUtil.isNullOrEmpty(username)) {
            Log.v("自动登录", username);
            // The stored name is registered as the login user before the server confirms it;
            // isLogin becomes true only in executeMyReslut.
            SysApplication.getInstance().setLoginUser(username);
        } else {
            isLogin = false;
        }

    }

    /**
     * 登录验证
     */

    private void loginSubmit() {
        // This activity registers itself as the result receiver, and the reply arrives in
        // executeMyReslut with flag 22.
        ConnectServerAsyn.setDefs(this);

        // The request body is a form-style string of phone_num and passwd, built by joining the
        // stored values.
        String request = "phone_num=" + username + "&passwd=" + psw;
        ConnectServerAsyn.setAsync(ConnectUtil.LoginURL, WelcomeActivity.this, 22, request);
    }

    /**
     * 初始化应用数据
     */
    private void init() {
        // 极光推送初始化
        JPushInterface.init(getApplicationContext());

        // Testin、友盟统计
        TestinAgent.init(this);
        MobclickAgent.setDebugMode(false);
        AnalyticsConfig.enableEncrypt(true);
        MobclickAgent.updateOnlineConfig(this);// 启动在线参数获取
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen left within the two seconds opens nothing.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(mContext);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(mContext);
    }

    @Override
    protected void setupView() {
        super.setupView();
    }

    @Override
    protected void setupData() {
        super.setupData();
    }

    @Override
    public void executeMyReslut(String result, int execFlag) {
        switch (execFlag) {
            case 22:

                // An empty result or the "no_net" marker leaves isLogin unchanged.
                if (!ConnectUtil.isNullOrEmpty(result) && !result.equals("no_net")) {

                    String code = UserGetDatas.getLogin(result);

                    // Only code "1" counts as success; any other code keeps isLogin false.
                    if (code.equals("1")) {
                        SysApplication.getInstance().setLoginUser(username);
                        isLogin = true;
                    }
                }
                break;
            default:
                break;
        }

    }
}
