/*
 * Exercises MemStatMgr's memory sampling. The static setup calls run first, in the order shown:
 * crash info, total memory and swap, then current stats. recordSample then writes into one slot of
 * a list of MemStat objects, and toJson turns a slice of that list into a JSON array. Each object
 * in it carries app, device and memory values under short M-numbered keys.
 */
package com.dravovik.crashsight.proguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import com.dravovik.crashsight.crashreport.common.info.AppInfo2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MemStatMgrTest {
    @Test
    public void recordSampleFillsASlotAndToJsonHoldsTheMemoryKeys() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MemStatMgr.setCrashInfo(AppInfo2.getInstance(context).nativeInfo);
        MemStatMgr.loadTotalMemAndSwap();
        MemStatMgr.refreshMemStats();
        // The count of 3 also appears as M13 in the JSON below.
        MemStatMgr.setCount(3);
        List<MemStatMgr.MemStat> ring = Arrays.asList(
                new MemStatMgr.MemStat(), new MemStatMgr.MemStat(), new MemStatMgr.MemStat());
        // Index 7 lands in slot 1 of the three-slot list, as 7 % 3 = 1; slot 0 keeps the -1 that
        // an unfilled MemStat holds.
        MemStatMgr.recordSample(ring, 7);
        assertEquals(-1, ring.get(0).rssBytes);
        assertTrue(ring.get(1).rssBytes > 0);

        // Replaces the shared static buffer with an empty one before serialising.
        MemStatMgr.buffer = new StringBuffer();
        // subList(1, 2) holds only the filled slot, so the array has one object.
        JSONObject sample = new JSONArray(MemStatMgr.toJson(ring.subList(1, 2))).getJSONObject(0);
        assertEquals(context.getPackageName(), sample.getString("M25"));
        assertEquals(3, sample.getInt("M13"));
        // Only relations between the memory keys are checked: M14 above M17, M16 above M24, M24
        // positive, and M28 and M29 not negative.
        assertTrue(sample.getLong("M14") > sample.getLong("M17"));
        assertTrue(sample.getLong("M16") > sample.getLong("M24"));
        assertTrue(sample.getLong("M24") > 0 && sample.getLong("M28") >= 0 && sample.getLong("M29") >= 0);
        assertEquals(Build.MANUFACTURER, sample.getString("M11"));
    }
}
