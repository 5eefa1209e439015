/*
 * Writes the policy gate's info and error lines to the Android log under one tag.
 */
package com.syrotro.gcloud.msdk.core.policy;

import android.util.Log;

/**
 * The policy gate's log.
 */
public class MSDKPolicyLog {
    private static final String TAG = "MSDKPolicy";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
