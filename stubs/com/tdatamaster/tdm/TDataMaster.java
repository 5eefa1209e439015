package com.tdatamaster.tdm;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the TDM analytics SDK (its server is not rebuilt): keeps the reports it is given and logs
 * them, with the device info set so far while device info is enabled.
 */
public class TDataMaster {
    private static final String TAG = "TDataMaster";
    private static final TDataMaster sInstance = new TDataMaster();
    private final Map<String, String> deviceInfo = new HashMap<>();
    private boolean deviceInfoEnabled = true;

    /** One report: key-value params, or binary data. */
    public static class Report {
        public final int srcId;
        public final String eventName;
        public final Map<String, String> params;
        public final byte[] data;

        Report(int srcId, String eventName, Map<String, String> params, byte[] data) {
            this.srcId = srcId;
            this.eventName = eventName;
            this.params = params;
            this.data = data;
        }
    }

    public final List<Report> reports = new ArrayList<>();

    public static TDataMaster getInstance() {
        return sInstance;
    }

    public void initialize(Context ctx) {
    }

    public void setLogLevel(int level) {
    }

    public String getTDMSDKVersion() {
        return "stand-in";
    }

    public synchronized void enableDeviceInfo(boolean enable) {
        deviceInfoEnabled = enable;
    }

    public synchronized void reportEvent(int srcId, String eventName, Map<String, String> params) {
        Log.i(TAG, "reportEvent " + srcId + " " + eventName + " " + params + (deviceInfoEnabled ? " device " + deviceInfo : ""));
        reports.add(new Report(srcId, eventName, params, null));
    }

    public synchronized void reportBinary(int srcId, String eventName, byte[] data, int length) {
        Log.i(TAG, "reportBinary " + srcId + " " + eventName + " " + length + " bytes");
        reports.add(new Report(srcId, eventName, null, Arrays.copyOf(data, length)));
    }

    public synchronized void setDeviceInfo(String key, String value) {
        deviceInfo.put(key, value);
    }
}
