// Stand-in for the Adjust SDK's deferred deep link listener (an attribution service, not rebuilt).
package com.adjust.sdk;

import android.net.Uri;

public interface OnDeeplinkResponseListener {
    /** Returns whether the SDK should open the deep link itself. */
    boolean launchReceivedDeeplink(Uri deeplink);
}
