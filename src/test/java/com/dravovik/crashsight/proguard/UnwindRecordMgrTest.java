/*
 * Places two unwind record files in the crash directory and checks that UnwindRecordMgr reads and
 * deletes them only while CloudConfig.enableB29 is on. With the flag off, reading gives null and
 * deleting leaves the files in place. With it on, the file written as "ten" is read and every file
 * in the directory is removed.
 */
package com.dravovik.crashsight.proguard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dravovik.crashsight.crashreport.common.info.AppInfo2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UnwindRecordMgrTest {
    @Test
    public void newestRecordIsReadAndAllAreDeletedOnlyWithB29() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(AppInfo2.getInstance(context).crashDir);
        dir.mkdirs();
        // The file names differ only in the number 9 or 10, and the record expected back is the
        // one holding "ten".
        File nine = write(dir, "mmkvlite_log_unwind_9.mmkv", "nine");
        write(dir, "mmkvlite_log_unwind_10.mmkv", "ten");
        UnwindRecordMgr records = UnwindRecordMgr.getInstance(context);

        CloudConfig.enableB29 = false;
        assertNull(records.readRecordBytes());
        records.deleteRecordFiles();
        assertTrue(nine.exists());

        CloudConfig.enableB29 = true;
        assertEquals("ten", new String(records.readRecordBytes(), "UTF-8"));
        records.deleteRecordFiles();
        // The shared flag goes back off before the final check, as it was at the start.
        CloudConfig.enableB29 = false;
        // An empty listing means deletion removed both record files, not only the one that was
        // read.
        assertArrayEquals(new String[0], dir.list());
    }

    /**
     * Writes text as UTF-8 into a new file in dir and returns the file so the caller can later
     * check whether it still exists.
     */
    private static File write(File dir, String name, String text) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }
}
