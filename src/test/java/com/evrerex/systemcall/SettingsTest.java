/*
 * Checks that Settings.getString reads android_id from the system setting, stores it in
 * PrivacyContentProvider, and then answers from the provider even after the system value changes.
 * Emptying Settings.androidId clears its in-memory copy before each lookup.
 */
package com.evrerex.systemcall;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void androidIdComesFromTheSystemThenFromTheProvider() {
        Robolectric.setupContentProvider(PrivacyContentProvider.class);
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        Settings.androidId = "";
        // Writes the system settings table that the first lookup is expected to read.
        android.provider.Settings.System.putString(resolver, "android_id", "id-system");
        assertEquals("id-system", Settings.getString(resolver, "android_id"));
        assertEquals("id-system", PrivacyContentProvider.getString(context, "android_id", null));

        // Another process reads the provider's value, not the system's.
        Settings.androidId = "";
        android.provider.Settings.System.putString(resolver, "android_id", "id-changed");
        // The system now holds id-changed, but the answer stays id-system because the cleared copy
        // is refilled from the provider.
        assertEquals("id-system", Settings.getString(resolver, "android_id"));
        // A key other than android_id, here bluetooth_name, comes back as an empty string.
        assertEquals("", Settings.getString(resolver, "bluetooth_name"));
    }
}
