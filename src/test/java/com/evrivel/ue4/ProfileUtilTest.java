/*
 * Checks ProfileUtil.getQualityLevel for two GPU and GL version pairs set through its static
 * fields. It also checks that its CPU core count is at least what the JVM reports. clearGpu nulls
 * both fields after each test.
 */
package com.evrivel.ue4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileUtilTest {
    @After
    public void clearGpu() {
        ProfileUtil.GPUFamily = null;
        ProfileUtil.GLVersion = null;
    }

    @Test
    public void levelFollowsTheGpuAndGlVersionWithTheCpuFromSys() {
        // The CPU is at most a quarter of the score, so these GPUs decide the level on any machine.
        ProfileUtil.GPUFamily = "Adreno (TM) 740";
        ProfileUtil.GLVersion = "OpenGL ES 3.2";
        // Adreno 740 with GL ES 3.2 is expected to give HIG, and Tegra X1 with GL ES 2.0 to give
        // LOW.
        assertEquals(ProfileUtil.QualityLevel.HIG, ProfileUtil.getQualityLevel());

        ProfileUtil.GPUFamily = "NVIDIA Tegra X1";
        ProfileUtil.GLVersion = "OpenGL ES 2.0";
        assertEquals(ProfileUtil.QualityLevel.LOW, ProfileUtil.getQualityLevel());

        // The assertion allows getNumberOfCPUCores to count more cores than availableProcessors,
        // but not fewer.
        assertTrue(ProfileUtil.getNumberOfCPUCores() >= Runtime.getRuntime().availableProcessors());
    }
}
