package com.syrotro.gcloud.msdk.api.friend;

import com.syrotro.gcloud.msdk.api.MSDKRet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A friend query result read from its JSON form; friendInfoList is a JSON array.
 */
public class MSDKFriendRet extends MSDKRet {
    public String friendInfoList = "[]";

    public MSDKFriendRet(JSONObject json) throws JSONException {
        super(json.optInt("methodNameID"), json.optInt("retCode"));
        if (json.has("friendInfoList")) {
            friendInfoList = json.getJSONArray("friendInfoList").toString();
        }
    }
}
