/*
 * Collects memory samples for the current process through NativeInfo and renders them as a JSON
 * array. refreshMemStats fills one shared snapshot, recordSample copies it into a slot of the
 * caller's list, and toJson writes the whole list. toJson adds app and device details that it
 * reads at render time. The memory and swap totals and the mode are static on MemStat, so every
 * sample shares them. setCrashInfo must run before the loading methods, and buffer must be
 * assigned before toJson, since both start out null.
 */
package com.dravovik.crashsight.proguard;

import com.dravovik.crashsight.crashreport.NativeInfo;
import com.dravovik.crashsight.crashreport.common.info.AppInfo2;
import com.dravovik.crashsight.crashreport.common.info.DeviceInfo;

import java.util.Iterator;
import java.util.List;

public final class MemStatMgr {

    /**
     * Reused by every toJson call, which clears it first before building the new array.
     */
    public static StringBuffer buffer = null;
    private static NativeInfo crashInfo = null;

    public static void setCrashInfo(NativeInfo crashNative) {
        crashInfo = crashNative;
    }

    /**
     * Loads the totals only while they are still unknown.
     */
    public static void loadTotalMemAndSwap() {
        // Runs the native query only while either total is still -1; once both are set they are
        // never read again. A result that is null or not exactly two longs leaves them at -1, so
        // the next call retries. Values are multiplied by 1024 (<<10): 8000000 becomes 8192000000.
        if (MemStat.memTotalBytes == -1 || MemStat.swapTotalBytes == -1) {
            try {
                // A null crashInfo throws here, and the catch below logs it instead of propagating
                // it.
                long[] totalMemAndSwap = crashInfo.getTotalMemAndSwapFromNative();
                if (totalMemAndSwap != null && totalMemAndSwap.length == 2) {
                    MemStat.memTotalBytes = totalMemAndSwap[0] << 10;
                    MemStat.swapTotalBytes = totalMemAndSwap[1] << 10;
                }
            } catch (Throwable e) {
                InnerLog.log("getTotalMemAndSwapFromNative error");
                InnerLog.printStack(e);
            }
        }
    }

    public static void setMode(int mode) {
        MemStat.mode = mode;
    }

    /**
     * Writes the snapshot's count, which recordSample copies into each later sample.
     */
    public static void setCount(int count) {
        MemStatMgr.snapshot.count = count;
    }

    /**
     * Latest readings; refreshMemStats and setCount overwrite them, and recordSample copies them
     * out.
     */
    private static final MemStat snapshot = new MemStat();

    /**
     * Unlike loadTotalMemAndSwap, this method has no catch, so crashInfo must be set before the
     * first call. A pair that cannot be read is set to -1, so a stale reading is not carried into
     * the next sample. RSS and VSS are stored as returned, while available memory and swap are
     * multiplied by 1024.
     */
    public static synchronized void refreshMemStats() {
        long[] rssAndVssFromNative = crashInfo.getRssVssFromNative();
        if (rssAndVssFromNative != null && rssAndVssFromNative.length == 2) {
            snapshot.rssBytes = rssAndVssFromNative[0];
            snapshot.vssBytes = rssAndVssFromNative[1];
        } else {
            snapshot.rssBytes = -1;
            snapshot.vssBytes = -1;
        }
        long[] availMemAndSwap = crashInfo.getAvailableMemAndSwapFromNative();
        if (availMemAndSwap != null && availMemAndSwap.length == 2) {
            snapshot.availMemBytes = availMemAndSwap[0] << 10;
            snapshot.availSwapBytes = availMemAndSwap[1] << 10;
        } else {
            snapshot.availMemBytes = -1;
            snapshot.availSwapBytes = -1;
        }
    }

    /**
     * Commas go before every item except the first, giving [{...},{...}]. An empty list yields
     * "[]", and so does a null list, because the outer handler catches the resulting exception.
     * Each item has its own try, so an error is logged and the loop goes on to the next item.
     */
    public static String toJson(List<MemStat> memInfoList) {
        buffer.delete(0, buffer.length());
        buffer.append("[");
        boolean isFirstItem = true;
        try {
            Iterator<MemStat> iterator = memInfoList.iterator();
            while (iterator.hasNext()) {
                MemStat item = iterator.next();
                if (!isFirstItem) {
                    buffer.append(",");
                }
                isFirstItem = false;
                buffer.append("{");
                try {
                    // App fields are fetched again for every item, so all items carry the app's
                    // current details rather than those at sampling time.
                    AppInfo2 appInfo = AppInfo2.getInstance();
                    if (appInfo != null) {
                        buffer.append("\"M25\":\"").append(appInfo.packageName).append("\",");
                        buffer.append("\"M00\":\"").append(appInfo.versionName).append("\",");
                        buffer.append("\"M01\":\"").append(appInfo.getProcessName()).append("\",");
                        buffer.append("\"M04\":\"").append(appInfo.getVersionCode()).append("\",");
                        buffer.append("\"M05\":\"").append(appInfo.getUid()).append("\",");
                        buffer.append("\"M06\":\"").append(AppInfo2.getAndroidRelease()).append("\",");
                        buffer.append("\"M07\":\"").append(appInfo.getTargetSdkVersion()).append("\",");
                        // The pid is written unquoted as a number, while the app details above are
                        // written as quoted strings.
                        buffer.append("\"M08\":").append(appInfo.pid).append(",");
                        if (appInfo.splitNames != null && !appInfo.splitNames.isEmpty()) {
                            StringBuilder joinedSplitNames = new StringBuilder();
                            // Names are joined with no separator: {"base", "extra"} gives
                            // "baseextra".
                            for (String splitName : appInfo.splitNames) {
                                joinedSplitNames.append(splitName);
                            }
                            buffer.append("\"M19\":\"").append(joinedSplitNames).append("\",");
                        }
                        buffer.append("\"M26\":\"").append(appInfo.getApiLevel()).append("\",");
                        buffer.append("\"M27\":\"").append(appInfo.getMaxMemory()).append("\",");
                    }
                    buffer.append("\"M09\":").append(item.timestamp).append(",");
                    buffer.append("\"M13\":").append(item.count).append(",");
                    buffer.append("\"M14\":").append(MemStat.memTotalBytes).append(",");
                    buffer.append("\"M28\":").append(MemStat.swapTotalBytes).append(",");
                    buffer.append("\"M16\":").append(item.vssBytes).append(",");
                    buffer.append("\"M24\":").append(item.rssBytes).append(",");
                    buffer.append("\"M17\":").append(item.availMemBytes).append(",");
                    buffer.append("\"M29\":").append(item.availSwapBytes).append(",");
                    // This field has no trailing comma; the device block below adds its own
                    // leading comma, so the object stays valid JSON whether or not DeviceInfo is
                    // available.
                    buffer.append("\"M30\":").append(MemStat.mode);
                    DeviceInfo device = DeviceInfo.getInstance();
                    if (device != null) {
                        buffer.append(",");
                        buffer.append("\"M10\":\"").append(device.getModel()).append("\",");
                        buffer.append("\"M11\":\"").append(device.getManufacturer()).append("\",");
                        buffer.append("\"M12\":\"").append(device.getPrimaryAbi()).append("\"");
                    }
                    buffer.append("}");
                } catch (Exception e) {
                    CrashLog.error("MemStatMgr toJson error");
                    CrashLog.printErrorStack(e);
                }
            }
        } catch (Exception e) {
            CrashLog.error("memInfoList toJson error");
            CrashLog.printErrorStack(e);
        }
        buffer.append("]");
        return buffer.toString();
    }

    /**
     * The slot index is timeStamp modulo the list size, so the list acts as a ring: with 30 slots,
     * a timeStamp of 65 overwrites slot 5. The list must be non-empty and timeStamp non-negative;
     * otherwise the modulo divides by zero or gives a negative index. The stored timestamp is the
     * wall clock, not timeStamp.
     */
    public static void recordSample(List<MemStat> memInfoList, long timeStamp) {
        AppInfo2 appInfo = AppInfo2.getInstance();
        MemStat item = memInfoList.get((int) (timeStamp % memInfoList.size()));
        if (item != null) {
            if (appInfo != null) {
                appInfo.getProcessName();
                appInfo.getVersionCode();
                appInfo.getUid();
                appInfo.getTargetSdkVersion();
            }
            item.timestamp = System.currentTimeMillis();
            item.vssBytes = snapshot.vssBytes;
            item.rssBytes = snapshot.rssBytes;
            item.availMemBytes = snapshot.availMemBytes;
            item.availSwapBytes = snapshot.availSwapBytes;
            item.count = snapshot.count;
        }
    }

    /**
     * Static fields hold values common to all samples, and instance fields hold one sample; -1
     * marks a value not yet known.
     */
    public static final class MemStat {

        static long memTotalBytes = -1;
        static long swapTotalBytes = -1;
        static int mode = -1;

        long timestamp = -1;
        long vssBytes = -1;
        long rssBytes = -1;
        long availMemBytes = -1;
        long availSwapBytes = -1;
        int count = -1;
    }
}
