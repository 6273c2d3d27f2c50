/*
 * Gives every screen one reusable loading dialog, a helper that opens a screen and finishes the
 * current one, and regular-expression checks for plate, frame, phone and password input.
 * Subclasses call showProgress before a request and hideProgress when its result arrives.
 */
package com.fennotec.ydac;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.fennotec.ydac.view.ui.CustomProgressDialog;

import java.util.regex.Pattern;

/**
 * 所有界面的基类：加载框、跳转和输入校验。
 * 不设置布局，也不改窗口：子类在 super.onCreate 之后才 requestWindowFeature。
 * 也不向 SysApplication 登记：需要登记的子类自己调用 addActivity（见 CustomTitleBar 的返回）。
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Created by showProgress and dropped by hideProgress, so the cancelable flag takes effect
	 * only when a new dialog is built.
	 */
	private CustomProgressDialog progressDialog = null;

	public void showProgress(String title, String message, boolean cancelable) {
		if (null == progressDialog) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setCanceledOnTouchOutside(cancelable);
		} else if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	/** 可重复调用，没有显示加载框时什么也不做 */
	public void hideProgress() {
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
			// Clearing the field makes the next showProgress build a fresh dialog.
			progressDialog = null;
		}
	}

	protected void openActivity(Class<?> cls) {
		openActivity(cls, null);
	}

	/**
	 * 打开 cls（bundle 作为 extras），并关闭当前界面：
	 * 唯一的调用者是启动页 WelcomeActivity，它自己不 finish，不能留在返回栈里。
	 */
	protected void openActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
		finish();
	}

	protected void setupView() {
	}

	protected void setupData() {
	}

	/** 车牌号后5位：数字和字母，不区分大小写 */
	public boolean isCarNO(String carNo) {
		return carNo != null && Pattern.matches("^[A-Za-z0-9]{5}$", carNo);
	}

	/** 车架号：6位数字和字母 */
	public boolean isCarFrameNO(String frameNo) {
		return frameNo != null && Pattern.matches("^[A-Za-z0-9]{6}$", frameNo);
	}

	/** 大陆手机号：1开头的11位数字 */
	public boolean isMobileNO(String mobile) {
		return mobile != null && Pattern.matches("^1[3-9]\\d{9}$", mobile);
	}

	/** 密码：6-16位数字和字母 */
	public boolean checkPsw(String psw) {
		return psw != null && Pattern.matches("^[A-Za-z0-9]{6,16}$", psw);
	}
}
