/*
 * Calls each TuringShieldBridge hook with a live Robolectric activity and expects no visible
 * effect: the activity keeps running and nothing at all is logged.
 */
package com.belmeno.mgpa.shield;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belmeno.mgpa.IMGPAService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TuringShieldBridgeTest {
    @Test
    public void hooksRunWithoutEffect() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Drops the logs written while building the activity, so the empty-log check sees only
        // what the hooks log.
        ShadowLog.clear();

        TuringShieldBridge.bindActivity("game", 1, activity);
        TuringShieldBridge.dispatchTouchEvent("game", 1, new IMGPAService.TouchEventWrapper());
        TuringShieldBridge.setLevel(2);
        TuringShieldBridge.reset();

        assertFalse(activity.isFinishing());
        assertTrue(ShadowLog.getLogs().isEmpty());
    }
}
