// Stand-in for the AppsFlyer SDK (an attribution service, not rebuilt): keeps what it is given.
package com.appsflyer;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** Events logged while not stopped: name and values. */
    public final List<Pair<String, Map<String, Object>>> events = new ArrayList<>();
    public boolean debugLog;
    public String customerUserId;
    public String imei;
    public String androidId;
    public String uninstallToken;
    /** The dev key of the last start, null before it. */
    public String devKey;
    public AppsFlyerConsent consent;
    private boolean stopped;
    private String uid;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void setImeiData(String data) {
        imei = data;
    }

    public void setAndroidIdData(String data) {
        androidId = data;
    }

    public void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
    }

    public void start(Context context, String key) {
        devKey = key;
    }

    public String getSdkVersion() {
        return "stand-in";
    }

    public boolean isStopped() {
        return stopped;
    }

    public void stop(boolean shouldStop, Context context) {
        stopped = shouldStop;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> values) {
        if (!stopped) {
            events.add(new Pair<>(eventName, values));
        }
    }

    /** The install's id, made on first use. */
    public synchronized String getAppsFlyerUID(Context context) {
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + UUID.randomUUID();
        }
        return uid;
    }

    public void setConsentData(AppsFlyerConsent consentData) {
        consent = consentData;
    }
}
