// Stand-in for the Umeng analytics SDK's AnalyticsConfig (the analytics service cannot be had here): no-op.
package com.umeng.analytics;

public class AnalyticsConfig {

    public static void enableEncrypt(boolean enable) {
    }
}
