/*
 * Reports whether the device has a connected active network by asking ConnectivityManager; a
 * missing service and no active network both count as offline. Only the link state is checked, not
 * whether a server is reachable.
 */
package com.fennotec.ydac.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * @描述 网络状态工具
 */
public class NetUtils {

    /**
     * 判断是否有可用网络
     */
    public static boolean isNetworkconnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
