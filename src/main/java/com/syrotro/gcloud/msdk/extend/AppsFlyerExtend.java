/*
 * Exposes two AppsFlyer operations to the plugin layer: reading the AppsFlyer UID, and turning a
 * JSON consent string into an AppsFlyerConsent that is applied to the AppsFlyerLib singleton.
 * Neither method hands its real result back through the return value. Each one builds an
 * MSDKExtendRet tagged with the "AppsFlyer" channel and the method's name, and delivers it through
 * IT.onPluginRetCallback with callback id 1101 and the caller's seqID. Callers must therefore
 * match responses by seqID. Code 0 marks success, and 11 marks empty or unparsable consent input.
 */
package com.syrotro.gcloud.msdk.extend;

import com.appsflyer.AppsFlyerConsent;
import com.appsflyer.AppsFlyerLib;
import com.syrotro.gcloud.msdk.api.MSDKPlatform;
import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.api.extend.MSDKExtendRet;
import com.syrotro.gcloud.msdk.core.MSDKMethodNameID;
import com.syrotro.gcloud.msdk.tools.IT;
import com.syrotro.gcloud.msdk.tools.MSDKLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsFlyerExtend
{
    private static final String MSDK_APPSFLYER_CHANNEL  					= "AppsFlyer";
    private static final String METHOD_NAME_GET_APPSFLYER_UID 				= "getAppsFlyerUID";
    private static final String MSDK_APPSFLYER_UID 							= "AppsFlyerUID";
    private static final String MSDK_APPSFLYER_SET_USER_CONSENT_METHOD_NAME 	= "setUserConsent";
    private static final String MSDK_APPSFLYER_SET_USER_CONSENT_PARAM_GDPR_APPLIES 			    = "gdpr_applies";
    private static final String MSDK_APPSFLYER_SET_USER_CONSENT_PARAM_AD_USER_DATA 			= "ad_user_data";
    private static final String MSDK_APPSFLYER_SET_USER_CONSENT_PARAM_AD_PERSONALIZATION 	= "ad_personalization";

    public AppsFlyerExtend(String seqID)
    {
        MSDKLog.d("[ "+ seqID+ "] AppsFlyer Extend initialize");
    }

    /**
     * The UID is read synchronously from the AppsFlyerLib singleton against the platform activity,
     * and the response is sent before the method returns. The "" return value carries no data; the
     * UID travels only in extraJson as {"AppsFlyerUID": uid}.
     */
    public String getAppsFlyerUID(final String paramsJson, final String seqID)
    {
        MSDKLog.d("[ " + seqID + " ] getAppsFlyerUID invoked");
        String appsFlyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(MSDKPlatform.getActivity());

        MSDKLog.d("[ "+ seqID+ "] MSDKFirebase getAppsFlyerUID is: " + appsFlyerUID);

        MSDKRet msdkRet = new MSDKExtendRet(MSDKMethodNameID.MSDK_EXTEND,
                0, MSDK_APPSFLYER_CHANNEL, METHOD_NAME_GET_APPSFLYER_UID);

        JSONObject json = new JSONObject();
        try
        {
            // With org.json, putting a null value removes the key, so a null UID produces
            // extraJson "{}" rather than an explicit null field.
            json.put(MSDK_APPSFLYER_UID, appsFlyerUID);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        msdkRet.extraJson = json.toString();
        IT.onPluginRetCallback(1101, msdkRet, seqID);

        return "";
    }

    public String setUserConsent(final String param, final String seqID)
    {
        final String METHOD_NAME = "setUserConsent";

        MSDKLog.d("[ " + seqID + " ] " + METHOD_NAME + " invoked : " + param);

        // An empty consent string is rejected with code 11 before any parsing, and AppsFlyer's
        // consent data is left unchanged.
        if (IT.isEmpty(param))
        {
            MSDKLog.e("[ " + seqID + " ] user consent must not empty");
            IT.onPluginRetCallback(1101,
                                    new MSDKExtendRet(MSDKMethodNameID.MSDK_EXTEND,
                                                      11,
                                                      MSDK_APPSFLYER_CHANNEL, MSDK_APPSFLYER_SET_USER_CONSENT_METHOD_NAME),
								   seqID);
            return null;
        }

        try
        {
            JSONObject consentJson = new JSONObject(param);
            AppsFlyerConsent consent;

            // The non-GDPR branch is taken only when gdpr_applies is present and false. A missing
            // gdpr_applies, or one that is true, falls through to the GDPR branch.
            if (consentJson.has(MSDK_APPSFLYER_SET_USER_CONSENT_PARAM_GDPR_APPLIES) &&
                    !consentJson.optBoolean(MSDK_APPSFLYER_SET_USER_CONSENT_PARAM_GDPR_APPLIES))
            {
                MSDKLog.d("[ " + seqID + " ] set consent for NonGDPRUser");
                consent = AppsFlyerConsent.forNonGDPRUser();
            }
            else
            {
                // Each flag defaults to false when absent, and optBoolean also yields false for
                // values it cannot read as a boolean. Example:
                // {"gdpr_applies":true,"ad_user_data":true} gives forGDPRUser(true, false).
                boolean dataUsageEnable = false, adsPersonalizationEnable = false;
                if (consentJson.has(MSDK_APPSFLYER_SET_USER_CONSENT_PARAM_AD_USER_DATA))
                    dataUsageEnable = consentJson.optBoolean(MSDK_APPSFLYER_SET_USER_CONSENT_PARAM_AD_USER_DATA);
                if (consentJson.has(MSDK_APPSFLYER_SET_USER_CONSENT_PARAM_AD_PERSONALIZATION))
                    adsPersonalizationEnable = consentJson.optBoolean(MSDK_APPSFLYER_SET_USER_CONSENT_PARAM_AD_PERSONALIZATION);
                MSDKLog.d("[ " + seqID + " ] set consent for GDPRUser dataUsageEnable: " + dataUsageEnable
                                + ", adsPersonalizationEnable: " + adsPersonalizationEnable);
                consent = AppsFlyerConsent.forGDPRUser(dataUsageEnable, adsPersonalizationEnable);
            }

            AppsFlyerLib.getInstance().setConsentData(consent);

            MSDKExtendRet msdkExtendRet = new MSDKExtendRet(MSDKMethodNameID.MSDK_EXTEND,
                    0, MSDK_APPSFLYER_CHANNEL, MSDK_APPSFLYER_SET_USER_CONSENT_METHOD_NAME);
            // On success, the caller's original JSON is echoed back unchanged as extraJson, not a
            // normalized form of the applied consent.
            msdkExtendRet.extraJson = param;
            IT.onPluginRetCallback(1101, msdkExtendRet, seqID);
        }
        catch (JSONException e)
        {
            // Malformed JSON is reported with code 11, and setConsentData is not called.
            MSDKLog.e("[ " + seqID + " ] error: " + e.getMessage());
            IT.onPluginRetCallback(1101, new MSDKExtendRet(MSDKMethodNameID.MSDK_EXTEND, 11,
                    MSDK_APPSFLYER_CHANNEL, MSDK_APPSFLYER_SET_USER_CONSENT_METHOD_NAME), seqID);
        }

        return null;
    }
}
