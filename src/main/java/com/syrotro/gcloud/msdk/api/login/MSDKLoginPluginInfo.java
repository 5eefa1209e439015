package com.syrotro.gcloud.msdk.api.login;

import com.syrotro.gcloud.msdk.api.MSDKRet;

/**
 * A login plugin's channel credential: the channel, its id and the plugin data (JSON).
 */
public class MSDKLoginPluginInfo extends MSDKRet {
    public String channel;
    public int channelID;
    public String pluginData;

    public MSDKLoginPluginInfo(int methodNameID) {
        super(methodNameID, 0);
    }

    @Override
    public String toString() {
        return super.toString() + "{channel='" + channel + "', channelID=" + channelID + ", pluginData='" + pluginData + "'}";
    }
}
