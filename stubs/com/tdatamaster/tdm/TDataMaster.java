package com.tdatamaster.tdm;

import android.os.Build;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the TDM analytics SDK (its report server is not rebuilt): events go to the log, with the
 * device model while device info is enabled.
 */
public class TDataMaster {
    private static final TDataMaster instance = new TDataMaster();
    private boolean deviceInfoEnabled = true;

    public static TDataMaster getInstance() {
        return instance;
    }

    public void enableDeviceInfo(boolean enable) {
        deviceInfoEnabled = enable;
    }

    public void reportEvent(int srcId, String eventName, Map<String, String> params) {
        Log.i("TDataMaster", "event " + srcId + " " + eventName + " " + params
                + (deviceInfoEnabled ? " device " + Build.MODEL : ""));
    }
}
