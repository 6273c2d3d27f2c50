/*
 * Sends one request for the login user with flag 25 as soon as the screen is created.
 * executeMyReslut then hides the progress dialog and either shows an error toast or fills the text
 * view.
 */
package com.fennotec.ydac.personal;

import android.os.Bundle;
import android.widget.TextView;

import com.fennotec.ydac.BaseActivity;
import com.fennotec.ydac.R;
import com.fennotec.ydac.SysApplication;
import com.fennotec.ydac.asyn.ConnectServerAsyn;
import com.fennotec.ydac.service.UserGetDatas;
import com.fennotec.ydac.utils.ConnectUtil;
import com.fennotec.ydac.utils.ToolsUtil;
import com.fennotec.ydac.view.ui.CustomTitleBar;

/**
 * 今日限行：限行信息取自首页服务专区接口（IndexFourURL）返回的 limit_line
 */
public class MyLimitLineActivity extends BaseActivity implements ConnectServerAsyn.ConnectServerDefs {
	private TextView mLimitLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomTitleBar.getTitleBar(this, R.string.ydac_module_limit_line, false, true);
		setContentView(R.layout.activity_my_limit_line);
		SysApplication.getInstance().addActivity(this);
		mLimitLine = (TextView) findViewById(R.id.limit_line_text);

		ConnectServerAsyn.setDefs(this);
		String request = "phone_num=" + SysApplication.getInstance().getLoginUser();
		if (ConnectServerAsyn.setAsync(ConnectUtil.IndexFourURL, this, 25, request)) {
			showProgress("", getResources().getString(R.string.loading), false);
		}
	}

	@Override
	public void executeMyReslut(String result, int execFlag) {
		// Flags other than 25 are ignored.
		if (execFlag != 25)
			return;
		hideProgress();
		// On an empty or no-network reply only a toast appears, and the text view keeps its layout
		// content.
		if (ConnectUtil.isNullOrEmpty(result)) {
			ToolsUtil.show(this, R.string.ydac_no_data_resume);
		} else if (result.equals("no_net")) {
			ToolsUtil.show(this, R.string.ydac_no_network);
		} else {
			String limitLine = UserGetDatas.getLimitLine(result);
			// A reply without a limit value puts the no-data text into the view instead of showing
			// a toast.
			if (ConnectUtil.isNullOrEmpty(limitLine)) {
				mLimitLine.setText(R.string.ydac_no_data);
			} else {
				mLimitLine.setText(limitLine);
			}
		}
	}
}
