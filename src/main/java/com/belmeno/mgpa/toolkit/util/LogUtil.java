/*
 * Writes log lines through android.util.Log. d and e take the caller's tag, while debug, error and
 * printMapData use GlobalConfig's tag; debug and error fill in a format string first.
 */
package com.belmeno.mgpa.toolkit.util;

import android.util.Log;

import com.belmeno.mgpa.common.GlobalConfig;

import java.util.Locale;
import java.util.Map;

/**
 * MGPA's log.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void debug(String format, Object... args) {
        Log.d(GlobalConfig.LOG_TAG, format(format, args));
    }

    public static void error(String format, Object... args) {
        Log.e(GlobalConfig.LOG_TAG, format(format, args));
    }

    public static void printMapData(String prefix, Map<String, String> data) {
        Log.d(GlobalConfig.LOG_TAG, prefix + ": " + data);
    }

    /**
     * Locale.ENGLISH keeps numbers the same on every device, so %.1f of 1.5 gives 1.5, not 1,5.
     */
    private static String format(String format, Object... args) {
        // Without arguments the text is logged as it is, even if it holds a '%'.
        return args.length == 0 ? format : String.format(Locale.ENGLISH, format, args);
    }
}
