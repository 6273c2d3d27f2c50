/*
 * Checks the trimmed feedback text, then posts it with the login user's phone number to
 * FeedBackURL under request flag 66. executeMyReslut handles the reply: a toast for no data, no
 * network or failure, and a thanks message plus finish on success.
 */
package com.fennotec.ydac.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fennotec.ydac.BaseActivity;
import com.fennotec.ydac.R;
import com.fennotec.ydac.SysApplication;
import com.fennotec.ydac.asyn.ConnectServerAsyn;
import com.fennotec.ydac.service.UserGetDatas;
import com.fennotec.ydac.utils.ConnectUtil;
import com.fennotec.ydac.utils.ToolsUtil;
import com.fennotec.ydac.view.ui.CustomTitleBar;

/**
 * 意见反馈：把输入的文字提交到 FeedBackURL
 */
public class FeedBackActivity extends BaseActivity implements ConnectServerAsyn.ConnectServerDefs, View.OnClickListener {
	private EditText mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomTitleBar.getTitleBar(this, R.string.ydac_feedback, false, true);
		setContentView(R.layout.activity_feed_back);
		SysApplication.getInstance().addActivity(this);
		mContent = (EditText) findViewById(R.id.feedback_content);
		findViewById(R.id.feedback_send).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String content = mContent.getText().toString().trim();
		// Text made only of spaces trims to empty and is rejected with an error shown on the
		// field.
		if (content.equals("")) {
			mContent.setError(getResources().getString(R.string.input_null));
			return;
		}
		ConnectServerAsyn.setDefs(this);
		String request = "phone_num=" + SysApplication.getInstance().getLoginUser()
				+ "&content=" + ToolsUtil.URLEncoder(content);
		// The progress dialog is shown only when setAsync returns true; executeMyReslut hides it.
		if (ConnectServerAsyn.setAsync(ConnectUtil.FeedBackURL, this, 66, request)) {
			showProgress(getResources().getString(R.string.submiting),
					getResources().getString(R.string.please_loading), false);
		}
	}

	@Override
	public void executeMyReslut(String result, int execFlag) {
		// Results tagged with any other flag are ignored, so this callback acts only on the
		// feedback request.
		if (execFlag != 66)
			return;
		hideProgress();
		if (ConnectUtil.isNullOrEmpty(result)) {
			ToolsUtil.show(this, R.string.ydac_no_data_resume);
		} else if (result.equals("no_net")) {
			ToolsUtil.show(this, R.string.ydac_no_network);
		} else if (UserGetDatas.getResult(result).equals("1")) {
			ToolsUtil.show(this, R.string.ydac_feedback_thanks);
			finish();
		} else {
			ToolsUtil.show(this, R.string.ydac_get_failure);
		}
	}
}
