/*
 * Shows a fixed web page of sales campaigns in a WebView with JavaScript, zoom and wide viewport
 * enabled. A WebViewClient keeps ordinary links inside the view and hands tel:, mailto: and geo:
 * links to other apps through intents. The callback interfaces it implements have empty bodies, so
 * title bar buttons and server results do nothing here.
 */
package com.fennotec.ydac.activitylist;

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

@SuppressLint("SetJavaScriptEnabled")
public class ActivitySalesCampaign extends BaseActivity implements
		ConnectServerAsyn.ConnectServerDefs, View.OnClickListener,
		CustomTitleBar.OnButtonAction {

	private final String TAG = "ActivityDetails";
	private Context mContext;
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomTitleBar.getTitleBar(this, R.string.ydac_main_module_car_maintenance,false, true);
		CustomTitleBar.setDefs(this);
		
		mContext = this;

		setContentView(R.layout.activity_sales_campaign);
		SysApplication.getInstance().addActivity(this);

		initUI();
		initData();
		
		getIntent();
		
	}

	private void initUI() {
		
		webview = (WebView) findViewById(R.id.saleWebView);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.loadUrl("http://api.salesportal.example/activity/index.html");
		// Link clicks from the page go through shouldOverrideUrlLoading below.
		webview.setWebViewClient(new HelloWebViewClient());
		
	}

	private void initData() {

	}

	@Override
	public void onClick(View v) {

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


	/**
	 * Returning true for every URL means the WebView never loads a link by itself; all other links
	 * are loaded again into the same view.
	 */
	private class HelloWebViewClient extends WebViewClient {

		  @Override
		  public boolean shouldOverrideUrlLoading(WebView view, String url) {

		   if (url.startsWith("tel:")) {
		    // ACTION_DIAL opens the dialer with the number filled in, without placing the call.
		    Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(url));
		    startActivity(intent);
		   } else if (url.startsWith("mailto:")) {
		    // Strips the scheme, so only the address is put into EXTRA_EMAIL.
		    url = url.replaceFirst("mailto:","").trim();
		    Intent email = new Intent(Intent.ACTION_SEND);
		    email.setType("plain/text").putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { url });
		    startActivity(email);
		   } else if (url.startsWith("geo:")) {
		    Intent searchAddress = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(url));
		    // geo: links open only if some app can handle them; otherwise the click is dropped.
		    if (searchAddress.resolveActivity(getPackageManager()) != null)
		     startActivity(searchAddress);
		   } else view.loadUrl(url);

		   return true;
		  }
		 }

	
	
	@Override
	public void executeLeftAction() {

	}

	@Override
	public void executeRightAction() {

	}

	private void gotoCarBrand() {
		Intent intent = new Intent();
		intent.setClass(ActivitySalesCampaign.this, CarBrandActivity.class);
		startActivity(intent);
		ActivitySalesCampaign.this.overridePendingTransition(
				R.anim.ydac_slide_in_right, R.anim.ydac_slide_out_left);
	}

}
