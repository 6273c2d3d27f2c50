/*
 * Returns versionName from the app's own PackageInfo; the checked NameNotFoundException is left to
 * the caller.
 */
package com.fennotec.ydac.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * @描述 系统信息工具
 */
public class SystemUtils {

    /**
     * 当前应用的版本名
     */
    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager()
                .getPackageInfo(context.getPackageName(), 0).versionName;
    }
}
