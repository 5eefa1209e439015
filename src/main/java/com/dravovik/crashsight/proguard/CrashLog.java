/*
 * Sends the crash SDK's messages to the Android log under one tag. error and printErrorStack
 * always write, while info and printStack write only when CrashReport.isDebug() is true.
 */
package com.dravovik.crashsight.proguard;

import android.util.Log;

import com.dravovik.crashsight.crashreport.CrashReport;

/**
 * The crash SDK's log. Errors always go out; info and debug stacks only in debug mode.
 */
public final class CrashLog {

    private static final String TAG = "CrashLog";

    public static void error(String fmt, Object... args) {
        Log.e(TAG, format(fmt, args));
    }

    public static void info(String fmt, Object... args) {
        if (CrashReport.isDebug()) {
            Log.i(TAG, format(fmt, args));
        }
    }

    public static void printErrorStack(Throwable e) {
        Log.e(TAG, Log.getStackTraceString(e));
    }

    public static void printStack(Throwable e) {
        if (CrashReport.isDebug()) {
            Log.w(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * With no arguments fmt is returned as is, so a message that holds a literal percent sign is
     * never parsed as a format.
     */
    private static String format(String fmt, Object... args) {
        return args == null || args.length == 0 ? fmt : String.format(fmt, args);
    }
}
