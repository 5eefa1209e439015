package com.belmeno.mgpa.perf.state;

import com.belmeno.mgpa.perf.keys.PerfEventId;
import com.belmeno.mgpa.vendor.strategy.StrategyManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The latest perf state of the game: the current scene and the latest value of each event.
 */
public class PerfStateStore {
    /**
     * "-1" until the first scene event.
     */
    public static String currentScene = "-1";
    /**
     * The latest value per event key, added to each FPS sample.
     */
    public static Map<String, String> currentValues = new HashMap<>();

    private static long sceneStartTime = 0L;
    private static int matchMark = 0;
    private static String matchState = null;
    private static String tempLevel = null;
    private static String dynamicSetting = null;

    public static void setSceneStartTime(long time) {
        sceneStartTime = time;
    }

    public static long getSceneStartTime() {
        return sceneStartTime;
    }

    public static void setCurrentScene(String scene) {
        currentScene = scene;
    }

    /**
     * Match state, temperature level and dynamic setting are kept apart and added to the samples
     * under their report keys; an event with an unlisted id is kept under its id.
     */
    public static void updateEvent(int id, String value) {
        PerfEventId event = PerfEventId.fromId(id);
        switch (event) {
            case MATCH_STATE:
                // Each change of the match state starts a new match mark.
                if (matchState == null || !matchState.equals(value)) {
                    matchMark++;
                }
                matchState = value;
                break;
            case TEMP_LEVEL:
                tempLevel = value;
                break;
            case DYNAMIC_SETTING:
                dynamicSetting = value;
                break;
            default:
                currentValues.put(event == PerfEventId.UNKNOWN ? String.valueOf(id) : event.getKey(), value);
        }
    }

    public static int getMatchMark() {
        return matchMark;
    }

    /**
     * The current scene as a number, or -1.
     */
    public static int getSceneId() {
        try {
            return Integer.parseInt(currentScene);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Whether the phone vendor's strategy lists the scene.
     */
    public static boolean isSceneIdSupported(int sceneId) {
        return StrategyManager.getInstance().isFuncSupported(sceneId);
    }

    public static String getMatchState() {
        return matchState;
    }

    public static String getTempLevel() {
        return tempLevel;
    }

    public static String getDynamicSetting() {
        return dynamicSetting;
    }

    /**
     * Values carry into later samples, so a collected key keeps its value.
     */
    public static void markCollected(String key) {
    }
}
