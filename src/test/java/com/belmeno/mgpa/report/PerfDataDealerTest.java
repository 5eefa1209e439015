/*
 * Drives PerfDataDealer with scene, CPU-level and FPS events, and reads what reaches TDM from logs
 * under the tag TDataMaster. A repeated scene id produces no report, and a change of scene
 * produces one scene_switch report naming the old and the new scene. FPS samples are held until
 * the twelfth, and then one perf_fps report carries all twelve.
 */
package com.belmeno.mgpa.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belmeno.mgpa.perf.keys.PerfEventId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PerfDataDealerTest {
    @Test
    public void sceneSwitchIsReportedOnceAndTwelveFpsSamplesAsOneBatch() {
        // Without a config every event goes to TDM, whose stand-in logs it.
        Reporter.init("http://127.0.0.1:9/", null, false, "");
        PerfDataDealer dealer = new PerfDataDealer();
        // The second SCENE 1 repeats the current scene; only the change to 2 is expected to be
        // reported.
        dealer.dealEvent(PerfEventId.SCENE.getId(), "1");
        dealer.dealEvent(PerfEventId.SCENE.getId(), "1");
        dealer.dealEvent(PerfEventId.SCENE.getId(), "2");
        dealer.dealEvent(PerfEventId.CPU_LEVEL.getId(), "3");
        // An array under the SCENE id must not count as an FPS sample; if it did, the batch would
        // fill one call early and the count check in the loop would fail.
        dealer.dealFpsData(PerfEventId.SCENE.getId(), new float[]{1f});
        StringBuilder averages = new StringBuilder("fps_avg=");
        for (int i = 0; i < 12; i++) {
            // Checked before each call: only the scene_switch report exists until the twelfth
            // sample is added.
            assertEquals(1, ShadowLog.getLogsForTag("TDataMaster").size());
            dealer.dealFpsData(PerfEventId.FPS.getId(), new float[]{i, i + 1});
            // Each sample {i, i+1} averages to i + 0.5, written with two decimals, so the expected
            // list starts 0.50|1.50.
            averages.append(i == 0 ? "" : "|").append(String.format(Locale.ENGLISH, "%.2f", i + 0.5f));
        }

        List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag("TDataMaster");
        assertEquals(2, reports.size());
        String sceneSwitch = reports.get(0).msg;
        assertTrue(sceneSwitch, sceneSwitch.startsWith("reportEvent 2007 scene_switch {"));
        assertTrue(sceneSwitch, sceneSwitch.contains("old_scene=1") && sceneSwitch.contains("new_scene=2"));
        String fps = reports.get(1).msg;
        assertTrue(fps, fps.startsWith("reportEvent 2007 perf_fps {"));
        assertTrue(fps, fps.contains(averages));
        assertTrue(fps, fps.contains("fps=0.0_1.0|1.0_2.0|"));
        // The CPU level 3, set once, is repeated for each of the twelve samples.
        assertTrue(fps, fps.contains("cpu_level=3|3|3|3|3|3|3|3|3|3|3|3"));
        assertTrue(fps, fps.contains("commond_id=0|"));
    }
}
