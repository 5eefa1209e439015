package com.belmeno.mgpa.perf.keys;

/**
 * Perf events sent by the game, by id, with the key their latest value is reported under.
 */
public enum PerfEventId {
    UNKNOWN(0, "unknown"),
    SCENE(1, "scene"),
    FPS(2, "fps"),
    CPU_LEVEL(3, "cpu_level"),
    GPU_LEVEL(4, "gpu_level"),
    COMMOND_ID(5, "commond_id"),
    MATCH_STATE(6, "match_state"),
    TEMP_LEVEL(7, "temp_level"),
    DYNAMIC_SETTING(8, "dynamic_setting");

    private final int id;
    private final String key;

    PerfEventId(int id, String key) {
        this.id = id;
        this.key = key;
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    /**
     * UNKNOWN for an id that is not listed.
     */
    public static PerfEventId fromId(int id) {
        for (PerfEventId event : values()) {
            if (event.id == id) {
                return event;
            }
        }
        return UNKNOWN;
    }
}
