/*
 * Applies a user's consent choice to the Facebook SDK by switching advertiser-ID collection on or
 * off from the "advertiser-id" key of a JSON string. The outcome is reported through
 * IT.onPluginRetCallback with callback id 1101 and the caller's seqID, tagged "Facebook" and
 * "setUserConsent".
 */
package com.syrotro.gcloud.msdk.extend;

import com.facebook.FacebookSdk;
import com.syrotro.gcloud.msdk.api.extend.MSDKExtendRet;
import com.syrotro.gcloud.msdk.core.MSDKMethodNameID;
import com.syrotro.gcloud.msdk.tools.IT;
import com.syrotro.gcloud.msdk.tools.MSDKLog;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookExtend
{
    public static final String FACEBOOK_AD_ENABLE = "advertiser-id";  //adsDataSendEnable
    public FacebookExtend(final String seqID)
    {
        MSDKLog.d("[ "+ seqID+ "] Facebook Extend initialize");
    }

    /**
     * Every path ends in exactly one callback. Code 0 is sent only when the key is present and
     * readable as a boolean, and code 11 otherwise. Example: {"advertiser-id":false} disables
     * collection and reports 0, while {} reports 11 with extraJson "{}".
     */
    public String setUserConsent(final String param, final String seqID)
    {
        final String METHOD_NAME = "setUserConsent";
        MSDKLog.d("[ " + seqID + " ] " + METHOD_NAME + " invoked : " + param);
        if (IT.isEmpty(param))
        {
            MSDKLog.e("[ " + seqID + " ] user consent must not empty");
            IT.onPluginRetCallback(1101,
                                    new MSDKExtendRet(MSDKMethodNameID.MSDK_EXTEND,
                                                      11,
                                                      "Facebook",
                                                      METHOD_NAME),
								   seqID);
            return null;
        }
        try
        {
            JSONObject consentJson = new JSONObject(param);
            if (consentJson.has(FACEBOOK_AD_ENABLE)) {
                // getBoolean throws for values it cannot read as a boolean. Control then jumps to
                // the catch and ends in the shared failure callback below.
                boolean adsDataSendEnable = consentJson.getBoolean(FACEBOOK_AD_ENABLE);
                FacebookSdk.setAdvertiserIDCollectionEnabled(adsDataSendEnable);

                MSDKLog.d("[ " + seqID + " ] set consent for GDPRUser "+ FACEBOOK_AD_ENABLE +": " + adsDataSendEnable);
                MSDKExtendRet msdkExtendRet = new MSDKExtendRet(MSDKMethodNameID.MSDK_EXTEND,
                        0, "Facebook", METHOD_NAME);
                msdkExtendRet.extraJson = param;
                IT.onPluginRetCallback(1101, msdkExtendRet, seqID);

                // Returning here keeps the success path from also reaching the failure callback
                // that follows the try block.
                return null;
            }
        }
        catch (JSONException e)
        {
            MSDKLog.e("[ " + seqID + " ] error: " + e.getMessage());
        }

        // This failure callback is reached when the key is missing or the JSON cannot be read.
        // Unlike the empty-input case, it echoes the input in extraJson.
        MSDKExtendRet msdkExtendRet = new MSDKExtendRet(MSDKMethodNameID.MSDK_EXTEND,
                11, "Facebook", METHOD_NAME);
        msdkExtendRet.extraJson = param;
        IT.onPluginRetCallback(1101, msdkExtendRet, seqID);

        return null;
    }
}
