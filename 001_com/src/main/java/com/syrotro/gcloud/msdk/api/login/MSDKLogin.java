package com.syrotro.gcloud.msdk.api.login;

/**
 * The login the core holds: recorded when a login plugin hands back its channel credential.
 */
public class MSDKLogin {
    private static volatile MSDKLoginRet sLoginRet;

    /** The held login, or null before any. */
    public static MSDKLoginRet getLoginRet() {
        return sLoginRet;
    }

    /** Called by the core with a login plugin's credential. */
    public static void onLoginPluginInfo(MSDKLoginPluginInfo info) {
        MSDKLoginRet ret = new MSDKLoginRet(info.methodNameID, info.retCode);
        ret.channel = info.channel;
        ret.channelID = info.channelID;
        ret.channelInfo = info.pluginData;
        sLoginRet = ret;
    }
}
