package com.dravovik.crashsight.crashreport;

/**
 * Entry of the crash SDK. Debug mode lets the SDK's info log through.
 */
public final class CrashReport {

    private static volatile boolean debug = false;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static boolean isDebug() {
        return debug;
    }
}
