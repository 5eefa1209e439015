/*
 * Checks that setEngineMetaInfo stores engine data that getEngineMetaInfo reads back, and how
 * getGpuInfo chooses between the engine's GPU strings, a live answer and the values cached in
 * "apm_cfg".
 */
package com.valneria.gpm.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.valneria.gpm.apm.EngineMetaInfoHandler.EngineType;
import com.valneria.gpm.apm.EngineMetaInfoHandler.GpuInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EngineMetaInfoHandlerTest {
    @Test
    public void engineMetaIsKeptAndGpuInfoIsCachedAndReadBack() {
        Application app = RuntimeEnvironment.getApplication();
        EngineMetaInfoHandler.setEngineMetaInfo(EngineType.Unreal, "4.27", 2, "ARM", "Mali-G78", "OpenGL ES 3.2", 512, 1, 8, 1);
        EngineMetaInfoHandler meta = EngineMetaInfoHandler.getEngineMetaInfo();
        assertEquals("4.27", meta.getEngineVersion());
        assertTrue(meta.isGraphicMT() && meta.isOpenGLES());
        // Given real GPU strings, getGpuInfo returns the renderer that the engine passed in.
        assertEquals("Mali-G78", EngineMetaInfoHandler.getGpuInfo(app, false).getRender());

        // Vulkan with no GPU data: the live answer is written to "apm_cfg".
        EngineMetaInfoHandler.setEngineMetaInfo(EngineType.Unreal, "4.27", 3, "NA", "NA", "NA", 512, 0, 8, 0);
        assertFalse(EngineMetaInfoHandler.getGpuInfo(app, false).isValid());
        SharedPreferences prefs = app.getSharedPreferences("apm_cfg", 0);
        assertEquals("NA", prefs.getString("gpuvendor", null));

        // Once the cache holds a vendor, renderer and version, the next call returns those values
        // as a valid GpuInfo instead of the "NA" answer.
        prefs.edit().putString("gpuvendor", "ARM").putString("gpurender", "Mali-G710")
                .putString("gpuversion", "OpenGL ES 3.2").commit();
        GpuInfo cached = EngineMetaInfoHandler.getGpuInfo(app, false);
        assertTrue(cached.isValid());
        assertEquals("Mali-G710", cached.getRender());
    }
}
