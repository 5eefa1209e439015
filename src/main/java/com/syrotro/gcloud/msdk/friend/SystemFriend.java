/*
 * Implements the friend interface by sharing through Android's system share chooser. share checks
 * the request, then picks a text, link, image or video helper by type; each helper builds an
 * ACTION_SEND intent, starts it with Intent.createChooser from MSDKPlatform.getActivity(), and
 * reports through IT.onPluginRetCallback using the caller's observer and sequence IDs. An image
 * path that looks like a web URL is first fetched with IT.queryBitmap, saved as a PNG in a
 * "system-share" storage folder, and then shared as a local file. The other friend operations only
 * report code 7, and both capability checks return false.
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

public class SystemFriend implements IFriend {
    /**
     * Tag used in the constructor's plugin report, in log prefixes, and as the category for
     * IT.reportLog in share.
     */
    private final String SYSTEM_FRIEND_REPORT_TYPE = "SystemFriend";
    /**
     * Fixed name, so each downloaded image replaces the previous temporary copy in the same folder
     * instead of adding new files.
     */
    private static final String MSDKSystemShareFileName = "MSDKSystmShareTemp.png";
    /**
     * Suffix added to the package name to form the FileProvider authority; for package
     * com.example.game the authority is com.example.game.system.provider, and a provider with that
     * exact authority must be declared for getUriForFile to succeed.
     */
    private static final String MSDK_SYSTEM_FILE_PROVIDER = ".system.provider";

    /**
     * Only logs and registers the plugin report for the given sequence ID; it creates no other
     * state.
     */
    public SystemFriend(String seq) {
        MSDKLog.d("[ " + seq + " ] " + SYSTEM_FRIEND_REPORT_TYPE + " initialize");

        IT.reportPlugin("5.34.000", SYSTEM_FRIEND_REPORT_TYPE, "5.34.000", seq, null);
    }

    /**
     * Checks run in a fixed order: a null request, then a missing activity, then the field each
     * known type needs. Every failure reports and returns before the switch, so IT.reportLog at
     * the end runs only for requests that reach dispatch.
     */
    @Override
    public void share(MSDKFriendReqInfo reqInfo, String seqID, int observerID) {
        if (null == reqInfo) {
            IT.onPluginRetCallback(observerID, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SHARE, 11, -1, "execute MSDKPlatform.initialize() first"), seqID);
            MSDKLog.e("[ " + seqID + " ] System share failed, reqInfo is null");
            return;
        }
        MSDKLog.d("[ " + seqID + " ] System share with args reqInfo : " + reqInfo.toString() + ", observerId : " + observerID);
        if (MSDKPlatform.getActivity() == null) {
            IT.onPluginRetCallback(observerID, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SHARE, 17, -1, "execute MSDKPlatform.initialize() first"), seqID);
            MSDKLog.e("[ " + seqID + " ] System share failed, execute MSDKPlatform.initialize() first");
            return;
        }

        // 10000: text, 10001: link, 10002: image, 10005: video
        if (10000 == reqInfo.type && IT.isEmpty(reqInfo.desc)) {
            IT.onPluginRetCallback(observerID, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SHARE, 11, -1, "System share text failed, reqInfo.desc is null"), seqID);
            MSDKLog.e("[ " + seqID + " ] System share text failed, reqInfo.desc is null");
            return;
        } else if (10002 == reqInfo.type && IT.isEmpty(reqInfo.imagePath)) {
            IT.onPluginRetCallback(observerID, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SHARE, 11, -1, "System share image failed, reqInfo.imagePath is null"), seqID);
            MSDKLog.e("[ " + seqID + " ] System share image failed, reqInfo.imagePath is null");
            return;
        } else if (10005 == reqInfo.type && IT.isEmpty(reqInfo.mediaPath)) {
            IT.onPluginRetCallback(observerID, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SHARE, 11, -1, "System share video failed, reqInfo.mediaPath is null"), seqID);
            MSDKLog.e("[ " + seqID + " ] System share video failed, reqInfo.mediaPath is null");
            return;
        } else if (10001 == reqInfo.type && IT.isEmpty(reqInfo.link)) {
            IT.onPluginRetCallback(observerID, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SHARE, 11, -1, "System share link failed, reqInfo.link is null"), seqID);
            return;
        }

        switch (reqInfo.type) {
            case 10002:

                // An image path that matches Patterns.WEB_URL as a whole is downloaded first; any
                // other string is treated as a local file path.
                if (Patterns.WEB_URL.matcher(reqInfo.imagePath).matches()) {

                    dealNetImg(reqInfo, observerID, seqID);

                } else {

                    systemShareLocalImg(reqInfo, observerID, seqID);

                }

                break;


            case 10000:
                systemShareText(reqInfo, observerID, seqID);
                break;
            case 10001:
                systemShareLink(reqInfo, observerID, seqID);
                break;

            case 10005:
                systemShareVideo(reqInfo, observerID, seqID);
                break;

            default:
                IT.onPluginRetCallback(observerID, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SHARE, 7, -1, "share type is not support"), seqID);
                MSDKLog.e("[ " + seqID + " ] System share type = " + reqInfo.type + " is not support ");
                break;
        }

        // Runs after every switch branch, including the unsupported-type default. For remote
        // images it runs while the download is still pending, so it records that the call was
        // dispatched, not how it ended.
        IT.reportLog(SYSTEM_FRIEND_REPORT_TYPE, seqID, "{\"method\":\"share\"}");

    }

    /**
     * Sends desc as plain text. A null title becomes an empty chooser title. The success callback
     * fires as soon as the chooser is started; the user's choice is not awaited.
     */
    public void systemShareText(MSDKFriendReqInfo reqInfo, int observerID, String seqID) {
        MSDKLog.d("[ " + seqID + " ] systemShareText with args reqInfo : " + reqInfo.toString() + ", observerId : " + observerID);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, reqInfo.desc); // 分享内容
        // Called after the text extra is set, so an override sees the full intent before launch.
        onIntentChooser(intent);
        Activity activity = MSDKPlatform.getActivity();
        if (activity != null) {
            activity.startActivity(Intent.createChooser(intent, null == reqInfo.title ? "" : reqInfo.title));  // 目标应用选择对话框的标题
            MSDKLog.d("[ " + seqID + " ] systemShareText success ");
            IT.onPluginRetCallback(observerID, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SHARE, 0, -1), seqID);
        } else {
            MSDKLog.e("[ " + seqID + " ] systemShareText failed, execute MSDKPlatform.initialize() first!");
            IT.onPluginRetCallback(observerID, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SHARE, 17, -1), seqID);
        }
    }

    /**
     * Downloads asynchronously: the result of this method comes only through the callback below,
     * which either forwards a status from queryBitmap or saves the bitmap and passes on to the
     * local-image share.
     */
    public void dealNetImg(final MSDKFriendReqInfo reqInfo, final int observerID, final String seqID) {
        MSDKLog.d("[ " + seqID + " ] dealNetImg with args reqInfo : " + reqInfo.toString() + ", observerId : " + observerID);

        if (MSDKPlatform.getActivity() == null) {
            MSDKLog.d("[ " + seqID + " ] dealNetImg failed, execute MSDKPlatform.initialize() first!");
            IT.onPluginRetCallback(observerID, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SHARE, 17, -1), seqID);
            return;
        }
        IT.queryBitmap(new MSDKInnerCallback<HashMap<String, Bitmap>>() {
            @Override
            public void onResult(MSDKRet ret) {
                MSDKLog.d("[ " + seqID + " ] queryBitmap onResult : " + ret.toString());
                ret.methodNameID = MSDKMethodNameID.MSDK_FRIEND_SHARE;
                IT.onPluginRetCallback(observerID, ret, seqID);
            }

            @Override
            public void onNotify(HashMap<String, Bitmap> map) {
                // The bitmap map is keyed by the requested URL, so a missing entry for imagePath
                // counts as a failed download (code 11), even if the map holds other entries.
                if (IT.isEmpty(map) || null == map.get(reqInfo.imagePath)) {

                    MSDKLog.e("[ " + seqID + " ] failed to deal image : " + reqInfo.imagePath);
                    IT.onPluginRetCallback(observerID, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SHARE, 11, -1, "failed to deal image"), seqID);
                    return;
                }
                FileOutputStream out = null;
                Bitmap imageBitMap = map.get(reqInfo.imagePath);
                try {
                    // A null folder means no storage location was available. That is reported with
                    // code 3, like the later write and compress failures.
                    File storageFolder = IT.getStoragePath(MSDKPlatform.getActivity(), "system-share");
                    if (storageFolder == null) {
                        MSDKLog.e("[ " + seqID + " ] failed to save image : " + reqInfo.imagePath);
                        IT.onPluginRetCallback(observerID, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SHARE, 3, -1, "failed to save image"), seqID);
                        return;
                    }
                    File file = new File(storageFolder, MSDKSystemShareFileName);
                    if (file.exists()) {
                        file.delete();
                    }

                    out = new FileOutputStream(file);
                    // PNG is lossless, so the quality of 100 is ignored. compress returns false
                    // when it cannot encode, and that is reported without throwing.
                    if (!imageBitMap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                        MSDKLog.e("[ " + seqID + " ] failed to save bitmap");
                        IT.onPluginRetCallback(observerID, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SHARE, 3, -1, "failed to save bitmap"), seqID);
                        return;
                    }
                    // The caller's request object is changed in place, so the local-image share
                    // below reads the saved file instead of the URL.
                    reqInfo.imagePath = file.getAbsolutePath();
                    systemShareLocalImg(reqInfo, observerID, seqID);

                } catch (Exception e) {
                    MSDKLog.e("[ " + seqID + " ] failed to compress bitmap : " + e.getMessage());
                    IT.onPluginRetCallback(observerID, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SHARE, 3, -1, "failed to compress bitmap"), seqID);
                } finally {
                    if (null != out) {
                        try {
                            out.close();

                        } catch (Exception e) {
                            MSDKLog.e("close output stream error : " + e.getMessage());
                        }
                    }
                }

            }
        }, reqInfo.imagePath);

    }

    /**
     * Needs imagePath to name an existing file. The file is exposed as a URI the receiving app can
     * read, and success is reported once the chooser starts.
     */
    public void systemShareLocalImg(MSDKFriendReqInfo reqInfo, int observerID, String seqID) {
        MSDKLog.d("[ " + seqID + " ] systemShareLocalImg with args reqInfo : " + reqInfo.toString() + ", observerId : " + observerID);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // Called before the stream extra and permission flag are added, so an override sees only
        // the action and MIME type.
        onIntentChooser(intent);
        File imageFile = new File(reqInfo.imagePath);
        if (!imageFile.exists()) {
            MSDKLog.e("[ " + seqID + " ] systemShareImg failed, imagePath : " + imageFile.getAbsolutePath() + " is not exist");
            IT.onPluginRetCallback(observerID, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SHARE, 11, -1, "imagePath is not exist"), seqID);
            return;
        }

        Uri uri;
        // From Android M upward a FileProvider content Uri is used. Below that, a file Uri of the
        // image.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String providerAuth = MSDKPlatform.getActivity().getApplication().getPackageName() + MSDK_SYSTEM_FILE_PROVIDER;
            MSDKLog.d("[ " + seqID + " ] providerAuth path : " + providerAuth);
            // The file must sit under a path set up for this provider; otherwise
            // FileProvider.getUriForFile throws IllegalArgumentException instead of returning a
            // value.
            uri = FileProvider.getUriForFile(MSDKPlatform.getActivity(), providerAuth, imageFile);
        } else {
            uri = Uri.fromFile(imageFile);
        }

        if (uri == null) {
            MSDKLog.e("[ " + seqID + " ] systemShareImg failed, uri is null");
            IT.onPluginRetCallback(observerID, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SHARE, 11, -1, "uri is null"), seqID);
            return;
        }

        MSDKLog.d("[ " + seqID + " ]imagePath is : " + reqInfo.imagePath + " and uri is : " + uri);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the app the user picks read the content URI without holding its own storage
        // permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Activity activity = MSDKPlatform.getActivity();
        if (activity != null) {
            activity.startActivity(Intent.createChooser(intent, null == reqInfo.title ? "" : reqInfo.title));  // 目标应用选择对话框的标题
            MSDKLog.d("[ " + seqID + " ] systemShareImg success ");
            IT.onPluginRetCallback(observerID, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SHARE, 0, -1), seqID);
        } else {
            MSDKLog.e("[ " + seqID + " ] systemShareImg failed, execute MSDKPlatform.initialize() first!");
            IT.onPluginRetCallback(observerID, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SHARE, 17, -1), seqID);
        }
    }

    protected void systemShareVideo(MSDKFriendReqInfo reqInfo, int observerID, String seqID) {
        MSDKLog.d("[ " + seqID + " ] systemShareVideo with args reqInfo : " + reqInfo.toString() + ", observerId : " + observerID);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        onIntentChooser(intent);
        File videoFile = new File(reqInfo.mediaPath);
        if (!videoFile.exists()) {
            MSDKLog.e("[ " + seqID + " ] systemShareVideo failed, video : " + videoFile.getAbsolutePath() + " is not exist");
            IT.onPluginRetCallback(observerID, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SHARE, 11, -1, "video path is not exist"), seqID);
            return;
        }

        Uri uri;
        // Uses the same API-level split and provider authority as the image share, so a video file
        // must also lie under a path the provider exposes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String providerAuth = MSDKPlatform.getActivity().getApplication().getPackageName() + MSDK_SYSTEM_FILE_PROVIDER;
            MSDKLog.d("[ " + seqID + " ] providerAuth path : " + providerAuth);
            uri = FileProvider.getUriForFile(MSDKPlatform.getActivity(), providerAuth, videoFile);
        } else {
            uri = Uri.fromFile(videoFile);
        }
        if (uri == null) {
            MSDKLog.e("[ " + seqID + " ] systemShareImg failed, uri is null");
            IT.onPluginRetCallback(observerID, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SHARE, 11, -1, "uri is null"), seqID);
            return;
        }
        MSDKLog.d("[ " + seqID + " ]imagePath is : " + reqInfo.imagePath + " and uri is : " + uri);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Grants read access to the chosen app, as for images; without it, a content URI could not
        // be opened by the receiver.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Activity activity = MSDKPlatform.getActivity();
        if (activity != null) {
            activity.startActivity(Intent.createChooser(intent, null == reqInfo.title ? "" : reqInfo.title));  // 目标应用选择对话框的标题
            MSDKLog.d("[ " + seqID + " ] systemShareVideo success ");
            IT.onPluginRetCallback(observerID, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SHARE, 0, -1), seqID);
        } else {
            MSDKLog.e("[ " + seqID + " ] systemShareVideo failed, execute MSDKPlatform.initialize() first!");
            IT.onPluginRetCallback(observerID, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SHARE, 17, -1), seqID);
        }
    }

    @Override
    public boolean isBackendSupported(int methodID, int option, String seqID) {
        MSDKLog.d("[ " + seqID + " ] " + SYSTEM_FRIEND_REPORT_TYPE + " isBackendSupported returns false");
        return false;
    }

    @Override
    public boolean needOpenid2Uid(int methodID, MSDKFriendReqInfo reqInfo, String seqID) {
        MSDKLog.d("[ " + seqID + " ] " + SYSTEM_FRIEND_REPORT_TYPE + " needOpenid2Uid returns false");
        return false;
    }

    @Override
    public void sendMessage(MSDKFriendReqInfo reqInfo, String seqID, int observerID) {
        MSDKLog.d("[ " + seqID + " ] System sendMessage is not support");
        IT.onPluginRetCallback(observerID, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SEND_MESSAGE, 7), seqID);
    }

    @Override
    public void sendToGameCenter(MSDKFriendReqInfo reqInfo, String seqID, int observerID) {
        MSDKLog.d("[ " + seqID + " ] System sendToGameCenter is not support");
        IT.onPluginRetCallback(observerID, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SEND_TO_GAME_CENTER, 7), seqID);
    }

    @Override
    public void addFriend(MSDKFriendReqInfo reqInfo, String seqID, int observerID) {
        MSDKLog.d("[ " + seqID + " ] System addFriend is not support");
        IT.onPluginRetCallback(observerID, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_ADD_FRIEND, 7), seqID);
    }

    @Override
    public void queryFriends(String param, int page, int count, boolean isInGame, String seqID, String extra) {
        MSDKLog.d("[ " + seqID + " ] System queryFriends is not support");
        MSDKRet ret = null;
        try {

            ret = new MSDKFriendRet(new JSONObject());
            ret.retCode = 7;
            ret.retMsg = IT.getRetMsg(7);
            ret.methodNameID = MSDKMethodNameID.MSDK_FRIEND_QUERY_FRIEND;

        } catch (JSONException e) {
            MSDKLog.e("[ " + seqID + " ] queryFriends json exception:" + e.getMessage());
        }
        IT.onPluginRetCallback(202, ret, seqID);
    }


    /**
     * Hook called by every share helper just before the chooser starts. The base version only
     * logs, and a subclass can override it to change the intent.
     */
    protected void onIntentChooser(Intent intent) {
        MSDKLog.d("System onIntentChooser");
    }


    protected void systemShareLink(MSDKFriendReqInfo reqInfo, int observerID, String seqID) {
        MSDKLog.d("[ " + seqID + " ] systemShareLink with args reqInfo : " + reqInfo.toString() + ", observerId : " + observerID);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/*");
        intent.putExtra(Intent.EXTRA_TEXT, reqInfo.link);
        onIntentChooser(intent);
        Activity activity = MSDKPlatform.getActivity();
        if (activity != null) {
            activity.startActivity(Intent.createChooser(intent, null == reqInfo.title ? "" : reqInfo.title));  // 目标应用选择对话框的标题
            MSDKLog.d("[ " + seqID + " ] systemShareLink success ");
            IT.onPluginRetCallback(observerID, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SHARE, 0, -1), seqID);
        } else {
            MSDKLog.e("[ " + seqID + " ] systemShareLink failed, execute MSDKPlatform.initialize() first!");
            IT.onPluginRetCallback(observerID, new MSDKRet(MSDKMethodNameID.MSDK_FRIEND_SHARE, 17, -1), seqID);
        }
    }


}
