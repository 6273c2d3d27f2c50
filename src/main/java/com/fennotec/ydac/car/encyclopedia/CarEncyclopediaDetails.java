/*
 * Shows one car encyclopedia article and lets the user post a comment on it. onCreate takes the
 * list row passed in the intent, or keeps an empty default, and puts its comment count on the
 * title bar. It then wires the views and starts request 41 for the article body, which
 * executeMyReslut writes into the title, writer and time fields and a WebView. The send button
 * trims and URL-encodes the typed text and starts request 42; a reply code of "1" shows a success
 * toast and calls SysApplication onBack. Each request calls setDefs(this) first, and the flag
 * given to setAsync (41 or 42) picks the branch in executeMyReslut.
 */
package com.fennotec.ydac.car.encyclopedia;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennotec.ydac.BaseActivity;
import com.fennotec.ydac.R;
import com.fennotec.ydac.SysApplication;
import com.fennotec.ydac.asyn.ConnectServerAsyn;
import com.fennotec.ydac.bean.CarEncyclopediaListInfosParcelable;
import com.fennotec.ydac.bean.HomeActivityInfo;
import com.fennotec.ydac.service.SysGetDatas;
import com.fennotec.ydac.servicestore.MoreCommentsActivity;
import com.fennotec.ydac.utils.ConnectUtil;
import com.fennotec.ydac.utils.ToolsUtil;
import com.fennotec.ydac.view.ui.CustomTitleBar;

import java.net.URLEncoder;

public class CarEncyclopediaDetails extends BaseActivity implements ConnectServerAsyn.ConnectServerDefs, View.OnClickListener{
	private final String TAG = "CarEncyclopediaDetails" ;

	private TextView title , company , time , content,class_tv;

	private WebView mContentWebView;
	
	private EditText mComments;
	
	private ImageView mImage;
	private ImageView mSend;

	private CarEncyclopediaListInfosParcelable mInfos;
	private HomeActivityInfo.CarEncyclopediaContentInfos mContentInfos;

	/**
	 * Hides the progress dialog on any message; MyWebChromeClient sends one when a page reaches
	 * 100 percent.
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
		TextView tv = CustomTitleBar.getTitleBar(this,R.string.ydac_car_encyclopedia, false, false);
		setContentView(R.layout.car_encyclopedia_details);
		SysApplication.getInstance().addActivity(this);
		// Starts as an empty object so the getters below still work when the intent carries no
		// list row.
		mInfos = new CarEncyclopediaListInfosParcelable();
		Intent intent = getIntent();
		if (null != intent && intent.hasExtra("car_encyclopedia_list_item")) {
			mInfos = intent.getParcelableExtra("car_encyclopedia_list_item");
		} 
		// The title bar shows the comment count followed by a fixed label, e.g. 12 becomes "12跟帖";
		// tapping it opens the comment list.
		tv.setText(mInfos.getComment_count() +"跟帖");
		tv.setBackgroundResource(R.drawable.bg_text_count);
		Log.i(TAG, "mInfos = "+mInfos.getArticle_id() );
		initUI();
		initData();
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoMoreComments("invitation");
			}
		});
	}
	
	private void gotoMoreComments(String flag) {
		Intent intent = new Intent();
		intent.setClass(this, MoreCommentsActivity.class);
		intent.putExtra("flag", flag);
		// The article id is sent as a string under the service_store_id key, with the "flag" extra
		// telling the comment screen what kind of list it is.
		intent.putExtra("service_store_id", Integer.toString(mInfos.getArticle_id()));
		startActivity(intent);
		overridePendingTransition(R.anim.ydac_slide_in_right,
				R.anim.ydac_slide_out_left);
	}

	private void initData() {
		// The loading dialog is shown only when setAsync reports that the request started;
		// otherwise the screen stays without content and without a dialog.
		if (getCarEncyclopediaContent()) {
			showProgress("", getResources().getString(R.string.loading),false);
		}
	}

	private void initUI(){
		WebView webView = (WebView)findViewById(R.id.webview);  
		// This chrome client goes on the webview view, not on mContentWebView, which shows the
		// article body.
		webView.setWebChromeClient(new MyWebChromeClient());  
		title = (TextView)findViewById(R.id.title_tv);
		title.setMovementMethod(ScrollingMovementMethod.getInstance());
		company = (TextView)findViewById(R.id.company_tv);
		time = (TextView)findViewById(R.id.time_tv);
		content = (TextView)findViewById(R.id.content_tv);
		mContentWebView=(WebView)findViewById(R.id.content_web_view);
		mComments = (EditText) findViewById(R.id.edit_text);
		// Clears focus from the comment box so the screen does not open focused on it.
		mComments.clearFocus();
		mSend = (ImageView) findViewById(R.id.send);
		mSend.setOnClickListener(this);
	}

	private boolean getCarEncyclopediaContent() {
		ConnectServerAsyn.setDefs(this);
		String request = "article_id=" + mInfos.getArticle_id();
		return ConnectServerAsyn.setAsync(ConnectUtil.GetSysArticalContentURl, this, 41, request);
	}
	
	private boolean submitComments(){
		ConnectServerAsyn.setDefs(this);
		int id = mInfos.getArticle_id() ;
		String userName = SysApplication.getInstance().getLoginUser();
		String comments = mComments.getText().toString().trim();
		// Encoding keeps characters such as & and = in the comment from splitting the form-style
		// request; the one-argument encode uses the platform default charset.
		comments = URLEncoder.encode(comments);
		// For article 7 and the text "a b", this builds
		// "commented_id=7&type=article&phone_num=<login user>&body=a+b".
		String request = "commented_id=" + id + "&type=article" + "&phone_num=" + userName+"&body="+comments;
		return ConnectServerAsyn.setAsync(ConnectUtil.SubmitCommentsOrderURL, this, 42, request);
	}

	@Override
	public void executeMyReslut(String result, int execFlag) {
		switch (execFlag) {
			case 41:
				if (!ConnectUtil.isNullOrEmpty(result)) {
					// The existing object is passed in for the parser to fill; if it returns null,
					// the views are left unchanged.
					if (mContentInfos == null) {
						mContentInfos = new HomeActivityInfo.CarEncyclopediaContentInfos();
					}
					mContentInfos = SysGetDatas.getCarContentInfos(result, mContentInfos);
					if (mContentInfos != null) {
						title.setText(mContentInfos.title.toString());
						company.setText(mContentInfos.writer.toString());
						time.setText(mContentInfos.time.toString());
						// The viewport tag and the image width cap keep the article sized to the
						// screen, so wide pictures shrink instead of forcing horizontal scrolling.
						String metaStr = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" /><style type=\"text/css\">img { max-width: 100%;}</style>";
						mContentWebView.setVerticalScrollBarEnabled(false);  
						mContentWebView.setHorizontalScrollBarEnabled(false);  
						// The HTML is loaded from a string with an about:blank base and UTF-8, so
						// relative links in the content have no server to resolve against.
						mContentWebView.loadDataWithBaseURL("about:blank", metaStr +mContentInfos.content.toString(), "text/html",  
								"utf-8", null);  
					}
				} else {
					Toast.makeText(CarEncyclopediaDetails.this, getString(R.string.ydac_no_network), Toast.LENGTH_SHORT).show();
				}
				// The dialog is hidden on every outcome, including parse failure and no network.
				hideProgress();
				break;
			case 42 :
				if(!ConnectUtil.isNullOrEmpty(result)){
					String code = SysGetDatas.getResultComments(result);
					// Only the server code "1" counts as success; any other code shows the failure
					// message.
					if(code.equals("1")){
						Toast.makeText(CarEncyclopediaDetails.this,getString(R.string.ydac_get_success), Toast.LENGTH_SHORT).show();
						SysApplication.getInstance().onBack();
					}else{
						ToolsUtil.show(CarEncyclopediaDetails.this, R.string.ydac_get_failure);
					}
				}else{
					Toast.makeText(CarEncyclopediaDetails.this, getString(R.string.ydac_no_network), Toast.LENGTH_SHORT).show();
				}
				hideProgress();
				break;
			default:
				break;
		}

	}

	/**
	 * Reports load progress only through mHandler, so the dialog is hidden on the main thread.
	 */
	class MyWebChromeClient extends WebChromeClient {  
		public void onProgressChanged(WebView view, int newProgress) {  
			if(newProgress == 100){
				mHandler.sendEmptyMessage(0);
			}
			super.onProgressChanged(view, newProgress);  
		}  
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.send :
				String comment = mComments.getText().toString().trim();
				// Because the text is trimmed, input of only spaces also counts as empty and shows
				// the error instead of sending.
				if(comment==null||comment.equals("")){
					mComments.setError(getResources().getString(R.string.input_null));
				}else{
					Log.i(TAG, "text : " + comment);
					// The submitting dialog appears only when the request actually started.
					if(submitComments()){
						showProgress(getResources().getString(R.string.submiting), getResources().getString(R.string.please_loading),false);
					}
				}
				break;
		}
	}
}
