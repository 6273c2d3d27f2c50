/*
 * Exposes the app's custom JPush message permission name as a constant.
 */
package com.fennotec.ydac;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.fennotec.ydac.permission.JPUSH_MESSAGE"; 
    }
}
