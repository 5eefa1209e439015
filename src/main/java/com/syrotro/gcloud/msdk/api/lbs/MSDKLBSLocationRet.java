/*
 * Adds a latitude and longitude pair to the common result; both stay 0.0 until set, and the
 * one-argument constructor leaves methodNameID 0.
 */
package com.syrotro.gcloud.msdk.api.lbs;

import com.syrotro.gcloud.msdk.api.MSDKRet;

/**
 * A location result.
 */
public class MSDKLBSLocationRet extends MSDKRet {
    public double latitude;
    public double longitude;

    public MSDKLBSLocationRet(int retCode) {
        super(0, retCode);
    }

    public MSDKLBSLocationRet(int methodNameID, int retCode) {
        super(methodNameID, retCode);
    }
}
