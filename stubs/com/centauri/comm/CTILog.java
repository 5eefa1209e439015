// Stand-in for the billing SDK's log (the billing SDK is not rebuilt): lines go to android.util.Log.
package com.centauri.comm;

import android.util.Log;

public class CTILog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
