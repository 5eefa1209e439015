/*
 * Feeds string maps into CloudConfig.updateFromConfig and checks the static switches it sets on
 * CloudConfig, and the values it pushes on to CrashConfig, MergeMgr and CrashReport. A second,
 * smaller map shows which values change and which stay. At the end the test restores the shared
 * statics it switched on.
 */
package com.dravovik.crashsight.proguard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravovik.crashsight.crashreport.CrashReport;
import com.dravovik.crashsight.crashreport.crash.CrashConfig;
import com.dravovik.crashsight.crashreport.crash.MergeMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CloudConfigTest {
    @Test
    public void configMapUpdatesSwitchesAndPushesValuesOn() {
        // The current interval is saved because the negative value below is expected to be
        // rejected, leaving the interval unchanged.
        int routineInterval = CloudConfig.routineIntervalInSec;
        Map<String, String> config = new HashMap<>();
        config.put("B29", "1");
        // B29 is turned on by the text 1, while the text true for ANR is expected to leave
        // anrEnable false.
        config.put("AOS_KEY_ANR_ENABLE", "true");
        config.put("AOS_KEY_ROUTINE_INTERVAL_IN_SEC", "-5");
        // The logcat size is given in kilobytes: 256 becomes 256 << 10 = 262144 bytes in
        // CrashConfig.
        config.put("AOS_KEY_LOGCAT_BUFFER_SIZE", "256");
        // Disabled error types are split on semicolons, so "a;b" becomes the array {"a", "b"}.
        config.put("AOS_KEY_UPLOAD_ERROR_DISABLE_TYPE", "a;b");
        // flushIntervalSec is private in MergeMgr, hence the reflective reads below.
        config.put("AOS_KEY_UPLOAD_ERROR_MAP_FLUSH_INTERVAL", "7");
        config.put("AOS_KEY_CRASH_FILTER", "java.lang");
        // A force-debug value of 1 is expected to put CrashReport into debug mode.
        config.put("AOS_KEY_FORCE_DEBUG", "1");
        CloudConfig.getInstance().updateFromConfig(config);

        assertTrue(CloudConfig.enableB29);
        assertFalse(CloudConfig.anrEnable);
        assertEquals(routineInterval, CloudConfig.routineIntervalInSec);
        assertEquals(256 << 10, CrashConfig.logcatBufferSize);
        assertArrayEquals(new String[]{"a", "b"}, CloudConfig.uploadErrorDisableTypes);
        assertEquals(7, (int) ReflectionHelpers.getStaticField(MergeMgr.class, "flushIntervalSec"));
        assertEquals("java.lang", CrashConfig.crashFilter);
        assertTrue(CrashReport.isDebug());

        // Without merging the interval is not pushed; a 0 size keeps the bytes; absent keys keep the rest.
        config.clear();
        config.put("AOS_KEY_MERGE_IMPROVE", "0");
        config.put("AOS_KEY_UPLOAD_ERROR_MAP_FLUSH_INTERVAL", "9");
        config.put("AOS_KEY_LOGCAT_BUFFER_SIZE", "0");
        CloudConfig.getInstance().updateFromConfig(config);

        assertFalse(CrashConfig.mergeImprove);
        assertEquals(7, (int) ReflectionHelpers.getStaticField(MergeMgr.class, "flushIntervalSec"));
        assertEquals(256 << 10, CrashConfig.logcatBufferSize);
        assertArrayEquals(new String[]{"a", "b"}, CloudConfig.uploadErrorDisableTypes);
        assertTrue(CloudConfig.enableB29);
        // crashFilter is missing from the second map and reads back null, so unlike the kept keys
        // it is cleared when absent.
        assertNull(CrashConfig.crashFilter);
        // Restores what this test switched: B29 off, CloudConfig merging on and CrashReport debug
        // off.
        CloudConfig.enableB29 = false;
        CloudConfig.mergeImprove = true;
        CrashReport.setDebug(false);
    }
}
