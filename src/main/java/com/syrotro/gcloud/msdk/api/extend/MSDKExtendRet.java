package com.syrotro.gcloud.msdk.api.extend;

import com.syrotro.gcloud.msdk.api.MSDKRet;

/**
 * The result of an extend call: which channel and method it answers.
 */
public class MSDKExtendRet extends MSDKRet {
    public String channel;
    public String extendMethodName;

    public MSDKExtendRet(int methodNameID, int retCode, String channel, String extendMethodName) {
        super(methodNameID, retCode);
        this.channel = channel;
        this.extendMethodName = extendMethodName;
    }

    @Override
    public String toString() {
        return super.toString() + "{channel='" + channel + "', extendMethodName='" + extendMethodName + "'}";
    }
}
