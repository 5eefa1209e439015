package com.valneria.gpm.apm;

import android.content.Context;
import android.os.Build;
import android.os.Debug;

/**
 * Reads the memory of this process for ApmInfoMgr.
 */
public class MemInfoFetcher {

    /**
     * Memory of this process in KiB.
     */
    public static class PssInfo {
        int mPss;
        int mSwap;
    }

    /**
     * Reads this process's PSS and swapped-out memory.
     */
    public static PssInfo getPssMemorySize(Context context, boolean ignored) {
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        PssInfo pssInfo = new PssInfo();
        pssInfo.mPss = memoryInfo.getTotalPss();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String swap = memoryInfo.getMemoryStat("summary.total-swap");
            pssInfo.mSwap = swap == null ? 0 : Integer.parseInt(swap);
        }
        return pssInfo;
    }
}
