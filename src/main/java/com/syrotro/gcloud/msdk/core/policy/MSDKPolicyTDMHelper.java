/*
 * Wraps TDataMaster. getEventMap builds a map that holds the event name, and reportEvent sends
 * such a map under source id 0.
 */
package com.syrotro.gcloud.msdk.core.policy;

import com.tdatamaster.tdm.TDataMaster;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the policy screen's events to TDM.
 */
public class MSDKPolicyTDMHelper {
    private static final int POLICY_TDM_SRC_ID = 0;
    private static final String EVENT_NAME = "eventName";

    public static void enableDeviceInfo(boolean enable) {
        TDataMaster.getInstance().enableDeviceInfo(enable);
    }

    public static Map<String, String> getEventMap(String eventName) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put(EVENT_NAME, eventName);
        return eventMap;
    }

    public static void reportEvent(Map<String, String> eventMap) {
        // The event name is read back out of the map, so the map must hold the eventName key, as
        // getEventMap's does; that entry is also sent along with the parameters.
        TDataMaster.getInstance().reportEvent(POLICY_TDM_SRC_ID, eventMap.get(EVENT_NAME), eventMap);
    }
}
