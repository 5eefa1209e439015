// Stand-in for the Facebook SDK's settings (a sign-in and analytics service, not rebuilt): keeps the app id, the context it is initialised with and the advertiser id switch; the other settings have nothing to act on here.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static boolean advertiserIDCollectionEnabled = true;

    private static String applicationId;
    private static Context applicationContext;

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
        advertiserIDCollectionEnabled = enabled;
    }

    public static String getSdkVersion() {
        return "16.3.0";
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /** Full start-up of the real SDK; this stand-in has no more to start. */
    public static void fullyInitialize() {
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static void setClientToken(String token) {
    }

    public static void setIsDebugEnabled(boolean enabled) {
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
    }
}
