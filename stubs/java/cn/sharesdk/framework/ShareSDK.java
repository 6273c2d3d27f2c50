// Stand-in for ShareSDK's ShareSDK (the share platforms cannot be had here): nothing to set up, since
// OnekeyShare hands the content to Android's share chooser.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    /**
     * Does nothing here, while the real ShareSDK sets up its platforms.
     */
    public static void initSDK(Context context) {
    }
}
