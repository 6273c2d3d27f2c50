/*
 * Turns a phone number into an uppercase base-36 code, e.g. "100" becomes "2S" (2×36 + 28). Null
 * or empty input gives "", and non-numeric input comes back unchanged; Locale.US keeps uppercasing
 * independent of the device language.
 */
package com.fennotec.ydac.utils;

import java.util.Locale;

/**
 * @描述 邀请码: 登录手机号的 36 进制大写形式
 */
public class InviteCodeUtil {

    public static String getCode(String phone) {
        if (ConnectUtil.isNullOrEmpty(phone)) {
            return "";
        }
        try {
            return Long.toString(Long.parseLong(phone.trim()), 36).toUpperCase(Locale.US);
        } catch (NumberFormatException e) {
            return phone;
        }
    }
}
