/*
 * Serves the device MAC address and model through a three-step lookup: a static field, then the
 * PrivacyContentProvider cache, then the real platform call, whose result is written back into the
 * provider. The provider lookup needs the context that PrivacyContentProvider.onCreate passes to
 * setContext; until then the MAC getter returns the static field and getModel returns an empty
 * string. getUserPrivacyAuthority gates both getters and the Settings class, and it always returns
 * true.
 */
package com.evrerex.systemcall;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;

public class PrivacyUtils {
    /**
     * Null until a lookup succeeds; once set it is returned for every later call and never
     * refreshed.
     */
    private static byte[] macByte;
    /**
     * An empty string means the model has not been resolved yet.
     */
    private static String model = "";
    private static Context appContext;

    public static void setContext(Context context) {
        appContext = context;
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * When false, the getters here and in Settings return placeholders: four zero bytes or an
     * empty string.
     */
    public static boolean getUserPrivacyAuthority(){
        return true;
    }

    public static byte[] getHardwareAddress(NetworkInterface networkInterface) {
        // The log line includes the caller's stack trace, built from a new Throwable.
        Log.d("PrivacyUtils", "hook getHardwareAddress pid = " + getUserPrivacyAuthority() + Log.getStackTraceString(new Throwable()));
        if(!getUserPrivacyAuthority()){
            return new byte[4];
        }
        // The cache ignores the interface argument, so the first address found is returned for any
        // interface asked about later.
        if (macByte != null)
            return macByte;

        if (appContext == null)
            return macByte;

        String value = PrivacyContentProvider.getString(appContext, "macByte", null);
        if (!TextUtils.isEmpty(value)) {
            // ISO-8859-1 maps each char back to one byte, restoring the exact bytes that were
            // stored.
            macByte = value.getBytes(StandardCharsets.ISO_8859_1);
            return macByte;
        }

        try {
            // A null address (an interface without one) is passed on as a null value, which makes
            // the provider remove the key; macByte stays null, so the next call looks again.
            macByte = networkInterface.getHardwareAddress();
            Log.d("PrivacyUtils", "hook getHardwareAddress ==");
            // ISO-8859-1 maps every byte to one char, so the cached value round-trips
            PrivacyContentProvider.putString(appContext, "macByte",
                    macByte != null ? new String(macByte, StandardCharsets.ISO_8859_1) : null);
        } catch (SocketException e) {
            e.printStackTrace();
            // On failure a four-byte zero placeholder is returned and macByte keeps its earlier
            // value.
            return new byte[4];
        }

        return macByte;
    }

    public static String getModel() {
        Log.d("PrivacyUtils", "hook getModel pid = " + getUserPrivacyAuthority() + Log.getStackTraceString(new Throwable()));
        if(!getUserPrivacyAuthority()){
            return "";
        }
        if (!model.isEmpty())
            return model;

        if (appContext == null)
            return "";

        // The provider treats an empty value as missing, so an empty model is never served from
        // the cache.
        String value = PrivacyContentProvider.getString(appContext, "model", null);
        if (!TextUtils.isEmpty(value)) {
            model = value;
            return model;
        }

        Log.d("PrivacyUtils", "hook getModel ==");
        // If Build.MODEL is empty, model stays empty and the next call repeats the provider lookup
        // and this read.
        model = Build.MODEL;
        PrivacyContentProvider.putString(appContext,"model",model);

        return model;
    }

}
