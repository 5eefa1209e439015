/*
 * The four request calls each take a MSDKFriendReqInfo, the seqID and an observerID for the
 * answer. queryFriends reads friends one page at a time by page and count, and the two boolean
 * queries let the plugin answer per methodID.
 */
package com.syrotro.gcloud.msdk.core.friend;

import com.syrotro.gcloud.msdk.api.friend.MSDKFriendReqInfo;

/**
 * A share channel plugin, built from com.syrotro.gcloud.msdk.friend.&lt;Channel&gt;Friend.
 */
public interface IFriend {
    void share(MSDKFriendReqInfo reqInfo, String seqID, int observerID);

    void sendMessage(MSDKFriendReqInfo reqInfo, String seqID, int observerID);

    void sendToGameCenter(MSDKFriendReqInfo reqInfo, String seqID, int observerID);

    void addFriend(MSDKFriendReqInfo reqInfo, String seqID, int observerID);

    void queryFriends(String param, int page, int count, boolean isInGame, String seqID, String extra);

    boolean isBackendSupported(int methodID, int option, String seqID);

    boolean needOpenid2Uid(int methodID, MSDKFriendReqInfo reqInfo, String seqID);
}
