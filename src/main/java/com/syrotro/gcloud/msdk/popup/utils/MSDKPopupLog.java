package com.syrotro.gcloud.msdk.popup.utils;

import android.util.Log;

/**
 * The popup module's log; debug lines only once setDebugEnable(true).
 */
public class MSDKPopupLog {
    private static final String TAG = "MSDKPopup";
    private static boolean debugEnable = false;

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }

    public static void d(String msg) {
        if (debugEnable) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
