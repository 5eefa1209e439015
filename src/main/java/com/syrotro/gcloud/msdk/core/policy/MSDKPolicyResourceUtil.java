package com.syrotro.gcloud.msdk.core.policy;

import android.content.Context;

/**
 * Finds the policy gate's resources by name.
 */
public class MSDKPolicyResourceUtil {

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }
}
