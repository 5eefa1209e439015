/*
 * Gives callers a single, eagerly created proxy for the TDataMaster singleton; report events and
 * device info go through getInstance, and each method passes its arguments on unchanged.
 */
package com.belmeno.mgpa.report.impl.tdm;

import com.tdatamaster.tdm.TDataMaster;

import java.util.HashMap;

/**
 * MGPA's front for the TDM SDK.
 */
public class TDataMasterProxy {

    private static final TDataMasterProxy sInstance = new TDataMasterProxy();

    /**
     * Private, so the static instance is the only one.
     */
    private TDataMasterProxy() {
    }

    public static TDataMasterProxy getInstance() {
        return sInstance;
    }

    public void reportEvent(int srcId, String eventName, HashMap<String, String> params) {
        TDataMaster.getInstance().reportEvent(srcId, eventName, params);
    }

    public void setDeviceInfo(String key, String value) {
        TDataMaster.getInstance().setDeviceInfo(key, value);
    }
}
