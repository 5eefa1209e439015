/*
 * Carries one call's outcome. Every constructor chains down to the five-argument one, and the
 * shorter forms set thirdCode to 0 and thirdMsg to an empty string.
 */
package com.syrotro.gcloud.msdk.api;

import com.syrotro.gcloud.msdk.tools.IT;

/**
 * A result that a plugin hands back to the core with IT.onPluginRetCallback. Where no retMsg is
 * given it is the standard text of retCode (IT.getRetMsg).
 */
public class MSDKRet {
    public int methodNameID;
    public int retCode;
    public String retMsg;
    public int thirdCode;
    public String thirdMsg;
    /**
     * No constructor sets extraJson, so it stays null until a caller assigns it, and toString then
     * prints null.
     */
    public String extraJson;

    public MSDKRet() {
        this(0, 0);
    }

    public MSDKRet(int methodNameID, int retCode) {
        // Example: new MSDKRet(5, 2) gives methodNameID 5, retCode 2, retMsg IT.getRetMsg(2),
        // thirdCode 0 and an empty thirdMsg; the no-argument form is the same with both codes 0.
        this(methodNameID, retCode, IT.getRetMsg(retCode), 0, "");
    }

    public MSDKRet(int methodNameID, int retCode, String retMsg) {
        this(methodNameID, retCode, retMsg, 0, "");
    }

    public MSDKRet(int methodNameID, int retCode, int thirdCode) {
        this(methodNameID, retCode, IT.getRetMsg(retCode), thirdCode, "");
    }

    public MSDKRet(int methodNameID, int retCode, int thirdCode, String thirdMsg) {
        this(methodNameID, retCode, IT.getRetMsg(retCode), thirdCode, thirdMsg);
    }

    public MSDKRet(int methodNameID, int retCode, String retMsg, int thirdCode, String thirdMsg) {
        this.methodNameID = methodNameID;
        this.retCode = retCode;
        this.retMsg = retMsg;
        this.thirdCode = thirdCode;
        this.thirdMsg = thirdMsg;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{methodNameID=" + methodNameID + ", retCode=" + retCode
                + ", retMsg='" + retMsg + "', thirdCode=" + thirdCode + ", thirdMsg='" + thirdMsg
                + "', extraJson='" + extraJson + "'}";
    }
}
