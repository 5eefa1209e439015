/*
 * Checks NOSManager's capability check and its pass-through calls. The test puts a
 * NetworkPolicyManager built from the fake Service and a capability string into the private static
 * sDefault. The capability cases fix the return codes and the stored apkCapability for a single
 * version, for two lists, and for an empty string.
 */
package com.mediatek.networkpolicymanager.sdk;

import static org.junit.Assert.assertEquals;

import android.os.Binder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NOSManagerTest {
    /** The phone's service: supports only version "2.0". */
    static class Service extends Binder {
        /**
         * Answers every transaction the same way: 1 when the string read is 2.0, 0 for anything
         * else.
         */
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface("com.mediatek.networkpolicymanager.INetworkPolicyService");
            reply.writeNoException();
            reply.writeInt("2.0".equals(data.readString()) ? 1 : 0);
            return true;
        }
    }

    /**
     * Replaces the shared default manager by reflection, so each following NOSManager call sees
     * the new capability string.
     */
    private static void serverReports(String capability) {
        ReflectionHelpers.setStaticField(NetworkPolicyManager.class, "sDefault", new NetworkPolicyManager(new Service(), capability));
    }

    @Test
    public void capabilityIsTheLowerVersionAndCallsPassThrough() {
        NOSManager nos = NOSManager.getInstance();
        serverReports("1.5");
        // The expected codes: 1.5 gives 10 and keeps 1.5; "3.0,1.0" gives 20 and stores 2.0;
        // "3.0,2.5" gives -10; an empty string gives -20.
        assertEquals(10, nos.checkAPKCapability());
        assertEquals("1.5", nos.apkCapability);
        serverReports("3.0,1.0");
        assertEquals(20, nos.checkAPKCapability());
        assertEquals("2.0", nos.apkCapability);
        serverReports("3.0,2.5");
        assertEquals(-10, nos.checkAPKCapability());
        serverReports("");
        assertEquals(-20, nos.checkAPKCapability());

        serverReports("2.0");
        assertEquals(1, nos.versionSupported("2.0"));
        assertEquals(0, nos.versionSupported("9.0"));
        // After monitor 1 is started, its state reads 1, while monitor 2, never started, reads 0.
        nos.startMonitor(1, null);
        assertEquals(1, nos.getMonitorState(1, null));
        assertEquals(0, nos.getMonitorState(2, null));
    }
}
