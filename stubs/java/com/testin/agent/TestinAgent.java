// Stand-in for the Testin crash-report agent's TestinAgent (the crash service cannot be had here): no-ops.
package com.testin.agent;

import android.content.Context;

public class TestinAgent {

    public static void init(Context context) {
    }

    public static void setUserInfo(String userInfo) {
    }
}
