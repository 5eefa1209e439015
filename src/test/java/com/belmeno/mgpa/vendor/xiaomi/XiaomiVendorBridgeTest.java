/*
 * Drives two chained XiaomiVendorBridge instances under Robolectric, with the manufacturer set to
 * Xiaomi, and records every callback event in arrival order. checkVendorServer connects the first
 * bridge and is expected to hand on to its successor, which connects too. The bridge also relays
 * thermal status and power-save changes through the callback, logs game info and answers
 * getSystemData queries.
 */
package com.belmeno.mgpa.vendor.xiaomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.belmeno.mgpa.vendor.VendorKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XiaomiVendorBridgeTest {
    @Test
    public void connectsPushesTheStrategyRelaysCallbacksAndReadsData() {
        Application app = RuntimeEnvironment.getApplication();
        PowerManager power = app.getSystemService(PowerManager.class);
        // The manufacturer is set before any bridge is built, so both run on what looks like a
        // Xiaomi device.
        ShadowBuild.setManufacturer("Xiaomi");
        List<String> events = new ArrayList<>();
        // Turns each event into a string: "connected" for a connection and key=value for an info
        // update, with enum keys printed by name.
        BaseVendorBridge.Callback callback = new BaseVendorBridge.Callback() {
            @Override
            public void onConnectSuccess(BaseVendorBridge bridge) {
                events.add("connected");
            }

            @Override
            public void onUpdatePhoneInfo(VendorKey key, String value) {
                events.add(key + "=" + value);
            }

            @Override
            public void onUpdatePhoneInfo(String key, String value) {
                events.add(key + "=" + value);
            }
        };
        XiaomiVendorBridge bridge = new XiaomiVendorBridge();
        XiaomiVendorBridge next = new XiaomiVendorBridge();
        bridge.setCallback(callback);
        // Chaining next as the successor is what produces the second connected event, expected at
        // index 3 after the first bridge's own three events.
        bridge.setSuccessor(next);
        next.setCallback(callback);
        // Thermal status 1 is set before connecting, so it is expected as the first info update,
        // TEMPERATURE_LEVEL=1.
        shadowOf(power).setCurrentThermalStatus(1);

        bridge.checkVendorServer();
        // The status and power-save mode change after connecting. The broadcast plus idling the
        // main looper runs the pending receivers, so TEMPERATURE_LEVEL=3 and power_save_mode=1 are
        // expected somewhere in the events.
        shadowOf(power).setCurrentThermalStatus(3);
        shadowOf(power).setIsPowerSaveMode(true);
        app.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // Key 3 with value 60 is expected to be logged under the GameBoosterManager tag as the
        // JSON object {"3":"60"}.
        bridge.updateGameInfo(3, "60");

        // The strategy string returned here must equal the one pushed through the callback right
        // after connecting.
        String strategy = bridge.getSystemData(VendorKey.STRATEGY_SUPPORT, null);
        assertTrue(strategy.contains("SupportFunc"));
        assertEquals(events.toString(), "connected", events.get(0));
        assertEquals("TEMPERATURE_LEVEL=1", events.get(1));
        assertEquals("STRATEGY_SUPPORT=" + strategy, events.get(2));
        assertEquals("connected", events.get(3));
        assertTrue(events.toString(), events.contains("TEMPERATURE_LEVEL=3"));
        assertTrue(events.toString(), events.contains("power_save_mode=1"));
        assertEquals("game info {\"3\":\"60\"}", ShadowLog.getLogsForTag("GameBoosterManager").get(0).msg);
        // UNIQUE_ID must be a 36-character string of hex digits and dashes, and the pre-download
        // switch reads 1 when 1 is the default. TEMPERATURE_LEVEL, though reported through the
        // callback, comes back null from getSystemData.
        assertTrue(bridge.getSystemData(VendorKey.UNIQUE_ID, null).matches("[0-9a-f-]{36}"));
        assertEquals("1", bridge.getSystemData(VendorKey.CTRL_PRE_DOWNLOAD_SERVICE_SWITCH, "1"));
        assertNull(bridge.getSystemData(VendorKey.TEMPERATURE_LEVEL, null));
    }
}
