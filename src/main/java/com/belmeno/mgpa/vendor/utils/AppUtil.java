package com.belmeno.mgpa.vendor.utils;

import android.content.Context;

/**
 * App helpers of the vendor layer.
 */
public class AppUtil {

    /**
     * The running application, from the process's ActivityThread; null if it cannot be had.
     */
    public static Context getAppContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            LogUtil.error("get app context failed: " + e);
            return null;
        }
    }
}
