/*
 * Static converters between map types and display text.
 */
package com.fennotec.ydac.utils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 高德地图相关的转换工具类
 */
public class AMapUtil {

    /**
     * 把毫秒时间转换成 "yyyy-MM-dd HH:mm:ss" 格式的文字
     */
    public static String convertToTime(long time) {
        // A new formatter is made on each call so no SimpleDateFormat, which is not thread-safe,
        // is shared. The time is formatted in the device's default time zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return df.format(new Date(time));
    }

    /**
     * 把地图的 LatLng 转换成搜索用的 LatLonPoint
     */
    public static LatLonPoint convertToLatLonPoint(LatLng latlng) {
        // Latitude and longitude are copied in the same order; a null argument throws a
        // NullPointerException.
        return new LatLonPoint(latlng.latitude, latlng.longitude);
    }
}
