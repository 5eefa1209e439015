/*
 * Seeds the battery current, a sticky battery broadcast with a temperature and Wi-Fi 5 GHz support
 * through Robolectric, then checks the value ApmInfoMgr.getInfo returns for each type number and
 * that the types with no source give -2.
 */
package com.valneria.gpm.apm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApmInfoMgrTest {
    @Test
    public void typesFromBatteryMemoryAndWifiAndMinusTwoForTheRest() {
        Application app = RuntimeEnvironment.getApplication();
        ApmInfoMgr mgr = ApmInfoMgr.getInstance();
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, -2048000);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 345));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setIs5GHzBandSupported(true);

        // Traced: -2048000 / 1024 = -2000 keeps the sign, the temperature 345 gives 34 (345 / 10
        // with the remainder dropped), and 5 GHz support reads as 1.
        assertEquals(-2000, mgr.getInfo(app, 2, false));
        assertEquals(34, mgr.getInfo(app, 5, false));
        assertEquals(1, mgr.getInfo(app, 8, false));
        MemInfoFetcher.PssInfo mem = MemInfoFetcher.getPssMemorySize(app, false);
        mgr.setCacheMemInfo(mem);
        // Types 1 and 9 read the cached PSS info set just above, shifted right by 10 bits, that is
        // divided by 1024.
        assertEquals(mem.mPss >> 10, mgr.getInfo(app, 1, true));
        assertEquals(mem.mSwap >> 10, mgr.getInfo(app, 9, false));
        for (int type : new int[] {-1, 0, 6, 7, 10, 11}) {
            assertEquals(-2, mgr.getInfo(app, type, false));
        }
    }
}
