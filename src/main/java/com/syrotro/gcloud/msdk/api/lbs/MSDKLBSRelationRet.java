/*
 * Holds only the common result fields; the one-argument constructor leaves methodNameID at 0.
 */
package com.syrotro.gcloud.msdk.api.lbs;

import com.syrotro.gcloud.msdk.api.MSDKRet;

/**
 * A nearby-players result.
 */
public class MSDKLBSRelationRet extends MSDKRet {

    public MSDKLBSRelationRet(int retCode) {
        super(0, retCode);
    }

    public MSDKLBSRelationRet(int methodNameID, int retCode) {
        super(methodNameID, retCode);
    }
}
