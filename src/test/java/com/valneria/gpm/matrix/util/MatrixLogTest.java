/*
 * Checks that MatrixLog applies format arguments only when some are given and that i, w and e
 * write to tag "GPM" at INFO, WARN and ERROR.
 */
package com.valneria.gpm.matrix.util;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MatrixLogTest {
    @Test
    public void formatsOnlyWithArgumentsAndReachesTheLog() {
        MatrixLog.i("fps %d", 60);
        // With no arguments the text is logged as is; formatting "100%" would throw on the lone
        // percent sign.
        MatrixLog.w("100%");
        MatrixLog.e("%s failed", "upload");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GPM");
        assertEquals(3, logs.size());
        assertEquals("fps 60", logs.get(0).msg);
        assertEquals(Log.INFO, logs.get(0).type);
        assertEquals("100%", logs.get(1).msg);
        assertEquals(Log.WARN, logs.get(1).type);
        assertEquals("upload failed", logs.get(2).msg);
        assertEquals(Log.ERROR, logs.get(2).type);
    }
}
