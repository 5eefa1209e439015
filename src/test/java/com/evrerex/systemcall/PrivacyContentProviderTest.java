/*
 * Round-trips values through PrivacyContentProvider's static helpers. putString stores a key, and
 * getString reads it or falls back to the given default. query returns several keys as the columns
 * of one row, and storing null removes a key so the default comes back.
 */
package com.evrerex.systemcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrivacyContentProviderTest {
    @Test
    public void putGetNullRemovesAndTwoKeyQuery() {
        Context context = RuntimeEnvironment.getApplication();
        PrivacyContentProvider.putString(context, "model", "M1");
        PrivacyContentProvider.putString(context, "android_id", "A1");
        assertEquals("M1", PrivacyContentProvider.getString(context, "model", "none"));

        // The columns follow the order of the keys passed: column 0 is model, column 1 is
        // android_id.
        Cursor cursor = PrivacyContentProvider.query(context, "model", "android_id");
        assertTrue(cursor.moveToFirst());
        assertEquals("M1", cursor.getString(0));
        assertEquals("A1", cursor.getString(1));
        cursor.close();

        // Storing null removes the stored model rather than saving an empty value, so getString
        // falls back to "none".
        PrivacyContentProvider.putString(context, "model", null);
        assertEquals("none", PrivacyContentProvider.getString(context, "model", "none"));
    }
}
