// Stand-in for the Xiaomi game booster SDK and the phone's booster service (a device, not rebuilt): a Xiaomi phone supports it; thermal and power-save changes come from Android's PowerManager.
package com.xiaomi.boostersdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import org.json.JSONObject;

import java.util.UUID;

public class GameBoosterManager {
    private static final String TAG = "GameBoosterManager";
    private static final String UUID_VALUE = UUID.randomUUID().toString();
    private static String preDownloadSwitch = "0";

    public static boolean checkIfSupportGameBooster() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * 1002 the device's uuid, 1003 the booster's strategies, 1006 the pre-download switch (set by a
     * non-empty param); null for any other type.
     */
    public static synchronized String getPlatformShareGameData(int type, String param) {
        try {
            switch (type) {
                case 1002:
                    return new JSONObject().put("uuid", UUID_VALUE).toString();
                case 1003:
                    return "{\"Version\":\"1\",\"SupportFunc\":\"[1,3]\",\"SupportScene\":\"[1,2,3]\",\"IsSupport\":1}";
                case 1006:
                    if (param != null && !param.isEmpty()) {
                        preDownloadSwitch = param;
                    }
                    return preDownloadSwitch;
                default:
                    return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The listener hears the current thermal status, then each change.
     */
    public static void registerThermalControlListener(Context context, final GameBoosterEngineCallback callback) {
        if (Build.VERSION.SDK_INT < 29) {
            return;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        callback.onThermalControlChanged(powerManager.getCurrentThermalStatus());
        powerManager.addThermalStatusListener(callback::onThermalControlChanged);
    }

    /**
     * The callback hears "power_save_mode" ("1" or "0") on each change of the power-save mode.
     */
    public static void registerSystemCallback(Context context, final SystemCallback callback) {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                callback.systemCallback("power_save_mode", powerManager.isPowerSaveMode() ? "1" : "0");
            }
        }, new IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
    }

    public static void updateGameInfo(String json) {
        Log.i(TAG, "game info " + json);
    }
}
