/*
 * Sends a text or image message to Line; share, game-center and add-friend report code 7 at once.
 * sendMessage checks that an activity exists, that Line is installed and that the field the
 * message type needs is set, then hands off to sendToLine. sendToLine picks the first Line share
 * activity that resolves on the device, builds an ACTION_SEND intent and opens it through a
 * chooser. For images it first fetches a bitmap through IT.queryBitmap, writes it as a PNG file
 * and attaches a content or file URI. Results go back through IT.onPluginRetCallback to the
 * caller's observer id, except in queryFriends, which has no such parameter and uses 202.
 */
package com.syrotro.gcloud.msdk.friend;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.syrotro.gcloud.msdk.api.MSDKPlatform;
import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.syrotro.gcloud.msdk.api.friend.MSDKFriendRet;
import com.syrotro.gcloud.msdk.api.tools.MSDKTools;
import com.syrotro.gcloud.msdk.core.MSDKInnerCallback;
import com.syrotro.gcloud.msdk.core.MSDKMethodNameID;
import com.syrotro.gcloud.msdk.core.friend.IFriend;
import com.syrotro.gcloud.msdk.tools.IT;
import com.syrotro.gcloud.msdk.tools.MSDKLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LineFriend implements IFriend {

    /**
     * Used both for the install check in sendMessage and as the package of each explicit component
     * tried in sendToLine.
     */
    private static final String MSDK_LINE_PACKAGE_NAME = "jp.naver.line.android";

    /**
     * Appended to the host app's package name to form the FileProvider authority used for images
     * from API 23; a provider with that exact authority must be declared, or getUriForFile throws
     * and the send ends in code 3.
     */
    private static final String MSDK_LINE_FILE_PROVIDER = ".line.provider";

    private static final String MSDK_LINE_SELECT_CHAT_ACTIVITY = "jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity";

    private static final String MSDK_LINE_SELECT_CHAT_ACTIVITY_OLD = "jp.naver.line.android.activity.selectchat.SelectChatActivity";

    /**
     * Tried in array order by sendToLine; the first entry that resolves becomes the intent's
     * component, and if none resolves the last entry stays set.
     */
    static String[] LINE_ACTIVITY_LIST = {"com.linecorp.line.share.common.view.FullPickerLaunchActivity",
            MSDK_LINE_SELECT_CHAT_ACTIVITY,
            MSDK_LINE_SELECT_CHAT_ACTIVITY_OLD};


    /**
     * Only logs; the class keeps no per-instance state, so nothing carries over between calls.
     */
    public LineFriend(String seqID) {
        MSDKLog.d("[ " + seqID + "]  Line Friend initialize start ");
    }

    @Override
    public boolean needOpenid2Uid(int methodID, MSDKFriendReqInfo info, String seqID) {
        return false;
    }

    @Override
    public boolean isBackendSupported(int methodID, int option, String seqID) {
        return false;
    }

    /**
     * Line分享 无sdk直接回调失败
     */
    @Override
    public void share(final MSDKFriendReqInfo info, String seqID, int observerId) {
        // Builds no intent; only logs and reports code 7 under the share method ID.
        MSDKLog.d("[ " + seqID + " ] Line share is not support, with args reqInfo : " + info.toString());
        IT.onPluginRetCallback(observerId, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SHARE, 7), seqID);
    }

    /**
     * Line发送消息
     */
    @Override
    public void sendMessage(final MSDKFriendReqInfo info, String seqID, int observerId) {
        MSDKLog.d("[ " + seqID + " ] Line sendMessage with args reqInfo : " + info.toString() + ", observerId : " + observerId);
        // Without an activity the request fails with code 11 before Line's install state or the
        // request fields are looked at, since sendToLine needs the activity for startActivity.
        if (null != MSDKPlatform.getActivity()) {
            //判断是否安装了Line
            if (!MSDKTools.isAppInstalled(MSDK_LINE_PACKAGE_NAME)) {
                IT.onPluginRetCallback(observerId, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SEND_MESSAGE, 15, -1, "Line sendMessage image failed, need line app installed"), seqID);
                MSDKLog.e("[ " + seqID + " ] Line sendMessage image failed, need Line app installed");
                return;
            }

            // Type 10000 is the text branch in sendToLine, which puts desc into EXTRA_TEXT, so an
            // empty desc is rejected here with code 11.
            if (10000 == info.type && IT.isEmpty(info.desc)) {
                IT.onPluginRetCallback(observerId, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SEND_MESSAGE, 11, -1, "Line sendMessage text failed, reqInfo.desc is null"), seqID);
                MSDKLog.e("[ " + seqID + " ] Line sendMessage text failed, reqInfo.desc is null");
                return;
            }

            // Type 10002 is the image branch, which looks the bitmap up by imagePath. Types other
            // than 10000 and 10002 pass both checks and reach sendToLine's default branch, which
            // reports code 7.
            if (10002 == info.type && IT.isEmpty(info.imagePath)) {
                IT.onPluginRetCallback(observerId, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SEND_MESSAGE, 11, -1, "Line sendMessage image failed, reqInfo.imagePath is null"), seqID);
                MSDKLog.e("[ " + seqID + " ] Line sendMessage image failed, reqInfo.imagePath is null");
                return;
            }

            // The send-message ID is passed so that every callback from the shared sendToLine code
            // reports under this method.
            sendToLine(info, seqID, observerId, MSDKMethodNameID.MSDK_FRIEND_SEND_MESSAGE);

        } else {

            IT.onPluginRetCallback(observerId, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SEND_MESSAGE, 11, -1, "ActivityCached or reqInfo is null"), seqID);
            MSDKLog.e("[ " + seqID + " ] Line sendMessage fail, ActivityCached or reqInfo is null");

        }
    }

    @Override
    public void sendToGameCenter(final MSDKFriendReqInfo info, String seqID, int observerId) {
        MSDKLog.e("[ " + seqID + " ] not support sendToGameCenter");
        IT.onPluginRetCallback(observerId, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SEND_TO_GAME_CENTER, 7), seqID);
    }

    @Override
    public void addFriend(final MSDKFriendReqInfo info, String seqID, int observerId) {
        MSDKLog.e("[ " + seqID + " ] not support addFriend");
        IT.onPluginRetCallback(observerId, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_ADD_FRIEND, 7), seqID);
    }

    @Override
    public void queryFriends(String param, int offset, int num, boolean isGameFriend, String seqID, String extra) {
        MSDKLog.e("[ " + seqID + " ] not support queryFriends");
        MSDKRet ret = null;
        try {
            ret = new MSDKFriendRet(new JSONObject());
            ret.retCode = 7;
            ret.retMsg = IT.getRetMsg(ret.retCode);
            ret.methodNameID = MSDKMethodNameID.MSDK_FRIEND_QUERY_FRIEND;
        } catch (JSONException e) {
            MSDKLog.e("[ " + seqID + " ] queryFriends json exception");
        }
        //回调参数 都是一样的  就QUERY_FRIEND
        IT.onPluginRetCallback(202, ret, seqID);
    }


    /**
     * 以文本或者图片的形式发送至Line
     */
    private void sendToLine(final MSDKFriendReqInfo info, final String seqID, final int observerId, final int methodId) {
        MSDKLog.d("[ " + seqID + " ] sendToLine is start with observerID : " + observerId + ", info : " + info.toString());
        // One intent is reused across the loop: each pass overwrites the component, so after the
        // break it holds the first candidate that resolved.
        Intent intent = new Intent();
        for (String activityName : LINE_ACTIVITY_LIST) {
            intent.setComponent(new ComponentName(MSDK_LINE_PACKAGE_NAME, activityName));
            if (checkLineActivityExist(intent)) {
                break;
            }
        }
        // The action is set only after the component is chosen, so the check above resolves by
        // component alone.
        intent.setAction(Intent.ACTION_SEND);
        switch (info.type) {
            //发送文本消息
            case 10000:
                // The title goes in EXTRA_SUBJECT and desc in EXTRA_TEXT; the chooser titled
                // SendToLine wraps the explicit intent.
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, info.title);
                intent.putExtra(Intent.EXTRA_TEXT, info.desc);
                MSDKPlatform.getActivity().startActivity(Intent.createChooser(intent, "SendToLine"));
                MSDKLog.d("[ " + seqID + " ] Line send with text success");
                // Code 0 is reported as soon as the chooser starts, not when the user actually
                // sends anything in Line.
                IT.onPluginRetCallback(observerId, new MSDKRet(methodId, 0, 0, "send line success"), seqID);
                break;

            case 10002:
                //发送图片消息，先保存图片到本地再分享
                IT.queryBitmap(new MSDKInnerCallback<HashMap<String, Bitmap>>(seqID) {
                    // The map is keyed by image path; an empty map, or no bitmap under
                    // info.imagePath, fails with code 11 before any file is touched.
                    @Override
                    public void onNotify(HashMap<String, Bitmap> bitmaps) {
                        if (IT.isEmpty(bitmaps) || null == bitmaps.get(info.imagePath)) {
                            MSDKLog.e("[ " + seqID + " ] failed to deal image:" + info.imagePath);
                            IT.onPluginRetCallback(observerId, new MSDKRet(methodId, 11, -1, "failed to deal image"), seqID);
                            return;
                        }
                        // Declared outside the try so the finally block closes it on every exit
                        // after it opens, including the early return when compress fails.
                        FileOutputStream fos = null;
                        try {
                            Bitmap bitmap = bitmaps.get(info.imagePath);
                            // A null folder fails with code 3 before any file is created.
                            File storageFolder = IT.getStoragePath(MSDKPlatform.getActivity(), "line-share");
                            if (null == storageFolder) {
                                MSDKLog.e("[ " + seqID + " ] failed to save image : " + info.imagePath);
                                IT.onPluginRetCallback(observerId, new MSDKRet(methodId, 3, -1, "failed to save image"), seqID);
                                return;
                            }
                            // Each send writes a new file named from the current millisecond
                            // count; no earlier file is removed here.
                            String imageName = System.currentTimeMillis() + ".png";
                            File file = new File(storageFolder, imageName);
                            fos = new FileOutputStream(file);
                            // PNG is lossless, so compress ignores the quality value 100; a false
                            // return fails with code 3.
                            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                                MSDKLog.e("[ " + seqID + " ] save bitmap fail");
                                IT.onPluginRetCallback(observerId, new MSDKRet(methodId, 3, -1, "save bitmap fail"), seqID);
                                return;
                            }
                            Uri uri;
                            // From API 23 the file is exposed as a content URI under the authority
                            // built from the host package name plus the provider suffix.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                String providerAuth = MSDKPlatform.getActivity().getApplication().getPackageName() + MSDK_LINE_FILE_PROVIDER;
                                MSDKLog.d("[ " + seqID + " ] providerAuth path : " + providerAuth);
                                uri = FileProvider.getUriForFile(MSDKPlatform.getActivity(), providerAuth, file);
                            } else {
                                // Below API 23, a file URI of the saved image is shared.
                                uri = Uri.fromFile(file);
                            }
                            // The URI goes on the same intent whose component and ACTION_SEND were
                            // set before queryBitmap was called; the MIME type is set only here,
                            // once the file exists.
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            intent.setType("image/*");

                            MSDKLog.d("[ " + seqID + " ] Line send with image success");
                            MSDKPlatform.getActivity().startActivity(Intent.createChooser(intent, "SendToLine"));
                            IT.onPluginRetCallback(observerId, new MSDKRet(methodId, 0, 0, "send line success"), seqID);
                        } catch (Exception ex) {
                            MSDKLog.e("[ " + seqID + " ] compress bitmap fail : " + ex.getMessage());
                            IT.onPluginRetCallback(observerId, new MSDKRet(methodId, 3, -1, "compress bitmap fail"), seqID);
                        } finally {
                            if (null != fos) {
                                try {
                                    fos.close();
                                } catch (Exception e) {
                                    MSDKLog.e("[ " + seqID + " ] close output stream error : " + e.getMessage());
                                }
                            }
                        }
                    }

                    @Override
                    public void onResult(MSDKRet ret) {
                        MSDKLog.d("[ " + seqID + " ] queryBitmap onResult : " + ret.toString());
                        ret.methodNameID = methodId;
                        IT.onPluginRetCallback(observerId, ret, seqID);
                    }
                }, info.imagePath);
                break;

            default:
                MSDKLog.e("[ " + seqID + " ] ,no support for Line sendMessage type : " + info.type);
                // This branch uses the send-message ID directly rather than methodId; the two
                // match for sendMessage, the only caller.
                IT.onPluginRetCallback(observerId, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SEND_MESSAGE, 7), seqID);
        }
    }

    /**
     * 检测指定的Intent是否真实存在该Activity
     */
    private boolean checkLineActivityExist(Intent intent) {
        // With an explicit component the query returns a non-empty list only when that activity is
        // installed and resolvable; flags 0 adds no MATCH_DEFAULT_ONLY filtering.
        return MSDKPlatform.getActivity().getPackageManager().queryIntentActivities(intent, 0).size() != 0;
    }
}
