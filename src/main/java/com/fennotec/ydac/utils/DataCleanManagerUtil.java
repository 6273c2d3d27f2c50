/*
 * Empties the app's internal and external cache directories plus any directories the caller names,
 * deleting files recursively but keeping every directory itself. cleanApplicationData is the only
 * entry point. It runs the internal, external and custom cleanups in that order. Each of them goes
 * through the same recursive delete, which returns without doing anything for null, missing or
 * unreadable directories.
 */
package com.fennotec.ydac.utils;

import android.content.Context;

import java.io.File;

/**
 * @描述 清除缓存: 只清缓存目录(内部缓存、外部缓存)和指定目录,
 * 不动数据库、SharedPreferences 和 files(登录信息保存在其中)
 */
public class DataCleanManagerUtil {

    /**
     * 清除应用缓存
     *
     * @param context   上下文
     * @param filepaths 另外要清空的目录, 空字符串忽略
     */
    public static void cleanApplicationData(Context context, String... filepaths) {
        cleanInternalCache(context);
        cleanExternalCache(context);
        // A varargs call with no extra paths passes an empty array, so this check only matters
        // when a caller passes null explicitly.
        if (filepaths != null) {
            for (String filePath : filepaths) {
                cleanCustomCache(filePath);
            }
        }
    }

    /** 清除 /data/data/包名/cache */
    private static void cleanInternalCache(Context context) {
        deleteFilesByDirectory(context.getCacheDir());
    }

    /** 清除外部存储上的 Android/data/包名/cache(外部存储不可用时为 null) */
    private static void cleanExternalCache(Context context) {
        deleteFilesByDirectory(context.getExternalCacheDir());
    }

    /** 清空指定目录 */
    private static void cleanCustomCache(String filePath) {
        if (!ConnectUtil.isNullOrEmpty(filePath)) {
            deleteFilesByDirectory(new File(filePath));
        }
    }

    /**
     * 删除目录下的所有文件(含子目录中的文件), 目录本身保留
     */
    private static void deleteFilesByDirectory(File directory) {
        // Null is what getExternalCacheDir gives when external storage is unavailable; a path that
        // names a plain file is left untouched rather than deleted.
        if (directory == null || !directory.isDirectory()) {
            return;
        }
        File[] files = directory.listFiles();
        // listFiles returns null on an I/O error or a permission problem, and the loop below would
        // otherwise throw.
        if (files == null) {
            return;
        }
        for (File item : files) {
            if (item.isDirectory()) {
                deleteFilesByDirectory(item);
            } else {
                // Failed deletes are ignored, and subdirectories are emptied but never removed, so
                // an empty folder tree remains.
                item.delete();
            }
        }
    }
}
