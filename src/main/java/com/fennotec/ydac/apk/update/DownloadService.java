/*
 * Downloads an APK on a background thread when started, then opens the package installer on it and
 * stops itself. The volatile cancelled flag is shared between the download loop and
 * DownloadBinder, so a bound client can stop the copy between buffer reads.
 */
package com.fennotec.ydac.apk.update;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.fennotec.ydac.utils.ConnectUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 后台下载安装包（extra "url"），下载完成后打开系统安装界面并结束自己。
 * 绑定本服务的客户端可通过 DownloadBinder 取消下载。
 */
public class DownloadService extends Service {
	private static final String TAG = "DownloadService";
	private volatile boolean cancelled = false;

	public class DownloadBinder extends Binder {
		public boolean isCancelled() {
			return cancelled;
		}

		public void cancel() {
			cancelled = true;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new DownloadBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String url = intent.getStringExtra("url");
		// Each start resets the flag, so a cancel from an earlier run does not stop the new one.
		cancelled = false;
		new Thread() {
			@Override
			public void run() {
				File apk = download(url);
				if (apk != null) {
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				}
				// Stops after success, failure and cancel alike.
				stopSelf();
			}
		}.start();
		// START_NOT_STICKY: if the process is killed, the download is not redelivered.
		return START_NOT_STICKY;
	}

	/**
	 * 下载到应用的 apk 目录，取消或失败时删除残留文件并返回 null
	 */
	private File download(String url) {
		File dir = ConnectUtil.getApplicationPath("apk");
		dir.mkdirs();
		File apk = new File(dir, "ydac.apk");
		try (InputStream in = new URL(url).openStream();
				OutputStream out = new FileOutputStream(apk)) {
			byte[] buf = new byte[8192];
			int len;
			while (!cancelled && (len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			// A cancel during the loop drops out here and falls through to delete the partial
			// file.
			if (!cancelled)
				return apk;
		} catch (Exception e) {
			Log.e(TAG, "download failed: " + url, e);
		}
		apk.delete();
		return null;
	}
}
