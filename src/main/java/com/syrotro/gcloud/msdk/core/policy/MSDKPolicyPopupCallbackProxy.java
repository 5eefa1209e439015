/*
 * Subclasses supply onConfirm and onCancel, and onComplete picks one of them by the popup's action
 * id.
 */
package com.syrotro.gcloud.msdk.core.policy;

import com.syrotro.gcloud.msdk.core.popup.MSDKPopupCallbackProxy;

/**
 * Turns the policy popup's answer into onConfirm or onCancel.
 */
public abstract class MSDKPolicyPopupCallbackProxy extends MSDKPopupCallbackProxy {

    public abstract void onConfirm();

    public abstract void onCancel();

    @Override
    public void onComplete(int id, String result) {
        MSDKPolicyLog.i("policy popup complete : " + id + ", " + result);
        // Any id other than ACTION_COMMIT or ACTION_CANCEL is only logged, so neither callback
        // runs.
        if (id == ACTION_COMMIT) {
            onConfirm();
        } else if (id == ACTION_CANCEL) {
            onCancel();
        }
    }
}
