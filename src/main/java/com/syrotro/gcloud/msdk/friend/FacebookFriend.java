/*
 * Connects the friend interface to the Facebook Android SDK. share and sendMessage send link,
 * image and video requests to sendOrShareLinkOrIMG, which first builds a ShareContent through
 * createFacebookLinkOrImageContent. It then uploads the media through the gaming uploaders or
 * shows a ShareDialog or MessageDialog. Invites use a GameRequestDialog and friend finding uses a
 * FriendFinderDialog, and each of these dialogs registers its callback on the one shared
 * CallbackManager. addFBFriendCallBackToMessageQueue runs before a dialog is shown, so the
 * activity result reaches that manager. Outcomes are reported by building an MSDKRet and passing
 * it to IT.onPluginRetCallback together with the observer ID and sequence ID.
 */
package com.syrotro.gcloud.msdk.friend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphResponse;
import com.facebook.gamingservices.FriendFinderDialog;
import com.facebook.gamingservices.GamingImageUploader;
import com.facebook.gamingservices.GamingVideoUploader;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.syrotro.gcloud.msdk.FacebookLifeCycleObserver;
import com.syrotro.gcloud.msdk.api.MSDKPlatform;
import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.syrotro.gcloud.msdk.api.friend.MSDKFriendRet;
import com.syrotro.gcloud.msdk.common.FacebookUtil;
import com.syrotro.gcloud.msdk.core.MSDKInnerCallback;
import com.syrotro.gcloud.msdk.core.MSDKMethodNameID;
import com.syrotro.gcloud.msdk.core.friend.IFriend;
import com.syrotro.gcloud.msdk.core.interfaces.IActivityEventHandler;
import com.syrotro.gcloud.msdk.tools.IT;
import com.syrotro.gcloud.msdk.tools.MSDKDeviceInfo;
import com.syrotro.gcloud.msdk.tools.MSDKLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台对接 facebook SDK 的实现, 通过 facebook SDK 将 请求直接给到 facebook 平台.
 */
public class FacebookFriend implements IFriend {
    /**
     * Type tag passed to IT.reportLog right after an invite dialog or a share/send dialog is
     * shown.
     */
    private final String FACEBOOK_FRIEND_REPORT_TYPE = "FacebookFriend";
    private final String FB_PACKAGE_NAME = "com.facebook.katana";
    /**
     * Package name checked with MSDKDeviceInfo.isAppInstalled before a MessageDialog is used; if
     * it is not installed, sending stops with code 15.
     */
    private final String MESSENGER_PACKAGE_NAME = "com.facebook.orca";
    /**
     * Application context taken from the current activity at construction; in the shown code only
     * the Messenger install check reads it.
     */
    private Context mAppContext;
    /**
     * One CallbackManager shared by every dialog this class shows. Each dialog registers its
     * FacebookCallback here, and the handler added by addFBFriendCallBackToMessageQueue feeds
     * activity results into it.
     */
    private CallbackManager mCallbackManager = null;

    /**
     * Keys that invite reads from reqInfo.extraJson: when inviteType equals batch, the userList
     * array supplies the request recipients. RequestRecipients is the key written into the
     * extraJson of a successful invite result.
     */
    private final String FACEBOOK_INVITE_TYPE = "inviteType";
    private final String FACEBOOK_INVITE_BATCH = "batch";
    private final String FACEBOOK_INVITE_USER_LIST = "userList";
    private final String FACEBOOK_INVITE_RESULT_PEOPLE_JSON_NAME = "RequestRecipients";

    /**
     * Key in reqInfo.extraJson that holds the friend IDs to tag on a share.
     */
    private final String FACEBOOK_TAGGABLE_PEOPLE_LIST = "friends";

    public FacebookFriend(String seqId) {
        MSDKLog.d("[ " + seqId + " ] FacebookFriend init");
        // MSDKPlatform.getActivityCur must return an activity here, because the application
        // context is read from it before any SDK setup. FacebookUtil.initialize then runs before
        // the CallbackManager is created.
        mAppContext = MSDKPlatform.getActivityCur().getApplicationContext();
        FacebookUtil.initialize(seqId);
        if (mCallbackManager == null) {
            mCallbackManager = CallbackManager.Factory.create();
        }
    }

    /**
     * 分享链接/图片/视频.
     *
     * @param shareInfo 分享请求
     * @param seqID         流水号
     */
    @Override
    public void share(MSDKFriendReqInfo shareInfo, String seqID, int observerID) {
        MSDKLog.d("[ " + seqID + " ] with args reqInfo : " + shareInfo.toString() + ", observerId : " + observerID);
        // Only types 10001, 10002 and 10005 get past this check, and
        // createFacebookLinkOrImageContent builds them as link, photo and video content. Any other
        // type returns code 7 at once, without touching the SDK.
        if (shareInfo.type != 10001 && shareInfo.type != 10002
            && shareInfo.type != 10005) {
            MSDKLog.e("[ " + seqID + " ] ,no support for facebook share type : " + shareInfo.type);
            IT.onPluginRetCallback(observerID, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SHARE, 7), seqID);
            return;
        }
        sendOrShareLinkOrIMG(MSDKMethodNameID.MSDK_FRIEND_SHARE, shareInfo, seqID, observerID);
    }

    /**
     * True only when a current access token exists and its graph domain is exactly gaming; a
     * missing token or missing domain counts as non-game mode. This flag selects the gaming
     * uploaders and the friend finder instead of the regular dialogs.
     */
    private boolean isGameMode() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null || accessToken.getGraphDomain() == null || !accessToken.getGraphDomain()
            .equals("gaming")) {
            return false;
        }
        return true;
    }

    /**
     * 发送链接给好友, 或发出应用邀请.
     *
     * @param sendInfo 发送请求
     * @param seqID         流水号
     */
    @Override
    public void sendMessage(MSDKFriendReqInfo sendInfo, String seqID, int observerID) {
        MSDKLog.d("[ " + seqID + " ] with args reqInfo : " + sendInfo.toString() + " observerId : " + observerID);
        // Type 10001 sends a link through the MessageDialog path of sendOrShareLinkOrIMG, and type
        // 10003 opens an app invite. Every other type, image and video included, yields code 7, so
        // the gaming upload branches can only be reached from share.
        switch (sendInfo.type) {
            case 10001:
                sendOrShareLinkOrIMG(MSDKMethodNameID.MSDK_FRIEND_SEND_MESSAGE, sendInfo, seqID, observerID);
                break;
            case 10003:
                invite(sendInfo, seqID, observerID);
                break;
            default:
                MSDKLog.e("[ " + seqID + " ] no support for facebook share type : " + sendInfo.type);
                IT.onPluginRetCallback(observerID,
                    new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SEND_MESSAGE, 7), seqID);
                break;
        }
    }

    /**
     * 发送到游戏中心.
     * 对于 facebook 而言, 没有游戏中心这一概念, 直接返回错误即可
     *
     * @param sendInfo 发送请求
     * @param seqID         流水号
     */
    @Override
    public void sendToGameCenter(MSDKFriendReqInfo sendInfo, String seqID, final int observerID) {
        MSDKLog.d("[ " + seqID + " ] with args reqInfo : " + sendInfo.toString() + ", observerId : " + observerID);
        // Always answers with code 7 and makes no SDK call.
        IT.onPluginRetCallback(observerID,
            new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SEND_TO_GAME_CENTER, 7), seqID);
    }

    /**
     * 邀请好友（加好友）.
     *
     * @param reqInfo 请求信息
     * @param seqID    流水号
     */
    @Override
    public void addFriend(MSDKFriendReqInfo reqInfo, final String seqID, final int observerID) {
        // In game mode the friend finder dialog is shown and its result arrives through
        // mCallbackManager. Success gives 0, cancel gives 2, and an error gives 9999 with third
        // code -1 and the SDK message.
        if (isGameMode()) {
            FriendFinderDialog dialog = new FriendFinderDialog(MSDKPlatform.getActivity());
            dialog.registerCallback(mCallbackManager,
                new FacebookCallback<FriendFinderDialog.Result>() {
                    @Override
                    public void onSuccess(
                        FriendFinderDialog.Result friendFinderResult) {
                        MSDKLog.d("[ " + seqID + " ] facebook game player finder success called.");
                        IT.onPluginRetCallback(observerID,
                            new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_ADD_FRIEND,
                                0), seqID);
                    }

                    @Override
                    public void onCancel() {
                        MSDKLog.d("[ " + seqID + " ] facebook game player finder cancelled.");
                        IT.onPluginRetCallback(observerID,
                            new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_ADD_FRIEND,
                                2), seqID);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        MSDKLog.e("[ " + seqID + " ] facebook game player finder error : " + error.getMessage());
                        IT.onPluginRetCallback(observerID,
                            new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_ADD_FRIEND,
                                9999, -1, error.getMessage()), seqID);
                    }
                });
            // Added before show, so the activity result produced by the dialog is sent into
            // mCallbackManager and reaches the callback registered above.
            addFBFriendCallBackToMessageQueue(seqID);
            dialog.show();
        } else {
            // Outside game mode nothing is shown. The FACEBOOK_LOGIN_MODE config, which defaults
            // to App, only selects the code: Game gives 10 and any other value gives 7.
            String loginMode = IT.getConfig("FACEBOOK_LOGIN_MODE", "App");
            if (loginMode.equals("Game")) {
                MSDKLog.d("[ " + seqID + " ] with args reqInfo : " + reqInfo.toString() + ", observerId : " + observerID);
                IT.onPluginRetCallback(observerID,
                    new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_ADD_FRIEND, 10), seqID);
            } else {
                MSDKLog.d("[ " + seqID + " ] with args reqInfo : " + reqInfo.toString() + ", observerId : " + observerID);
                IT.onPluginRetCallback(observerID,
                    new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_ADD_FRIEND, 7), seqID);
            }
        }
    }

    /**
     * 查询好友列表, 属于后台接口, 这里直接返回不支持.
     *
     * @param seqID   流水号
     */
    @Override
    public void queryFriends(String subChannel, int page, int count, boolean isInGame, String seqID, String extra) {
        MSDKLog.e("[ " + seqID + " ] queryFriends is backend interface, it should not execute here");
        // friendRet stays null if the MSDKFriendRet constructor throws JSONException, and that
        // null is still passed on below.
        MSDKFriendRet friendRet = null;
        try {
            friendRet = new MSDKFriendRet(new JSONObject());
            friendRet.retCode = 7;
            friendRet.retMsg = IT.getRetMsg(7);
            friendRet.methodNameID = MSDKMethodNameID.MSDK_FRIEND_QUERY_FRIEND;
        } catch (JSONException e) {
            MSDKLog.e("[ " + seqID + " ] queryFriends json exception, message : " + e.getMessage());
        }
        // Uses the fixed observer ID 202, because this method receives no observer ID parameter.
        IT.onPluginRetCallback(202, friendRet, seqID);
    }

    /**
     * 邀请（应用）.
     */
    private void invite(final MSDKFriendReqInfo reqInfo, final String seqID, final int observerID) {
        // Both title and desc are required. If either is empty, the method stops with code 11
        // before any dialog is created.
        if (IT.isEmpty(reqInfo.title) || IT.isEmpty(reqInfo.desc)) {
            MSDKLog.e("[ " + seqID + " ] title or desc in reqInfo is empty");
            IT.onPluginRetCallback(observerID,
                new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SEND_MESSAGE, 11, 11,
                    " title or desc in reqInfo is empty"), seqID);
            return;
        }

        FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> requestDialog =
            new GameRequestDialog(MSDKPlatform.getActivity());

        GameRequestContent.Builder builder = new GameRequestContent.Builder();
        builder.setTitle(reqInfo.title);
        builder.setMessage(reqInfo.desc);

        // Batch mode needs a non-empty extraJson whose inviteType is batch; each userList entry
        // then becomes a recipient. For example, {"inviteType":"batch","userList":["1","2"]}
        // targets users 1 and 2. A missing or non-array userList throws JSONException and ends
        // with code 11, and no dialog is shown.
        if (IT.isNonEmpty(reqInfo.extraJson) && FACEBOOK_INVITE_BATCH.equals(
            IT.getJsonString(reqInfo.extraJson, FACEBOOK_INVITE_TYPE))) {
            try {
                JSONObject jsonObject = new JSONObject(reqInfo.extraJson);
                JSONArray userIds = jsonObject.getJSONArray(FACEBOOK_INVITE_USER_LIST);
                List<String> targetUserIdList = new ArrayList<String>();
                for (int i = 0; i < userIds.length(); ++i) {
                    targetUserIdList.add(userIds.getString(i));
                }
                builder.setRecipients(targetUserIdList);
            } catch (JSONException e) {
                MSDKLog.e("[ " + seqID + " ] invite userList json parse error, message : " + e.getMessage());
                IT.onPluginRetCallback(observerID, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SEND_MESSAGE,
                    11, 11,
                    " invite userList json parse error, message : " + e.getMessage()), seqID);
                return;
            }
        } else {
            // Without a batch list the recipients are not set, and the request is limited by the
            // APP_NON_USERS filter instead.
            builder.setFilters(GameRequestContent.Filters.APP_NON_USERS);
        }
        final GameRequestContent requestContent = builder.build();
        // canShow is checked before the callback is registered or the queue handler is added. A
        // dialog that cannot show therefore registers nothing and reports 9999 for both codes.
        if (requestDialog.canShow(requestContent)) {
            requestDialog.registerCallback(mCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
                @Override
                public void onSuccess(GameRequestDialog.Result result) {
                    MSDKLog.d("[ " + seqID + " ] invite dialog success called.");
                    MSDKRet inviteRet =
                        new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SEND_MESSAGE, 0, 0,
                            "show invite dialog success");
                    JSONObject jsonObject = null;
                    // Recipients are copied into a JSON array under RequestRecipients. For
                    // example, recipients 1 and 2 give extraJson {"RequestRecipients":["1","2"]}.
                    // With a null result or no recipients, the success result's extraJson is not
                    // assigned.
                    if (result != null && result.getRequestRecipients() != null
                        && result.getRequestRecipients().size() > 0) {
                        jsonObject = new JSONObject();
                        JSONArray userIds = null;
                        try {
                            userIds = new JSONArray();
                            for (String userId : result.getRequestRecipients()) {
                                userIds.put(userId);
                            }
                            jsonObject.put(FACEBOOK_INVITE_RESULT_PEOPLE_JSON_NAME, userIds);
                        } catch (JSONException e) {
                            MSDKLog.e("[ " + seqID
                                + " ] invite request recipients json parse error, message : " + e.getMessage());
                        }
                        // If the put failed, jsonObject is still a non-null empty object here, so
                        // "{}" is stored.
                        inviteRet.extraJson = jsonObject.toString();
                    } else {
                        MSDKLog.d("[ " + seqID + " ] GameRequestDialog.Result is null");
                    }
                    IT.onPluginRetCallback(observerID, inviteRet, seqID);
                }

                @Override
                public void onCancel() {
                    MSDKLog.d("[ " + seqID + " ] invite dialog cancelled.");
                    IT.onPluginRetCallback(observerID,
                        new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SEND_MESSAGE, 2), seqID);
                }

                @Override
                public void onError(FacebookException error) {
                    MSDKLog.e("[ " + seqID + " ] invite dialog error : " + error.getMessage());
                    IT.onPluginRetCallback(observerID, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SEND_MESSAGE, -1, -1,
                        "invite dialog error : " + error.getMessage()), seqID);
                }
            });
            addFBFriendCallBackToMessageQueue(seqID);
            requestDialog.show(requestContent);
            // The report is logged as soon as show returns, before the user acts on the dialog.
            IT.reportLog(FACEBOOK_FRIEND_REPORT_TYPE, seqID, "{\"method\":\"GameRequestDialog.show\"}");
        } else {
            MSDKLog.e("[ " + seqID + " ] facebook invite dialog can not show now");
            IT.onPluginRetCallback(observerID, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SEND_MESSAGE, 9999, 9999,
                "invite dialog can not show now"), seqID);
        }
    }

    /**
     * 分享 或 发送 图片/链接/视频
     */
    private void sendOrShareLinkOrIMG(final int methodID, final MSDKFriendReqInfo reqInfo, final String seqID,
        final int observerID) {
        MSDKLog.d("[ " + seqID + " ] with args methodID : " + methodID + ", reqInfo : " + reqInfo);
        // Image content may be delivered later through a callback, so all dispatching happens
        // inside onNotify. Validation failures from the content builder arrive through onResult
        // and are passed on unchanged.
        createFacebookLinkOrImageContent(methodID, reqInfo, seqID, new MSDKInnerCallback<ShareContent>() {
            @Override
            public void onNotify(final ShareContent contentResult) {
                if (contentResult == null) {
                    MSDKLog.e("[ " + seqID + " ] the shareContent is null, please check !");
                    IT.onPluginRetCallback(observerID, new MSDKRet(methodID, 3,
                        3, "the shareContent is null, please check !"), seqID);
                    return;
                }
                // In game mode an image skips the share dialog: the first photo's bitmap is
                // uploaded to the media library under reqInfo.title.
                if (isGameMode() && reqInfo.type == 10002) {
                    Activity activity = MSDKPlatform.getActivity();
                    GamingImageUploader gamingImageUploader = new GamingImageUploader(activity);
                    gamingImageUploader.uploadToMediaLibrary(reqInfo.title,
                        ((SharePhotoContent) contentResult).getPhotos().get(0).getBitmap(), true,
                        new MediaUploadCallback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                // A null response gives 9999 with third code -1. A response with
                                // an error gives 9999 with the Graph error code and its text. Any
                                // other response gives 0.
                                if (null == response) {
                                    MSDKLog.e("Media Upload Failed: facebook callback is null");
                                    IT.onPluginRetCallback(observerID,
                                        new MSDKRet(methodID, 9999, -1,
                                            "facebook callback is null"), seqID);
                                } else if (response.getError() != null) {
                                    MSDKLog.e("Media Upload Failed: " + response.getError().toString());
                                    IT.onPluginRetCallback(observerID,
                                        new MSDKRet(methodID, 9999,
                                            response.getError().getErrorCode(), response.getError().toString()), seqID);
                                } else {
                                    MSDKLog.d("[ " + seqID + " ] sendOrShareLinkOrIMG methodID : " + methodID
                                        + " , onSuccess called, result :  " + contentResult.toString());
                                    IT.onPluginRetCallback(observerID,
                                        new MSDKRet(methodID, 0, 0, "Facebook game share image success"), seqID);
                                }
                            }
                        });
                    return;
                } else if (reqInfo.type == 10005 && isGameMode()) {
                    Activity activity = MSDKPlatform.getActivity();
                    GamingVideoUploader gamingVideoUploader = new GamingVideoUploader(activity);
                    ProgressBar progressBar = null;
                    try {
                        // The progress bar is looked up by resource name, so the layout is
                        // optional. getIdentifier returns 0 when the name is absent, and the
                        // upload then runs without a bar. Any exception here is logged and also
                        // leaves progressBar null.
                        int layoutId = MSDKPlatform.getActivity().getResources().getIdentifier(
                            "msdk_facerbook_progressbar_layout",
                            "layout", MSDKPlatform.getActivity().getPackageName());
                        if (layoutId != 0) {
                            View layout = LayoutInflater.from(MSDKPlatform.getActivity()).inflate(
                                layoutId, null);
                            int id = MSDKPlatform.getActivity().getResources()
                                .getIdentifier("msdk_facebook_progressbar", "id",
                                    MSDKPlatform.getActivity().getPackageName());
                            // If the id exists but findViewById returns null, the getParent call
                            // below throws; the exception is caught below and progressBar stays
                            // null.
                            if (id != 0) {
                                progressBar = (ProgressBar) layout.findViewById(id);

                                FrameLayout contentFrame = (FrameLayout) MSDKPlatform.getActivity()
                                    .findViewById(android.R.id.content);
                                // 先删除这个layout里对应的子窗口
                                ((ViewGroup) progressBar.getParent()).removeView(progressBar);
                                // The bar is detached from the inflated layout first, because
                                // Android refuses to add a view that already has a parent. It is
                                // then added on top of android.R.id.content.
                                contentFrame.addView(progressBar);
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        MSDKLog.e("can not find the resource of the facebook progress bar");
                    }
                    // Final copy so the anonymous callback and the catch block can hide and detach
                    // the same bar; it is null when no bar was found.
                    final ProgressBar fbProgressBar = progressBar;
                    try {
                        // The local URL comes from Uri.fromFile(mediaPath). A missing file
                        // surfaces here as FileNotFoundException: code 3 is reported, the bar is
                        // removed, and no callback follows.
                        gamingVideoUploader.uploadToMediaLibrary(reqInfo.title,
                            ((ShareVideoContent) contentResult).getVideo().getLocalUrl(),
                            new MediaUploadCallback(fbProgressBar) {
                                @Override
                                public void onCompleted(GraphResponse response) {
                                    if (response.getError() != null) {
                                        MSDKLog.e("Media Upload Failed: " + response.getError().toString());
                                        IT.onPluginRetCallback(observerID,
                                            new MSDKRet(methodID, 9999,
                                                response.getError().getErrorCode(),
                                                response.getError().toString()), seqID);
                                    } else {
                                        MSDKLog.d("[ " + seqID + " ] sendOrShareLinkOrIMG methodID : " + methodID
                                            + " , onSuccess called, result :  " + contentResult.toString());
                                        IT.onPluginRetCallback(observerID,
                                            new MSDKRet(methodID, 0, 0, "Facebook game share video success"), seqID);
                                    }
                                    // The bar is hidden and detached after both error and success.
                                    if (null != fbProgressBar) {
                                        fbProgressBar.setVisibility(View.GONE);
                                        ((ViewGroup) fbProgressBar.getParent()).removeView(fbProgressBar);
                                    }
                                }
                            });
                    } catch (FileNotFoundException e) {
                        MSDKLog.d("Not found the sharing video");
                        IT.onPluginRetCallback(observerID,
                            new MSDKRet(methodID, 3, 3,
                                "the video uri 's real file is not found, please check!"), seqID);
                        if (null != fbProgressBar) {
                            fbProgressBar.setVisibility(View.GONE);
                            ((ViewGroup) fbProgressBar.getParent()).removeView(fbProgressBar);
                        }
                    }
                    return;
                } else {
                    // Non-gaming path: SEND_MESSAGE maps to MessageDialog and SHARE maps to
                    // ShareDialog, both built on the current activity. Any other method ID returns
                    // code 7.
                    FacebookDialogBase shareOrSendDialog = null;
                    if (methodID == MSDKMethodNameID.MSDK_FRIEND_SEND_MESSAGE) {
                        shareOrSendDialog = new MessageDialog(MSDKPlatform.getActivityCur());
                    } else if (methodID == MSDKMethodNameID.MSDK_FRIEND_SHARE) {
                        shareOrSendDialog = new ShareDialog(MSDKPlatform.getActivityCur());
                    } else {
                        MSDKLog.e("[ " + seqID + " ] sendOrShareLinkOrIMG not support methodID : " + methodID);
                        IT.onPluginRetCallback(observerID,
                            new MSDKRet(methodID, 7, 7,
                                "sendOrShareLinkOrIMG not support methodID: " + methodID), seqID);
                        return;
                    }

                    // Only sending checks for the Messenger package. If it is missing, the method
                    // stops with code 15 and third code -1, before any callback is registered.
                    if (methodID == MSDKMethodNameID.MSDK_FRIEND_SEND_MESSAGE && !MSDKDeviceInfo.isAppInstalled(
                        mAppContext, MESSENGER_PACKAGE_NAME)) {
                        MSDKLog.e("[ " + seqID + " ] need Messenger installed or login!");
                        IT.onPluginRetCallback(observerID, new MSDKRet(methodID, 15, -1,
                            "need Messenger installed or login!"), seqID);
                        return;
                    }

                    // Registered before canShow is checked. Outcomes: success gives 0 with a
                    // message that depends on the method, cancel gives 2, and an error gives 9999
                    // with third code -1.
                    shareOrSendDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            MSDKLog.d("[ " + seqID + " ] sendOrShareLinkOrIMG methodID : " + methodID
                                + " , onSuccess called, result :  " + result.toString());
                            IT.onPluginRetCallback(observerID, new MSDKRet(methodID, 0, 0,
                                methodID == MSDKMethodNameID.MSDK_FRIEND_SEND_MESSAGE ? "show Messenger dialog success"
                                    : "show facebook share success"), seqID);
                        }

                        @Override
                        public void onCancel() {
                            MSDKLog.d(
                                "[ " + seqID + " ] sendOrShareLinkOrIMG methodID : " + methodID + " , onCancel called");
                            IT.onPluginRetCallback(observerID, new MSDKRet(methodID, 2), seqID);
                        }

                        @Override
                        public void onError(FacebookException error) {
                            MSDKLog.d("[ " + seqID + " ] sendOrShareLinkOrIMG methodID : " + methodID
                                + " , onError called, error : " + error.toString());
                            IT.onPluginRetCallback(observerID, new MSDKRet(methodID,
                                9999, -1, error.getMessage()), seqID);
                        }
                    });
                    // The queue handler is added only when canShow passes, just before show, so
                    // the dialog's activity result is sent to mCallbackManager.
                    if (shareOrSendDialog.canShow(contentResult)) {
                        addFBFriendCallBackToMessageQueue(seqID);
                        shareOrSendDialog.show(contentResult);
                        // The report includes the method ID, so share and send can be told apart.
                        // A JSON error here only drops fields, and the report is still sent.
                        JSONObject reportJson = new JSONObject();
                        try {
                            reportJson.put("method", "messageDeliverDialog.show");
                            reportJson.put("methodID", methodID);
                        } catch (JSONException e) {
                            MSDKLog.d("reportLog json parse error, message : " + e.getMessage());
                        }
                        IT.reportLog(FACEBOOK_FRIEND_REPORT_TYPE, seqID, reportJson.toString());
                    } else {
                        MSDKLog.e("[ " + seqID + " ] facebook share or send dialog can not show now");
                        IT.onPluginRetCallback(observerID, new MSDKRet(methodID, 9999, 9999,
                            "share or send dialog can not show now"), seqID);
                    }
                }
            }

            @Override
            public void onResult(MSDKRet result) {
                MSDKLog.e("[ " + seqID + " ] MSDKInnerCallback onResult : " + result);
                IT.onPluginRetCallback(observerID, result, seqID);
            }
        });
    }

    /**
     * 创建facebook中的分享和发送内容
     */
    private void createFacebookLinkOrImageContent(final int methodID, final MSDKFriendReqInfo reqInfo,
        final String seqID, final MSDKInnerCallback<ShareContent> callback) {
        // Builds link content for type 10001, photo content for 10002 and video content for 10005,
        // and answers through callback: onNotify with the content, or onResult with an MSDKRet.
        // Link and video answer before returning; the photo answers from inside the callback
        // passed to IT.queryBitmap.
        MSDKLog.d("[ " + seqID + " ] with args methodID : " + methodID + ", reqInfo : " + reqInfo);
        if (reqInfo.type == 10001) {
            // Only an empty link is refused, with code 11; the string is otherwise parsed with
            // Uri.parse without further checks.
            if (IT.isNonEmpty(reqInfo.link)) {
                ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                builder.setContentUrl(Uri.parse(reqInfo.link));
                // Tags are added only when sharing; content built for sendMessage never carries
                // people IDs.
                if (methodID == MSDKMethodNameID.MSDK_FRIEND_SHARE) {
                    setShareTaggablePeople(builder, reqInfo, seqID);
                }
                callback.onNotify(builder.build());
                return;
            } else {
                MSDKLog.e("[ " + seqID + " ] the link is null when share/send link, please check!");
                callback.onResult(new MSDKRet(methodID, 11, 11,
                    "the link is null when share/send link, please check!"));
            }
        } else if (reqInfo.type == 10002) {
            if (IT.isNonEmpty(reqInfo.imagePath)) {
                final SharePhotoContent.Builder builder = new SharePhotoContent.Builder();
                final SharePhoto.Builder photoBuilder = new SharePhoto.Builder();
                IT.queryBitmap(new MSDKInnerCallback<HashMap<String, Bitmap>>() {
                    @Override
                    public void onNotify(HashMap<String, Bitmap> data) {
                        // The bitmap must be stored under exactly the imagePath key and must not
                        // be recycled. Otherwise the result is code 3 with third code -1; for
                        // example, a map keyed by a different path fails here.
                        if (IT.isEmpty(data) || data.get(reqInfo.imagePath) == null || data.get(reqInfo.imagePath)
                            .isRecycled()) {
                            MSDKLog.e("[ " + seqID + " ] query bitmap onNotify: can't find imagePath: "
                                + reqInfo.imagePath);
                            callback.onResult(new MSDKRet(methodID, 3, -1,
                                "query bitmap onNotify, can't find imagePath : " + reqInfo.imagePath));
                            return;
                        }
                        photoBuilder.setBitmap(data.get(reqInfo.imagePath));
                        photoBuilder.setUserGenerated(true);
                        SharePhoto photo = photoBuilder.build();
                        builder.addPhoto(photo);
                        if (methodID == MSDKMethodNameID.MSDK_FRIEND_SHARE) {
                            setShareTaggablePeople(builder, reqInfo, seqID);
                        }
                        callback.onNotify(builder.build());
                    }

                    @Override
                    public void onResult(MSDKRet result) {
                        MSDKLog.e("[ " + seqID + " ] query bitmap onResult, imagePath : " + reqInfo.imagePath
                            + ", message : " + result.thirdMsg);
                        // The failure is given this method ID before it is passed on, so the
                        // observer sees SHARE or SEND_MESSAGE.
                        result.methodNameID = methodID;
                        callback.onResult(result);
                    }
                }, reqInfo.imagePath);
            } else {
                MSDKLog.e("[ " + seqID + " ] the imagePath is null when share/send image, please check!");
                callback.onResult(new MSDKRet(methodID, 11, 11,
                    "the imagePath is null when share/send image, please check!"));
            }
        } else if (reqInfo.type == 10005) {
            if (IT.isNonEmpty(reqInfo.mediaPath)) {
                // Only an empty mediaPath is refused here. A path to a file that does not exist
                // still produces content; on the game upload path that shows up as the
                // FileNotFoundException handled in sendOrShareLinkOrIMG.
                File videoFileLoc = new File(reqInfo.mediaPath);
                Uri videoUri = Uri.fromFile(videoFileLoc);
                ShareVideo video = new ShareVideo.Builder().setLocalUrl(videoUri).build();
                ShareVideoContent.Builder builder = new ShareVideoContent.Builder().setVideo(video);
                if (methodID == MSDKMethodNameID.MSDK_FRIEND_SHARE) {
                    setShareTaggablePeople(builder, reqInfo, seqID);
                }
                callback.onNotify(builder.build());
                return;
            } else {
                MSDKLog.e("[ " + seqID + " ] the mediaPath is null when share/send video, please check!");
                callback.onResult(new MSDKRet(methodID, 11, 11,
                    "the mediaPath is null when share/send video, please check!"));
            }
        } else {
            // Any other type returns code 7 with the type in the message.
            MSDKLog.e("[ " + seqID + " ] not support type : " + reqInfo.type);
            callback.onResult(
                new MSDKRet(methodID, 7, 7,
                    "not support type : " + reqInfo.type));
        }
    }

    /**
     * 添加分享时的好友标记
     */
    private void setShareTaggablePeople(final ShareContent.Builder builder, final MSDKFriendReqInfo reqInfo,
        final String seqID) {
        // Reads the friends array from extraJson and sets it as the people IDs on the builder. An
        // absent key or a JSON error is only logged, so the share goes ahead without tags.
        try {
            JSONObject jsonObject = new JSONObject(reqInfo.extraJson);
            if (jsonObject.has(FACEBOOK_TAGGABLE_PEOPLE_LIST)) {
                JSONArray taggablePeopleIds = jsonObject.getJSONArray(FACEBOOK_TAGGABLE_PEOPLE_LIST);
                List<String> peopleIds = new ArrayList<String>();
                for (int i = 0; i < taggablePeopleIds.length(); ++i) {
                    peopleIds.add(taggablePeopleIds.getString(i));
                }
                builder.setPeopleIds(peopleIds);
            } else {
                MSDKLog.d("[ " + seqID + " ] friends is null, not set taggable people");
            }
        } catch (JSONException e) {
            MSDKLog.e("[ " + seqID + " ] set share taggable people error for json exception, message : " + e.getMessage());
        }
    }

    /**
     * 注册 Activity 结果回调, 交给 CallbackManager 处理
     */
    private void addFBFriendCallBackToMessageQueue(final String seqID) {
        // The handler is stored under the fixed key 2 and deletes that key after its first
        // activity result or on destroy, so it forwards at most one result. A registration made
        // before then uses the same key 2.
        FacebookLifeCycleObserver.mActivityMessageQueue.put(2,
            new IActivityEventHandler() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent intent) {
                    MSDKLog.d("[ " + seqID + " ] onActivityResult, requestCode : " + requestCode +
                        ", resultCode : " + resultCode);
                    // Forwarding here is what lets mCallbackManager run the onSuccess, onCancel or
                    // onError callback registered by the dialog that was shown.
                    mCallbackManager.onActivityResult(requestCode, resultCode, intent);
                    FacebookLifeCycleObserver.mActivityMessageQueue.delete(2);
                }

                @Override
                public void onDestroy() {
                    MSDKLog.d("[ " + seqID + " ] onDestroy");
                    FacebookLifeCycleObserver.mActivityMessageQueue.delete(2);
                }
            });
    }

    @Override
    public boolean isBackendSupported(int methodId, int flag, String seqID) {
        return false;
    }

    @Override
    public boolean needOpenid2Uid(int methodId, MSDKFriendReqInfo reqInfo, String seqID) {
        return false;
    }
}
