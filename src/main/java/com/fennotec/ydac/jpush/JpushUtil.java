/*
 * Static helpers for push setup: read the device ID with a fallback, check connectivity through
 * NetUtils, and test alias or tag strings against TAG_ALIAS_PATTERN.
 */
package com.fennotec.ydac.jpush;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fennotec.ydac.utils.NetUtils;

import java.util.regex.Pattern;

/**
 * @描述 推送相关工具
 */
public class JpushUtil {
    private static final String TAG = "JpushUtil";

    /** 别名和标签允许的字符: 字母、数字、下划线、汉字及 @!#$&*+=.| */
    private static final Pattern TAG_ALIAS_PATTERN =
            Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_@!#$&*+=.|]+$");

    /**
     * 取设备 IMEI
     *
     * @param imei 取不到时返回的值
     */
    public static String getImei(Context context, String imei) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = telephonyManager.getDeviceId();
            // A null ID, or any exception from the lookup, leaves the caller's fallback value as
            // the result.
            if (deviceId != null) {
                imei = deviceId;
            }
        } catch (Exception e) {
            Log.e(TAG, "getImei failed", e);
        }
        return imei;
    }

    public static boolean isConnected(Context context) {
        return NetUtils.isNetworkconnected(context);
    }

    /**
     * 校验别名、标签是否合法(不能为空)
     */
    public static boolean isValidTagAndAlias(String s) {
        // Null fails at once; the empty string also fails because the pattern requires at least
        // one character.
        return s != null && TAG_ALIAS_PATTERN.matcher(s).matches();
    }
}
