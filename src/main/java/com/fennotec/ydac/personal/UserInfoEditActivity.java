/*
 * Edits one profile field chosen by the "user_info_pos" extra: the name at position 1 or the
 * password at position 3. The same position selects the title from strId. The stored profile is
 * read on a background thread and applied on the main thread through mHandler. The title bar's
 * right button saves the field. A name goes to the modify-info URL with flag 52, and a password,
 * after checkInput, goes to the modify-password URL with flag 53. executeMyReslut handles both
 * answers, storing the name in LitePal or the new password through FileService, and goBack reports
 * RESULT_OK to the list screen.
 */
package com.fennotec.ydac.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennotec.ydac.BaseActivity;
import com.fennotec.ydac.R;
import com.fennotec.ydac.SysApplication;
import com.fennotec.ydac.asyn.ConnectServerAsyn;
import com.fennotec.ydac.bean.UserProfileInfo;
import com.fennotec.ydac.litepal.dbhelper.LitePalUserProfileInfoDBHelp;
import com.fennotec.ydac.service.UserGetDatas;
import com.fennotec.ydac.utils.ConnectUtil;
import com.fennotec.ydac.utils.FileService;
import com.fennotec.ydac.utils.ToolsUtil;
import com.fennotec.ydac.view.ui.CustomTitleBar;

import java.util.Calendar;

public class UserInfoEditActivity extends BaseActivity 
		implements CustomTitleBar.OnButtonAction, ConnectServerAsyn.ConnectServerDefs {

	private EditText mEditText;
	
	private EditText mNewPsw;
	
	private EditText mSecondPsw;
	
	private TextView mHint;

	private String newPassword;

	/**
	 * Defaults to 1, the name editor, when no extra is given. It indexes strId, so it must lie in
	 * 0 to 3.
	 */
	private int SelectId = 1;

	private static final int LIST_ITEM_NAME = 0x0000001; 
	
	private static final int LIST_ITEM_PSW = 0x0000003; 
	
	private static final int MSG_READ_DB  = 0x0000000; 
	
	/**
	 * Indexed by list position: avatar 0, name 1, gender 2, password 3.
	 */
	private final int[] strId = {
			R.string.ydac_personal_center_avatar, 
			R.string.ydac_personal_center_name, 
			R.string.ydac_personal_center_gender, 
			R.string.ydac_personal_center_psw, 
	};

	private UserProfileInfo mUserInfo;
	
	private Calendar mDate = Calendar.getInstance();
	
	private LinearLayout mLinearLayout; 
	
	/**
	 * Runs initData on the main thread once the background read has set mUserInfo.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
        public void handleMessage(Message msg) { 
            switch (msg.what) { 
            	case MSG_READ_DB: 
            		initData();
            		break; 
            } 
		}
	}; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		
		if (intent != null && intent.hasExtra("user_info_pos")) {
			SelectId = intent.getIntExtra("user_info_pos", 1);
		}
		
		// The right title view is relabelled as a save button; its clicks reach executeRightAction
		// through setDefs.
		TextView titleTextView = CustomTitleBar.getTitleBar(this, strId[SelectId], 
				false, false);
		CustomTitleBar.setDefs(this);
		titleTextView.setText(R.string.ydac_save);
		titleTextView.setBackgroundResource(R.drawable.bg_text_count); 
		setContentView(R.layout.activity_user_info_edit);
		SysApplication.getInstance().addActivity(this);
		initUI();
		initDatabase();
	}

	private void initUI() {
		mEditText = (EditText) findViewById(R.id.edit_text);
		mNewPsw = (EditText) findViewById(R.id.edit_text_new);
		mSecondPsw = (EditText) findViewById(R.id.edit_text_second); 
		mLinearLayout = (LinearLayout) findViewById(R.id.root_linearlayout); 
		mHint = (TextView) findViewById(R.id.user_info_text_hint);

		// Password mode shows all three fields as masked input: old password, new password, and
		// the repeat.
		if (SelectId == LIST_ITEM_PSW) {
			mEditText.setText("");
			mEditText.setHint(R.string.ydac_personal_center_password_old);
			mEditText.setInputType(InputType.TYPE_CLASS_TEXT | 
					InputType.TYPE_TEXT_VARIATION_PASSWORD);
			mNewPsw.setVisibility(View.VISIBLE);
			mNewPsw.setHint(R.string.ydac_personal_center_password_new);
			mNewPsw.setInputType(InputType.TYPE_CLASS_TEXT | 
					InputType.TYPE_TEXT_VARIATION_PASSWORD);
			
			mSecondPsw.setVisibility(View.VISIBLE);
			mSecondPsw.setHint(R.string.ydac_personal_center_password_new_second);
			mSecondPsw.setInputType(InputType.TYPE_CLASS_TEXT | 
					InputType.TYPE_TEXT_VARIATION_PASSWORD);
			
			
			mHint.setText(R.string.ydac_personal_center_password_hint);
			
		} else if (SelectId == LIST_ITEM_NAME) {
			// 限制字符长度 
			mEditText.setFilters(new InputFilter[] { 
					new InputFilter.LengthFilter(9) 
			});
			mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
			mHint.setText(R.string.ydac_personal_center_name_hint);
		}
	}
	
	/**
	 * Shows a progress dialog, then reads the profile off the main thread. The dialog is closed in
	 * initData on both its paths.
	 */
	private void initDatabase() { 
		showProgress("", getResources().getString(R.string.loading),
				false);
		new Thread(new Runnable() { 
			public void run() { 
				String phone_num = SysApplication.getInstance().getLoginUser();
				mUserInfo = LitePalUserProfileInfoDBHelp.getInfoByUserId(phone_num);
				mHandler.obtainMessage(MSG_READ_DB).sendToTarget(); 
			} 
		}).start(); 
	}
	
	
	private void initData() {
		// Replaces any hint set in initUI with the field title, except the old-password hint.
		if (SelectId != LIST_ITEM_PSW) {
			mEditText.setHint(strId[SelectId]);
		}
		
		// With no stored profile nothing is prefilled; saving a name then creates a new profile
		// object in executeRightAction.
		if (mUserInfo == null) {
			hideProgress();
			return; 
		}
		
		if (SelectId == LIST_ITEM_PSW) { 
			mEditText.setText("");
		} else if (SelectId == LIST_ITEM_NAME) { 
			// Prefills only a non-empty stored name, so the hint stays visible otherwise.
			String name = mUserInfo.getName() == null ? null : mUserInfo.getName().toString();
			if (name != null && !ConnectUtil.isNullOrEmpty(name)) {
				mEditText.setText(name);
			}
		}
		hideProgress();
	}
	
	/**
	 * Checks the fields in a fixed order and stops at the first failure, focusing that field and
	 * showing its error. Example: a valid old password, new "a1" and an empty repeat fails on the
	 * empty repeat before checkPsw sees "a1". A value that fails checkPsw is also cleared.
	 */
	public boolean checkInput() { 
		boolean flag = true;
		String oldPsw = mEditText.getText().toString().trim(); 
		String newPsw = mNewPsw.getText().toString().trim(); 
		String secondPsw = mSecondPsw.getText().toString().trim(); 
		if (ConnectUtil.isNullOrEmpty(oldPsw)) {
			flag = false;
			mEditText.setFocusable(true);
			mEditText.requestFocus();
			mEditText.setError(getString(R.string.ydac_input_user_password));
		} else if (!checkPsw(oldPsw)) {
			flag = false;
			mEditText.setFocusable(true);
			mEditText.requestFocus();
			mEditText.getText().clear();
			mEditText.setError(getString(R.string.ydac_input_user_password_error));
		} else if (ConnectUtil.isNullOrEmpty(newPsw)){ 
			flag = false;
			mNewPsw.setFocusable(true);
			mNewPsw.requestFocus();
			mNewPsw.setError(getString(R.string.ydac_input_user_password));
		} else if (ConnectUtil.isNullOrEmpty(secondPsw)) { 
			flag = false; 
			mSecondPsw.setFocusable(true);
			mSecondPsw.requestFocus();
			mSecondPsw.setError(getString(R.string.ydac_input_user_password));
		} else if (!checkPsw(newPsw)) {
			flag = false; 
			mNewPsw.setFocusable(true);
			mNewPsw.requestFocus();
			mNewPsw.getText().clear();
			mNewPsw.setError(getString(R.string.ydac_input_user_password_error));
		} else if (!newPsw.equals(secondPsw)) { 
			flag = false; 
			mSecondPsw.setFocusable(true);
			mSecondPsw.requestFocus();
			mSecondPsw.getText().clear();
			mSecondPsw.setError(getString(R.string.ydac_input_psw_error_twice));
		}

		Log.i("UserInfoEditActivity", "flag:" + String.valueOf(flag));
		return flag;
	}

	/**
	 * Only the password and name positions act; for any other SelectId the save button does
	 * nothing.
	 */
	@Override
	public void executeRightAction() {
		if (SelectId == LIST_ITEM_PSW) {
			if (checkInput()) { 
				String old = mEditText.getText().toString().trim();
				String new_psw = mNewPsw.getText().toString().trim(); 
				if (modifyUserPswInfo(old, new_psw)) {
					showProgress(getResources().getString(R.string.submiting),
							getResources().getString(R.string.please_loading),
							false);
				}
			}
		} else if (SelectId == LIST_ITEM_NAME) {
			String parameter = "name";
			String value = mEditText.getText().toString().trim(); 
			// trim() makes a name of only spaces count as empty, which shows the input-empty error
			// instead of sending.
			if (ConnectUtil.isNullOrEmpty(value)) {
				clearEditText();
			} else {
				// Changed only in memory here. It is written to the database after the server
				// returns "1", as a new row when the login user has no stored profile.
				if (mUserInfo == null) {
					mUserInfo = new UserProfileInfo();
					mUserInfo.setUserId(SysApplication.getInstance().getLoginUser());
				}
				mUserInfo.setName(value);
				if (modifyUserInfo(parameter, value)) { 
					showProgress(getResources().getString(R.string.submiting),
							getResources().getString(R.string.please_loading),
							false);
				}
			}
		}
	}
	
	@Override
	public void executeLeftAction() {
	}
	
	private void clearEditText() {
		mEditText.setFocusable(true);
		mEditText.requestFocus();
		mEditText.getText().clear();
		mEditText.setError(getString(R.string.ydac_personal_center_input_null));
		ToolsUtil.show(this, getResources().getString(R.string.ydac_personal_center_input_null));
	}
	
	/**
	 * The value is URL-encoded before it goes into the form body; the flag-52 result returns to
	 * executeMyReslut.
	 */
	private boolean modifyUserInfo(String parameter, String value) {
		ConnectServerAsyn.setDefs(this);
		String userName = SysApplication.getInstance().getLoginUser();
		
		value = ToolsUtil.URLEncoder(value); 
		
		// 自定义用户信息修改接口 
		String request = "phone_num=" + userName + 
				"&any=" + parameter + "&value=" + value;
		
		return ConnectServerAsyn.setAsync(
				ConnectUtil.PersonalModifyUserInfoURL, this,
				52, request);
	}
	
	/**
	 * Keeps the new password so the flag-53 callback can store it locally after the server accepts
	 * it.
	 */
	private boolean modifyUserPswInfo(String oldPsw, String newPsw) { 
		newPassword = newPsw; 
		ConnectServerAsyn.setDefs(this); 
		
		String userName = SysApplication.getInstance().getLoginUser();
		String request = "phone_num=" + userName + "&passwd=" + ToolsUtil.URLEncoder(oldPsw) + 
				"&new_passwd=" + ToolsUtil.URLEncoder(newPsw); 
		
		return ConnectServerAsyn.setAsync(
				ConnectUtil.ModifyUserPswURL, this,
				53, request);
	}

	/**
	 * execFlag is the value given to setAsync: 52 for the name and 53 for the password.
	 */
	@Override
	public void executeMyReslut(String result, int execFlag) {
		Log.w("Result", result);
		Log.w("execFlag", "" + execFlag);
		switch (execFlag) {
			case 52: 
				if (!ConnectUtil.isNullOrEmpty(result)) {
					// 表单解析返回值，提取result,判断更新结果 
					String mResult = UserGetDatas.getResult(result);
					if (mResult.equals("1")) { 
						ToolsUtil.show(this, R.string.ydac_get_success); 
						String phone_num = SysApplication.getInstance().getLoginUser();
						
						// Inserts when no row exists for the user; otherwise updates the row whose
						// id the helper looks up by phone number.
						if (LitePalUserProfileInfoDBHelp.isNullByUserId(phone_num)) {
							mUserInfo.save();
						} else {
							mUserInfo.update(LitePalUserProfileInfoDBHelp.getId(phone_num)); 
						}
						goBack(); 
					} else if (mResult.equals("2")) { 
						ToolsUtil.show(this, R.string.ydac_not_change_because_is_same);
						goBack();
					} else { 
						ToolsUtil.show(this, R.string.ydac_get_failure);
					}
				} else { 
					ToolsUtil.show(this, R.string.ydac_no_network);
				}

				hideProgress();
			break;
			// "1" stores the new password locally through PBESavePsw; "2" is shown as a wrong old
			// password and closes the screen; "0" is shown as a missing account; any other value
			// is shown as a database error.
			case 53: 
				if (!ConnectUtil.isNullOrEmpty(result)) {
					// 表单解析返回值，提取result,判断更新结果 
					String mResult = UserGetDatas.getResult(result);
					if (mResult.equals("1")) { 
						ToolsUtil.show(this, R.string.ydac_modify_success); 
						/****************** 密码重新加密 *******************/
						String userName = SysApplication.getInstance().getLoginUser();
						FileService fileService = new FileService(this);
						fileService.PBESavePsw(userName, newPassword, fileService); 
						
						goBack();
					} else if (mResult.equals("2")) { 
						ToolsUtil.show(this, R.string.ydac_modify_failure_old_psw_error);
						goBack();
					} else if (mResult.equals("0")) {
						ToolsUtil.show(this, R.string.ydac_login_account_null);
					} else { 
						ToolsUtil.show(this, R.string.ydac_modify_failure_database_exception);
					}
				} else { 
					ToolsUtil.show(this, R.string.ydac_no_network);
				}

				hideProgress();
			break;
		}
	}
	
	/**
	 * RESULT_OK makes UserInfoActivity reread the database when it resumes.
	 */
	private void goBack() { 
		Intent intent = new Intent(); 
		intent.setClass(this, UserInfoActivity.class);
		setResult(RESULT_OK, intent);
		SysApplication.getInstance().onBack();
	}
}
