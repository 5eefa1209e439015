package com.tdatamaster.tdm;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the TDM data reporting SDK (its server is not rebuilt): keeps the reports it is given.
 */
public class TDataMaster {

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

    private static final TDataMaster INSTANCE = new TDataMaster();

    public final List<Report> reports = new ArrayList<>();
    public Context context;
    public int logLevel;

    public static TDataMaster getInstance() {
        return INSTANCE;
    }

    public void initialize(Context ctx) {
        context = ctx;
    }

    public void setLogLevel(int level) {
        logLevel = level;
    }

    public String getTDMSDKVersion() {
        return "stand-in";
    }

    public void reportEvent(int srcId, String eventName, Map<String, String> params) {
        reports.add(new Report(srcId, eventName, params, null));
    }

    public void reportBinary(int srcId, String eventName, byte[] data, int length) {
        reports.add(new Report(srcId, eventName, null, Arrays.copyOf(data, length)));
    }
}
