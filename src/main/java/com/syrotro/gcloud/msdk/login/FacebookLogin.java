/*
 * Runs Facebook sign-in and sign-out for the plugin layer and reports each outcome through
 * IT.onPluginRetCallback. The constructor initializes FacebookUtil and reads the login mode from
 * config. login clears any session and builds the read-permission list, swapping in gaming
 * permissions in Game mode when the SDK version allows it. It then creates a CallbackManager that
 * is shared by a lifecycle handler and the LoginManager callback. Success, cancel and error each
 * end in a plugin callback, and login and logout both send a report log.
 */
package com.syrotro.gcloud.msdk.login;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.syrotro.gcloud.msdk.FacebookLifeCycleObserver;
import com.syrotro.gcloud.msdk.api.MSDKBaseParams;
import com.syrotro.gcloud.msdk.api.MSDKPlatform;
import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginParams;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginPluginInfo;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginRet;
import com.syrotro.gcloud.msdk.common.FacebookUtil;
import com.syrotro.gcloud.msdk.core.MSDKMethodNameID;
import com.syrotro.gcloud.msdk.core.interfaces.IActivityEventHandler;
import com.syrotro.gcloud.msdk.core.login.LoginInterface;
import com.syrotro.gcloud.msdk.tools.IT;
import com.syrotro.gcloud.msdk.tools.MSDKLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook登录类
 */
public class FacebookLogin implements LoginInterface {
    /* Facebook 登录上报类型 */
    private final String FACEBOOK_LOGIN_REPORT_TYPE = "FacebookLogin";
    /* Facebook 登录的最低SDK要求 */
    private final String FACEBOOK_GAME_MIN_SDK_VERSION = "6.4.0";
    /* Facebook 登录模式 */
    private String mLoginMode = "App";
    /**
     * 构造函数
     *
     * @param seqID seqID
     */
    public FacebookLogin(String seqID) {
        MSDKLog.d("[ " + seqID + "] Facebook Login initialize start");
        FacebookUtil.initialize(seqID);
        // The mode is compared case-insensitively with Game in login. Any other value keeps the
        // plain permission list.
        mLoginMode = IT.getConfig("FACEBOOK_LOGIN_MODE", "App");
    }

    /* Compares dot-separated versions part by part as numbers; a missing part counts as 0. */
    private static int compareVersion(String version, String other) {
        String[] a = version.split("\\."), b = other.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // A missing part counts as 0, so 6.4 equals 6.4.0. Also 12.1 beats 6.4.0 because 12 >
            // 6 as numbers, where string order would rank it lower. Each part goes through
            // parseInt, so a non-numeric part throws.
            int diff = Integer.compare(i < a.length ? Integer.parseInt(a[i]) : 0, i < b.length ? Integer.parseInt(b[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    /**
     * 进行登录
     *
     * @param loginParams 登录所需参数
     */
    @Override
    public void login(final MSDKLoginParams loginParams) {
        MSDKLog.d("[ " + loginParams.seqID + " ] " +
                "methodID : " + loginParams.methodID + ", " +
                "login with permissions : " + loginParams.permissions +
                ", extra : " + loginParams.extraJson);
        // Logging out first drops any current Facebook session, so the flow below always asks for
        // a fresh login.
        LoginManager.getInstance().logOut();
        List<String> permissions = new ArrayList<>();
        if (IT.isNonEmpty(loginParams.permissions)) {
            // The split on commas does no trimming or de-duplication, so "email, public_profile"
            // yields " public_profile" with a leading space.
            Collections.addAll(permissions, loginParams.permissions.split(","));
        }

        // gaming_profile
        if ((IT.isNonEmpty(loginParams.subChannel) && loginParams.subChannel.equals("Game"))
                || mLoginMode.equalsIgnoreCase("Game")) {
            // The versions are compared part by part, each dot-separated part as a number.
            if (compareVersion(FacebookSdk.getSdkVersion(), FACEBOOK_GAME_MIN_SDK_VERSION) >= 0) {
                // remove drops only the first match, so a list holding public_profile twice keeps
                // one copy.
                if (permissions.contains("public_profile")) {
                    permissions.remove("public_profile");
                }
                // The contains checks keep gaming_profile and gaming_user_picture from being added
                // twice when the caller already asked for them.
                if (!permissions.contains("gaming_profile")) {
                    permissions.add("gaming_profile");
                }
                if (!permissions.contains("gaming_user_picture")) {
                    permissions.add("gaming_user_picture");
                }
            } else {
                MSDKLog.d("facebook sdk version is too low to support Gaming, please update your sdk !");
            }
        }
        MSDKLog.d("[ " + loginParams.seqID + " ] facebook permission list : "
                + Arrays.deepToString(permissions.toArray()));
        // Each login creates its own CallbackManager. The same instance is handed to the activity
        // handler and to registerCallback, so the activity result reaches the callback below.
        final CallbackManager callbackManager = CallbackManager.Factory.create();
        // Stored under key 1 so the lifecycle observer can route the activity result here. The
        // handler deletes key 1 after one result or on destroy.
        FacebookLifeCycleObserver.mActivityMessageQueue.put(1,
                new IActivityEventHandler() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        MSDKLog.d("[ " + loginParams.seqID + " ] " +
                                "onActivityResult, requestCode : " + requestCode + ", resultCode : " + resultCode);
                        // Forwarding the result lets the CallbackManager dispatch to the
                        // FacebookCallback registered with LoginManager below.
                        callbackManager.onActivityResult(requestCode, resultCode, data);
                        FacebookLifeCycleObserver.mActivityMessageQueue.delete(1);
                    }

                    @Override
                    public void onDestroy() {
                        MSDKLog.d("[ " + loginParams.seqID + " ] onDestroy");
                        FacebookLifeCycleObserver.mActivityMessageQueue.delete(1);
                    }
                });
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                MSDKLog.d("[ " + loginParams.seqID + " ] onSuccess");
                // Success is the only path that reaches notifyLoginParams, which reports under
                // type 109.
                notifyLoginParams(loginParams.seqID, loginParams.methodID, loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                MSDKLog.d("[ " + loginParams.seqID + " ] onCancel");
                // Cancel is reported under type 101 with code 2, the same type used for errors.
                MSDKLoginRet pluginResult = new MSDKLoginRet(loginParams.methodID, 2, -1);
                IT.onPluginRetCallback(101, pluginResult, loginParams.seqID);
            }

            @Override
            public void onError(FacebookException e) {
                MSDKLog.e("[ " + loginParams.seqID + " ] onError, " +
                        " msg : " + e.getMessage());
                // Errors raised inside the Facebook flow use code 9999 with -1 as the third
                // argument. A failure to launch the flow uses 11 instead.
                MSDKLoginRet pluginResult = new MSDKLoginRet(loginParams.methodID,
                        9999, "facebook error occur",
                        -1, e.getMessage());
                IT.onPluginRetCallback(101, pluginResult, loginParams.seqID);
            }
        });

        // If launching throws, the failure is reported through callback 101, and the report log
        // below is still sent.
        try {
            LoginManager
                    .getInstance()
                    .logInWithReadPermissions(MSDKPlatform.getActivity(),
                            permissions);
        } catch (Exception e) {
            MSDKLog.e("[ " + loginParams.seqID + " ] logInWithReadPermissions error, " +
                    "message : " + e.getMessage());
            MSDKLoginRet pluginResult = new MSDKLoginRet(loginParams.methodID,
                    9999, "facebook error occur",
                    11, e.getMessage());
            IT.onPluginRetCallback(101, pluginResult, loginParams.seqID);
        }

        // 上报日志
        JSONObject reportJson = new JSONObject();
        // Stays null if building the JSON throws, in which case reportLog receives null.
        String reportJsonString = null;
        try {
            reportJson.put("method", "logInWithReadPermissions");
            reportJsonString = reportJson.toString();
        } catch (JSONException e) {
            MSDKLog.e("[ " + loginParams.seqID + " ] reportLog json error, message : " + e.getMessage());
        }
        IT.reportLog(FACEBOOK_LOGIN_REPORT_TYPE, loginParams.seqID, reportJsonString);
    }

    /**
     * 注销
     *
     * @param logoutParams 注销所需参数
     */
    @Override
    public void logout(final MSDKBaseParams logoutParams) {
        // Success code 0 is reported right after logOut returns, with no result check.
        LoginManager.getInstance().logOut();
        MSDKLog.d("[ " + logoutParams.seqID + " ] logout success");
        // The method id here is the fixed MSDK_METHOD_LOGOUT, not a value taken from logoutParams.
        IT.onPluginRetCallback(108, new MSDKRet(MSDKMethodNameID.MSDK_METHOD_LOGOUT, 0), logoutParams.seqID);

        // 上报日志
        IT.reportLog(FACEBOOK_LOGIN_REPORT_TYPE, logoutParams.seqID, "{\"method\":\"logOut\"}");
    }

    /**
     * 通知登录结果给上层使用者
     *
     * @param seqID       seqID
     * @param methodID    methodID
     * @param accessToken token
     */
    private void notifyLoginParams(String seqID, int methodID, AccessToken accessToken) {
        // Builds the result with the Facebook channel name and id, and puts the token as JSON in
        // pluginData.
        MSDKLoginPluginInfo pluginResult = new MSDKLoginPluginInfo(methodID);
        pluginResult.channel = "Facebook";
        pluginResult.channelID = FacebookUtil.FACEBOOK_CHANNEL_ID;
        JSONObject jsonData = new JSONObject();
        try {
            // accessToken is used without a null check. If the JSON step fails, pluginData is left
            // unset but the result is still delivered.
            jsonData.put("access_token", accessToken.getToken());
            pluginResult.pluginData = jsonData.toString();
        } catch (JSONException e) {
            MSDKLog.e("[ " + seqID + " ] login json op error: " + e.getMessage());
        }
        MSDKLog.d("[ " + seqID + " ] methodID : " + methodID + ", pluginResult : " + pluginResult.toString());
        IT.onPluginRetCallback(109, pluginResult, seqID);
    }
}
