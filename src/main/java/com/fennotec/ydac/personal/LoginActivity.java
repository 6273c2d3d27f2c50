/*
 * Logs in with a phone number and a password. onClick runs checkInput, which reads, trims and
 * checks both fields into userName and password; login then sends them to LoginURL under flag 22.
 * executeMyReslut handles that reply. On success it saves the credentials through FileService,
 * records the login user, opens MainActivity and closes this screen. The register link opens
 * RegisterAcitivity and leaves this screen in place.
 */
package com.fennotec.ydac.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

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
 * @Classname LoginActivity<br>
 * @Description 登录界面，也是进入注册界面的入口<br>
 ***********************************<br>
 */
public class LoginActivity extends BaseActivity implements
		ConnectServerAsyn.ConnectServerDefs, View.OnClickListener {
	private EditText mUserPhoneNumber, mUserPsw;
	/**
	 * Filled by checkInput and read later by login and executeMyReslut, so when the reply arrives
	 * they still hold the values that were sent.
	 */
	private String userName, password;
	private FileService fileService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomTitleBar.getTitleBar(this, R.string.ydac_login, false, true);
		setContentView(R.layout.activity_login);
		SysApplication.getInstance().addActivity(this);
		mUserPhoneNumber = (EditText) findViewById(R.id.ydac_user_number_input);
		mUserPsw = (EditText) findViewById(R.id.ydac_user_psw_input);
		findViewById(R.id.ydac_login_btn).setOnClickListener(this);
		findViewById(R.id.ydac_register_textview).setOnClickListener(this);
		fileService = new FileService(this);
	}

	@Override
	public void executeMyReslut(String result, int execFlag) {
		// Any other flag is ignored.
		if (execFlag != 22) // 登录
			return;
		hideProgress();
		if (ConnectUtil.isNullOrEmpty(result)) {
			ToolsUtil.show(LoginActivity.this, R.string.ydac_no_data_resume);
		} else if (result.equals("no_net")) {
			ToolsUtil.show(LoginActivity.this, R.string.ydac_no_network);
		} else if (UserGetDatas.getLogin(result).equals("1")) {
			// 与注册成功时相同：保存账号密码供下次自动登录，再进入主页
			fileService.PBESavePsw(userName, password, fileService);
			SysApplication.getInstance().setLoginUser(userName);
			startActivity(new Intent(LoginActivity.this, MainActivity.class));
			overridePendingTransition(R.anim.ydac_slide_in_right, R.anim.ydac_slide_out_left);
			// finish takes the login screen off the back stack, so pressing back in MainActivity
			// doesn't return here.
			finish();
		} else {
			// Any answer other than "1" is shown as a wrong password.
			ToolsUtil.show(LoginActivity.this, R.string.ydac_login_psw_error);
		}
	}

	/**
	 * 检测输入框数据，只提示第一个错误
	 */
	private boolean checkInput() {
		userName = mUserPhoneNumber.getText().toString().trim();
		password = mUserPsw.getText().toString().trim();
		if (ConnectUtil.isNullOrEmpty(userName)) {
			mUserPhoneNumber.requestFocus();
			ToolsUtil.show(this, R.string.ydac_input_user_name);
		} else if (!userName.startsWith("1") || !isMobileNO(userName) || userName.length() < 11) {
			mUserPhoneNumber.requestFocus();
			ToolsUtil.show(this, R.string.ydac_input_user_name_error);
		} else if (ConnectUtil.isNullOrEmpty(password)) {
			mUserPsw.requestFocus();
			ToolsUtil.show(this, R.string.ydac_input_user_password);
		} else if (!checkPsw(password)) {
			mUserPsw.requestFocus();
			// A rejected password is cleared so the user has to retype it, whereas a rejected
			// number is kept.
			mUserPsw.getText().clear();
			ToolsUtil.show(this, R.string.ydac_input_user_password_error);
		} else {
			return true;
		}
		return false;
	}

	private boolean login() {
		ConnectServerAsyn.setDefs(this);
		// The request is built from the fields that checkInput set, so login must run only after
		// checkInput returns true.
		String request = "phone_num=" + userName + "&passwd=" + password;
		return ConnectServerAsyn.setAsync(ConnectUtil.LoginURL, this, 22, request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ydac_login_btn:
			// The && runs login only when checkInput passes, and the progress dialog appears only
			// when setAsync accepted the request.
			if (checkInput() && login()) {
				showProgress(getResources().getString(R.string.login_ing),
						getResources().getString(R.string.please_loading), false);
			}
			break;
		case R.id.ydac_register_textview:
			// This screen is not finished here, so pressing back from registration returns to it.
			startActivity(new Intent(LoginActivity.this, RegisterAcitivity.class));
			overridePendingTransition(R.anim.ydac_slide_in_right, R.anim.ydac_slide_out_left);
			break;
		default:
			break;
		}
	}
}
