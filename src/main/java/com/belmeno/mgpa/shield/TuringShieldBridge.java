/*
 * Static entry points for touch events, activity binding, level setting and reset; the class also
 * builds its log tag by suffixing the global tag.
 */
package com.belmeno.mgpa.shield;

import android.app.Activity;

import com.belmeno.mgpa.IMGPAService;
import com.belmeno.mgpa.common.GlobalConfig;

public class TuringShieldBridge {

    private static final String TAG;

    static {
        TAG = GlobalConfig.LOG_TAG + "_TuringShield";
    }

    public static void dispatchTouchEvent(String str, int i, final IMGPAService.TouchEventWrapper touchEventWrapper) {
    }

    public static void bindActivity(String str, int i, final Activity activity) {
    }

    public static void setLevel(final int level) {
    }

    public static void reset() {
    }
}
