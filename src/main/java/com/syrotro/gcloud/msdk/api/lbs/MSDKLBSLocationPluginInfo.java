package com.syrotro.gcloud.msdk.api.lbs;

import com.syrotro.gcloud.msdk.api.MSDKRet;

/**
 * The device data the location plugin collects: a fix, cells and Wi-Fi (JSON arrays).
 */
public class MSDKLBSLocationPluginInfo extends MSDKRet {
    public double latitude;
    public double longitude;
    public String attribute;
    public String cells;
    public String wifis;
    public String seqID;

    public MSDKLBSLocationPluginInfo(int retCode) {
        super(0, retCode);
    }

    @Override
    public String toString() {
        return super.toString() + "{latitude=" + latitude + ", longitude=" + longitude + ", attribute='" + attribute
                + "', cells='" + cells + "', wifis='" + wifis + "'}";
    }
}
