/*
 * Base for event and FPS handlers, giving subclasses scene-switch recording and float averaging.
 */
package com.belmeno.mgpa.report;

import com.belmeno.mgpa.common.GlobalConfig;
import com.belmeno.mgpa.perf.state.PerfStateStore;

/**
 * <p>1. 处理事件字符串和FPS数值数组的基类，由子类实现dealEvent()和dealFpsData()
 */
public class DataDealerBase {

    private static final String tag = GlobalConfig.LOG_TAG;


    protected void recordScene(String scene) {
        long enterTime = System.currentTimeMillis();
        // "-1" means no scene yet, so only the start time is set; a new, different scene reports
        // (new, previous) and restarts the timer. currentScene is only read here, so callers
        // update it afterwards.
        if (PerfStateStore.currentScene.compareTo("-1") == 0) {
            PerfStateStore.setSceneStartTime(enterTime);
        } else {
            if (PerfStateStore.currentScene.compareTo(scene) != 0) {
                ReportUploader.reportSceneSwitch(scene, PerfStateStore.currentScene);
                PerfStateStore.setSceneStartTime(enterTime);
            }
        }
    }

    protected float average(float[] values) {
        float sum = 0;
        for (int i = 0; i < values.length; i++) {
            sum += values[i];
        }

        // An empty array gives 0f/0, which is NaN.
        return sum / values.length;
    }

    public void dealEvent(int id, String value) {
        throw null;
    }

    public void dealFpsData(int eventId, float[] fpsData) {
        throw null;
    }
}
