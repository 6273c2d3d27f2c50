/*
 * Shows the service agreement bundled in the app's assets in a WebView. A loading dialog is opened
 * in onCreate and closed once the page reports full progress.
 */
package com.fennotec.ydac.personal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.fennotec.ydac.BaseActivity;
import com.fennotec.ydac.R;
import com.fennotec.ydac.SysApplication;
import com.fennotec.ydac.view.ui.CustomTitleBar;

/***********************************
 * 
 * @Classname ServerProvisionActivity<br>
 * @Description 服务协议界面<br>
 ***********************************
 */
public class ServerProvisionActivity extends BaseActivity {
	private final String html = "agreement.html";
	private final String url = "file:///android_asset/";
	/**
	 * Closes the loading dialog; the chrome client sends a message here instead of calling
	 * hideProgress directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgress();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		CustomTitleBar.getTitleBar(this, R.string.ydac_personal_center_app_server_provision, false, true);
		setContentView(R.layout.activity_server_provision);
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.loadUrl(url + html);
		showProgress("", getString(R.string.loading), false);
	}

	class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// 100 means the page has finished loading; any lower progress value leaves the dialog
			// up.
			if (newProgress == 100) {
				mHandler.sendEmptyMessage(0);
			}
			super.onProgressChanged(view, newProgress);
		}
	}
}
