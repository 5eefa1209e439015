/*
 * Connects the crash-reporting interface to Firebase Crashlytics purely by reflection, so the
 * Crashlytics class is resolved only at runtime. init obtains the shared Crashlytics instance and
 * keeps it. logInfo, setUserValue and setUserId each look up their target method by name and
 * invoke it on that instance; while the instance is null they only log an error. init must
 * therefore run first. When an activity exists, init also enables collection and sets the user id
 * from the current login result.
 */
package com.syrotro.gcloud.msdk.crash;

import android.annotation.SuppressLint;

import com.syrotro.gcloud.msdk.api.MSDKPlatform;
import com.syrotro.gcloud.msdk.api.login.MSDKLogin;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginRet;
import com.syrotro.gcloud.msdk.core.crash.CrashInterface;
import com.syrotro.gcloud.msdk.tools.IT;
import com.syrotro.gcloud.msdk.tools.MSDKLog;

import java.lang.reflect.Method;
import java.util.HashMap;

public class FirebaseCrash implements CrashInterface {
    final int FIREBASE_LOG_LEVEL_MIN = 0;
    final int FIREBASE_LOG_LEVEL_MAX = 5;
    final String CRASHLYTICS_CLASS_NAME = "com.google.firebase.crashlytics.FirebaseCrashlytics";

    /**
     * Holds the instance returned by FirebaseCrashlytics.getInstance(). It stays null until init
     * succeeds, and every other call checks it before use.
     */
    private Object mCrashlytics = null;

    public FirebaseCrash() {
    }

    @Override
    public void init() {
        MSDKLog.d("Firebase crash init");
        // A second init keeps the existing instance but still repeats the collection and user-id
        // steps below.
        if (mCrashlytics == null) {
            try {
                @SuppressLint("PrivateApi") Class<?> crashlyticsClass = Class.forName(CRASHLYTICS_CLASS_NAME);
                @SuppressLint("DiscouragedPrivateApi") Method getInstanceMethod = crashlyticsClass.getMethod("getInstance");
                // getInstance is static, so the receiver passed to invoke is null.
                mCrashlytics = getInstanceMethod.invoke(null);
            } catch (Exception e) {
                MSDKLog.e("FirebaseCrashlytics init failed : " + e.getMessage());
            }
        } else {
            MSDKLog.e("Firebase crash init, mCrashlytics already exist");
        }

        // Collection and the user id are applied only when an activity is available. Otherwise the
        // instance is kept but this method leaves it unconfigured.
        if (MSDKPlatform.getActivity() != null) {
            if (mCrashlytics != null) {
                try {
                    @SuppressLint("PrivateApi") Class<?> crashlyticsClass = Class.forName(CRASHLYTICS_CLASS_NAME);
                    // The method is looked up with the boxed Boolean parameter type, and the true
                    // passed below is autoboxed to match.
                    @SuppressLint("DiscouragedPrivateApi") Method setCrashlyticsCollectionEnabledMethod = crashlyticsClass.getMethod("setCrashlyticsCollectionEnabled", Boolean.class);

                    setCrashlyticsCollectionEnabledMethod.invoke(mCrashlytics, true);
                    MSDKLog.d("Firebase setCrashlyticsCollectionEnabled true");
                    // Sends the logged-in openID, or an empty string when no one is logged in.
                    setUserId(getOpenId());
                } catch (Exception e) {
                    MSDKLog.e("invoke FirebaseCrashlytics.setCrashlyticsCollectionEnabled failed : " + e.getMessage());
                }
            } else {
                MSDKLog.e("mCrashlytics is null, Make Sure init success");
            }
        } else {
            MSDKLog.e("Firebase crash init failed for activity is null");
        }
        // The plugin report is sent whether or not the steps above succeeded.
        IT.reportPlugin("5.36.000", "Firebase", null, "", "{\"channel\":\"FirebaseCrash\"}");
    }

    @Override
    public void logInfo(int level, String tag, String log) {
        MSDKLog.d("Firebase logInfo, level : " + level + ", tag : " + tag + ", log : " + log);
        // When the "Firebase" debug flag is on, each line gets an error-style prefix; for example,
        // tag "Pay" and log "timeout" become "E/Pay: timeout". The level argument is only written
        // to the local log.
        boolean needParseLevel = IT.getDebugConfig("Firebase", false);
        if (mCrashlytics != null) {
            try {
                @SuppressLint("PrivateApi") Class<?> crashlyticsClass = Class.forName(CRASHLYTICS_CLASS_NAME);
                @SuppressLint("DiscouragedPrivateApi") Method logMethod = crashlyticsClass.getMethod("log", String.class);
                if (needParseLevel){
                    logMethod.invoke(mCrashlytics, "E/"+tag+": " +log);
                } else {
                    logMethod.invoke(mCrashlytics, log);
                }
            } catch (Exception e) {
                MSDKLog.e("invoke FirebaseCrashlytics.log failed : " + e.getMessage());
            }
        } else {
            MSDKLog.e("mCrashlytics is null, need to init first");
        }
    }


    @Override
    public void setUserValue(String key, String value) {
        // Empty keys are rejected before reaching Crashlytics, while a null value is passed
        // through as it is.
        if (IT.isNonEmpty(key)) {
            MSDKLog.d("Firebase crash setVule (" + key + ", " + value + ")");
            if (mCrashlytics != null) {
                try {
                    @SuppressLint("PrivateApi") Class<?> crashlyticsClass = Class.forName(CRASHLYTICS_CLASS_NAME);
                    @SuppressLint("DiscouragedPrivateApi") Method setCustomKeyMethod = crashlyticsClass.getMethod("setCustomKey", String.class, String.class);
                    setCustomKeyMethod.invoke(mCrashlytics, key, value);
                } catch (Exception e) {
                    MSDKLog.e("invoke FirebaseCrashlytics.setCustomKey failed : " + e.getMessage());
                }
            } else {
                MSDKLog.e("mCrashlytics is null, need to init first");
            }
        } else {
            MSDKLog.d("Firebase crash setVule failed, key is null");
        }
    }

    @Override
    public void setUserId(String id) {
        // Null is mapped to an empty string so the reflective call always receives a String.
        if (id == null) id = "";
        if (mCrashlytics != null) {
            try {
                @SuppressLint("PrivateApi") Class<?> crashlyticsClass = Class.forName(CRASHLYTICS_CLASS_NAME);
                @SuppressLint("DiscouragedPrivateApi") Method setUserIdMethod = crashlyticsClass.getMethod("setUserId", String.class);
                setUserIdMethod.invoke(mCrashlytics, id);
                MSDKLog.d("Firebase userID is: " + id);
            } catch (Exception e) {
                MSDKLog.e("invoke FirebaseCrashlytics.setUserId failed : " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            MSDKLog.e("mCrashlytics is null, need to init first");
        }
    }

    @Override
    public void reportException(int errorCode, String channel, String errorMsg, String methodName, HashMap<String, String> otherParams) {
        // Reports nothing; the call is only logged.
        MSDKLog.d("not support reportException");
    }

    /**
     * Returns the openID of the current login result, or "" when there is no result or its openID
     * is empty.
     */
    private String getOpenId() {
        MSDKLoginRet ret = MSDKLogin.getLoginRet();
        String openId = null;
        if (ret != null && IT.isNonEmpty(ret.openID)) {
            openId = ret.openID;
        }
        MSDKLog.d("Firebase get OpenId : " + openId);
        if (openId == null) openId = "";
        return openId;
    }

}
