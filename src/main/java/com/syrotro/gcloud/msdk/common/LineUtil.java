/*
 * Builds one shared Line API client from the configured Line channel ID once MSDKPlatform has an
 * activity. It then reports the Line plugin with a fixed SDK version string. The client stays null
 * while the channel ID config is empty, so code reading lineApiClient has to allow for null.
 */
package com.syrotro.gcloud.msdk.common;

import com.syrotro.gcloud.msdk.api.MSDKPlatform;
import com.syrotro.gcloud.msdk.tools.IT;
import com.syrotro.gcloud.msdk.tools.MSDKLog;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;

public class LineUtil {
    public static final String LINE_CHANNEL_APPID = "LINE_CHANNEL_ID";
    public static final String LINE_CHECK_SDK_VERSION_ENABLE = "LINE_CHECK_SDK_VERSION_ENABLE";
    public static final String MSDK_LINE_CHANNEL = "Line";
    public static final int MSDK_LINE_CHANNEL_ID = 14;


    /**
     * initialize builds this at most once, so a later change to the channel ID config does not
     * rebuild it.
     */
    public static LineApiClient lineApiClient = null;

    public static String getLineChannelID() {
        return IT.getConfig(LINE_CHANNEL_APPID, "");
    }

    public static boolean checkSDKVersionIsEnable() {
        // Defaults to true when the config key is absent.
        return IT.getConfig(LINE_CHECK_SDK_VERSION_ENABLE, true);
    }

    public static String getLineSDKVersion(final String seqID) {
        String lineSDKVersion = "";
        try {
            // Always "5.6.2"; seqID only appears in the error log.
            lineSDKVersion = "5.6.2";
        } catch (Exception e) {
            MSDKLog.e("[ " + seqID + " ] catch exception : " + e.getMessage());
        }
        return lineSDKVersion;
    }

    public static void initialize(final String seqID) {
        if (MSDKPlatform.getActivity() != null) {
            if (lineApiClient == null) {
                if (IT.isEmpty(getLineChannelID())) {
                    MSDKLog.d("[ " + seqID + " ] config LINE_CHANNEL_ID is empty !");
                } else {
                    MSDKLog.d("[ " + seqID + " ] LINE_CHANNEL_ID is " + getLineChannelID());
                    LineApiClientBuilder builder = new LineApiClientBuilder(MSDKPlatform.getActivity(), getLineChannelID());
                    lineApiClient = builder.build();
                }
            }
            // The plugin is reported on each initialize with an activity, even when no client was
            // built because the channel ID is empty.
            IT.reportPlugin("null", MSDK_LINE_CHANNEL, getLineSDKVersion(seqID), seqID, null);
        } else {
            MSDKLog.e("[ " + seqID + " ]must execute MSDKPlatform.initialize() first !!!");
        }
    }
}
