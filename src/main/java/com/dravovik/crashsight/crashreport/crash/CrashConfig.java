package com.dravovik.crashsight.crashreport.crash;

/**
 * Crash handling settings that the cloud config pushes in.
 */
public final class CrashConfig {

    public static boolean mergeImprove = true;

    // A null filter filters nothing.
    public static String crashFilter = null;
    public static String crashRegularFilter = null;

    // 0 means not set by the cloud; the byte size then keeps its default.
    public static int logcatBufferSizeKb = 0;
    public static int logcatBufferSize = 128 << 10;
}
