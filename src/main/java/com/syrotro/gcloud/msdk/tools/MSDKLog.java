package com.syrotro.gcloud.msdk.tools;

import android.util.Log;

/**
 * The SDK's log.
 */
public class MSDKLog {
    private static final String TAG = "MSDK";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
