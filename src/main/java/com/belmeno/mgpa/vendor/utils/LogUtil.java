/*
 * Logs the vendor layer under its own tag; debug fills in a format string only when arguments are
 * given.
 */
package com.belmeno.mgpa.vendor.utils;

import android.util.Log;

import java.util.Locale;

/**
 * The vendor layer's log.
 */
public class LogUtil {
    private static final String TAG = "MGPA_Vendor";

    public static void debug(String format, Object... args) {
        Log.d(TAG, args.length == 0 ? format : String.format(Locale.ENGLISH, format, args));
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
