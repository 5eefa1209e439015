/*
 * Adds the login's identity to the common result. Each constructor only passes its arguments to
 * the matching MSDKRet constructor, so openID, channel, channelID and channelInfo start as null or
 * 0. They are assigned afterwards, as MSDKLogin does for the last three.
 */
package com.syrotro.gcloud.msdk.api.login;

import com.syrotro.gcloud.msdk.api.MSDKRet;

/**
 * A login result; the core's held login (MSDKLogin.getLoginRet) is one too.
 */
public class MSDKLoginRet extends MSDKRet {
    public String openID;
    public String channel;
    public int channelID;
    public String channelInfo;

    public MSDKLoginRet(int methodNameID, int retCode) {
        super(methodNameID, retCode);
    }

    public MSDKLoginRet(int methodNameID, int retCode, int thirdCode) {
        super(methodNameID, retCode, thirdCode);
    }

    public MSDKLoginRet(int methodNameID, int retCode, int thirdCode, String thirdMsg) {
        super(methodNameID, retCode, thirdCode, thirdMsg);
    }

    public MSDKLoginRet(int methodNameID, int retCode, String retMsg, int thirdCode, String thirdMsg) {
        super(methodNameID, retCode, retMsg, thirdCode, thirdMsg);
    }

    @Override
    public String toString() {
        // Appends the login fields after the MSDKRet text, so both sets of fields show in one log
        // line.
        return super.toString() + "{openID='" + openID + "', channel='" + channel + "', channelID=" + channelID
                + ", channelInfo='" + channelInfo + "'}";
    }
}
