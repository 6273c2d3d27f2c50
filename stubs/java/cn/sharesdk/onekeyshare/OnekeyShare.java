// Stand-in for ShareSDK's OnekeyShare (the share platforms cannot be had here): show() hands the text (with the
// title and url) and, if its file exists, the image to Android's share chooser (ACTION_SEND). The settings only
// particular platforms use (theme, notification, title url, comment, site, image url, SSO) have no effect.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class OnekeyShare {

    private String mTitle;
    private String mText;
    private String mImagePath;
    private String mUrl;

    public void disableSSOWhenAuthorize() {
    }

    public void setTheme(OnekeyShareTheme theme) {
    }

    public void setNotification(int icon, String title) {
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
        mText = text;
    }

    public void setImagePath(String imagePath) {
        mImagePath = imagePath;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setComment(String comment) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setImageUrl(String imageUrl) {
    }

    /**
     * Opens Android's share chooser, with the url added to the text, whereas the real OnekeyShare
     * shows its own grid of platforms and sends through ShareSDK.
     */
    public void show(Context context) {
        String text = mText == null ? "" : mText;
        if (mUrl != null && !text.contains(mUrl)) {
            text = text + " " + mUrl;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_SUBJECT, mTitle);
        send.putExtra(Intent.EXTRA_TEXT, text);
        File image = mImagePath == null ? null : new File(mImagePath);
        if (image != null && image.exists()) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
        } else {
            send.setType("text/plain");
        }
        Intent chooser = Intent.createChooser(send, mTitle);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
