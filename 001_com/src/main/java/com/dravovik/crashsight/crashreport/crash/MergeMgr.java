package com.dravovik.crashsight.crashreport.crash;

/**
 * Merges repeated error records before upload and flushes the merged map at an interval.
 */
public final class MergeMgr {

    private static volatile int flushIntervalSec = 5;

    public static void setFlushInterval(int seconds) {
        flushIntervalSec = seconds;
    }

    public static int getFlushInterval() {
        return flushIntervalSec;
    }
}
