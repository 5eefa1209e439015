package com.belmeno.mgpa.report;

import java.util.ArrayList;

/**
 * <p>1. 记录基准时间
 */
public class ReportTimer {

    /**
     * Nothing in this class assigns baseTime, so getBaseTime returns 0.
     */
    static private long baseTime = 0L;

    static {
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
    }

    public static long getBaseTime() {
        return ReportTimer.baseTime;
    }
}
