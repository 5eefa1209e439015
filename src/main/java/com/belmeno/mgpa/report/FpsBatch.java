/*
 * Accumulates FPS samples into one map of pipe-joined strings. Each addSample call writes the
 * current frame rates and state fields into the shared PerfStateStore.currentValues, then appends
 * every entry of that map to values. Each key's string therefore holds one slot per sample, in
 * sample order.
 */
package com.belmeno.mgpa.report;

import com.belmeno.mgpa.common.GlobalConfig;
import com.belmeno.mgpa.perf.keys.PerfEventId;
import com.belmeno.mgpa.perf.keys.ReportFieldKey;
import com.belmeno.mgpa.perf.state.PerfStateStore;

import java.util.HashMap;
import java.util.Map;

class FpsBatch {
    private static final String tag = GlobalConfig.LOG_TAG;
    /**
     * Number of samples added so far; it is also used to pad keys that first appear late.
     */
    public int count = 0;
    public HashMap<String, String> values = new HashMap<>();

    public FpsBatch(int ignored) {
    }

    public int getCount() {
        return this.count;
    }

    public void addSample(String strFrameRate, String strAvgFrameRate) {

        this.count = this.count + 1;

        PerfStateStore.currentValues.put(ReportFieldKey.TIME_RELATIVE.getKey(), ReportUploader.getRelativeTime());
        PerfStateStore.currentValues.put(PerfEventId.FPS.getKey(), strFrameRate);
        PerfStateStore.currentValues.put(ReportFieldKey.FPS_AVG.getKey(), strAvgFrameRate);
        PerfStateStore.currentValues.put(ReportFieldKey.MATCH_MARK.getKey(), String.valueOf(PerfStateStore.getMatchMark()));

        PerfStateStore.currentValues.put(ReportFieldKey.SDK_SCENEID_SUPPORT.getKey(), String.valueOf(PerfStateStore.isSceneIdSupported(PerfStateStore.getSceneId())));
        String matchState = PerfStateStore.getMatchState();
        String tempLevel = PerfStateStore.getTempLevel();
        String dynamicSetting = PerfStateStore.getDynamicSetting();
        // Optional state fields are written only when present, so a null leaves any earlier value
        // in currentValues.
        if (null != matchState) {
            PerfStateStore.currentValues.put(ReportFieldKey.MATCH_STATE.getKey(), matchState);
        }
        if (null != tempLevel) {
            PerfStateStore.currentValues.put(ReportFieldKey.TEMP_LEVEL.getKey(), tempLevel);
        }
        if (null != dynamicSetting) {
            PerfStateStore.currentValues.put(ReportFieldKey.DYNAMIC_SETTING.getKey(), dynamicSetting);
        }
        // 每个key的值按采样顺序以"|"拼接，首次出现的key用空位补齐之前的样本
        for (Map.Entry<String, String> entry : PerfStateStore.currentValues.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            StringBuilder modifyValue = new StringBuilder();
            String curValue = this.values.get(key);
            // A key first seen at sample n gets n-1 leading pipes. A key first seen on the third
            // sample with "x" gives "||x"; an existing "a|b" plus "c" gives "a|b|c".
            if (null == curValue) {
                for (int i = 0; i < this.count - 1; i = i + 1) {
                    modifyValue.append("|");
                }
            } else {
                modifyValue.append(curValue + "|");
            }
            modifyValue.append(value);
            this.values.put(key, modifyValue.toString());
            PerfStateStore.markCollected(key);
        }
    }
}
