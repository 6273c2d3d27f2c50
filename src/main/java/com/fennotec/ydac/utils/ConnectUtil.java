/*
 * Holds the server base address and every API endpoint as constants, plus helpers for empty
 * strings, blocking image download and the app's external directory. All URLs are built by
 * concatenation when the class is initialised, so the ydac.server system property must be set
 * before ConnectUtil is first used; later changes don't reach them. Each endpoint is SERVER
 * followed by api/ and a path segment, so the base must end with a slash.
 */
package com.fennotec.ydac.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @描述 服务器地址及网络相关工具
 */
public class ConnectUtil {
    private static final String TAG = "ConnectUtil";

    /** 服务器地址(可用系统属性 ydac.server 设置) */
    public static final String SERVER = System.getProperty("ydac.server", "http://127.0.0.1:18086/");

    /** 车标地址前缀, 后接 logo_num(如 1.png) */
    public static final String CarLogoUrl = SERVER + "carlogo/";

    // 接口地址
    public static final String AddUserCarInfoURL = SERVER + "api/AddUserCarInfoURL";
    /**
     * The path segment is the quoted string, not the constant's name, so renaming a constant
     * leaves its URL unchanged, while editing the string changes it.
     */
    public static final String CancelOrderURL = SERVER + "api/CancelOrderURL";
    public static final String CreateOrderURL = SERVER + "api/CreateOrderURL";
    public static final String DeleteOrderURL = SERVER + "api/DeleteOrderURL";
    public static final String GetActivitiedURL = SERVER + "api/GetActivitiedURL";
    public static final String GetActivitiesClassURL = SERVER + "api/GetActivitiesClassURL";
    public static final String GetActivitiesListURL = SERVER + "api/GetActivitiesListURL";
    public static final String GetActivitiesURL = SERVER + "api/GetActivitiesURL";
    public static final String GetAuThCodeURL = SERVER + "api/GetAuThCodeURL";
    public static final String GetBizComments = SERVER + "api/GetBizComments";
    public static final String GetComments = SERVER + "api/GetComments";
    public static final String GetCommentsOrderByIdURL = SERVER + "api/GetCommentsOrderByIdURL";
    public static final String GetFreeStoreDetailsUrl = SERVER + "api/GetFreeStoreDetailsUrl";
    public static final String GetFreeStoreURL = SERVER + "api/GetFreeStoreURL";
    public static final String GetMyMessageURL = SERVER + "api/GetMyMessageURL";
    public static final String GetMyOrderURL = SERVER + "api/GetMyOrderURL";
    public static final String GetSysArticalContentURl = SERVER + "api/GetSysArticalContentURl";
    public static final String GetSysArticleClassURL = SERVER + "api/GetSysArticleClassURL";
    public static final String GetSysArticleListURL = SERVER + "api/GetSysArticleListURL";
    public static final String GetUserCarInfoURL = SERVER + "api/GetUserCarInfoURL";
    public static final String HomeBannerURL = SERVER + "api/HomeBannerURL";
    public static final String IndexActivitiesURL = SERVER + "api/IndexActivitiesURL";
    public static final String IndexFourURL = SERVER + "api/IndexFourURL";
    public static final String JoinActivityURL = SERVER + "api/JoinActivityURL";
    public static final String LoginURL = SERVER + "api/LoginURL";
    public static final String ModifyCommentsOrderURL = SERVER + "api/ModifyCommentsOrderURL";
    public static final String ModifyUserPswURL = SERVER + "api/ModifyUserPswURL";
    public static final String PersonalIndexFourURL = SERVER + "api/PersonalIndexFourURL";
    public static final String PersonalModifyUserInfoURL = SERVER + "api/PersonalModifyUserInfoURL";
    public static final String PersonalUserInfoURL = SERVER + "api/PersonalUserInfoURL";
    public static final String PullCarBrandUrl = SERVER + "api/PullCarBrandUrl";
    public static final String PullCarFamilyUrl = SERVER + "api/PullCarFamilyUrl";
    public static final String RegisterURL = SERVER + "api/RegisterURL";
    public static final String SaveJpushRegisterId = SERVER + "api/SaveJpushRegisterId";
    public static final String SubmitCommentsOrderURL = SERVER + "api/SubmitCommentsOrderURL";
    public static final String UpdateVersionUrl = SERVER + "api/UpdateVersionUrl";
    public static final String FeedBackURL = SERVER + "api/FeedBackURL";

    /** 应用在外部存储中的目录名 */
    private static final String APP_DIR = "YDAC";

    /**
     * Only null and length 0 count as empty; a string of spaces returns false, which is why
     * callers trim input first.
     */
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 下载图片(阻塞, 须在子线程调用)
     *
     * @param url 图片地址
     * @return 图片, 失败时为 null
     */
    public static Bitmap returnBitMap(String url) {
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        try {
            // A malformed URL or any network failure throws here or below, is logged in the catch
            // block, and leaves the result null.
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Waits at most 10 s to connect and 20 s between reads.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(20 * 1000);
            conn.setDoInput(true);
            // A status other than 200 skips decoding, so the result stays null.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                // decodeStream returns null when the bytes are not an image, and the caller also
                // receives that as null.
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "returnBitMap failed : " + url, e);
        } finally {
            // conn is still null only when building the URL or opening the connection failed; in
            // every other case the connection is released.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * 应用目录下的子目录(不一定已存在)
     *
     * @param subdir 子目录名, 如 "share"
     */
    public static File getApplicationPath(String subdir) {
        // Builds YDAC/subdir under the external storage root without creating it, so callers need
        // mkdirs before writing.
        return new File(new File(Environment.getExternalStorageDirectory(), APP_DIR), subdir);
    }
}
