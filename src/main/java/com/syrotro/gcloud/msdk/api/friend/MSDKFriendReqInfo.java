/*
 * Holds one share or send request and converts it to and from a JSON object with the same seven
 * keys, so toJSONString output can be read back by the String constructor.
 */
package com.syrotro.gcloud.msdk.api.friend;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A share or send request from the game, read from its JSON form.
 */
public class MSDKFriendReqInfo {
    public int type;
    public String title;
    public String desc;
    public String link;
    public String imagePath;
    public String mediaPath;
    public String extraJson = "";

    public MSDKFriendReqInfo() {
    }

    public MSDKFriendReqInfo(String json) throws JSONException {
        // Only malformed JSON throws here. A missing key does not: optInt gives 0 and optString an
        // empty string, so {"type":2} leaves type 2 and every text field empty.
        JSONObject jo = new JSONObject(json);
        type = jo.optInt("type");
        title = jo.optString("title");
        desc = jo.optString("desc");
        link = jo.optString("link");
        imagePath = jo.optString("imagePath");
        mediaPath = jo.optString("mediaPath");
        extraJson = jo.optString("extraJson");
    }

    /**
     * A null field is left out of the output, because org.json's put removes the key when the
     * value is null.
     */
    public String toJSONString() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("type", type);
            jo.put("title", title);
            jo.put("desc", desc);
            jo.put("link", link);
            jo.put("imagePath", imagePath);
            jo.put("mediaPath", mediaPath);
            jo.put("extraJson", extraJson);
        } catch (JSONException ignored) {
            // put only throws for a null key or a non-finite number
        }
        return jo.toString();
    }

    @Override
    public String toString() {
        return toJSONString();
    }
}
