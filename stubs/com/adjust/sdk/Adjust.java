// Stand-in for the Adjust attribution SDK (an attribution service, not rebuilt): keeps what it is given.
package com.adjust.sdk;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class Adjust {

    /** The config passed to onCreate, null before it. */
    public static AdjustConfig config;
    /** Events tracked after onCreate while enabled. */
    public static final List<AdjustEvent> events = new ArrayList<>();
    public static String pushToken;
    public static Uri openedUrl;
    private static boolean enabled = true;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static String getSdkVersion() {
        return "stand-in";
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static void trackEvent(AdjustEvent event) {
        if (config != null && enabled) {
            events.add(event);
        }
    }

    public static void setPushToken(String token) {
        pushToken = token;
    }

    public static void appWillOpenUrl(Uri url) {
        openedUrl = url;
    }
}
