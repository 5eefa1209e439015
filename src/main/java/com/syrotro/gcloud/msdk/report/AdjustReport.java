/*
 * Adapts the Adjust SDK to the SDK's report interface. init builds an AdjustConfig from config
 * values and starts Adjust. reportEvent turns an event name and a string map into an Adjust event,
 * setPushToken forwards a token, and enableReport switches Adjust on or off and stores the choice.
 * The static isInitialized flag is set at the end of init and gates enableReport, so calls made
 * before init are ignored. The stored switch lives in a private SharedPreferences file and is
 * consulted by init when Adjust is on the default-disabled list.
 */
package com.syrotro.gcloud.msdk.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.syrotro.gcloud.msdk.api.MSDKPlatform;
import com.syrotro.gcloud.msdk.core.Report.ReportInterface;
import com.syrotro.gcloud.msdk.tools.IT;
import com.syrotro.gcloud.msdk.tools.MSDKLog;

import java.util.HashMap;
import java.util.Map;

public class AdjustReport implements ReportInterface {

    /**
     * Looked up by reflection in init, so enableSigning is called without a compile-time reference
     * to that method.
     */
    private static final String ADJUST_CLASS = "com.adjust.sdk.Adjust";
    private static final String ADJUST_ENABLE_SIGNING_METHOD = "enableSigning";
    /**
     * Config keys for the app secret: a secret id and four info parts, each parsed as a long by
     * valueOf.
     */
    private static final String MSDK_ADJUST_APPSECRET = "ADJUST_APPSECRET_ANDROID";
    private static final String MSDK_ADJUST_INFO1 = "ADJUST_INFO1_ANDROID";
    private static final String MSDK_ADJUST_INFO2 = "ADJUST_INFO2_ANDROID";
    private static final String MSDK_ADJUST_INFO3 = "ADJUST_INFO3_ANDROID";
    private static final String MSDK_ADJUST_INFO4 = "ADJUST_INFO4_ANDROID";
    private static final String ADJUST_APP_TOKEN = "ADJUST_APP_TOKEN_ANDROID";
    private static final String MSDK_ADJUST_LAUNCH_DEEP_LINKING = "ADJUST_OPEN_DEEPLINK_ENABLE";
    private static final String MSDK_ADJUST_DEFERED_REATTRIBUTION = "ADJUST_DEFERED_REATTRIBUTION";
    private static final String MSDK_ADJUST_ENABLE_SIGNING = "ADJUST_ENABLE_SIGNING";
    private static final String MSDK_ADJUST_DATA_RESIDENCY = "ADJUST_DATA_RESIDENCY";
    private static final String MSDK_ADJUST_COPPA_COMPLIANT_ENABLE = "ADJUST_COPPA_COMPLIANT_ENABLE";
    private static final String MSDK_ADJUST_PLAYSTORE_KIDS_APP_ENABLE = "ADJUST_PLAYSTORE_KIDS_APP_ENABLE";
    private static final String MSDK_ADJUST_REPORT_TYPE = "AdjustReport";
    private static final String MSDK_ADJUST_CHANNEL = "Adjust";
    private static final String MSDK_DEFAULT_DISABLE_REPORT_LIST = "MSDK_DEFAULT_DISABLE_REPORT_LIST";
    private static final String MSDK_ADJUST_REPORT_ENABLE= "MSDK_ADJUST_REPORT_ENABLE";
    /**
     * Name of the SharedPreferences file that holds the persisted report switch under
     * MSDK_ADJUST_REPORT_ENABLE.
     */
    private static String MSDK_REPORT_SWITCH_SP = "msdk_report_sp";
    private static final String MSDK_ADJUST_DEBUG = "Adjust";
    private static final String MSDK_ADJUST_IS_PARTNER_PARAMETERS = "isPartnerParameters";
    /**
     * Static, so once any instance has run init it stays true for the life of the process; nothing
     * resets it.
     */
    public static boolean isInitialized = false;

    public void init() {
        MSDKLog.d("AdjustReport start");


        // Precondition: MSDKPlatform must already hold an activity when init runs.
        Context context = MSDKPlatform.getActivity().getApplicationContext();

        // The same debug flag selects both the sandbox environment and verbose logging; otherwise
        // production with error-level logging.
        boolean isDebug = IT.getDebugConfig(MSDK_ADJUST_DEBUG, false); // 区分环境，上报不同的环境中
        String environment = isDebug ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;

        String appToken = IT.getConfig(ADJUST_APP_TOKEN, "");
        AdjustConfig config = new AdjustConfig(context, appToken, environment);

        // 获取设置的TOKEN，如果设置了，则使用激活配置的TOKEN
        String defaultTracker = IT.getAdjustTrackerToken();
        if (IT.isNonEmpty(defaultTracker)) {
            MSDKLog.d("set default tracker : " + defaultTracker);
            config.setDefaultTracker(defaultTracker);
        }

        // 设置日志等级，开发环境使用VERBOSE
        config.setLogLevel(isDebug ? LogLevel.VERBOSE : LogLevel.ERROR);

        // 设置应用唤起深度链接和深度链接再归因的监听器
        setDeepLinking(config);

        // 判断用户是否开启签名，未开启则设置appSecret
        boolean isEnableSigning = IT.getConfig(MSDK_ADJUST_ENABLE_SIGNING, false);
        // With signing off, the app secret from config is applied. With it on,
        // Adjust.enableSigning is invoked reflectively instead, and a missing method is only
        // logged, so init continues either way.
        if (!isEnableSigning) {
            setAppSecret(config);
            MSDKLog.d("MSDKAdjust - appSecret is set");
        } else {
            try {
                Class<?> adjustClass = Class.forName(ADJUST_CLASS);
                if (isEnableSigning) {
                    adjustClass.getDeclaredMethod(ADJUST_ENABLE_SIGNING_METHOD).invoke(adjustClass);
                } else {
                    MSDKLog.d("MSDKAdjust - not invoke enableSigning");
                }
            } catch (Exception e) {
                MSDKLog.e("no method found: " + e.getMessage());
            }
            MSDKLog.d("MSDKAdjust is enabling signing");
        }

        // 判断用户数据驻留政策有无设置，如果有则初始化
        String urlStrategy = IT.getConfig(MSDK_ADJUST_DATA_RESIDENCY, "");
        // Only a non-empty data residency value is applied as the URL strategy.
        if (urlStrategy != null && urlStrategy.length() != 0) {
            config.setUrlStrategy(urlStrategy);
        }

        // 判断用户是否开启CoppaCompliantEnabeld，如果有则初始化
        boolean isCoppaCompliantEnabled = IT.getConfig(MSDK_ADJUST_COPPA_COMPLIANT_ENABLE, false);
        if (isCoppaCompliantEnabled == true) {
            config.setCoppaCompliantEnabled(true);
            MSDKLog.d("MSDKAdjust setCoppaCompliantEnabled with true.");
        }

        // 判断用户是否开启PlayStoreKidsAppEnabeld，如果有则初始化
        boolean isPlayStoreKidsAppEnabled = IT.getConfig(MSDK_ADJUST_PLAYSTORE_KIDS_APP_ENABLE, false);
        if (isPlayStoreKidsAppEnabled) {
            config.setPlayStoreKidsAppEnabled(true);
            MSDKLog.d("MSDKAdjust setPlayStoreKidsAppEnabled with true.");
        }

        // Every config setter above must run before onCreate, which starts Adjust with this
        // config. isInitialized is set only afterwards, so enableReport refuses to act before this
        // point.
        Adjust.onCreate(config);
        isInitialized = true;

        // 上报SDK版本
        IT.reportPlugin("5.36.000", MSDK_ADJUST_CHANNEL, Adjust.getSdkVersion(), null, null);

        // When Adjust is on the default-disable list, init disables it unless enableReport stored
        // true earlier; a missing entry reads as false. Example: listed with nothing stored gives
        // enableReport(false), which also stores false; listed with true stored leaves Adjust as
        // it is; unlisted ignores the stored value.
        SharedPreferences prefs = context.getSharedPreferences(MSDK_REPORT_SWITCH_SP, Context.MODE_PRIVATE);
        boolean enable = prefs.getBoolean(MSDK_ADJUST_REPORT_ENABLE, false); // 用户的缓存中有无设置开关
        // 默认关闭report时，本地有enable缓存，则不设置为false
        if (IT.isInConfigList(MSDK_ADJUST_CHANNEL, MSDK_DEFAULT_DISABLE_REPORT_LIST)) {
            if (!enable) {
                MSDKLog.d("disable Adjust Report when init");
                enableReport(false);
            }
        }
    }


    /**
     * Returns without tracking when eventName is empty; otherwise the name is used as the
     * AdjustEvent token, and a null or empty propDict tracks the event with no parameters.
     */
    public void reportEvent(String channel, String eventName, HashMap<String, String> propDict, boolean isRealTime, String extraJson){
        MSDKLog.d("[" + channel + "]" + " Adjust SDK isEnabled:" + Adjust.isEnabled());
        MSDKLog.d("[" + channel + "]" + " reportEvent eventName : " + eventName + ", isRealTime : " + isRealTime +
                ", params : " + (propDict != null ? propDict.toString(): "NULL") + " extraJson : " + extraJson);

        if (IT.isEmpty(eventName)) {
            MSDKLog.e("[ " + channel + " ] must identify a event token in eventName");
            return;
        }

        MSDKLog.d("[ " + channel + " ] " + eventName + " is executing");
        // One flag decides the type for every entry, so an event never mixes the two kinds.
        // Example: extraJson {"isPartnerParameters":true} with {level=5} adds level as a partner
        // parameter; any other extraJson makes it a callback parameter.
        boolean isPartner = IT.getJsonBoolean(extraJson, MSDK_ADJUST_IS_PARTNER_PARAMETERS);
        AdjustEvent adjustEvent = new AdjustEvent(eventName);
        if (propDict != null && !propDict.isEmpty()) {
            for (Map.Entry<String, String> e : propDict.entrySet()) {
                if (isPartner) {
                    adjustEvent.addPartnerParameter(e.getKey(), e.getValue());
                } else {
                    adjustEvent.addCallbackParameter(e.getKey(),e.getValue());
                }
            }
        }

        Adjust.trackEvent(adjustEvent);
    }

    /**
     * The token goes straight to Adjust; channel is used only in the log line.
     */
    public void setPushToken(String channel, String token) {
        MSDKLog.d("[ " + channel + " ]" + " Adjust push token : " + token);
        Adjust.setPushToken(token);
    }

    /**
     * Runs only when signing is off. A blank secret id skips the call entirely, while blank or
     * non-numeric info parts become 0 through valueOf and do not stop the call. Example: secret
     * "3" with info1 "abc" calls setAppSecret(3, 0, ...).
     */
    private void setAppSecret(AdjustConfig config) {
        String secretIdStr = IT.getConfig(MSDK_ADJUST_APPSECRET, "");
        if (IT.isNonEmpty(secretIdStr)) {
            String info1Str = IT.getConfig(MSDK_ADJUST_INFO1, "");
            String info2Str = IT.getConfig(MSDK_ADJUST_INFO2, "");
            String info3Str = IT.getConfig(MSDK_ADJUST_INFO3, "");
            String info4Str = IT.getConfig(MSDK_ADJUST_INFO4, "");
            MSDKLog.d("app secret strings are read from config");

            long secretId = valueOf(secretIdStr);
            long info1 = valueOf(info1Str);
            long info2 = valueOf(info2Str);
            long info3 = valueOf(info3Str);
            long info4 = valueOf(info4Str);
            MSDKLog.d("app secret values are parsed");

            // An exception from setAppSecret is logged and init continues with the rest of the
            // config.
            try {
                config.setAppSecret(secretId, info1, info2, info3, info4);
            } catch (Exception e) {
                MSDKLog.e("set app secret error, message: " + e.getMessage());
            }
        } else {
            MSDKLog.e("secretId is empty");
        }
    }

    /**
     * The listener is called by Adjust when a deferred deep link arrives, and its return value
     * tells Adjust whether to open the link itself.
     */
    private void setDeepLinking(AdjustConfig config) {
        try {
            config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
                @Override
                public boolean launchReceivedDeeplink(Uri uri) {
                    try {
                        // With deferred reattribution on, the link is also passed to
                        // appWillOpenUrl and the call is reported as a log entry. Failures here
                        // are only logged and never change the return value.
                        boolean isDeferedReattribution = IT.getConfig(MSDK_ADJUST_DEFERED_REATTRIBUTION, false);
                        if (isDeferedReattribution) {
                            Adjust.appWillOpenUrl(uri);
                            IT.reportLog(MSDK_ADJUST_REPORT_TYPE, null, "{\"method\":\"appWillOpenUrl\"}");
                        } else {
                            MSDKLog.d("adjust defer reattribution is disabled");
                        }
                    } catch (Exception e) {
                        MSDKLog.e("adjust open deep link " + (uri == null ? "null" : uri.toString()) + " failed : " + e.getMessage());
                    }

                    // Read on every callback and defaulting to false, so Adjust opens the link
                    // only when ADJUST_OPEN_DEEPLINK_ENABLE is set.
                    return IT.getConfig(MSDK_ADJUST_LAUNCH_DEEP_LINKING, false);
                }
            });
        } catch (Exception e) {
            MSDKLog.e("set deep link error, message: " + e.getMessage());
        }
    }

    /**
     * Parses decimal text as a long and returns 0 for null, empty, non-numeric or out-of-range
     * input. Example: both "" and "12x" give 0.
     */
    private long valueOf(String value) {
        long result = 0;
        try {
            result = Long.valueOf(value);
        } catch (NumberFormatException e) {
            MSDKLog.d("catch exception : " + e.getMessage());
        }
        return result;
    }

    /**
     * Does nothing before init. Otherwise it switches Adjust on or off and persists the choice
     * with a synchronous commit, so the next init sees it in the default-disable check.
     */
    public void enableReport(boolean isEnable) {
        if (!isInitialized) {
            MSDKLog.e("cannot set enableReport value because Adjust plugin not initialize" );
            return;
        }
        MSDKLog.d("enable AdjustReport: " + isEnable);
        Adjust.setEnabled(isEnable);
        Context context = MSDKPlatform.getActivity().getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences(MSDK_REPORT_SWITCH_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(MSDK_ADJUST_REPORT_ENABLE, isEnable);
        editor.commit();
    }
}
