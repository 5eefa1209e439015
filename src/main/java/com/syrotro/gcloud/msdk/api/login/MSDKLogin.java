package com.syrotro.gcloud.msdk.api.login;

import android.content.SharedPreferences;

import com.syrotro.gcloud.msdk.tools.FileUtils;

/**
 * The login the core holds: recorded when a login plugin hands back its channel credential, and
 * kept in the app's shared preferences, so a new start (auto-login) has it too.
 */
public class MSDKLogin {
    private static final String SP_LOGIN_PREFIX = "msdk_login_";
    private static volatile MSDKLoginRet sLoginRet;

    /** The held login (from memory, else as kept by an earlier start), or null before any. */
    public static MSDKLoginRet getLoginRet() {
        SharedPreferences sp = sLoginRet == null ? FileUtils.preferences() : null;
        if (sp != null && sp.contains(SP_LOGIN_PREFIX + "methodNameID")) {
            MSDKLoginRet ret = new MSDKLoginRet(sp.getInt(SP_LOGIN_PREFIX + "methodNameID", 0), sp.getInt(SP_LOGIN_PREFIX + "retCode", 0));
            ret.channel = sp.getString(SP_LOGIN_PREFIX + "channel", null);
            ret.channelID = sp.getInt(SP_LOGIN_PREFIX + "channelID", 0);
            ret.channelInfo = sp.getString(SP_LOGIN_PREFIX + "channelInfo", null);
            sLoginRet = ret;
        }
        return sLoginRet;
    }

    /** Called by the core with a login plugin's credential. */
    public static void onLoginPluginInfo(MSDKLoginPluginInfo info) {
        MSDKLoginRet ret = new MSDKLoginRet(info.methodNameID, info.retCode);
        ret.channel = info.channel;
        ret.channelID = info.channelID;
        ret.channelInfo = info.pluginData;
        sLoginRet = ret;
        SharedPreferences sp = FileUtils.preferences();
        if (sp != null) {
            sp.edit().putInt(SP_LOGIN_PREFIX + "methodNameID", ret.methodNameID).putInt(SP_LOGIN_PREFIX + "retCode", ret.retCode)
                    .putString(SP_LOGIN_PREFIX + "channel", ret.channel).putInt(SP_LOGIN_PREFIX + "channelID", ret.channelID)
                    .putString(SP_LOGIN_PREFIX + "channelInfo", ret.channelInfo).apply();
        }
    }
}
