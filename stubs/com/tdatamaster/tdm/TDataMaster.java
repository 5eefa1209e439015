package com.tdatamaster.tdm;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the TDM analytics SDK: events go to the log, with the device info set so far while device
 * info is enabled.
 */
public class TDataMaster {
    private static final String TAG = "TDataMaster";
    private static final TDataMaster sInstance = new TDataMaster();
    private final Map<String, String> deviceInfo = new HashMap<>();
    private boolean deviceInfoEnabled = true;

    public static TDataMaster getInstance() {
        return sInstance;
    }

    public synchronized void enableDeviceInfo(boolean enable) {
        deviceInfoEnabled = enable;
    }

    public synchronized void reportEvent(int srcId, String eventName, Map<String, String> params) {
        Log.i(TAG, "reportEvent " + srcId + " " + eventName + " " + params + (deviceInfoEnabled ? " device " + deviceInfo : ""));
    }

    public synchronized void setDeviceInfo(String key, String value) {
        deviceInfo.put(key, value);
    }
}
