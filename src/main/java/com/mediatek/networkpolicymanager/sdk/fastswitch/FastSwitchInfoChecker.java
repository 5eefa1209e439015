/*
 * Validates a FastSwitchInfo before it goes to the service: checkFastSwitchInfo logs an error and
 * returns false when the info is null or its group lies outside 1 to 31, and returns true
 * otherwise.
 */
package com.mediatek.networkpolicymanager.sdk.fastswitch;

import android.util.Log;

import com.mediatek.networkpolicymanager.sdk.INetworkPolicyService;

/**
 * Verifies the fast switch information passed to the service.
 */
public final class FastSwitchInfoChecker {
    public static final Object sLock = new Object();
    public static FastSwitchInfoChecker sInstance;

    /**
     * Checks that the info is present and its group lies in [1, 32).
     */
    public static boolean checkFastSwitchInfo(FastSwitchInfo pInfo,INetworkPolicyService iService) {
        
        boolean isValid = true;
        if (pInfo != null ) {
            // For example, group 0 or 32 is rejected, while 1 and 31 pass.
            if (pInfo.group  >= 32 || pInfo.group < 1) {
                isValid = false;
                Log.e("NPMFastSwitch",
                        "JXNPSSDK: null:" + "[FastSwitch]: Unsupported group " + pInfo.group);
            }
        } else {
            isValid = false;
            Log.e("NPMFastSwitch",
                    "JXNPSSDK: null:" + "[FastSwitch]: info is null:" + (pInfo == null) + ", service is null:" + false);
        }
        return isValid;
    }
}
