package com.belmeno.mgpa.report.entity;

/**
 * Names of the perf events that MGPA reports.
 */
public enum BeaconEvent {
    SCENE_SWITCH("scene_switch"),
    FPS("perf_fps");

    private final String value;

    BeaconEvent(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
