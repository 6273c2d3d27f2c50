/*
 * Registration screen where the user enters a phone number, asks for an SMS code, then submits
 * number, password and code; on success the user is logged in. Clicks go through onClick, which
 * validates with checkInput and posts an async request tagged 20 (code) or 21 (register). The
 * reply comes back in executeMyReslut, keyed by that tag. checkInput must run before each request
 * because it fills the userName and password fields that the requests and the success branch read.
 */
package com.fennotec.ydac.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fennotec.ydac.BaseActivity;
import com.fennotec.ydac.R;
import com.fennotec.ydac.SysApplication;
import com.fennotec.ydac.asyn.ConnectServerAsyn;
import com.fennotec.ydac.home.MainActivity;
import com.fennotec.ydac.service.UserGetDatas;
import com.fennotec.ydac.utils.ConnectUtil;
import com.fennotec.ydac.utils.FileService;
import com.fennotec.ydac.utils.ToolsUtil;
import com.fennotec.ydac.view.ui.CustomTitleBar;

/***********************************<br>
 * 
 * @Classname RegisterAcitivity<br>
 * @Description 注册界面<br>
 ***********************************<br>
 */
public class RegisterAcitivity extends BaseActivity implements
		ConnectServerAsyn.ConnectServerDefs, View.OnClickListener {
	private final String TAG = RegisterAcitivity.class.getSimpleName();
	private EditText mUserPhoneNumber, mUserPsw, mAuthCode;
	private Button mGetAuthCodeBtn, mRegisterLoginBtn;
	private CheckBox mAgreementCb;
	private String userName, password;
	/**
	 * Created on the first successful code request and reused afterwards; it keeps the resend
	 * button disabled for 60 seconds.
	 */
	private MyCountDownTimer mMyCountDownTimer;
	private FileService fileService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomTitleBar.getTitleBar(this, R.string.ydac_register, false, true);
		setContentView(R.layout.activity_register);
		SysApplication.getInstance().addActivity(this);
		mUserPhoneNumber = (EditText) findViewById(R.id.ydac_user_number_input);
		mUserPhoneNumber.setFocusableInTouchMode(true);
		mUserPhoneNumber.requestFocus();
		mUserPsw = (EditText) findViewById(R.id.ydac_user_psw_input);
		mUserPsw.clearFocus();
		mGetAuthCodeBtn = (Button) findViewById(R.id.ydac_auth_code_btn);
		mGetAuthCodeBtn.setOnClickListener(this);
		mAuthCode = (EditText) findViewById(R.id.ydac_user_auth_code_input);
		mAuthCode.clearFocus();
		mAgreementCb = (CheckBox) findViewById(R.id.ydac_agreement_check);
		// The register button follows the agreement checkbox. The listener reads mRegisterLoginBtn
		// only when it fires, by which time the field has been assigned further down in onCreate.
		mAgreementCb
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							mRegisterLoginBtn.setEnabled(true);
						} else {
							mRegisterLoginBtn.setEnabled(false);
						}
					}
				});
		TextView mAgreement = (TextView) findViewById(R.id.ydac_agreement_textview);
		mAgreement.setOnClickListener(this);
		mRegisterLoginBtn = (Button) findViewById(R.id.ydac_register_btn);
		mRegisterLoginBtn.setOnClickListener(this);
		fileService = new FileService(this);
	}

	@Override
	public void executeMyReslut(String result, int execFlag) {
		// execFlag is the tag passed to setAsync: 20 is the SMS code reply and 21 is the register
		// reply; any other value is ignored.
		switch (execFlag) {
		case 20: // 获取验证码
			if (!ConnectUtil.isNullOrEmpty(result)) {
				// "no_net" marks a request that could not reach the network, so it is checked
				// before the reply is parsed.
				if (result.equals("no_net")) {
					ToolsUtil.show(RegisterAcitivity.this, R.string.ydac_no_network);
				} else {
					// The parsed status picks the toast; any status other than 1 to 4 falls back
					// to the generic failure message.
					String mResult = UserGetDatas.getAuthCodeFlag(result);
					if (mResult.equals("1")) {
						ToolsUtil.show(RegisterAcitivity.this, "短信发送成功");
					} else if (mResult.equals("2")) {
						ToolsUtil.show(RegisterAcitivity.this, "短信发送失败");
					} else if (mResult.equals("3")) {
						ToolsUtil.show(RegisterAcitivity.this, "短信发送失败，请一分钟后再尝试获取验证码");
					} else if (mResult.equals("4")) {
						ToolsUtil.show(RegisterAcitivity.this, "号码已经被注册，如密码丢失请通过忘记密码页面找回密码");
					} else {
						ToolsUtil.show(RegisterAcitivity.this, "短信发送失败");
					}
				}
			} else {
				ToolsUtil.show(RegisterAcitivity.this, R.string.ydac_no_data_resume);
			}
			break;

		case 21: // 注册
			if (!ConnectUtil.isNullOrEmpty(result)) {
				if (result.equals("no_net")) {
					ToolsUtil.show(RegisterAcitivity.this, R.string.ydac_no_network);
				} else {
					String mResult = UserGetDatas.getRegister(result);
					if (mResult.equals("1")) {
						ToolsUtil.show(RegisterAcitivity.this, "注册成功，正在登录中");
						// userName and password still hold what checkInput read when register was
						// clicked, so those values are saved and set as the logged-in user.
						fileService.PBESavePsw(userName, password, fileService);
						SysApplication.getInstance().setLoginUser(userName);
						Intent intent = new Intent(RegisterAcitivity.this, MainActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.ydac_slide_in_right, R.anim.ydac_slide_out_left);
					} else if (mResult.equals("0")) {
						ToolsUtil.show(RegisterAcitivity.this, "验证码错误,请重新获取验证码");
					} else if (mResult.equals("2")) {
						ToolsUtil.show(RegisterAcitivity.this, "手机号码已经被注册");
					} else if (mResult.equals("3")) {
						ToolsUtil.show(RegisterAcitivity.this, "验证码已过期");
					}
				}
			} else {
				ToolsUtil.show(RegisterAcitivity.this, R.string.ydac_no_data_resume);
			}
			// Runs on every register reply, including empty and no-network ones, to close the
			// dialog opened in onClick; the code request never opens one.
			hideProgress();
			break;

		default:
			break;
		}
	}

	/**
	 * 检测输入框数据
	 */
	public boolean checkInput(boolean isGetAuth) {
		// Checks run in order and stop at the first failure, which focuses that field and shows a
		// toast. With isGetAuth true only the phone number is checked, so a code can be requested
		// before the password is typed.
		boolean flag = true;
		// Stored in fields because getAuthCode, registerLogin and the register success branch read
		// them afterwards.
		userName = mUserPhoneNumber.getText().toString().trim();
		password = mUserPsw.getText().toString().trim();
		if (ConnectUtil.isNullOrEmpty(userName)) { // 用户名为空
			flag = false;
			mUserPhoneNumber.setFocusable(true);
			mUserPhoneNumber.requestFocus();
			Toast.makeText(this,	getString(R.string.ydac_input_user_name), Toast.LENGTH_SHORT).show();
		} else {
			// The number must start with 1, pass isMobileNO and be at least 11 characters long; a
			// 10-digit number starting with 1 still fails on length.
			if (!userName.startsWith("1") || !isMobileNO(userName)
					|| userName.length() < 11) {
				flag = false;
				mUserPhoneNumber.setFocusable(true);
				mUserPhoneNumber.requestFocus();
				Toast.makeText(this,getString(R.string.ydac_input_user_name_error), Toast.LENGTH_SHORT).show();
			} else if (!isGetAuth && ConnectUtil.isNullOrEmpty(mAuthCode.getText()
					.toString().trim())) {// 验证码为空
				flag = false;
				mAuthCode.setFocusable(true);
				mAuthCode.requestFocus();
				Toast.makeText(this,getString(R.string.ydac_input_user_authcode), Toast.LENGTH_SHORT).show();
			} else if (!isGetAuth && ConnectUtil.isNullOrEmpty(password)) { // 密码为空
				flag = false;
				mUserPsw.setFocusable(true);
				mUserPsw.requestFocus();
				Toast.makeText(this,getString(R.string.ydac_input_user_password), Toast.LENGTH_SHORT).show();
			} else if (!isGetAuth && !checkPsw(password)) {
				flag = false;
				mUserPsw.setFocusable(true);
				mUserPsw.requestFocus();
				// A password rejected by checkPsw is wiped so it has to be retyped from scratch.
				mUserPsw.getText().clear();
				Toast.makeText(this,getString(R.string.ydac_input_user_password_error), Toast.LENGTH_SHORT).show();
			} 
		}
		Log.i(TAG, "flag:" + String.valueOf(flag));
		return flag;
	}

	/**
	 * 获取验证码
	 */
	private boolean getAuthCode() {
		ConnectServerAsyn.setDefs(RegisterAcitivity.this);
		// Tag 20 routes the reply to the SMS code branch of executeMyReslut. The setAsync result
		// is returned so onClick can decide whether to start the countdown.
		String request = "phone_num=" + userName;
		return ConnectServerAsyn.setAsync(ConnectUtil.GetAuThCodeURL,
				RegisterAcitivity.this, 20, request);
	}

	private boolean registerLogin() {
		ConnectServerAsyn.setDefs(RegisterAcitivity.this);
		// Sends the number, the password, the trimmed code and a fixed device value of 2 under tag
		// 21.
		String request = "phone_num=" + userName
				+ "&passwd=" + password + "&authcode=" + mAuthCode.getText().toString().trim() + "&device=2";
		return ConnectServerAsyn.setAsync(ConnectUtil.RegisterURL, RegisterAcitivity.this,
				21, request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ydac_auth_code_btn:
			if (checkInput(true)) {
				// The button is disabled and the countdown started only when the request was
				// actually dispatched.
				if (getAuthCode()) {
					mGetAuthCodeBtn.setEnabled(false);
					if (mMyCountDownTimer == null) {
						mMyCountDownTimer = new MyCountDownTimer(60000, 1000);
					}
					mMyCountDownTimer.start();
				}
			}
			break;
		case R.id.ydac_agreement_textview:
			goToServerProvision();
			break;
		case R.id.ydac_register_btn:
			if (checkInput(false)) {
				if (registerLogin()) {
					// The dialog stays up until executeMyReslut handles the tag 21 reply.
					showProgress(
							getResources().getString(R.string.register_ing),
							getResources()
									.getString(R.string.please_loading), false);
				}
			}
			break;

		default:
			break;
		}
	}

	private void goToServerProvision() {
		Intent intent = new Intent();
		intent.setClass(RegisterAcitivity.this, ServerProvisionActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.ydac_slide_in_right,
				R.anim.ydac_slide_out_left);
	}

	/**
	 * @Description 验证码按钮倒计时<br>
	 * 
	 */
	private class MyCountDownTimer extends CountDownTimer {
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the label and re-enables the button once the full 60 seconds have passed.
			mGetAuthCodeBtn.setText(R.string.ydac_get_auth_button);
			mGetAuthCodeBtn.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division of the remaining milliseconds, so 59500 ms shows 59.
			mGetAuthCodeBtn.setText(millisUntilFinished / 1000 + "秒后再次获取");
		}

	}

}
