/*
 * Routes raw events and FPS arrays into PerfStateStore and batches FPS samples for upload.
 * dealEvent updates scene and level state before storing every event; dealFpsData fills an
 * FpsBatch and reports it once it holds twelve samples.
 */
package com.belmeno.mgpa.report;

import com.belmeno.mgpa.common.GlobalConfig;
import com.belmeno.mgpa.perf.keys.PerfEventId;
import com.belmeno.mgpa.perf.state.PerfStateStore;
import com.belmeno.mgpa.toolkit.util.ArrayUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.Locale;

public class PerfDataDealer extends DataDealerBase {
    private static final String tag = GlobalConfig.LOG_TAG;
    private FpsBatch currentBatch = null;

    public PerfDataDealer() {
    }

    @Override
    public void dealEvent(int id, String value) {
        PerfEventId eventId = PerfEventId.fromId(id);

        switch (eventId) {
            case SCENE:
                // recordScene compares against the old currentScene, so it has to run before
                // setCurrentScene overwrites it.
                recordScene(value);
                PerfStateStore.setCurrentScene(value);
                break;
            case GPU_LEVEL:
            case CPU_LEVEL:
                // A CPU or GPU level change also stores the base time under the command id.
                PerfStateStore.updateEvent(PerfEventId.COMMOND_ID.getId(), String.valueOf(ReportTimer.getBaseTime()));
                break;
        }

        PerfStateStore.updateEvent(id, value);
    }

    @Override
    public void dealFpsData(int eventId, float[] fpsData) {
        try {
            if (eventId == PerfEventId.FPS.getId()) { // FPS

                if (null == currentBatch) {
                    currentBatch = new FpsBatch(0);
                }
                if (currentBatch.getCount() < 12) {
                    // The English locale keeps a dot as the decimal mark: samples 30 and 60 give
                    // "45.00".
                    String avgFrameRate = String.format(Locale.ENGLISH, "%.2f", average(fpsData));
                    currentBatch.addSample(ArrayUtil.floatArrayToString(fpsData, "_"), avgFrameRate);
                }

                // 满12个FPS批量上报
                if (currentBatch.getCount() >= 12) {
                    ReportUploader.reportFps(currentBatch.values);
                    currentBatch = new FpsBatch(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(tag, "DataDealer:dealData: exception2.");
        }
    }
}
