/*
 * Opens the ShareSDK one-key share screen prefilled with the app's title, a text containing the
 * given phone number, fixed website links and an image URL. A local share_default.jpg, written by
 * saveBitmap into the application path's share folder, is attached as well when isShareImageExists
 * finds it. All three methods must build that same folder and file name.
 */
package com.fennotec.ydac.utils;

import android.content.Context;
import android.graphics.Bitmap;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.fennotec.ydac.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 分享工具类
 */
public class ShareUtils {

    //默认公司产品网址
    public static final String COMPANY_PRODUCT_WEBSITE = "http://www.company.example/";

    //默认产品图片地址
    public static final String COMPANY_PRODUCT_IMAGE = "http://api.company.example/wx/img/wx.jpg";

    /**
     * 分享功能页的实现
     */
    public static void showShare(Context context, String mobilePhone) {
        // Initialises the SDK with this context before any OnekeyShare is configured or shown.
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // 分享时Notification的图标和文字
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.setNotification(R.drawable.ic_launcher,
                context.getResources().getString(R.string.share_title));
        // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
        oks.setTitle(context.getResources().getString(R.string.share_title));
        // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
        oks.setTitleUrl(COMPANY_PRODUCT_WEBSITE);
        // text是分享文本，所有平台都需要这个字段
        oks.setText(String.format(context.getResources().getString(R.string
                .share_text) + COMPANY_PRODUCT_WEBSITE, mobilePhone));
        // The image path is set only when the file exists, while the remote image URL below is set
        // in every case.
        if (isShareImageExists()) {
            String path = ConnectUtil.getApplicationPath("share").toString();
            File file = new File(path, "share_default.jpg");
            oks.setImagePath(file.toString());
        }
        // url仅在微信（包括好友和朋友圈）中使用
        oks.setUrl(COMPANY_PRODUCT_WEBSITE);
        // comment是我对这条分享的评论，仅在人人网和QQ空间使用
        oks.setComment(context.getResources().getString(R.string.share_title));
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(context.getResources().getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl(COMPANY_PRODUCT_WEBSITE);
        oks.setImageUrl(COMPANY_PRODUCT_IMAGE);
        // 启动分享GUI
        oks.show(context);
    }

    //用于返回默认分享图片是否存在
    public static boolean isShareImageExists() {
        String path = ConnectUtil.getApplicationPath("share").toString();
        File file = new File(path, "share_default.jpg");
        return file.exists();
    }

    //用于保存默认分享图片到应用目录
    public static void saveBitmap(Bitmap bm) {
        File filepath = ConnectUtil.getApplicationPath("share");
        if (!filepath.exists()) {
            filepath.mkdirs();
        }

        File file = new File(filepath, "share_default.jpg");
        // Any previous image is removed so the new bitmap fully replaces it.
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 100, the highest the compress call accepts; exceptions are only
            // logged, so callers are not told whether the write succeeded.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
