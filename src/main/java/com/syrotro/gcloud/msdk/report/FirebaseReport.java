/*
 * Sends report events to Firebase Analytics through one static instance that init creates. At
 * init, collection is switched off when the channel is on the default-disable list and the user
 * has no saved opt-in. enableReport toggles collection and saves the choice in the same
 * preferences file the other channels use, under a Firebase-specific key. Until init has run,
 * events, the instance id and the switch all fall back to logging an error or returning an empty
 * value.
 */
package com.syrotro.gcloud.msdk.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.syrotro.gcloud.msdk.api.MSDKPlatform;
import com.syrotro.gcloud.msdk.core.Report.ReportInterface;
import com.syrotro.gcloud.msdk.tools.IT;
import com.syrotro.gcloud.msdk.tools.MSDKLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseReport implements ReportInterface {

    /**
     * Static and public, so all instances share it; it stays null until init, and every other
     * method checks it.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;

    private static final String DEFAULT_EVENT_NAME = "default_event";
    private static final String MSDK_FIREBASE_CHANNEL = "Firebase";
    private static String MSDK_REPORT_SWITCH_SP = "msdk_report_sp";
    private static String MSDK_FIREBASE_REPORT_ENABLE = "MSDK_FIREBASE_REPORT_ENABLE";
    private static final String MSDK_DEFAULT_DISABLE_REPORT_LIST = "MSDK_DEFAULT_DISABLE_REPORT_LIST";

    @Override
    public void init() {
        MSDKLog.d("Firebase Report init start");

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(MSDKPlatform.getActivity().getApplicationContext());
        IT.reportPlugin("5.36.000", MSDK_FIREBASE_CHANNEL, null, null, "{\"channel\":\"FirebaseReport\"}");

        SharedPreferences sp = MSDKPlatform.getActivity().getApplicationContext().getSharedPreferences(MSDK_REPORT_SWITCH_SP, Context.MODE_PRIVATE);
        boolean shouldReport = sp.getBoolean(MSDK_FIREBASE_REPORT_ENABLE, false);
        boolean isDisableAtDefault = IT.isInConfigList(MSDK_FIREBASE_CHANNEL, MSDK_DEFAULT_DISABLE_REPORT_LIST);
        // Collection is turned off only for a listed channel without saved opt-in, e.g. listed
        // plus saved true leaves it on. enableReport(false) also writes false back to the
        // preferences.
        if(isDisableAtDefault && !shouldReport) {
            MSDKLog.d("disable Firebase report when init");
            enableReport(false);
        }

    }

    @Override
    public void reportEvent(String strSeqID, String eventName, HashMap<String, String> params, boolean isRealTime, String extraInfoJsonString) {
        MSDKLog.d("[" + strSeqID + "] reportEvent eventName : " + eventName + ", isRealTime : " + isRealTime + ", params : " + (params == null? "NULL" : params.toString()) + " extraJson : " + extraInfoJsonString);

        // A null or empty name becomes "default_event", so events are never dropped for lacking a
        // name.
        if(!IT.isNonEmpty(eventName)) {
            eventName = DEFAULT_EVENT_NAME;
        }

        // The bundle is built even when the instance is missing and the event is then discarded.
        Bundle bundle = new Bundle();
        if(params != null) {
            Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                String key = entry.getKey();
                String val = entry.getValue();

                bundle.putString(key, val);
            }
        }

        if(mFirebaseAnalytics == null) {
            MSDKLog.e("Firebase cannot reportEvent, init first please");
        } else {
            mFirebaseAnalytics.logEvent(eventName, bundle);
        }

    }

    @Override
    public void setPushToken(String strSeqID, String token) {
        MSDKLog.d("[ " + strSeqID + " ] Firebase push token, not need");
    }

    /**
     * 获取Firebase 实例ID
     */
    @Deprecated
    public String getInstanceID(String strSeqID) {

        MSDKLog.d("[ " + strSeqID + "] getInstanceID invoked");

        String instanceID = "";

        if (mFirebaseAnalytics != null) {
            // Returns "" when init has not run, never null from this branch.
            instanceID = mFirebaseAnalytics.getFirebaseInstanceId();
        } else {
            MSDKLog.d("[ " + strSeqID + "] MSDKFirebase must initialize first, return empty value");
        }

        MSDKLog.d("[ " + strSeqID + "] MSDKFirebase getInstanceID is: " + instanceID);

        return instanceID;
    }


    public void enableReport(boolean shouldEnable) {

        // Before init, neither the SDK flag nor the saved preference is changed.
        if (mFirebaseAnalytics != null) {
            MSDKLog.d("enable FirebaseReport: " + shouldEnable);
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(shouldEnable);

            SharedPreferences sp = MSDKPlatform.getActivity().getApplicationContext().getSharedPreferences(MSDK_REPORT_SWITCH_SP, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(MSDK_FIREBASE_REPORT_ENABLE, shouldEnable);
            editor.commit();
        } else {
            MSDKLog.e("invalid enableReport because Firebase plugin not initialized");
        }
    }
}
