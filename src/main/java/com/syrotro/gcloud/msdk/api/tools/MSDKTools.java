package com.syrotro.gcloud.msdk.api.tools;

import com.syrotro.gcloud.msdk.api.MSDKPlatform;
import com.syrotro.gcloud.msdk.tools.MSDKDeviceInfo;

/**
 * Helpers for the plugins that have no Context at hand.
 */
public class MSDKTools {

    /** Whether the app of that package is installed; false before MSDKPlatform.initialize. */
    public static boolean isAppInstalled(String packageName) {
        return MSDKPlatform.getActivity() != null && MSDKDeviceInfo.isAppInstalled(MSDKPlatform.getActivity(), packageName);
    }
}
