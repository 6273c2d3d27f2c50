/*
 * Builds, and creates if needed, an offline-map folder under the external storage root, returning
 * its path with a trailing slash, or an empty string when storage is not mounted.
 */
package com.fennotec.ydac.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 地图离线包路径获取工具类
 */
public class OffLineMapUtils {

	/**
	 * 
	 * 创建离线地图存储路径
	 * 
	 */
	public static String getSdCacheDir(Context context) {
		// 判断内存卡是否可用，可用则返回内存卡上的离线地图目录，否则返回空字符串
		String amapsdkDir = "";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File fExternalStorageDirectory = Environment
					.getExternalStorageDirectory();
			File autonaviDir = new File(fExternalStorageDirectory, "amapsdk");
			if (!autonaviDir.exists()) {
				autonaviDir.mkdir();
			}
			// mkdir creates only one level, so the parent amapsdk folder is made first.
			File offlineDir = new File(autonaviDir, "offlineMap");
			if (!offlineDir.exists()) {
				offlineDir.mkdir();
			}
			amapsdkDir = offlineDir.toString() + "/";
		} 
		return amapsdkDir;
	}
}
