package com.dravovik.crashsight.crashreport.common.info;

import android.os.Build;

import com.evrerex.systemcall.PrivacyUtils;

/**
 * The crash SDK's facts about the device.
 */
public final class DeviceInfo {

    private static DeviceInfo instance;

    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    // Model, read through the privacy gate.
    public String getModel() {
        return PrivacyUtils.getModel();
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getPrimaryAbi() {
        return Build.SUPPORTED_ABIS[0];
    }
}
