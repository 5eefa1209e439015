package com.syrotro.gcloud.msdk.api.push;

import com.syrotro.gcloud.msdk.api.MSDKRet;

/**
 * A push message handed to the game: its type (app state) and the notification text.
 */
public class MSDKPushRet extends MSDKRet {
    public int type;
    public String notification;

    public MSDKPushRet(int retCode) {
        super(0, retCode);
    }

    @Override
    public String toString() {
        return super.toString() + "{type=" + type + ", notification='" + notification + "'}";
    }
}
