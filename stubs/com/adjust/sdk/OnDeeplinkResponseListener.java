package com.adjust.sdk;

import android.net.Uri;

/**
 * Stand-in for the Adjust SDK's deferred deep link listener (an attribution service, not rebuilt).
 */
public interface OnDeeplinkResponseListener {
    /** Returns whether the SDK should open the deep link itself. */
    boolean launchReceivedDeeplink(Uri deeplink);
}
