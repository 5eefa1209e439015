/*
 * Holds a static base time that PerfDataDealer reads for level events.
 */
package com.belmeno.mgpa.report;

/**
 * <p>1. 记录基准时间
 */
public class ReportTimer {

    static private long baseTime = 0L;

    public static long getBaseTime() {
        return ReportTimer.baseTime;
    }
}
