/*
 * Fetches the phone model through PrivacyUtils once and returns the cached copy afterwards; a null
 * result is fetched again.
 */
package com.belmeno.mgpa.device;

import com.evrerex.systemcall.PrivacyUtils;

/**
 * <p>1. 缓存手机型号
 */
public class DeviceModelCache {
    private static volatile String cachedModel;

    public static synchronized String getModel() {
        if (cachedModel != null) {
            return cachedModel;
        }
        cachedModel = PrivacyUtils.getModel();
        return cachedModel;
    }
}
