/*
 * Covers registration, tags, account binding and local notifications. Every call ends with the
 * request's seqID, and addLocalNotification takes the whole MSDKLocalNotification.
 */
package com.syrotro.gcloud.msdk.core.push;

import com.syrotro.gcloud.msdk.api.push.MSDKLocalNotification;

/**
 * A push channel plugin.
 */
public interface PushInterface {
    void registerPush(String account, String seqID);

    void unregisterPush(String seqID);

    void setTag(String tag, String seqID);

    void deleteTag(String tag, String seqID);

    void addLocalNotification(MSDKLocalNotification notification, String seqID);

    void clearLocalNotifications(String seqID);

    void setAccount(String account, String seqID);

    void deleteAccount(String account, String seqID);
}
