package com.dravovik.crashsight.proguard;

import android.util.Log;

/**
 * The crash SDK's log of its own faults.
 */
public final class InnerLog {

    private static final String TAG = "CrashInner";

    public static void log(String msg) {
        Log.w(TAG, msg);
    }

    public static void printStack(Throwable e) {
        Log.w(TAG, Log.getStackTraceString(e));
    }
}
