package com.syrotro.gcloud.msdk.core.login;

import com.syrotro.gcloud.msdk.api.login.MSDKLoginParams;

/**
 * A login channel that can log in again by itself with the held login.
 */
public interface AutoLoginInterface {
    void autoLogin(MSDKLoginParams params);
}
