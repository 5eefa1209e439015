/*
 * Bridges an embedded web view and native code. processJsMessage parses a JSON message from the
 * page and picks a command from its method field. It then acts on the wrapped web view, delegates
 * to the EmbedWebViewManager singleton, or starts a share through a channel plugin. Replies go the
 * other way through sendToJs, which loads a javascript: URL that calls a named page function with
 * one string argument. Share requests may carry base64 image data; it is written to a local file,
 * and the file's path replaces the data in the JSON passed to the plugin callback.
 */
package com.syrotro.gcloud.msdk.embedwebview;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.syrotro.gcloud.msdk.api.MSDKPlatform;
import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.syrotro.gcloud.msdk.api.webview.MSDKWebViewRet;
import com.syrotro.gcloud.msdk.core.MSDKMethodNameID;
import com.syrotro.gcloud.msdk.core.friend.IFriend;
import com.syrotro.gcloud.msdk.tools.FileUtils;
import com.syrotro.gcloud.msdk.tools.IT;
import com.syrotro.gcloud.msdk.tools.MSDKLog;
import com.syrotro.gcloud.msdk.tools.MSDKModules;
import com.syrotro.gcloud.msdk.view.ToolBarWebView;
import com.syrotro.gcloud.msdk.webview.ShareManager;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class EmbedJsProcessor {
    /**
     * The first key is tried first. The second is used only when the first is missing or empty.
     */
    private static final String TAG_JS_METHOD = "ITOPMethod";
    private static final String TAG_JS_METHOD_MSDK = "MsdkMethod";

    private static final String JS_METHOD_WEBVIEW_CLOSE = "closeWebView";
    private static final String JS_METHOD_WEBVIEW_SHARE = "shareWebView";
    private static final String JS_METHOD_WEBVIEW_GOBACK = "goBack";
    private static final String JS_METHOD_WEBVIEW_GOFORWARD = "goForward";
    private static final String JS_METHOD_WEBVIEW_SEND = "sendMsgWebView";
    private static final String JS_METHOD_WEBVIEW_NATIVE = "jsCallNative";

    private static final String JS_METHOD_WEBVIEW_GETNETWORKTYPE = "getNetworkType";
    private static final String JS_METHOD_WEBVIEW_MSDK_BROWSER = "OpenUrlInMSDKBrowser";
    private static final String JS_METHOD_WEBVIEW_MSDK_NAME_AUTH = "OnWebRealNameAuthNotify";  // 实名注册
    private static final String JS_METHOD_WEBVIEW_SCREEN = "setFullScreen";   // 全屏
    private static final String JS_METHOD_WEBVIEW_SCREEN_ORIENTATION = "setScreenOrientation";   // 切换横屏
    private static final String JS_METHOD_WEBVIEW_SETPOSITION = "setPosition";   // 设置位置
    private static final String JS_PARAM_WEBVIEW_X = "x";
    private static final String JS_PARAM_WEBVIEW_Y = "y";
    private static final String JS_PARAM_WEBVIEW_WIDTH = "width";
    private static final String JS_PARAM_WEBVIEW_HEIGHT = "height";

    /**
     * JSON keys that name the page function to call back with a result and an accompanying
     * parameter key.
     */
    private static final String JS_CALLBACK = "Callback";
    private static final String JS_PARAMKEY = "ParamKey";
    // 发送消息给JS
    private static final String JS_FUNCNAME = "msdkCall";

    /**
     * Operation codes. processWebViewShare forwards the share and send codes as "shareType".
     */
    protected static final int MSG_JS_OPT_WEBVIEW_CLOSE = 100;
    protected static final int MSG_JS_OPT_WEBVIEW_NATIVE = 101;
    protected static final int MSG_JS_OPT_WEBVIEW_SHARE = 102;
    protected static final int MSG_JS_OPT_WEBVIEW_SEND = 103;
    protected static final int MSG_JS_OPT_WEBVIEW_FULLSCREEN = 104;
    protected static final int MSG_JS_OPT_WEBVIEW_BROWSER = 105;
    protected static final int MSG_JS_OPT_WEBVIEW_REAL_NAME_NOTIFY = 106;
    protected static final int MSG_JS_OPT_WEBVIEW_SCREEN_ORIENTATION = 107;
    protected static final int MSG_JS_OPT_WEBVIEW_GOBACK = 108;
    protected static final int MSG_JS_OPT_WEBVIEW_GOFORWARD = 109;
    protected static final int MSG_JS_OPT_WEBVIEW_GETNETWORKTYPE = 110;
    protected static final int MSG_JS_OPT_EMBED_WEBVIEW_PROGRESS = 111;
    /**
     * 用于跟js交互的webview
     */
    private ToolBarWebView mToolBarWebView;

    /**
     * Holds the web view that commands act on and that sendToJs loads scripts into. sendToJs does
     * nothing while it is null.
     */
    EmbedJsProcessor(ToolBarWebView toolBarWebView) {
        mToolBarWebView = toolBarWebView;
    }

    // js传来消息后的处理
    public boolean processJsMessage(String jsonMessage) {

        // Returns false for empty, oversized or unroutable messages. Any message that names a
        // method returns true, even an unknown command that is only logged.
        if (IT.isEmpty(jsonMessage)) {
            MSDKLog.d("jsonMessage is empty");
            return false;
        }

        // 3 MB is 3 * 1024 * 1024 = 3145728. The check compares the string's char count, not its
        // encoded byte size.
        final int MAX_JS_MSG_SIZE = 3145728; // 3 MB
        if (jsonMessage.length() > MAX_JS_MSG_SIZE) {
            MSDKLog.d("js content size should < 3M");
            return false;
        }

        MSDKLog.d("jsonMessage = " + jsonMessage);
        String strMethod = IT.getJsonString(jsonMessage, TAG_JS_METHOD);
        if (IT.isEmpty(strMethod)) strMethod = IT.getJsonString(jsonMessage, TAG_JS_METHOD_MSDK);

        if (IT.isEmpty(strMethod)) {
            return false;
        }

        String strParamKey = IT.getJsonString(jsonMessage, JS_PARAMKEY);
        String strCallBackKey = IT.getJsonString(jsonMessage, JS_CALLBACK);
        // Method names are matched ignoring case, so "CloseWebView" and "closewebview" both close
        // the page.
        if (JS_METHOD_WEBVIEW_CLOSE.equalsIgnoreCase(strMethod)) {
            closeWebview(strParamKey, strCallBackKey);
        } else if (JS_METHOD_WEBVIEW_SHARE.equalsIgnoreCase(strMethod)) {
            processWebViewShare(MSG_JS_OPT_WEBVIEW_SHARE, jsonMessage);
        } else if (JS_METHOD_WEBVIEW_SEND.equalsIgnoreCase(strMethod)) {
            processWebViewShare(MSG_JS_OPT_WEBVIEW_SEND, jsonMessage);
        } else if (JS_METHOD_WEBVIEW_NATIVE.equalsIgnoreCase(strMethod)) {
            // The whole raw JSON message is forwarded to the game, not just its parameters.
            EmbedWebViewManager.getInstance().sendJsToGame(jsonMessage);
        } else if (JS_METHOD_WEBVIEW_GOBACK.equalsIgnoreCase(strMethod)) {
            mToolBarWebView.goBack();
        } else if (JS_METHOD_WEBVIEW_GOFORWARD.equalsIgnoreCase(strMethod)) {
            mToolBarWebView.goForward();
        } else if (JS_METHOD_WEBVIEW_GETNETWORKTYPE.equalsIgnoreCase(strMethod)) {
            getNetworkType(strParamKey, strCallBackKey);
        } else if (JS_METHOD_WEBVIEW_SCREEN.equalsIgnoreCase(strMethod)) {
            boolean isFullScreen = IT.getJsonBoolean(jsonMessage, "isFullScreen");
            // Full screen is done by hiding the toolbar, so true disables the toolbar and false
            // enables it.
            mToolBarWebView.setToolBarEnable(!isFullScreen);
        } else if (JS_METHOD_WEBVIEW_SETPOSITION.equalsIgnoreCase(strMethod)) {
            int x = IT.getJsonInt(jsonMessage, JS_PARAM_WEBVIEW_X);
            int y = IT.getJsonInt(jsonMessage, JS_PARAM_WEBVIEW_Y);
            int width = IT.getJsonInt(jsonMessage, JS_PARAM_WEBVIEW_WIDTH);
            int height = IT.getJsonInt(jsonMessage, JS_PARAM_WEBVIEW_HEIGHT);
            // The four values are passed on as read, with no range check here.
            EmbedWebViewManager.getInstance().setPosition(x, y, width, height);
        } else {
            MSDKLog.e("can not find cmd");
        }
        return true;
    }

    //给js发送消息
    public void sendToJs(String param) {
        sendToJs(JS_FUNCNAME, param);
    }

    public void sendToJs(String function, String param) {
        if (mToolBarWebView == null) return;
        if (TextUtils.isEmpty(function)) {
            MSDKLog.d("sendToJs funcName is empty");
            return;
        }
        // For example, function "msdkCall" with param "ok" produces javascript:msdkCall('ok'),
        // which the web view runs as script.
        String strJs = String.format("javascript:%s('%s')", function, param);
        MSDKLog.d(strJs);
        mToolBarWebView.loadUrl(strJs);
    }

    // js调用native来分享
    private void processWebViewShare(int shareType, String message) {
        MSDKLog.d("processWebViewShare jsonParam:" + message);
        String channelName = IT.getJsonString(message, "channel");
        boolean showToast = IT.getJsonBoolean(message, "isToastShow");
        IT.getJsonInt(message, "from_key");
        // The channel name picks the plugin class by convention; channel "Foo" resolves to a class
        // ending in ".friend.FooFriend".
        String packageName = String.format("com.syrotro.gcloud.msdk.friend.%sFriend", channelName);
        MSDKLog.d("packageName:" + packageName);
        IFriend friend = MSDKModules.getInstance().getChannelInstance(IFriend.class, packageName, "", false);
        // Without the plugin, a result with code 15 is reported through onJniNotify and the share
        // stops.
        if (null == friend) {
            MSDKLog.e("no plugin (" + packageName + ") include!");
            onJniNotify(showToast, new MSDKWebViewRet(15));
            return;
        }
        try {
            String imgData = IT.getJsonString(message, "imgData");
            // An empty path means either no image or a failed write, and in both cases the message
            // is sent unchanged.
            String imgLocalPath = getJsImgDataPath(imgData);
            MSDKLog.d("processWebViewShare imgLocalPath:" + imgLocalPath);
            if (!TextUtils.isEmpty(imgLocalPath)) {
                JSONObject jsonObject = new JSONObject(message);
                jsonObject.remove("imgData");
                MSDKLog.d("processWebViewShare remove imgdata:" + jsonObject);
                message = jsonObject.toString();
                // Rebuilds the JSON text by dropping its final closing brace and appending an
                // "imagePath" member. For example, {"channel":"Foo"} with path /p/a.png becomes
                // {"channel":"Foo","imagePath":"/p/a.png"}.
                StringBuilder sb = new StringBuilder(message);
                sb.deleteCharAt(sb.length() - 1);
                message = sb.append(",").append("\"imagePath\":").append("\"" + imgLocalPath + "\"").append(
                        "}").toString();
            }
            MSDKLog.d("processWebViewShare json:" + message);

            // The message is parsed into the request type and serialized back. The channel, a
            // fromType of 1 and the operation code are then added before it goes to the plugin
            // callback.
            MSDKFriendReqInfo reqInfo = new MSDKFriendReqInfo(message);
            JSONObject jsonObject = new JSONObject(reqInfo.toJSONString());

            jsonObject.put("channel", channelName);
            jsonObject.put("fromType", 1);
            jsonObject.put("shareType", shareType);
            MSDKRet ret = new MSDKWebViewRet();
            ret.extraJson = jsonObject.toString();
            ret.methodNameID = MSDKMethodNameID.MSDK_WEBVIEW_SHAREWITH_WEBVIEW_JS;
            IT.onPluginRetCallback(404, ret, "");
        } catch (JSONException e) {
            MSDKLog.e("parse MSDKFriendReqInfo with json(" + message + ") error!");
            onJniNotify(showToast, new MSDKWebViewRet(11));
        }
    }

    // 分享的结果
    private void onJniNotify(boolean showToast, final MSDKWebViewRet ret) {
        // With the toast flag set, the result is only shown to the user on the UI thread and no
        // callback fires. Otherwise it is delivered through the plugin callback, tagged as a web
        // view share.
        if (showToast) {
            final Activity activity = MSDKPlatform.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        ShareManager.showToast(activity.getApplicationContext(), ret.retCode);
                    }
                });
            } else {
                MSDKLog.e("MSDKPlatform.getActivity() return null");
            }
        } else {
            MSDKLog.d("WebViewIPCActivity onJniResult:" + ret.toString());
            ret.methodNameID = MSDKMethodNameID.MSDK_WEBVIEW_SHAREWITH_WEBVIEW_JS;
            IT.onPluginRetCallback(401, ret, "");
        }
    }

    //内嵌页resume时通知js
    public void onResume() {
        // Calls the page function with an empty argument, producing
        // javascript:OnEnterForeground('').
        sendToJs("OnEnterForeground", "");
    }

    // 内嵌页stop时通知js
    public void onStop() {
        sendToJs("OnEnterBackground", "");
    }

    // 关闭内嵌页
    private void closeWebview(String strParamKey, String strCallBackKey) {
        MSDKLog.d("Close embed WebView from js");
        // The page callback runs before the manager closes the view. If no callback name was sent,
        // sendToJs returns early and only the close happens.
        sendToJs(strCallBackKey, "");
        EmbedWebViewManager.getInstance().close();
    }

    // 获取网络类型
    private void getNetworkType(String strParamKey, String strCallBackKey) {
        // The network type is converted to a string and passed as the callback's argument.
        sendToJs(strCallBackKey, EmbedWebViewNetwork.getNetworkType(MSDKPlatform.getActivity()) + "");
    }


    // 截图转成svae到本地
    private String getJsImgDataPath(String data) {
        if (TextUtils.isEmpty(data)) {
            MSDKLog.e("data is empty");
            return "";
        }
        MSDKLog.d("imgData length is " + data.length());
        FileUtils fileUtils = new FileUtils();
        File dir = new File(fileUtils.filePathForMSDK(false), "msdk_webview");
        MSDKLog.e("file:" + dir.getAbsolutePath());
        // Any existing output directory is deleted with its contents first, so only the newly
        // written image remains in it. If the deletion fails, nothing is written.
        if (dir.exists() && dir.isDirectory() && !fileUtils.deleteDir(dir)) {
            MSDKLog.e("create sdcard file error");
            return "";
        }
        dir.mkdirs();
        String filename = "";
        // The file extension comes from the MIME text in the data: "image/png" gives .png, and
        // anything else gives .jpg.
        if (data.indexOf("image/png") != -1) {
            filename = "thumb" + System.currentTimeMillis() + ".png";
        } else if (data.indexOf("image/jpeg") != -1) {
            filename = "thumb" + System.currentTimeMillis() + ".jpg";
        } else {
            filename = "thumb" + System.currentTimeMillis() + ".jpg";
        }
        File file = new File(dir, filename);
        MSDKLog.d("file name:" + file.getAbsolutePath());
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream outputStream = null;
        try {
            file.createNewFile();
            outputStream = new FileOutputStream(file);
            // A data-URL prefix such as "data:image/png;base64," is skipped: decoding starts at
            // the index of "base64," plus its 7 characters. Plain base64 with no prefix is decoded
            // whole.
            int index = data.indexOf("base64,");
            if (index != -1) {
                outputStream.write(Base64.decode(data.substring(index + "base64,".length()), Base64.DEFAULT));
            } else {
                outputStream.write(Base64.decode(data, Base64.DEFAULT));
            }
            // The path is returned only after a successful write, and the finally block still
            // closes the stream.
            return file.getAbsolutePath();
        } catch (final Exception e) {
            MSDKLog.e(e.getMessage());
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (final Exception e) {
                    MSDKLog.e(e.getMessage());
                }
            }
        }
        // Any decode or I/O failure ends up here and returns "", so the caller shares without an
        // image.
        return "";
    }
}
