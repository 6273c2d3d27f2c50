/*
 * Asks the user whether to install a newer version and, on confirm, starts DownloadService with
 * the APK address under the extra "url".
 */
package com.fennotec.ydac.apk.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.fennotec.ydac.R;
import com.fennotec.ydac.utils.SystemUtils;

/**
 * 安装包升级：读取当前版本号，有新版本时询问用户，确定后交给 DownloadService 下载并安装。
 */
public class ApkUpdateManager {
	private Context mContext;

	public ApkUpdateManager(Context context) {
		// Must be an activity context, since an AlertDialog is shown with it.
		mContext = context;
	}

	/**
	 * 当前安装的版本名
	 */
	public String getVersionName() throws PackageManager.NameNotFoundException {
		return SystemUtils.getVersionName(mContext);
	}

	/**
	 * Only shows the dialog. Cancel does nothing, and the download runs in the service, not here.
	 */
	public void UpdateApk(final String apkUrl) {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.ydac_personal_center_app_version_have_newest)
				.setMessage(R.string.ydac_apk_update_confirm)
				.setPositiveButton(R.string.ydac_submit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(mContext, DownloadService.class);
						intent.putExtra("url", apkUrl);
						mContext.startService(intent);
					}
				})
				.setNegativeButton(R.string.ydac_cancel, null)
				.show();
	}
}
