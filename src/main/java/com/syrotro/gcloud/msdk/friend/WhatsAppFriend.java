/*
 * Turns friend-module requests into Android ACTION_SEND intents aimed only at WhatsApp.
 * sendMessage and share run the same guards in the same order: request present, activity set, then
 * WhatsApp installed. They then dispatch on reqInfo.type. Text and link go to
 * whatAppSendOrShareText, and local image or video paths go to whatsAppSendLocalMedia. An image
 * given as a web URL goes to dealNetImg, which hands the URL to IT.queryBitmap and, in its
 * onNotify, writes the returned bitmap to a temp PNG before calling whatsAppSendLocalMedia itself.
 * The methodID passed down decides which method id each result carries, and the plugin keeps no
 * state besides constants.
 */
package com.syrotro.gcloud.msdk.friend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Patterns;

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

/**
 * This IFriend plugin hands text, links, images and videos to the WhatsApp app through ACTION_SEND
 * intents, restricted by setPackage. Backend support, game center, friend queries and add friend
 * all answer as unsupported. Every result is reported through IT.onPluginRetCallback with method
 * id 212 for sendMessage and 211 for share.
 */
public class WhatsAppFriend implements IFriend {

    /**
     * Used both for the install check and for setPackage, so the intents never open a chooser and
     * can only resolve inside this one package.
     */
    private static final String PACKAGE = "com.whatsapp";
    //上报使用的类型
    private final String WHATSAPP_FRIEND_REPORT_TYPE = "WhatsAppFriend";
    //FileProvider authority 的后缀
    private static final String MSDK_WHATSAPP_FILE_PROVIDER = ".system.provider";
    //存放待分享图片的文件夹
    private static final String MSDKWhatsAppSendFolderName = "WhatsAppSend";
    //待分享图片的临时文件名
    private static final String MSDKWhatsAppSendFileName = "MSDKWhatsAppSendTemp.png";

    /**
     * The constructor only logs and reports; nothing is cached, so every later call reads the
     * activity afresh from MSDKPlatform.
     */
    public WhatsAppFriend(String seqId) {
        MSDKLog.d("[ " + seqId + " ] WhatsAppFriend initialize");
        // The plugin name and version string are reported once per instance, tagged with the
        // creating seqId.
        IT.reportPlugin("5.34.000", WHATSAPP_FRIEND_REPORT_TYPE, "5.34.000", seqId, null);
    }


    /**
     * Ignores methodID and option and answers false for every method.
     */
    @Override
    public boolean isBackendSupported(int methodID, int option, String seqID) {
        MSDKLog.d("[ " + seqID + " ] WhatsAppFriend isBackendSupported returns false");
        return false;
    }

    /**
     * Answers false for every method and request, without reading reqInfo.
     */
    @Override
    public boolean needOpenid2Uid(int methodID, MSDKFriendReqInfo reqInfo, String seqID) {
        MSDKLog.d("[ " + seqID + " ] WhatsAppFriend needOpenid2Uid returns false");
        return false;
    }

    @Override
    public void sendMessage(MSDKFriendReqInfo reqInfo, String seqID, int observerID) {
        // The null check must come before the debug log below, because that log calls
        // reqInfo.toString().
        if (null == reqInfo) {
            // A null request is reported with code 11, which keeps it apart from the null-activity
            // case below that uses code 17.
            IT.onPluginRetCallback(observerID, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SEND_MESSAGE, 11, 1, "execute MSDKPlatform.initialize() first"), seqID);
            MSDKLog.e("[ " + seqID + " ] WhatsApp sendMessage failed, reqInfo is null");
            return;
        }
        MSDKLog.d("[ " + seqID + " ] WhatsApp sendMessage with args reqInfo : " + reqInfo.toString() + ", observerId : " + observerID);
        // Checked before the type switch so that none of the helpers starts with a missing
        // activity. whatsAppSendLocalMedia still checks again, because the download route reaches
        // it later.
        if (null == MSDKPlatform.getActivity()) {
            IT.onPluginRetCallback(observerID, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SEND_MESSAGE, 17, 1, "execute MSDKPlatform.initialize() first"), seqID);
            MSDKLog.e("[ " + seqID + " ] WhatsApp sendMessage failed, execute MSDKPlatform.initialize() first");
            return;
        }
        // The install check runs before type dispatch. When WhatsApp is absent, even unsupported
        // types get the install error, not the unsupported one.
        if (!MSDKTools.isAppInstalled(PACKAGE)) {
            IT.onPluginRetCallback(observerID, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SEND_MESSAGE, 15, 1, "need WhatsApp app installed"), seqID);
            MSDKLog.e("[ " + seqID + " ] need WhatsApp app installed");
            return;
        }
        // Types are read as 10000 text, 10001 link, 10002 image and 10005 video, which matches the
        // fields each helper checks. Any other value gets code 7 with -1 as the third argument.
        switch (reqInfo.type) {
            case 10002:
                // Only a string matching Patterns.WEB_URL is downloaded. Anything else, including
                // null, goes to the local route, which rejects an empty path.
                if (reqInfo.imagePath != null && Patterns.WEB_URL.matcher(reqInfo.imagePath).matches()) {
                    //imagePath非本地路径，是网络路径，先处理图片再将处理完成后的图片路径传入处理
                    dealNetImg(reqInfo, observerID, seqID, MSDKMethodNameID.MSDK_FRIEND_SEND_MESSAGE);
                } else {
                    //imagePath本地路径直接去检查路径是否可用
                    whatsAppSendLocalMedia(reqInfo, observerID, seqID, MSDKMethodNameID.MSDK_FRIEND_SEND_MESSAGE);
                }
                break;
            // Example: mediaPath "/sdcard/clip.mp4" is not a web URL, so it goes to
            // whatsAppSendLocalMedia. A null mediaPath also goes there, and that method answers
            // with code 11.
            case 10005:
                // Video has no download route. A web URL fails here, and only local paths reach
                // the intent.
                if (reqInfo.mediaPath != null && Patterns.WEB_URL.matcher(reqInfo.mediaPath).matches()) {
                    //mediaPath非本地路径，是网络路径,直接返回不能分享
                    IT.onPluginRetCallback(observerID, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SEND_MESSAGE, 11, 1, "WhatsApp send video failed, reqInfo.mediaPath is not local"), seqID);
                    MSDKLog.e("[ " + seqID + " ] WhatsApp send video failed, reqInfo.mediaPath is not local");
                } else {
                    //mediaPath本地路径直接分享
                    whatsAppSendLocalMedia(reqInfo, observerID, seqID, MSDKMethodNameID.MSDK_FRIEND_SEND_MESSAGE);
                }
                break;
            case 10000:
            case 10001:
                whatAppSendOrShareText(reqInfo, observerID, seqID, MSDKMethodNameID.MSDK_FRIEND_SEND_MESSAGE);
                break;
            // Only this branch passes -1 rather than 1 as the third MSDKRet argument.
            default:
                //暂时不支持其余的类型
                IT.onPluginRetCallback(observerID, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SEND_MESSAGE, 7, -1, "sendMessage type is not support"), seqID);
                MSDKLog.e("[ " + seqID + " ] WhatsApp send type = " + reqInfo.type + " is not support ");
                break;
        }
        // This is logged after every branch, including failures and a network image download that
        // has not finished yet.
        IT.reportLog(WHATSAPP_FRIEND_REPORT_TYPE, seqID, "{\"method\":\"sendMessage\"}");
    }

    /**
     * Mirrors sendMessage branch for branch. Only the method id and the message texts differ, so a
     * change to one dispatch usually belongs in both.
     */
    @Override
    public void share(MSDKFriendReqInfo reqInfo, String seqID, int observerID) {
        if (null == reqInfo) {
            IT.onPluginRetCallback(observerID, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SHARE, 11, 1, "execute MSDKPlatform.initialize() first"), seqID);
            MSDKLog.e("[ " + seqID + " ] WhatsApp share failed, reqInfo is null");
            return;
        }
        MSDKLog.d("[ " + seqID + " ] WhatsApp share with args reqInfo : " + reqInfo.toString() + ", observerId : " + observerID);
        if (null == MSDKPlatform.getActivity()) {
            IT.onPluginRetCallback(observerID, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SHARE, 17, 1, "execute MSDKPlatform.initialize() first"), seqID);
            MSDKLog.e("[ " + seqID + " ] WhatsApp share failed, execute MSDKPlatform.initialize() first");
            return;
        }
        // As in sendMessage, a missing WhatsApp returns code 15 before the type is looked at.
        if (!MSDKTools.isAppInstalled(PACKAGE)) {
            IT.onPluginRetCallback(observerID, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SHARE, 15, 1, "need WhatsApp app installed"), seqID);
            MSDKLog.e("[ " + seqID + " ] need WhatsApp app installed");
            return;
        }
        switch (reqInfo.type) {
            case 10002:
                if (reqInfo.imagePath != null && Patterns.WEB_URL.matcher(reqInfo.imagePath).matches()) {
                    //imagePath非本地路径，是网络路径，先处理图片再将处理完成后的图片路径传入处理
                    dealNetImg(reqInfo, observerID, seqID, MSDKMethodNameID.MSDK_FRIEND_SHARE);
                } else {
                    //imagePath本地路径直接去检查路径是否可用
                    whatsAppSendLocalMedia(reqInfo, observerID, seqID, MSDKMethodNameID.MSDK_FRIEND_SHARE);
                }
                break;
            case 10005:
                if (reqInfo.mediaPath != null && Patterns.WEB_URL.matcher(reqInfo.mediaPath).matches()) {
                    //mediaPath非本地路径，是网络路径,直接返回不能分享
                    IT.onPluginRetCallback(observerID, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SHARE, 11, 1, "WhatsApp share video failed, reqInfo.mediaPath is not local"), seqID);
                    MSDKLog.e("[ " + seqID + " ] WhatsApp share video failed, reqInfo.mediaPath is not local");
                } else {
                    //mediaPath本地路径直接分享
                    whatsAppSendLocalMedia(reqInfo, observerID, seqID, MSDKMethodNameID.MSDK_FRIEND_SHARE);
                }
                break;
            case 10000:
            case 10001:
                whatAppSendOrShareText(reqInfo, observerID, seqID, MSDKMethodNameID.MSDK_FRIEND_SHARE);
                break;
            default:
                //暂时不支持其余的类型
                IT.onPluginRetCallback(observerID, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SHARE, 7, -1, "share type is not support"), seqID);
                MSDKLog.e("[ " + seqID + " ] WhatsApp share type = " + reqInfo.type + " is not support ");
                break;
        }
        IT.reportLog(WHATSAPP_FRIEND_REPORT_TYPE, seqID, "{\"method\":\"share\"}");
    }

    /**
     * Reports code 7 under the game-center method id without reading reqInfo, so a null request
     * gives the same answer.
     */
    @Override
    public void sendToGameCenter(MSDKFriendReqInfo reqInfo, String seqID, int observerID) {
        MSDKLog.d("[ " + seqID + " ] WhatsApp sendToGameCenter is not support");
        IT.onPluginRetCallback(observerID, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SEND_TO_GAME_CENTER, 7), seqID);
    }

    /**
     * None of the query arguments are read; the answer is always an MSDKFriendRet built from an
     * empty JSON object and given code 7.
     */
    @Override
    public void queryFriends(String param, int page, int count, boolean isInGame, String seqId, String extra) {
        MSDKLog.d("[ " + seqId + " ] WhatsApp queryFriends support by sever not SDK");
        JSONObject jo = new JSONObject();
        MSDKRet msdkFriendRet = null;
        try {
            msdkFriendRet = new MSDKFriendRet(jo);
            msdkFriendRet.retCode = 7;
            msdkFriendRet.retMsg = IT.getRetMsg(7);
            msdkFriendRet.methodNameID = MSDKMethodNameID.MSDK_FRIEND_QUERY_FRIEND;
        } catch (JSONException e) {
            MSDKLog.e("[ " + seqId + " ] WhatsApp queryFriends json exception, e = " + e.getMessage());
        }
        // queryFriends has no observerID parameter, so the fixed value 202 is passed where the
        // other methods pass their observerID.
        IT.onPluginRetCallback(202, msdkFriendRet, seqId);

    }

    /**
     * Reports code 7 for add friend regardless of the request.
     */
    @Override
    public void addFriend(MSDKFriendReqInfo reqInfo, String seqID, int observerID) {
        MSDKLog.d("[ " + seqID + " ] WhatsApp addFriend is not support");
        IT.onPluginRetCallback(observerID, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_ADD_FRIEND, 7), seqID);
    }

    /*****************************************************************内部实现****************************************************************/


    /**
     * 图片处理网络
     *
     * @param reqInfo 分享的信息
     */
    public void dealNetImg(final MSDKFriendReqInfo reqInfo, final int observerID, final String seqID, int methodID) {
        // Only sendMessage (212) and share (211) are accepted. Any other id returns without a
        // callback, so that observer never hears back.
        if (methodID != MSDKMethodNameID.MSDK_FRIEND_SEND_MESSAGE
                && methodID != MSDKMethodNameID.MSDK_FRIEND_SHARE) {
            // This path logs without a seqID prefix and makes no callback.
            MSDKLog.e("WhatsAppFriend dealNetImg get error methodId, the methodId is: " + methodID);
            return;
        }
        //只有图片能传网络路径
        if (10002 == reqInfo.type) {
            //分享图片的时候，如果imagePath为空，就是异常的分享，直接告诉玩家分享不了
            if (IT.isEmpty(reqInfo.imagePath)) {
                // From sendMessage or share this check never fires, since they route here only
                // after imagePath matched WEB_URL. It matters only for direct calls, which the
                // public signature allows.
                IT.onPluginRetCallback(observerID, new MSDKRet(methodID, 11, 1, "WhatsApp send image failed, reqInfo.imagePath is null"), seqID);
                MSDKLog.e("[ " + seqID + " ] WhatsApp send image failed, reqInfo.imagePath is null");
                return;
            }
        }
        MSDKLog.d("[ " + seqID + " ] dealNetImg with args reqInfo : " + reqInfo.toString() + ", observerId : " + observerID);
        // This only proves an activity exists when the query is queued. onNotify and
        // whatsAppSendLocalMedia read MSDKPlatform.getActivity() again when they run.
        if (null == MSDKPlatform.getActivity()) {
            MSDKLog.d("[ " + seqID + " ] dealNetImg failed, execute MSDKPlatform.initialize() first!");
            IT.onPluginRetCallback(observerID, new MSDKRet(methodID, 17, 1), seqID);
            return;
        }
        // Saving and sharing happen in onNotify after the download. This method returns as soon as
        // the query is queued.
        MSDKInnerCallback queryCallback = new MSDKInnerCallback<HashMap<String, Bitmap>>(seqID) {
            // Each exit from this method ends in one IT.onPluginRetCallback call, either here or
            // inside whatsAppSendLocalMedia. A throw from that method, such as getUriForFile
            // rejecting an unconfigured path, lands in the catch below and is reported with code
            // 3.
            @Override
            public void onNotify(HashMap<String, Bitmap> result) {
                FileOutputStream fos = null;
                // The result map is keyed by the requested URL, so the lookup must use
                // reqInfo.imagePath before it is overwritten below. An empty map or a missing
                // entry ends with a failure callback.
                if (!IT.isEmpty(result) && null != result.get(reqInfo.imagePath)) {
                    try {
                        Bitmap bitmap = result.get(reqInfo.imagePath);
                        // The temp folder is resolved against the activity current at download
                        // time, not the one seen when dealNetImg was called.
                        File storageFolder = IT.getStoragePath(MSDKPlatform.getActivity(), MSDKWhatsAppSendFolderName);
                        // A null or missing folder returns code 3 before any stream is opened, so
                        // the finally block has nothing to close.
                        if (storageFolder == null || !storageFolder.exists()) {
                            MSDKLog.e("[ " + seqID + " ] failed to save image : " + reqInfo.imagePath);
                            IT.onPluginRetCallback(observerID, new MSDKRet(methodID, 3, 1, "failed to save image"), seqID);
                            return;
                        }
                        // Every download writes to the same file name, so each network image share
                        // replaces the temp image of the previous one.
                        File saveFile = new File(storageFolder, MSDKWhatsAppSendFileName);
                        // The result of delete is not checked; FileOutputStream then truncates
                        // whatever remains, so a stale temp image cannot leak into the new share.
                        if (saveFile.exists()) {
                            saveFile.delete();
                        }
                        // fos is closed in the finally block only after whatsAppSendLocalMedia has
                        // already started the intent.
                        fos = new FileOutputStream(saveFile);
                        // PNG is lossless, so Android ignores the quality value of 100.
                        if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                            // This rewrites the caller's reqInfo, so whatsAppSendLocalMedia picks
                            // up the saved local file. From here on the same object no longer
                            // holds the original URL.
                            reqInfo.imagePath = saveFile.getAbsolutePath();
                            // The method id given to dealNetImg is passed through, so the final
                            // result keeps 211 or 212.
                            whatsAppSendLocalMedia(reqInfo, observerID, seqID, methodID);
                        } else {
                            // compress returned false, so reqInfo.imagePath still holds the URL
                            // and no intent is started.
                            MSDKLog.e("[ " + seqID + " ] failed to save bitmap");
                            IT.onPluginRetCallback(observerID, new MSDKRet(methodID, 3, 1, "failed to save bitmap"), seqID);
                        }
                    } catch (Exception e) {
                        MSDKLog.e("[ " + seqID + " ] file operation catch exception : " + e.getMessage());
                        // Every Exception is caught here, so file errors and an
                        // IllegalArgumentException from FileProvider share code 3 and this one
                        // message.
                        IT.onPluginRetCallback(observerID, new MSDKRet(methodID, 3, 1, "catch FileNotFoundException"), seqID);
                    } finally {
                        if (null != fos) {
                            try {
                                fos.close();
                            } catch (Exception e) {
                                MSDKLog.e("close output stream error : " + e.getMessage());
                            }
                        }
                    }
                } else {
                    // Reached when the result map is empty or has no bitmap under the requested
                    // URL. This is the only place that uses code -1.
                    MSDKLog.e("[ " + seqID + " ] failed to deal image : " + reqInfo.imagePath);
                    IT.onPluginRetCallback(observerID, new MSDKRet(methodID, -1, 1, "failed to deal network image"), seqID);
                }
            }

            // The MSDKRet from the query is relabelled in place with the caller's methodID before
            // being passed on, so the observer sees 211 or 212 rather than the query's own id.
            @Override
            public void onResult(MSDKRet msdkRet) {
                MSDKLog.d("[ " + seqID + " ] queryBitmap onResult : " + msdkRet.toString());
                msdkRet.methodNameID = methodID;
                IT.onPluginRetCallback(observerID, msdkRet, seqID);
            }
        };
        //下载网络图片后在onNotify中保存到本地再分享
        IT.queryBitmap(queryCallback, reqInfo.imagePath);
    }


    /**
     * WhatsApp分享本地媒体
     *
     * @param reqInfo    分享的信息
     * @param observerID 回调监听
     */
    public void whatsAppSendLocalMedia(MSDKFriendReqInfo reqInfo, final int observerID, final String seqID, final int methodID) {
        // Same guard as in dealNetImg: a wrong id returns silently, without a callback.
        if (methodID != MSDKMethodNameID.MSDK_FRIEND_SEND_MESSAGE
                && methodID != MSDKMethodNameID.MSDK_FRIEND_SHARE) {
            MSDKLog.e("WhatsAppFriend whatsAppSendLocalMedia get error methodId, the methodId is: " + methodID);
            return;
        }
        //分享图片的时候，如果imagePath为空，就是异常的分享，直接告诉玩家分享不了
        if (10002 == reqInfo.type) {
            // Trace: sendMessage with type 10002 and a null imagePath fails the WEB_URL test,
            // comes here, and is answered with code 11 before any intent is built.
            if (IT.isEmpty(reqInfo.imagePath)) {
                IT.onPluginRetCallback(observerID, new MSDKRet(methodID, 11, 1, "WhatsApp send image failed, reqInfo.imagePath is null"), seqID);
                MSDKLog.e("[ " + seqID + " ] WhatsApp whatsAppSendLocalMedia failed, reqInfo.imagePath is null");
                return;
            }
        } else if (10005 == reqInfo.type) {
            //分享视频的时候，如果videoPath为空，就是异常的分享，直接告诉玩家分享不了
            if (IT.isEmpty(reqInfo.mediaPath)) {
                IT.onPluginRetCallback(observerID, new MSDKRet(methodID, 11, 1, "WhatsApp send video failed, reqInfo.videoPath is null"), seqID);
                MSDKLog.e("[ " + seqID + " ] WhatsApp whatsAppSendLocalMedia failed, reqInfo.mediaPath is null");
                return;
            }
        }
        // reqInfo is logged after the type-specific checks, so a rejected empty path is never
        // logged in full.
        MSDKLog.d("[ " + seqID + " ] WhatsAppSendLocalMedia with args reqInfo : " + reqInfo.toString() + ", observerId : " + observerID + ", methodID : " + methodID);

        //调用隐式intent，告诉系统发送的行为
        Intent intent = new Intent(Intent.ACTION_SEND);
        //加上读取Uri的权限
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        //只交给WhatsApp处理
        intent.setPackage(PACKAGE);

        // The path stays empty for any type other than image or video. new File("") never exists,
        // so such a call ends in the not-exist failure callback.
        String filePath = "";
        // The MIME type follows the request type, and filePath is taken from imagePath for images
        // and from mediaPath for videos.
        if (10002 == reqInfo.type) {
            intent.setType("image/*");
            filePath = reqInfo.imagePath;
        } else if (10005 == reqInfo.type) {
            intent.setType("video/*");
            filePath = reqInfo.mediaPath;
        }

        // A relative path is resolved against the process working directory, so callers are
        // expected to pass absolute paths, as dealNetImg does with getAbsolutePath.
        File mediaFile = new File(filePath);
        if (!mediaFile.exists()) {
            MSDKLog.e("[ " + seqID + " ] WhatsAppSendMedia failed, imagePath : " + mediaFile.getAbsolutePath() + " is not exist");
            IT.onPluginRetCallback(observerID, new MSDKRet(methodID, 11, 1, "localMediaFile is not exist"), seqID);
            return;
        }

        //uri: Uniform Resource Identifiers 全局统一资源标识符
        Uri uri = null;
        //Android 6.0及以上通过FileProvider获取Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //provider的authority为包名加上后缀
            String providerAuth = MSDKPlatform.getActivity().getApplication().getPackageName() + MSDK_WHATSAPP_FILE_PROVIDER;
            MSDKLog.d("[ " + seqID + " ] providerAuth path : " + providerAuth);
            // getUriForFile throws IllegalArgumentException when the file lies outside the roots
            // configured for that authority. Nothing here catches it, so on the direct sendMessage
            // or share route the exception reaches their caller.
            uri = FileProvider.getUriForFile(MSDKPlatform.getActivity(), providerAuth, mediaFile);
        } else {
            //低版本直接使用本地路径
            uri = Uri.fromFile(mediaFile);
        }
        if (null == uri) {
            MSDKLog.e("[ " + seqID + " ] WhatsAppSendMedia failed, uri is null");
            IT.onPluginRetCallback(observerID, new MSDKRet(methodID, 11, 1, "uri is null"), seqID);
            return;
        }

        MSDKLog.d("[ " + seqID + " ] localMediaPath is : " + filePath + " and uri is : " + uri);

        // For ACTION_SEND, startActivity copies EXTRA_STREAM into the intent's ClipData from API
        // 16 on. That is how the read-grant flag set earlier reaches this content URI.
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The activity is read again here because for network images this runs later, from the
        // download callback.
        Activity currentActivity = MSDKPlatform.getActivity();
        // The intent is started only when an activity is present now. Otherwise code 17 is
        // reported and nothing is sent.
        if (null != currentActivity) {
            //分享发送不论如何，是只能发送并且不能拿到返回信息，所以如果走了到了这一步就直接回调
            currentActivity.startActivity(intent);
            MSDKLog.d("[ " + seqID + " ] WhatsAppSendMedia success ");
            // Code 0 means the intent was started. Whether the user actually sent anything is not
            // known here.
            IT.onPluginRetCallback(observerID, new MSDKRet(methodID, 0, 1), seqID);
        } else {
            // This branch is mostly reachable from the download route, where the activity can
            // disappear between the query and onNotify.
            MSDKLog.e("[ " + seqID + " ] WhatsAppSendMedia failed, execute MSDKPlatform.initialize() first!");
            IT.onPluginRetCallback(observerID, new MSDKRet(methodID, 17, 1), seqID);
        }
    }

    /**
     * 分享本地文字
     *
     * @param reqInfo    分享的信息
     * @param observerID 回调监听
     * @param methodID   sendMessage(212)或share(211)
     */
    public void whatAppSendOrShareText(MSDKFriendReqInfo reqInfo, final int observerID, final String seqID, final int methodID) {
        // A wrong method id returns without a callback, as in the two media helpers.
        if (methodID != MSDKMethodNameID.MSDK_FRIEND_SEND_MESSAGE
                && methodID != MSDKMethodNameID.MSDK_FRIEND_SHARE) {
            MSDKLog.e("WhatsAppFriend whatAppSendOrShareText get error methodId, the methodId is: " + methodID);
            return;
        }

        //如果是纯文字的情况下
        if (10000 == reqInfo.type) {
            // Plain text needs only desc; link is not checked or sent for this type.
            if (IT.isEmpty(reqInfo.desc)) {
                IT.onPluginRetCallback(observerID, new MSDKRet(methodID, 11, 1, "WhatsApp send text failed, reqInfo.desc is null"), seqID);
                MSDKLog.e("[ " + seqID + " ] WhatsApp whatAppSendOrShareText failed, reqInfo.desc is null");
                return;
            }
        }

        //link信息
        if (10001 == reqInfo.type) {
            // A link share sends only the link string. desc and any other fields of reqInfo are
            // left out of the message.
            if (IT.isEmpty(reqInfo.link)) {
                IT.onPluginRetCallback(observerID, new MSDKRet(methodID, 11, 1, "WhatsApp send link failed, reqInfo.link is null"), seqID);
                MSDKLog.e("[ " + seqID + " ] WhatsApp whatAppSendOrShareText link failed, reqInfo.link is null");
                return;
            }
        }

        MSDKLog.d("[ " + seqID + " ] whatsAppSendText with args reqInfo : " + reqInfo.toString() + ", observerId : " + observerID);
        // No URI is attached, so unlike the media intent this one needs no read-grant flag.
        Intent intent = new Intent(Intent.ACTION_SEND);//调用隐式intent，告诉系统发送的行为
        intent.setType("text/plain");
        //只交给WhatsApp处理
        intent.setPackage(PACKAGE);

        // Exactly one field becomes EXTRA_TEXT. A direct call with any other type, such as 10002,
        // passes both checks above, starts an intent with no text and still reports code 0.
        if (10000 == reqInfo.type) {
            intent.putExtra(Intent.EXTRA_TEXT, reqInfo.desc);
        } else if (10001 == reqInfo.type) {
            intent.putExtra(Intent.EXTRA_TEXT, reqInfo.link);
        }

        // Read just before use, in the same way as the media helper, so the result reflects the
        // activity present at send time.
        Activity currentActivity = MSDKPlatform.getActivity();
        if (null != currentActivity) {
            // As with media, success is reported as soon as the intent is started, because
            // WhatsApp returns nothing.
            currentActivity.startActivity(intent);
            MSDKLog.d("[ " + seqID + " ] whatsAppSendText success ");
            IT.onPluginRetCallback(observerID, new MSDKRet(methodID, 0, 1), seqID);
        } else {
            MSDKLog.e("[ " + seqID + " ] whatsAppSendText failed, execute MSDKPlatform.initialize() first!");
            IT.onPluginRetCallback(observerID, new MSDKRet(methodID, 17, 1), seqID);
        }
    }

}
