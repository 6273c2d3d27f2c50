/*
 * Gathers app-wide constants in one place: string keys, the app name, two integer delay values and
 * an integer interval, with no logic of their own.
 */
package com.fennotec.ydac.config;

public class Constants {
    public static final String APP_VERSION = "app_version";
    public static final String APP_NAME = "YDAC";

    public static final String MESSAGE_ID = "push_message_id";

    public final static String IS_USE = "isUse";
    public final static String IS_USER_INFO_CHANGE = "isUserInfoChange";

    public static final int TIME_DELAY_WELCOME = 2000;
    public static final int TIME_DELAY_GUIDE = 2000;

    public static final int INTERVAL=2500;

}
