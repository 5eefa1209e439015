/*
 * The no-argument constructor runs MSDKRet(), which gives methodNameID and retCode 0.
 */
package com.syrotro.gcloud.msdk.api.webview;

import com.syrotro.gcloud.msdk.api.MSDKRet;

/**
 * A web view result.
 */
public class MSDKWebViewRet extends MSDKRet {

    public MSDKWebViewRet() {
    }

    public MSDKWebViewRet(int retCode) {
        super(0, retCode);
    }
}
