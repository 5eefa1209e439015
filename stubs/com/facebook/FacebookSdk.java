package com.facebook;

/**
 * Stand-in for the Facebook SDK's settings (a sign-in and analytics service, not rebuilt): keeps what it is given.
 */
public final class FacebookSdk {

    public static boolean advertiserIDCollectionEnabled = true;

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
        advertiserIDCollectionEnabled = enabled;
    }
}
