package com.belmeno.mgpa.report.entity;

import java.util.Map;
import java.util.Set;

/**
 * Which engine reports each event ("1" MGPA, else TDM) and, with sampling on, which events may be
 * reported.
 */
public class EventReportConfig {
    private final Map<String, String> key2Engine;
    private final Set<String> allowedReportKeys;
    private final boolean samplingEventReport;

    public EventReportConfig(Map<String, String> key2Engine, Set<String> allowedReportKeys, boolean samplingEventReport) {
        this.key2Engine = key2Engine;
        this.allowedReportKeys = allowedReportKeys;
        this.samplingEventReport = samplingEventReport;
    }

    public Map<String, String> getKey2Engine() {
        return key2Engine;
    }

    public Set<String> getAllowedReportKeys() {
        return allowedReportKeys;
    }

    public boolean isSamplingEventReport() {
        return samplingEventReport;
    }
}
