/*
 * Single entry for event reporting, sending each event to the MGPA or TDM reporter. init must run
 * first to store the event config, region flag and proxy class name and to initialise
 * MGPAReporter. report then filters the event through disAllowedReport and picks the engine from
 * the config's per-event key2Engine map.
 */
package com.belmeno.mgpa.report;

import com.belmeno.mgpa.report.entity.BeaconEvent;
import com.belmeno.mgpa.report.entity.EventReportConfig;
import com.belmeno.mgpa.report.impl.mgpa.MGPAReporter;
import com.belmeno.mgpa.report.impl.tdm.TDMReport;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.StringUtil;

import java.util.HashMap;

/**
 * <p>1. 封装MGPAReporter和TDMReport上报
 */
public class Reporter {

    public static final String TAG = "[MGPA_Reporter]";
    public static final String TYPE_MGPA = "1";
    public static final String TYPE_TDM = "2";
    public static final String URL_DEFAULT_REPORT = "/stat/log_report";
    private static String sProxyFullClassName = "";
    /**
     * Volatile flag set at the end of init and read by hadInit.
     */
    private static volatile boolean hadInit = false;
    private static EventReportConfig sEventReportConfig;
    private static boolean sIsInternational;

    /**
     * 根据配置项EventReportConfig中的key2Engine决定上报模式，"1"为MGPAReporter，其余为TDM。
     * 通过{@link #disAllowedReport}过滤不允许上报的事件
     *
     * @param eventName  需要上报的事件名
     * @param attributes 需要上报的参数
     */
    public static void report(String eventName, HashMap<String, String> attributes) {
        // Exceptions from filtering or from the chosen reporter are caught and printed rather than
        // passed to callers.
        try {
            if (disAllowedReport(eventName)) {
                LogUtil.debug("[report]: eventName: [%s] is disallowed to be reported.", eventName);
                return;
            }
            // TDM is the default: a missing config, a missing map or an unmapped event all go to
            // TDMReport. Only a mapped "1" selects MGPAReporter, and any other mapped value also
            // goes to TDM.
            String engine = TYPE_TDM;
            if (sEventReportConfig != null && sEventReportConfig.getKey2Engine() != null) {
                String configEngine = sEventReportConfig.getKey2Engine().get(eventName);
                if (configEngine != null) {
                    engine = configEngine;
                }
            }
            if (TYPE_MGPA.equals(engine)) {
                MGPAReporter.report(eventName, attributes);
            } else {
                TDMReport.getInstance().reportNow(eventName, attributes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void report(BeaconEvent event, HashMap<String, String> attributes) {
        if (event == null) {
            LogUtil.e(TAG, "[report]: event is null!");
            return;
        }
        // A BeaconEvent is reduced to its string value, so both overloads share the same filtering
        // and routing.
        report(event.getValue(), attributes);
    }


    /**
     * 初始化上报模块
     */
    public static void init(String appKey, EventReportConfig eventReportConfig, boolean isInternational, String proxyFullClassName) {
        // A null config or an empty appKey is only logged; initialisation continues and stores
        // them anyway.
        if (eventReportConfig == null) {
            LogUtil.e(TAG, "[init]: EventReportConfig is null.");
        }
        if (StringUtil.isEmpty(appKey)) {
            LogUtil.e(TAG, "[init]: url is null.");
        }
        sEventReportConfig = eventReportConfig;
        sIsInternational = isInternational;
        sProxyFullClassName = proxyFullClassName;
        MGPAReporter.init(appKey);
        hadInit = true;
        LogUtil.d(TAG, "[Reporter|init]: Reporter module init finish.");
    }

    public static boolean isInternational() {
        return sIsInternational;
    }

    public static boolean hadInit() {
        return hadInit;
    }

    public static String getProxyFullClassName() {
        return sProxyFullClassName;
    }

    /**
     * 根据EventReportConfig，判断当前事件是否允许上报
     */
    private static boolean disAllowedReport(String event) {
        try {
            // 配置为空，为了保证数据不丢失，不限制上报
            if (sEventReportConfig == null || sEventReportConfig.getAllowedReportKeys() == null) {
                LogUtil.e(TAG, "[disAllowedReport]: EventReport Config is null.");
                return false;
            } else if (!sEventReportConfig.isSamplingEventReport()) {
                return false;
            }
            return !sEventReportConfig.getAllowedReportKeys().contains(event);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
