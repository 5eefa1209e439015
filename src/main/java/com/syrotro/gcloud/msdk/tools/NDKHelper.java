package com.syrotro.gcloud.msdk.tools;

/**
 * Loads the SDK's native core once; without it results stay on the Java side.
 */
public class NDKHelper {
    private static boolean sLoaded;

    public static synchronized void loadSO() {
        if (sLoaded) return;
        sLoaded = true;
        try {
            System.loadLibrary("MSDKCore");
        } catch (UnsatisfiedLinkError e) {
            MSDKLog.d("native MSDKCore not loaded : " + e.getMessage());
        }
    }
}
