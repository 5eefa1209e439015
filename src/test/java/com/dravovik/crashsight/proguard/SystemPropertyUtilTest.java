/*
 * Checks that SystemPropertyUtil.getSystemProperty returns a known property's value and an empty
 * string for a name that does not exist.
 */
package com.dravovik.crashsight.proguard;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import com.dravovik.crashsight.crashreport.common.info.AppInfo2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SystemPropertyUtilTest {
    @Test
    public void propertyIsFoundThroughNativeInfoAndAbsentIsEmpty() {
        // AppInfo2 is initialised for the application before any lookup; the sdk property must
        // then equal Build.VERSION.SDK_INT as text.
        AppInfo2.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), SystemPropertyUtil.getSystemProperty("ro.build.version.sdk"));
        assertEquals("", SystemPropertyUtil.getSystemProperty("no.such.property"));
    }
}
