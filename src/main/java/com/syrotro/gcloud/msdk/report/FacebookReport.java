/*
 * Forwards report events to Facebook App Events. Both setup and the enable switch are delegated to
 * FacebookUtil. Push tokens are only logged and not used.
 */
package com.syrotro.gcloud.msdk.report;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.syrotro.gcloud.msdk.api.MSDKPlatform;
import com.syrotro.gcloud.msdk.common.FacebookUtil;
import com.syrotro.gcloud.msdk.core.Report.ReportInterface;
import com.syrotro.gcloud.msdk.tools.IT;
import com.syrotro.gcloud.msdk.tools.MSDKLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FacebookReport implements ReportInterface {



    @Override
    public void init() {
        MSDKLog.d("Facebook Report init");

        // All SDK setup is left to FacebookUtil; this class keeps no state of its own.
        FacebookUtil.initialize("");
    }

    @Override
    public void reportEvent(final String strSeqID, final String eventName, final HashMap<String, String> params, final boolean isRealTime, final String extraInfoJsonString) {
        MSDKLog.d("[ " + strSeqID + " ] reportEvent eventName : " + eventName + ", isRealTime : " + isRealTime + ", params : " + (params == null ? "NULL" : params.toString()) + " extraJson : " + extraInfoJsonString);

        // Events without a name are dropped with an error, whereas FirebaseReport substitutes a
        // default name.
        if (IT.isEmpty(eventName)) {
            MSDKLog.e("[ " + strSeqID + "] must specify the eventName");
            return;
        }

        if (MSDKPlatform.getActivity() != null) {

            // A fresh logger bound to the current activity is created for each event.
            AppEventsLogger logger = AppEventsLogger.newLogger(MSDKPlatform.getActivity());

            // Null or empty params log the bare event; otherwise every entry is copied into a
            // Bundle as a string.
            if (null != params && params.size() != 0) {
                MSDKLog.d("[" + strSeqID  + "] Facebook report with eventName : " + eventName + " and has parameters");

                Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
                Bundle bundle = new Bundle();

                while (iter.hasNext()) {
                    Map.Entry<String,String> entry = iter.next();
                    String key = entry.getKey();
                    String val = entry.getValue();

                    bundle.putString(key, val);
                }

                logger.logEvent(eventName, bundle);
            } else {
                MSDKLog.d("[" + strSeqID  + "] Facebook report with eventName :  " + eventName + " and has no parameter");
                logger.logEvent(eventName);
            }

        } else {
            MSDKLog.e("[ " + strSeqID + "] must execute MSDKPlatform.initialize() first !!!");
        }
    }

    @Override
    public void setPushToken(String strSeqID, String token) {
        MSDKLog.d("[ " + strSeqID + " ] Facebook push token, not need");
    }

    public void enableReport(boolean shouldEnable) {
        // Nothing is stored here; the switch lives wholly in FacebookUtil.
        FacebookUtil.enableReport(shouldEnable);
    }
}
