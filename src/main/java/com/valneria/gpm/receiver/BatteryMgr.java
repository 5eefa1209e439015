package com.valneria.gpm.receiver;

import android.content.Context;
import android.os.BatteryManager;

/**
 * Battery readings for GPM.
 */
public class BatteryMgr {

    /**
     * The battery's current now in microamperes, negative while discharging; 0 when unknown.
     */
    public static int getBatteryCurrent(Context context) {
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        if (batteryManager == null) {
            return 0;
        }
        int current = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
        // Integer.MIN_VALUE means the property is not supported.
        return current == Integer.MIN_VALUE ? 0 : current;
    }
}
