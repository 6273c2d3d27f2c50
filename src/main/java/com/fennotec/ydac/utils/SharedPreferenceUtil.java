/*
 * Reads and writes values in one private preferences file. readIsFirstUse and saveIsFirstUse track
 * whether the guide has been seen: read returns true only after save has run, whatever their names
 * suggest. The int helpers take arbitrary keys in the same file, and every write goes through
 * SharedPreferencesCompat.apply.
 */
package com.fennotec.ydac.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @描述 SharedPreferences 存取工具
 */
public class SharedPreferenceUtil {
    private static final String PREF_NAME = "ydac_config";
    private static final String KEY_IS_USE = "isUse";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return 应用已经使用过(引导页已看过)时为 true
     */
    public static boolean readIsFirstUse(Context context) {
        // A fresh install has no such key, so the false default means the guide has not been seen
        // yet.
        return getPreferences(context).getBoolean(KEY_IS_USE, false);
    }

    /**
     * 记录应用已经使用过(引导页结束时调用)
     */
    public static void saveIsFirstUse(Context context) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean(KEY_IS_USE, true);
        SharedPreferencesCompat.apply(editor);
    }

    public static int getIntPref(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    public static void setIntPref(Context context, String key, int value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(key, value);
        SharedPreferencesCompat.apply(editor);
    }
}
