/*
 * Forwards events and device-info settings to TDataMasterProxy through a lazily created singleton.
 * Every event goes out under the fixed source ID 2007 after its attributes are logged.
 */
package com.belmeno.mgpa.report.impl.tdm;

import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.HashMap;

public class TDMReport {

    public static final int TDM_SRC_ID = 2007; //TDM上报使用的srcID

    private static volatile TDMReport mInstance;

    private TDMReport(){}

    public static TDMReport getInstance() {
        if (mInstance == null) {
            // Double-checked locking on the volatile field, so only one instance is created even
            // under concurrent first calls.
            synchronized (TDMReport.class) {
                if (mInstance == null) {
                    mInstance = new TDMReport();
                }
            }
        }
        return mInstance;
    }


    /**
     * 使用TDM进行上报
     * @param tagEvent 事件
     * @param attributes 属性和属性值
     */
    public void reportNow(String tagEvent, HashMap<String, String> attributes) {
        // The log carries the event tag and every attribute pair before the proxy is called.
        LogUtil.printMapData("[MGPA_Report]|[TDM]: " + tagEvent, attributes);
        TDataMasterProxy.getInstance().reportEvent(TDM_SRC_ID, tagEvent, attributes);
    }

    /**
     * 设置TDM上报的设备信息
     * @param key key
     * @param value value
     */
    public void setDeviceInfo(String key, String value) {
        TDataMasterProxy.getInstance().setDeviceInfo(key, value);
    }
}
