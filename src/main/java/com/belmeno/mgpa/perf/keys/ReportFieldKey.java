package com.belmeno.mgpa.perf.keys;

/**
 * Keys of the fields that each FPS sample adds to a perf report.
 */
public enum ReportFieldKey {
    TIME_RELATIVE("time_relative"),
    FPS_AVG("fps_avg"),
    MATCH_MARK("match_mark"),
    SDK_SCENEID_SUPPORT("sdk_sceneid_support"),
    MATCH_STATE("match_state"),
    TEMP_LEVEL("temp_level"),
    DYNAMIC_SETTING("dynamic_setting");

    private final String key;

    ReportFieldKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
