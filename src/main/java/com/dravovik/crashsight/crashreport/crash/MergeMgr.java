package com.dravovik.crashsight.crashreport.crash;

/**
 * The merge of repeated error records before upload: the interval at which the merged map is flushed.
 */
public final class MergeMgr {

    private static volatile int flushIntervalSec = 5;

    public static void setFlushInterval(int seconds) {
        flushIntervalSec = seconds;
    }
}
