// Stand-in for the Adjust SDK's start settings (an attribution service, not rebuilt): keeps what it is given.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {

    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    public final Context context;
    public final String appToken;
    public final String environment;
    public String defaultTracker;
    public LogLevel logLevel;
    public OnDeeplinkResponseListener deeplinkResponseListener;
    public long[] appSecret;
    public String urlStrategy;
    public boolean coppaCompliantEnabled;
    public boolean playStoreKidsAppEnabled;

    /**
     * Any token and environment are kept as given; the SDK's constructor checks both and logs an
     * error for a missing or malformed token or an unknown environment.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setDefaultTracker(String tracker) {
        defaultTracker = tracker;
    }

    public void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    public void setOnDeeplinkResponseListener(OnDeeplinkResponseListener listener) {
        deeplinkResponseListener = listener;
    }

    public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) {
        appSecret = new long[] {secretId, info1, info2, info3, info4};
    }

    public void setUrlStrategy(String strategy) {
        urlStrategy = strategy;
    }

    public void setCoppaCompliantEnabled(boolean enabled) {
        coppaCompliantEnabled = enabled;
    }

    public void setPlayStoreKidsAppEnabled(boolean enabled) {
        playStoreKidsAppEnabled = enabled;
    }
}
