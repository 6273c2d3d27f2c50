/*
 * Commits a SharedPreferences editor through apply when the Editor type exposes it, looking the
 * method up once by reflection. If the method is absent or reflection fails, it falls back to
 * commit.
 */
package com.fennotec.ydac.utils;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * @描述 通过反射调用SharedPreferences.Editor的apply方法，不可用时退回commit
 */
public class SharedPreferencesCompat {
    /**
     * Resolved once when the class loads; null means apply is not available.
     */
    private static final Method sApplyMethod = findApplyMethod();

    private static Method findApplyMethod() {
        try {
            Class<SharedPreferences.Editor> clz = SharedPreferences.Editor.class;
            return clz.getMethod("apply");
        } catch (NoSuchMethodException e) {
        }

        return null;
    }

    public static void apply(SharedPreferences.Editor editor) {
        if (sApplyMethod != null) {
            try {
                sApplyMethod.invoke(editor);
                return;
            } catch (InvocationTargetException e) {
                // fall through
            } catch (IllegalAccessException e) {
                // fall through
            }
        }
        // commit writes synchronously, so this path blocks until the write finishes.
        editor.commit();
    }
}
