package com.syrotro.gcloud.msdk.core;

import com.syrotro.gcloud.msdk.api.MSDKRet;

/**
 * An answer inside the SDK: data through onNotify, or a failure (or final result) through onResult.
 */
public abstract class MSDKInnerCallback<T> {
    // private: a field the subclasses saw would hide the seqID of their enclosing method
    private final String seqID;

    public MSDKInnerCallback() {
        this("");
    }

    public MSDKInnerCallback(String seqID) {
        this.seqID = seqID;
    }

    public String getSeqID() {
        return seqID;
    }

    public abstract void onNotify(T data);

    public abstract void onResult(MSDKRet ret);
}
