package com.belmeno.mgpa.report;

import com.belmeno.mgpa.perf.state.PerfStateStore;
import com.belmeno.mgpa.report.entity.BeaconEvent;

import java.util.HashMap;

/**
 * Builds the perf reports and hands them to Reporter.
 */
public class ReportUploader {
    private static final long START_TIME = System.currentTimeMillis();

    /**
     * Reports the scene left, the scene entered and the milliseconds spent in the scene left.
     */
    public static void reportSceneSwitch(String newScene, String oldScene) {
        HashMap<String, String> data = new HashMap<>();
        data.put("old_scene", oldScene);
        data.put("new_scene", newScene);
        data.put("scene_time", String.valueOf(System.currentTimeMillis() - PerfStateStore.getSceneStartTime()));
        Reporter.report(BeaconEvent.SCENE_SWITCH, data);
    }

    /**
     * Milliseconds since the reporting started.
     */
    public static String getRelativeTime() {
        return String.valueOf(System.currentTimeMillis() - START_TIME);
    }

    public static void reportFps(HashMap<String, String> batch) {
        Reporter.report(BeaconEvent.FPS, batch);
    }
}
