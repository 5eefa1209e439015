package com.syrotro.gcloud.msdk.api.login;

import com.syrotro.gcloud.msdk.api.MSDKBaseParams;

/**
 * A login request: permissions is a comma list, subChannel "Game" asks Facebook for a gaming login.
 */
public class MSDKLoginParams extends MSDKBaseParams {
    public String permissions;
    public String subChannel;
    public String extraJson;
}
