/*
 * Checks that Reporter routes each event by the engine that key2Engine names for it. gpu_info goes
 * to a local MGPAReportServer with its data not in plain text, and login is logged under the
 * TDataMaster tag. not_sampled, which is outside the config's event set, reaches neither. Sending
 * to the server runs off the test thread, so the test polls the MGPA log for the success line
 * before it reads the reports the server received.
 */
package com.belmeno.mgpa.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belmeno.mgpa.report.entity.EventReportConfig;
import com.belmeno.mgpa.report.server.MGPAReportServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReporterTest {
    @Test
    public void key2EngineSendsEventsToTheMgpaServerOrToTdm() throws Exception {
        MGPAReportServer server = new MGPAReportServer();
        try {
            HashMap<String, String> key2Engine = new HashMap<>();
            key2Engine.put("gpu_info", Reporter.TYPE_MGPA);
            key2Engine.put("login", Reporter.TYPE_TDM);
            // Both reported names are in this set, and not_sampled is not.
            EventReportConfig config = new EventReportConfig(key2Engine, new HashSet<>(Arrays.asList("gpu_info", "login")), true);
            // Points the default report path at the local server.
            Reporter.init(server.url(Reporter.URL_DEFAULT_REPORT), config, true, "");
            HashMap<String, String> data = new HashMap<>();
            data.put("gpu", "Adreno");

            Reporter.report("gpu_info", data);
            Reporter.report("login", data);
            Reporter.report("not_sampled", data);

            // The reporter logs success once the server has answered ret 0.
            for (int i = 0; i < 500 && !logged("[gpu_info], report success."); i++) {
                // Up to 500 waits of 20 ms, about 10 seconds, before the assertion below fails.
                Thread.sleep(20);
            }
            assertTrue(logged("[gpu_info], report success."));
            List<JSONObject> reports = server.reports();
            assertEquals(1, reports.size());
            assertEquals("gpu_info", reports.get(0).getString("event_name"));
            // The raw value must not appear in encrypted_data.
            assertFalse(reports.get(0).getString("encrypted_data").contains("Adreno"));
            List<ShadowLog.LogItem> tdm = ShadowLog.getLogsForTag("TDataMaster");
            assertEquals(1, tdm.size());
            // The TDM line carries the event name and the data map as given.
            assertTrue(tdm.get(0).msg, tdm.get(0).msg.startsWith("reportEvent 2007 login {gpu=Adreno}"));
        } finally {
            // Stopped in finally so the server is released even when an assertion fails.
            server.stop();
        }
    }

    /**
     * True when any message logged under the MGPA tag contains the text.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MGPA")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
