/*
 * Passes each message straight to android.util.Log at the verbose, debug, info, warn or error
 * level, always under the tag GPM, so one logcat tag filter catches all of them.
 */
package com.valneria.gpm.utils;

import android.util.Log;

/**
 * GPM's log, on android.util.Log under one tag.
 */
public class GPMLogger {
    private static final String TAG = "GPM";

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
