/*
 * Logs in through a web page hosted by SelfWebActivity and forwards the uid and token it returns
 * as plugin data. login registers a handler under key 1 in SelfWebLifeCycleObserver's queue, then
 * starts the activity for result with request code 0x1003. The handler reads the result extras
 * (ret, uid, token, lang_type, msg), reports cancel or error through callback 101, and on success
 * builds the plugin data in notifyLoginParams for callback 109. logout has nothing to undo and
 * reports result 0 through callback 108.
 */
package com.syrotro.gcloud.msdk.login;

import android.app.Activity;
import android.content.Intent;

import com.syrotro.gcloud.msdk.SelfWebLifeCycleObserver;
import com.syrotro.gcloud.msdk.api.MSDKBaseParams;
import com.syrotro.gcloud.msdk.api.MSDKPlatform;
import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginParams;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginPluginInfo;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginRet;
import com.syrotro.gcloud.msdk.core.MSDKMethodNameID;
import com.syrotro.gcloud.msdk.core.interfaces.IActivityEventHandler;
import com.syrotro.gcloud.msdk.core.login.LoginInterface;
import com.syrotro.gcloud.msdk.selfweb.SelfWebActivity;
import com.syrotro.gcloud.msdk.selfweb.SelfWebAuthData;
import com.syrotro.gcloud.msdk.tools.IT;
import com.syrotro.gcloud.msdk.tools.MSDKLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfWebLogin implements LoginInterface {
    /**
     * 0x1003 (4099) is the request code that lets onActivityResult recognise this login's result.
     */
    private static final int SELF_WEB_LOGIN_REQ = 0x1003;

    public SelfWebLogin(String seqID) {
        MSDKLog.d("[ "+ seqID +"] SelfWebLogin initialize start ");
        // Registers the plugin through IT.reportPlugin under the name SelfWeb when constructed.
        IT.reportPlugin("5.29.000", "SelfWeb", "5.29.000",seqID, null);
    }

    @Override
    public void login(final MSDKLoginParams loginParams) {
        MSDKLog.d("[ " + loginParams.seqID + " ] methodID : " + loginParams.methodID + ", SelfWebLogin with permissions : " + loginParams.permissions + ", extra : " + loginParams.extraJson);

        // Registered before the activity starts so its result is caught. This handler is removed
        // only in onDestroy, not when a result arrives.
        SelfWebLifeCycleObserver.mActivityMessageQueue.put(1, new IActivityEventHandler(){
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent resultBackIntent) {
                if(requestCode == SELF_WEB_LOGIN_REQ){
                    // RESULT_CANCELED is reported as a cancel (2) with inner code 11.
                    if(resultCode == Activity.RESULT_CANCELED){
                        IT.onPluginRetCallback(101, new MSDKLoginRet(loginParams.methodID, 2, "selfweb login canceled", 11, "selfweb login canceled"), loginParams.seqID);
                        return;
                    }
                    // An OK result without extras reports 9999 with inner code 11.
                    if(resultBackIntent == null || resultBackIntent.getExtras() == null){
                        IT.onPluginRetCallback(101, new MSDKLoginRet(loginParams.methodID, 9999, "selfweb callback data error", 11, "selfweb callback data error"), loginParams.seqID);
                        return;
                    }
                    // Bundle.getInt returns 0 for a missing key, so extras without "ret" take the
                    // success path.
                    if(resultBackIntent.getExtras().getInt("ret") == 0){
                        MSDKLog.d("[ " + loginParams.seqID + " ] selfweb web auth success");
                        SelfWebAuthData data = new SelfWebAuthData();
                        data.openid = resultBackIntent.getExtras().getString("uid");
                        data.token = resultBackIntent.getExtras().getString("token");
                        // accountPlatType is set to 3 for every web login.
                        data.accountPlatType = 3;
                        String langType = resultBackIntent.getExtras().getString("lang_type");
                        // A missing lang_type becomes "" so the key still appears in the JSON.
                        data.langType = langType == null ? "" : langType;

                        notifyLoginParams(loginParams.seqID, loginParams.methodID, data);
                    }else{
                        // A non-zero ret is passed through as the inner code, together with the
                        // page's msg.
                        IT.onPluginRetCallback(101,
                                new MSDKLoginRet(loginParams.methodID, 9999, "selfweb callback data error", resultBackIntent.getExtras().getInt("ret"), resultBackIntent.getExtras().getString("msg")), loginParams.seqID);
                    }
                }
            }

            @Override
            public void onDestroy() {
                super.onDestroy();
                SelfWebLifeCycleObserver.mActivityMessageQueue.delete(1);
            }
        });

        // With no activity the handler stays registered, but the login fails at once with 17/-1.
        if(MSDKPlatform.getActivity() != null){
            Intent selfIntent = new Intent(MSDKPlatform.getActivity(), SelfWebActivity.class);
            selfIntent.putExtra("seq", loginParams.seqID);
            MSDKPlatform.getActivity().startActivityForResult(selfIntent, SELF_WEB_LOGIN_REQ);
        }else{
            MSDKLog.e("[ " + loginParams.seqID + " ] must execute MSDKPlatform.initialize() first !!!");
            IT.onPluginRetCallback(101,
                    new MSDKLoginRet(loginParams.methodID, 17, "must execute MSDKPlatform.initialize() first", -1, "must execute MSDKPlatform.initialize() first"), loginParams.seqID);
        }
    }

    @Override
    public void logout(final MSDKBaseParams logoutParams) {
        MSDKLog.d("[ "+ logoutParams.seqID +" ] selfweb no need logout");
        IT.onPluginRetCallback(108, new MSDKRet(MSDKMethodNameID.MSDK_METHOD_LOGOUT, 0), logoutParams.seqID);
    }

    private void notifyLoginParams(String seqID, int methodID, SelfWebAuthData data){
        MSDKLoginPluginInfo pluginResult = new MSDKLoginPluginInfo(methodID);
        pluginResult.channel = "SelfWeb";
        pluginResult.channelID = 11;
        JSONObject jsonData = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a missing uid or token drops
            // openid or token from pluginData instead of failing.
            jsonData.put("openid", data.openid);
            jsonData.put("token", data.token);
            jsonData.put("account_plat_type", data.accountPlatType);
            jsonData.put("lang_type", data.langType);
            pluginResult.pluginData = jsonData.toString();
        } catch (JSONException e) {
            MSDKLog.e("[ "+ seqID +" ] login json parse error: " + e.getMessage());
        }
        MSDKLog.d("[ " + seqID + " ] methodID : " + methodID + ", pluginResult : " + pluginResult.toString());
        // 109 is sent even when JSON building failed, leaving pluginData unset.
        IT.onPluginRetCallback(109, pluginResult, seqID);
    }
}
