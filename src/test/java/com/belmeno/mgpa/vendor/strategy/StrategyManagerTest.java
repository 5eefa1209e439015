/*
 * Checks that StrategyManager.loadConfig turns a JSON config string into a version, a set of
 * supported scene ids and a set of supported strategies. It also checks that the manager reports
 * these through isFuncSupported, isStrategySupported and the config's toString. Both tests use the
 * instance from getInstance.
 */
package com.belmeno.mgpa.vendor.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belmeno.mgpa.vendor.VendorStrategy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StrategyManagerTest {
    @Test
    public void loadConfigReadsStrategiesAndScenes() {
        StrategyManager manager = StrategyManager.getInstance();

        // SupportFunc arrives as a string that holds a JSON array, while SupportScene is a real
        // JSON array; the assertions expect both forms to be read.
        manager.loadConfig("{\"Version\":\"2\",\"SupportFunc\":\"[1,3,9]\",\"SupportScene\":[4,5,6],\"IsSupport\":1}");

        assertEquals("2", manager.config.version);
        // isFuncSupported answers from the scene ids. So 4 and 6 from SupportScene pass, while 1,
        // listed only in SupportFunc, fails.
        assertTrue(manager.isFuncSupported(4));
        assertTrue(manager.isFuncSupported(6));
        assertFalse(manager.isFuncSupported(1));
        // Function ids 1 and 3 come out as CPU_BOOST and THERMAL_CONTROL; id 9 adds no name to the
        // toString below, and GPU_BOOST is absent.
        assertTrue(manager.isStrategySupported(VendorStrategy.CPU_BOOST));
        assertTrue(manager.isStrategySupported(VendorStrategy.THERMAL_CONTROL));
        assertFalse(manager.isStrategySupported(VendorStrategy.GPU_BOOST));
        assertEquals("IsSupport: 1, SupportFunc: [CPU_BOOST, THERMAL_CONTROL], SupportScene: [4, 5, 6]", manager.config.toString());
    }

    @Test
    public void alternateKeysAndAnUnsupportedDevice() {
        StrategyManager manager = StrategyManager.getInstance();

        // SceneSupport is taken in place of SupportScene, here as a comma-separated string; the
        // non-numeric x is skipped, leaving scenes 7 and 8.
        manager.loadConfig("{\"SceneSupport\":\"7,x,8\",\"IsSupport\":0}");

        assertEquals("IsSupport: 0, SupportFunc: , SupportScene: [7, 8]", manager.config.toString());
        // With no SupportFunc key no strategy is supported, yet scene 8 is still reported as
        // supported although IsSupport is 0.
        assertFalse(manager.isStrategySupported(VendorStrategy.CPU_BOOST));
        assertTrue(manager.isFuncSupported(8));
    }
}
