/*
 * Sends a text message through the device's SMS app by opening an ACTION_SENDTO intent on the
 * smsto: scheme, with the request's desc prefilled. sendMessage checks the request and the
 * activity, sends type 10000 on to SMSSendText and answers every other type with code 7, then
 * writes a report log entry. Share, game-center and add-friend report code 7 at once, and
 * queryFriends sends code 7 to the fixed observer 202. The constructor registers the plugin
 * through IT.reportPlugin under the same report tag that sendMessage later logs with.
 */
package com.syrotro.gcloud.msdk.friend;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.syrotro.gcloud.msdk.api.MSDKPlatform;
import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.syrotro.gcloud.msdk.api.friend.MSDKFriendRet;
import com.syrotro.gcloud.msdk.core.MSDKMethodNameID;
import com.syrotro.gcloud.msdk.core.friend.IFriend;
import com.syrotro.gcloud.msdk.tools.IT;
import com.syrotro.gcloud.msdk.tools.MSDKLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SMS 短信分享（短信分享只针对于Android端实现分享功能比较简单）
 */
public class SMSFriend implements IFriend {

    private final String SMS_FRIEND_REPORT_TYPE = "SMSFriend";

    /**
     * key值
     */
    private static final String BODY_KEY = "sms_body";
    /**
     * Nothing follows the colon, so the SMS app opens with the recipient left for the user to fill
     * in.
     */
    private static final String SMS_URI = "smsto:";


    public SMSFriend(String seqID) {
        MSDKLog.d("[ " + seqID + " ] SMSFriend initialize");
        IT.reportPlugin("5.34.000", SMS_FRIEND_REPORT_TYPE, "5.34.000", seqID, null);
    }

    /**
     * 是否需要openid to uid
     */
    @Override
    public boolean needOpenid2Uid(int methodID, MSDKFriendReqInfo info, String seqID) {
        // Returns false for every method and request, so no openid-to-uid step is asked for.
        MSDKLog.d("[ " + seqID + " ] SMSFriend needOpenid2Uid returns false");
        return false;
    }

    /**
     * sdk是否支持后台分享
     */
    @Override
    public boolean isBackendSupported(int methodID, int option, String seqID) {
        // Returns false for every method and option.
        MSDKLog.d("[ " + seqID + " ] SMSFriend isBackendSupported returns false");
        return false;
    }

    /**
     * 分享
     * sms不支持分享
     */
    @Override
    public void share(MSDKFriendReqInfo info, String seqID, int observerId) {
        MSDKLog.d("[ " + seqID + " ] SMS share is not support");
        IT.onPluginRetCallback(observerId, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SHARE, 7), seqID);


    }

    /**
     * sms发送消息
     */
    @Override
    public void sendMessage(MSDKFriendReqInfo info, String seqID, int observerId) {
        // This check comes before the log line that calls info.toString(); a null request fails
        // with code 11.
        if (info == null) {
            IT.onPluginRetCallback(observerId, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SEND_MESSAGE, 11, 1, "execute MSDKPlatform.initialize() first"), seqID);
            MSDKLog.e("[ " + seqID + " ] SMS sendMessage failed, reqInfo is null");
            return;
        }
        MSDKLog.d("[ " + seqID + " ] SMS sendMessage with args reqInfo : " + info.toString() + ", observerId : " + observerId);
        //判断activity是否为空
        if (null == MSDKPlatform.getActivity()) {
            // A missing activity fails with code 17, unlike the 11 used for a null request.
            IT.onPluginRetCallback(observerId, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SEND_MESSAGE, 17, 1, "execute MSDKPlatform.initialize() first"), seqID);
            MSDKLog.e("[ " + seqID + " ] SMS sendMessage failed, execute MSDKPlatform.initialize() first");
            return;
        }
        // Only type 10000 is handled; every other type gets code 7 and still goes on to the report
        // log below.
        switch (info.type) {
            //发送短信内容
            case 10000:
                SMSSendText(info, observerId, seqID);
                break;
            default:
                IT.onPluginRetCallback(observerId, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SEND_MESSAGE, 7, -1, "sendMessage type is not support"), seqID);
                MSDKLog.e("[ " + seqID + " ] SMS send type = " + info.type + " is not support ");
                break;
        }
        // Reached only after both checks pass, for supported and unsupported types alike; the
        // early returns above skip it.
        IT.reportLog(SMS_FRIEND_REPORT_TYPE, seqID, "{\"method\":\"sendMessage\"}");
    }

    /**
     * sms发送文本消息 *
     */
    public void SMSSendText(final MSDKFriendReqInfo info, int observerId, String seqID) {
        MSDKLog.d("[ " + seqID + " ] SMSSendText with args reqInfo : " + info.toString() + ", observerId : " + observerId);
        //打开短信会话界面
        Uri smsToUri = Uri.parse(SMS_URI);
        // ACTION_SENDTO with an smsto: URI is resolved by SMS apps, and the text rides in the
        // sms_body extra those apps read.
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        //激活一个新的界面
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //传入内容
        intent.putExtra(BODY_KEY, info.desc);
        //启动短信界面
        Activity activity = MSDKPlatform.getActivity();
        // The activity is checked again because this public method can be called directly, without
        // sendMessage's checks.
        if (activity != null) {
            activity.startActivity(intent);
            MSDKLog.d("[ " + seqID + " ] SMSSendText success ");
            // Code 0 is reported once the SMS screen is started; sending is left to the user and
            // is never confirmed.
            IT.onPluginRetCallback(observerId, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SEND_MESSAGE, 0, 1), seqID);
        } else {
            MSDKLog.e("[ " + seqID + " ] SMSSendText failed, execute MSDKPlatform.initialize() first!");
            IT.onPluginRetCallback(observerId, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SEND_MESSAGE, 17, 1), seqID);
        }
    }

    /**
     * SMS不支持发送至游戏中心
     */
    @Override
    public void sendToGameCenter(MSDKFriendReqInfo info, String seqID, int observerId) {
        MSDKLog.d("[ " + seqID + " ] SMS sendToGameCenter is not support");
        // Builds no intent; only logs and reports code 7 under the game-center method ID.
        IT.onPluginRetCallback(observerId, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SEND_TO_GAME_CENTER, 7), seqID);

    }

    /**
     * 添加好友
     */
    @Override
    public void addFriend(MSDKFriendReqInfo info, String seqID, int observerId) {
        MSDKLog.d("[ " + seqID + " ] SMS addFriend is not support");
        IT.onPluginRetCallback(observerId, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_ADD_FRIEND, 7), seqID);
    }

    /**
     * 查询好友
     */
    @Override
    public void queryFriends(String param, int offset, int num, boolean isGameFriend, String seqID, String extra) {
        MSDKLog.d("[ " + seqID + " ] SMS queryFriends support by sever not SDK");
        MSDKRet ret = null;
        try {
            // The result is built from an empty JSON object, then given code 7, its message from
            // IT.getRetMsg and the query-friend method ID.
            ret = new MSDKFriendRet(new JSONObject());
            ret.retCode = 7;
            ret.retMsg = IT.getRetMsg(ret.retCode);
            ret.methodNameID = MSDKMethodNameID.MSDK_FRIEND_QUERY_FRIEND;
        } catch (JSONException e) {
            MSDKLog.e("[ " + seqID + " ] SMS queryFriends json exception, e = " + e.getMessage());
        }
        IT.onPluginRetCallback(202, ret, seqID);
    }

}
