package com.syrotro.gcloud.msdk.selfweb;

/**
 * The account that the self web login page signed in, as SelfWebLogin hands it on.
 */
public class SelfWebAuthData {
    public String openid;
    public String token;
    public int accountPlatType;
    public String langType;
}
