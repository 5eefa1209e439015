package com.syrotro.gcloud.msdk.api;

/**
 * The parameters every core call hands to a plugin: the request's sequence id and method id.
 */
public class MSDKBaseParams {
    public String seqID;
    public int methodID;
}
