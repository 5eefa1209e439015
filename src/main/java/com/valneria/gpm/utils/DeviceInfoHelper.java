package com.valneria.gpm.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Device facts for GPM.
 */
public class DeviceInfoHelper {

    /**
     * Whether the device's Wi-Fi supports the 5 GHz band. False when there is no Wi-Fi.
     */
    public static boolean isWifiEnable5GHz(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.is5GHzBandSupported();
    }
}
