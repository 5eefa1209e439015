/*
 * Bridges Firebase Analytics calls for the plugin layer: reading the instance ID, setting the user
 * ID, and applying per-type consent from a JSON map of booleans. The constructor stores a
 * FirebaseAnalytics instance in a static field, which the instance-ID and user-ID calls then read.
 * setUserConsent instead fetches an instance from the current activity on each call. Every method
 * returns null and reports its outcome by sending an MSDKExtendRet through IT.onPluginRetCallback
 * with callback id 1101 and the caller's seqID. getJsonString is a shared helper that never
 * returns null.
 */
package com.syrotro.gcloud.msdk.extend;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.syrotro.gcloud.msdk.api.MSDKPlatform;
import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.api.extend.MSDKExtendRet;
import com.syrotro.gcloud.msdk.core.MSDKMethodNameID;
import com.syrotro.gcloud.msdk.tools.IT;
import com.syrotro.gcloud.msdk.tools.MSDKLog;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseExtend
{
    private static final String METHOD_NAME_GET_INSTANCE_ID_ASYNC  = "getInstanceIDAsync";
    private static final String METHOD_NAME_SET_FIREBASE_USERID  = "setFirebaseUserId";
    private static final String METHOD_NAME_SET_FIREBASE_USER_CONSENT  = "setUserConsent";

    private static final String MSDK_FIREBASE_INSTANCE_ID  = "instanceID";
    private static final String MSDK_FIREBASE_USER_ID_KEY  = "userId";

    /**
     * Static, so it is shared by all FirebaseExtend objects, and each construction overwrites it.
     * It stays null until a constructor has run, and the methods below check for that.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;

    public FirebaseExtend(final String seqID)
    {
        MSDKLog.d("[ "+ seqID+ "] Firebase Extend initialize");
        // The application context is used, not the activity itself. This call requires
        // MSDKPlatform.getActivity() to be non-null when the object is built.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(MSDKPlatform.getActivity().getApplicationContext());
    }

    public String getInstanceIDAsync(String params, final String seqID)
    {
        MSDKLog.d("[ " + seqID + " ] getInstanceIDAsync invoked");
        // The instance ID is fetched and reported on a new thread. The method returns null at
        // once, before the value exists, and the callback fires from that background thread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Defaults to "" so a response is still sent when the static analytics instance
                // was never initialized.
                String firebaseInstanceID = "";
                if (null != mFirebaseAnalytics)
                {
                    firebaseInstanceID = mFirebaseAnalytics.getFirebaseInstanceId();
                }
                else
                {
                    MSDKLog.d("[ "+ seqID+ "] MSDKFirebase must initialize first, return empty value");
                }

                MSDKLog.d("[ "+ seqID+ "] MSDKFirebase getInstanceIDAsync is: " + firebaseInstanceID);

                MSDKRet msdkRet = new MSDKExtendRet(MSDKMethodNameID.MSDK_EXTEND,
                        0, "Firebase", METHOD_NAME_GET_INSTANCE_ID_ASYNC);

                JSONObject json = new JSONObject();
                try
                {
                    json.put(MSDK_FIREBASE_INSTANCE_ID, firebaseInstanceID);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                msdkRet.extraJson = json.toString();
                IT.onPluginRetCallback(1101, msdkRet, seqID);
            }
        }).start();

        return null;
    }

    public String setFirebaseUserId(String params, String seqID)
    {
        MSDKLog.d("[ " + seqID + " ] setFirebaseUserId invoked");

        // getJsonString yields "" for null input, malformed JSON or a missing key. A missing
        // userId therefore sets an empty user ID instead of skipping the call.
        String userId = getJsonString(params,MSDK_FIREBASE_USER_ID_KEY);
        if(null== userId){
            userId="";
        }
        try {
            if (null != mFirebaseAnalytics) {
                mFirebaseAnalytics.setUserId(userId);
                MSDKLog.d("[ " + seqID + " ] mFirebaseAnalytics setUserId" + userId);
            }
            else {
                MSDKLog.d("[ " + seqID + "] MSDKFirebase must initialize first, return empty value");
            }
        }catch (Exception e){
            MSDKLog.e("mFirebaseAnalytics setUserId fail : "+ e.getMessage());
        }

        MSDKLog.d("[ "+ seqID+ "] MSDKFirebase setFirebaseUserId json is: " + params);

        // Code 0 is reported even when the analytics instance is null or setUserId threw, because
        // failures above are only logged.
        IT.onPluginRetCallback(1101,
                new MSDKExtendRet(MSDKMethodNameID.MSDK_EXTEND,
                        0, "Firebase", METHOD_NAME_SET_FIREBASE_USERID),
                    seqID);
        return null;
    }

    public String setUserConsent(String params, final String seqID)
    {
        MSDKLog.d("[ " + seqID + " ] " + METHOD_NAME_SET_FIREBASE_USER_CONSENT + " invoked : " + params);
        JSONObject consentJson;
        try
        {
            consentJson = new JSONObject(params);
        }
        catch (JSONException e)
        {
            // Unparsable input is reported with code 11 before any consent is touched.
            IT.onPluginRetCallback(1101,
                                   new MSDKExtendRet(MSDKMethodNameID.MSDK_EXTEND,
                                                          11,
                                                          "Firebase",
                                                          METHOD_NAME_SET_FIREBASE_USER_CONSENT),
                    seqID);

            return null;
        }

        Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentSettings = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
        Iterator<String> keys = consentJson.keys();
        JSONObject runParameters = new JSONObject();
        // Each key is handled on its own, so one bad entry is logged and skipped without stopping
        // the rest. Non-boolean values fail in getBoolean, and names that match no ConsentType
        // fail in valueOf.
        while (keys.hasNext())
        {

            String key = keys.next();
            try {
                boolean keyValue = consentJson.getBoolean(key);
                try {
                    // The key is upper-cased with Locale.ROOT so the enum match does not depend on
                    // the device locale. Example: "ad_storage": true becomes AD_STORAGE mapped to
                    // GRANTED, and false maps to DENIED.
                    consentSettings.put(FirebaseAnalytics.ConsentType.valueOf(key.toUpperCase(Locale.ROOT)), keyValue?FirebaseAnalytics.ConsentStatus.GRANTED:FirebaseAnalytics.ConsentStatus.DENIED);
                    // runParameters records only the entries that were accepted, so the success
                    // response lists exactly what was applied.
                    runParameters.put(key, keyValue);
                    MSDKLog.d("[ " + seqID + " ] " + METHOD_NAME_SET_FIREBASE_USER_CONSENT + " " + key + " = " + keyValue);
                } catch (IllegalArgumentException e) {
                    MSDKLog.e("[ " + seqID + " ] " + METHOD_NAME_SET_FIREBASE_USER_CONSENT + " error for key = "+key+", IllegalArgumentException = "+e.getMessage());
                }
            } catch (JSONException e) {
                MSDKLog.e("[ " + seqID + " ] " + METHOD_NAME_SET_FIREBASE_USER_CONSENT + " value error for key = "+key);
            } catch (Exception e) {
                MSDKLog.e("[ " + seqID + " ] " + METHOD_NAME_SET_FIREBASE_USER_CONSENT + " error for key = "+key+", Exception = "+e.getMessage());
            }
        }
        // If no entry was accepted, for example with {} or only unknown keys, nothing is applied
        // and code 11 is reported.
        if(consentSettings.size()<=0){
            IT.onPluginRetCallback(1101,
                                   new MSDKExtendRet(MSDKMethodNameID.MSDK_EXTEND,
                                                                  11,
                                                                  "Firebase",
                                                                  METHOD_NAME_SET_FIREBASE_USER_CONSENT),
                                   seqID);
        }else if(MSDKPlatform.getActivityCur()!=null) {
            // Firebase is looked up from the current activity rather than through the static
            // field, so this call works even when no FirebaseExtend was constructed.
            FirebaseAnalytics.getInstance(MSDKPlatform.getActivityCur()).setConsent(consentSettings);
            MSDKExtendRet msdkExtendRet = new MSDKExtendRet(MSDKMethodNameID.MSDK_EXTEND,
                                                            0,
                                                            "Firebase",
                                                            METHOD_NAME_SET_FIREBASE_USER_CONSENT);
            msdkExtendRet.extraJson = runParameters.toString();
            IT.onPluginRetCallback(1101,
                                   msdkExtendRet,
                                   seqID);
        }else{
            MSDKLog.e("[ "+ seqID+ " ] "+ METHOD_NAME_SET_FIREBASE_USER_CONSENT + " error, MSDKPlatform.getActivityCur() = null !");
            // Without a current activity the collected consent is discarded and code 17 is
            // reported.
            IT.onPluginRetCallback(1101,
                                   new MSDKExtendRet(MSDKMethodNameID.MSDK_EXTEND,
                                                                  17,
                                                                  "Firebase",
                                                                  METHOD_NAME_SET_FIREBASE_USER_CONSENT),
                                   seqID);
        }
        return null;
    }

    /**
     * Returns "" for null or empty input, for a missing key, and for malformed JSON, where the
     * parse error is logged. getString converts non-string values to text, so {"userId":123} gives
     * "123".
     */
    public static String getJsonString(String paramsJson,String key){
        String value = "";
        if(paramsJson!=null && paramsJson.length()!=0) {
            try {
                JSONObject jsonObject = new JSONObject(paramsJson);
                if(jsonObject.has(key)) {
                    value = jsonObject.getString(key);
                }
            } catch (JSONException e) {
                MSDKLog.e(e.getMessage());
            }
        }

        return value;
    }
}
