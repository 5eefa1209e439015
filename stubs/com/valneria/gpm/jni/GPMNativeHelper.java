// Stand-in for the JNI bridge of GPM's native library, which can't be had: the battery reading in Java, no Vulkan.
package com.valneria.gpm.jni;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.valneria.gpm.apm.EngineMetaInfoHandler;

public class GPMNativeHelper {

    /**
     * The battery temperature in tenths of a degree from the battery's sticky broadcast; 0 when
     * there is no reading.
     */
    public static int getNativeBatteryTemp() {
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            return 0;
        }
        Intent battery = app.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
    }

    /**
     * There is no Vulkan here, so the answer is always the invalid GpuInfo, never null.
     */
    public static EngineMetaInfoHandler.GpuInfo getGpuInfoByVulkan() {
        return new EngineMetaInfoHandler.GpuInfo("NA", "NA", "NA");
    }
}
