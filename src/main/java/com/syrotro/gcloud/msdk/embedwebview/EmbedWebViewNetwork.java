package com.syrotro.gcloud.msdk.embedwebview;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The network the device is on, for the embedded page.
 */
public class EmbedWebViewNetwork {

    /** The ConnectivityManager type (TYPE_MOBILE, TYPE_WIFI, ...) of the connected network, or -1 when none. */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : -1;
    }
}
