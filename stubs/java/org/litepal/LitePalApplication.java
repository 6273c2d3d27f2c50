// Stand-in for LitePal 1.x's org.litepal.LitePalApplication (LitePal is not served by any registry here):
// an Application that hands its context to the DataSupport stand-in.
// The context is stored when the system attaches the application (attachBaseContext), not in the
// constructor, so SysApplication.getInstance()'s "new SysApplication()" (never attached) leaves the
// stored context alone. A later real attach (a new process, or the next Robolectric test) replaces it.
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

    private static Context sContext;

    public LitePalApplication() {
        super();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        synchronized (LitePalApplication.class) {
            sContext = this;
        }
    }

    /** The attached application, for the database; IllegalStateException before any attach. */
    public static Context getContext() {
        synchronized (LitePalApplication.class) {
            if (sContext == null) {
                // The library throws its own GlobalException here rather than an
                // IllegalStateException.
                throw new IllegalStateException("LitePalApplication is not attached: the app's Application must extend it");
            }
            return sContext;
        }
    }
}
