/*
 * Checks that PrivacyUtils and DeviceModelCache share the device model and the MAC bytes through
 * PrivacyContentProvider. Before each test the provider is set up and the three static caches are
 * reset by reflection. The first model lookup is then expected to read Build.MODEL and store it,
 * and a lookup with an emptied cache reads whatever the provider holds.
 */
package com.evrerex.systemcall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Build;

import com.belmeno.mgpa.device.DeviceModelCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class PrivacyUtilsTest {
    @Before
    public void startApp() throws Exception {
        // Android creates the provider at app start; the static caches start empty in a new process.
        Robolectric.setupContentProvider(PrivacyContentProvider.class);
        // The model cache starts as an empty string; macByte and cachedModel start as null.
        clear(PrivacyUtils.class, "model", "");
        clear(PrivacyUtils.class, "macByte", null);
        clear(DeviceModelCache.class, "cachedModel", null);
    }

    @Test
    public void modelAndMacAreStoredThroughTheProvider() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The first lookup goes through DeviceModelCache and is expected to leave Build.MODEL
        // stored in the provider as well.
        assertEquals(Build.MODEL, DeviceModelCache.getModel());
        assertEquals(Build.MODEL, PrivacyContentProvider.getString(context, "model", null));

        // Another process finds the values in the provider.
        clear(PrivacyUtils.class, "model", "");
        PrivacyContentProvider.putString(context, "model", "Other");
        assertEquals("Other", PrivacyUtils.getModel());
        // The MAC is stored as one char per byte: ISO-8859-1 maps each byte value 0 to 255 to the
        // same char, so 0xAB and 0xCD survive the round trip.
        byte[] mac = {2, 0, (byte) 0xAB, (byte) 0xCD, 0, 1};
        PrivacyContentProvider.putString(context, "macByte", new String(mac, StandardCharsets.ISO_8859_1));
        // The loopback interface is only an argument; the expected bytes are the ones placed in
        // the provider.
        NetworkInterface lo = NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress());
        assertArrayEquals(mac, PrivacyUtils.getHardwareAddress(lo));
    }

    /**
     * Sets a static field, private or not, on owner to value.
     */
    private static void clear(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
