/*
 * Collects small static helpers used across the app: short toasts, time strings for refresh labels
 * and server timestamps, URL-encoding of form values, splitting a string at the first occurrence
 * of a delimiter, and turning a Bitmap into Base64 text. The only state is the camera directory,
 * which is resolved once when the class loads.
 */
package com.fennotec.ydac.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @描述 常用工具类
 */
public class ToolsUtil {

    /** 拍照图片保存目录 */
    public static final File FILE_PIC_SCREENSHOT = ConnectUtil.getApplicationPath("camera");

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 当前时间, 用于下拉刷新的"最近更新"
     */
    public static String getCurrentTimeStr(Context context) {
        // A new SimpleDateFormat per call avoids sharing that non-thread-safe class; the device's
        // default locale decides the digits.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        return format.format(new Date());
    }

    /**
     * 表单值 UTF-8 编码
     */
    public static String URLEncoder(String str) {
        try {
            // UTF-8 support is required on every Java platform, so the fallback that returns the
            // raw string is not reached in practice; spaces become "+", as in form encoding.
            return java.net.URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return str;
        }
    }

    /**
     * 服务器时间(秒)转为指定格式
     *
     * @param unixSeconds 秒数
     * @param pattern     SimpleDateFormat 格式, 如 "yyyy年MM月dd日"
     */
    public static String getStrTime(String unixSeconds, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // The string is trimmed and then multiplied by 1000 to get milliseconds, e.g. "1500000000"
        // becomes 1,500,000,000,000 ms; non-numeric input throws NumberFormatException.
        return format.format(new Date(Long.parseLong(unixSeconds.trim()) * 1000L));
    }

    /**
     * 分隔符之前的部分, 如 "21:30" 取 "21"; 没有分隔符时返回原字符串
     */
    public static String substringBefore(String str, String delim) {
        // Only the first occurrence counts: "a-b-c" split on "-" gives "a".
        int index = str.indexOf(delim);
        if (index < 0) {
            return str;
        }
        return str.substring(0, index);
    }

    /**
     * 分隔符之后的部分, 如 "奥迪-A4L" 取 "A4L"; 没有分隔符时返回原字符串
     */
    public static String substringAfter(String str, String delim) {
        // Adding delim.length() skips the whole delimiter even when it is longer than one
        // character; "a-b-c" split on "-" gives "b-c".
        int index = str.indexOf(delim);
        if (index < 0) {
            return str;
        }
        return str.substring(index + delim.length());
    }

    /**
     * 图片转 Base64(JPEG 质量 100, Base64.NO_WRAP)
     *
     * @return bitmap 为 null 时返回 null
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Quality 100 keeps the most detail at the largest size, and JPEG drops any transparency;
        // NO_WRAP leaves out line breaks, so the result is one line.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }
}
