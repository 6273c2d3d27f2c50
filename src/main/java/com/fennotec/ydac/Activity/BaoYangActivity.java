/*
 * Shows a web page inside a WebView and routes the links tapped in it. onCreate builds the title
 * bar, registers this activity with SysApplication so app-wide exit can finish it, and then initUI
 * configures the WebView and loads the start page. HelloWebViewClient then intercepts every
 * navigation: phone, mail and map links go to other apps, and ordinary pages stay in the same
 * WebView.
 */
package com.fennotec.ydac.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennotec.ydac.BaseActivity;
import com.fennotec.ydac.R;
import com.fennotec.ydac.SysApplication;
import com.fennotec.ydac.asyn.ConnectServerAsyn;
import com.fennotec.ydac.car.info.CarBrandActivity;
import com.fennotec.ydac.view.ui.CustomTitleBar;

/**
 * The lint warning is suppressed because initUI turns JavaScript on for the WebView.
 */
@SuppressLint("SetJavaScriptEnabled")
public class BaoYangActivity extends BaseActivity implements
		ConnectServerAsyn.ConnectServerDefs, View.OnClickListener,CustomTitleBar.OnButtonAction {
	private final String TAG = "BaoYangActivity";
	
	private Context mContext;
	private WebView webview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		CustomTitleBar.getTitleBar(this,R.string.ydac_main_module_baoyang,false,true);		
		CustomTitleBar.setDefs(this);			
		
		mContext = this;
		setContentView(R.layout.activity_bao_yang);
		// Registers this screen in the application-wide list that exit, exitLogin and onBack later
		// walk to finish activities.
		SysApplication.getInstance().addActivity(this);
		
		initUI();
		
		initData();
		
		getIntent();

	}
	
	private void initUI() {																			
		webview = (WebView)findViewById(R.id.saleWebView);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.loadUrl("http://api.carcare.example/smby/index.html");
		// Without a client, the WebView hands tapped links to the system instead of passing them
		// through shouldOverrideUrlLoading below.
		webview.setWebViewClient(new HelloWebViewClient ());

	}
	
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every branch ends in return true, so the WebView never navigates on its own. tel:
			// only opens the dialer without placing a call, and any other scheme is reloaded into
			// this same view.
			if(url.startsWith("tel:")){
				startActivity(new Intent(Intent.ACTION_DIAL,Uri.parse(url)));
			}else if(url.startsWith("mailto:")){
				// For example "mailto:x " becomes "x", which is passed as the only recipient.
				String mailTo = url.replaceFirst("mailto:", "").trim();
				Intent email = new Intent(Intent.ACTION_SEND);
				email.setType("plain/text").putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo});
				startActivity(email);
			}else if(url.startsWith("geo:")){
				Intent searchAddress = new Intent(Intent.ACTION_VIEW,Uri.parse(url));				
				startActivity(searchAddress);
			}else{
				view.loadUrl(url);
			}
			return true;
		}
	}
	
	private void initData() {
	
	}

	@Override
	public void onBackPressed() {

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
	
	}
	
	private void gotoCarBrand() {
		
		Intent intent = new Intent();
		intent.setClass(this,CarBrandActivity.class);
		startActivity(intent);
		// Runs right after startActivity so the new screen slides in from the right.
		overridePendingTransition(R.anim.ydac_slide_in_right,R.anim.ydac_slide_out_left);
	}

	public void onClick(View v) {
		
	}

	//对于默认的左右按钮，实现这两个方法
		@Override
		public void executeLeftAction() {
		}
		@Override
		public void executeRightAction() {
		}

}
