package com.syrotro.gcloud.msdk.api.friend;

import com.syrotro.gcloud.msdk.api.MSDKRet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A friend query result read from its JSON form.
 */
public class MSDKFriendRet extends MSDKRet {

    public MSDKFriendRet(JSONObject json) throws JSONException {
        super(json.optInt("methodNameID"), json.optInt("retCode"));
    }
}
