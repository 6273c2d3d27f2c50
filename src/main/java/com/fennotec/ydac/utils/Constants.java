package com.fennotec.ydac.utils;

import com.amap.api.maps.model.LatLng;

/**
 * 常量: 车牌省份简称、车牌字母、默认位置
 */
public class Constants {

    /** 车牌省份简称, 第 11 项(赣)为默认选项 */
    public static final String[] abbreviated_CN = {
            "京", "津", "沪", "渝", "冀", "豫", "云", "辽", "黑", "湘", "皖", "赣",
            "鲁", "新", "苏", "浙", "鄂", "桂", "甘", "晋", "蒙", "陕", "吉", "闽",
            "贵", "粤", "青", "藏", "川", "宁", "琼" };

    /** 车牌字母 A-Z */
    public static final String[] abbreviated_WD = {
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

    /** 南昌市中心, 还没有定位结果时使用 */
    public static final LatLng NANCHANG = new LatLng(28.682892, 115.858198);
}
