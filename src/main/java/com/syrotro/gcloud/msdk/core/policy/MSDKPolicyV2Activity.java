/*
 * Sets up a policy screen through a popup library loaded only by reflection, then either shows
 * that library's policy dialog or goes straight on to the target activity. initMSDKPopup stores
 * the reflected Method and Class handles in fields, and initPopupCallback then wraps a handler in
 * a dynamic proxy of the library's callback interface, so it has to run after the lookup. On
 * confirm, or when no dialog is due, requestPopupRemoteConfig reads settings from an asset file
 * and passes them to the library. Reflection failures are logged rather than thrown.
 */
package com.syrotro.gcloud.msdk.core.policy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MSDKPolicyV2Activity extends MSDKPolicyBaseActivity {
    private static final String CONFIG_INI = "MSDKConfig.ini";
    /**
     * Each handle below is filled by initMSDKPopup and stays null when a lookup before it in the
     * same try block fails.
     */
    private Method requestRemoteConfigMethod;
    private Method showDialogMethodBySceneType;
    private Method havePopupMethod;
    /**
     * The library's callback interface; it is both the type the proxy implements and a parameter
     * type of showDialogs.
     */
    private Class popupCallbackClazz;
    private Method popupSetDebugEnableMethod;
    /**
     * The proxy instance handed to showDialogs; it stays null if the callback interface could not
     * be loaded.
     */
    private Object policyPopupCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is resolved by name at runtime instead of through R.
        setContentView(MSDKPolicyResourceUtil.getLayoutId(this,"activity_msdk_policy_v2"));
        initMSDKPopup(this);
        // Has to follow initMSDKPopup, because the proxy is only built once popupCallbackClazz is
        // set.
        initPopupCallback();//初始化回调函数
        // Scene type 0 is the one showPolicyDialog also uses; a missing library or a failed call
        // yields false, so the user moves on without a dialog.
        if(this.haveDialog(0)){
            this.showPolicyDialog();
        } else {
            // With no dialog to show, device info is enabled and config requested just as on
            // confirm, but no permissions are requested.
            MSDKPolicyTDMHelper.enableDeviceInfo(true);
            requestPopupRemoteConfig();
            navigateTargetActivity();
        }
    }

    private void initMSDKPopup(Context context){
        try {
            // The lookups share one try block, so if init is missing, for example, every later
            // handle in this block stays null.
            Class MSDKPopupClazz = Class.forName("com.syrotro.gcloud.msdk.popup.MSDKPopup");
            Method initMethod = MSDKPopupClazz.getMethod("init",Context.class);
            if(initMethod!=null){
                // init is static, hence the null receiver.
                initMethod.invoke(null,context);
            }

            this.havePopupMethod = MSDKPopupClazz.getMethod("havePopupWindow",Context.class,int.class);

            this.popupCallbackClazz = Class.forName("com.syrotro.gcloud.msdk.popup.IMSDKPopupWindowCallback");
            if(this.popupCallbackClazz!=null){
                this.showDialogMethodBySceneType = MSDKPopupClazz.getMethod("showDialogs", Activity.class, int.class, popupCallbackClazz);
            }
            this.requestRemoteConfigMethod = MSDKPopupClazz.getMethod("requestRemoteConfig", String.class, String.class, String.class);
        } catch (ClassNotFoundException e) {
            MSDKPolicyLog.e(e.toString());
        } catch (NoSuchMethodException e) {
            MSDKPolicyLog.e(e.toString());
        } catch (InvocationTargetException e) {
            MSDKPolicyLog.e(e.toString());
        } catch (IllegalAccessException e) {
            MSDKPolicyLog.e(e.toString());
        }


        // A separate try block, so the debug switch is still looked up when the popup lookups
        // above failed.
        try {
            Class MSDKPopupLogClazz = Class.forName("com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog");
            popupSetDebugEnableMethod = MSDKPopupLogClazz.getMethod("setDebugEnable",boolean.class);

        } catch (ClassNotFoundException e) {
            MSDKPolicyLog.e(e.toString());
        } catch (NoSuchMethodException e) {
            MSDKPolicyLog.e(e.toString());
        }
    }

    private void initPopupCallback(){
        MSDKPolicyPopupCallbackProxy policyPopupCallbackHandler = new MSDKPolicyPopupCallbackProxy(){
            @Override
            public void onConfirm(){
                // Remote config is sent before permissions are requested, matching the no-dialog
                // path in onCreate.
                requestPopupRemoteConfig();
                MSDKPolicyTDMHelper.enableDeviceInfo(true);
                MSDKPolicyLog.i("initPermissionLayout - user click confirm button");
                MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("PermissionLayout-onConfirmBtnClick"));
                // requiredPermissions comes from the base activity; the array sized to the list is
                // filled in place by toArray.
                String[] permissions = new String[requiredPermissions.size()];
                permissions = requiredPermissions.toArray(permissions);
                requestPermissions(permissions);
            }

            @Override
            public void onCancel(){
                MSDKPolicyTDMHelper.enableDeviceInfo(false);
                MSDKPolicyLog.i("initPolicyLayout - user click reject button");
                MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("PolicyLayout-onRejectBtnClick"));
                // Rejecting closes the activity without navigating to the target.
                finish();
            }
        };

        if(this.popupCallbackClazz!=null){
            // The proxy implements only the callback interface, so the library sees an instance of
            // its own type and its calls reach the handler above.
            this.policyPopupCallback = Proxy.newProxyInstance(this.getClassLoader(), new Class[] { this.popupCallbackClazz }, policyPopupCallbackHandler);
        }

    }

    private boolean haveDialog(int sceneType){
        if(this.havePopupMethod==null){
            return false;
        } else{
            try {
                // The boxed Boolean result is unboxed here.
                return (boolean)havePopupMethod.invoke(null,this,sceneType);
            } catch (IllegalAccessException e) {
                MSDKPolicyLog.e(e.toString());
            } catch (InvocationTargetException e) {
                MSDKPolicyLog.e(e.toString());
            }
        }
        return false;
    }

    private void showPolicyDialog(){
        MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("showPolicyDialog"));
        try {
            // The same scene 0 that haveDialog checked; the proxy receives the user's choice.
            this.showDialogMethodBySceneType.invoke(null, this, 0, this.policyPopupCallback);
        } catch (IllegalAccessException e) {
            MSDKPolicyLog.e(e.toString());
        } catch (InvocationTargetException e) {
            MSDKPolicyLog.e(e.toString());
        }
    }

    private void requestPopupRemoteConfig(){
        InputStream configFileStream = null;
        InputStreamReader configFileStreamReader = null;
        BufferedReader bufferedReader = null;
        try{
            // The config file is read from app assets; if it is missing, the IOException is logged
            // and the library is never called.
            configFileStream = getAssets().open(CONFIG_INI);
            configFileStreamReader = new InputStreamReader(configFileStream);
            bufferedReader = new BufferedReader(configFileStreamReader);
            String line = "";

            String url = "";
            String gameId = "";
            String sdkKey = "";
            String debug = "";

            // The patterns are anchored and each line is trimmed first, so "  MSDK_GAME_ID = 123"
            // gives "123", while "MSDK_GAME_ID = 12a" matches nothing and gameId stays empty.
            Pattern urlPattern = Pattern.compile("^MSDK_POP_URL\\s*=\\s*(\\S+)$");
            Pattern gameIdPattern = Pattern.compile("^MSDK_GAME_ID\\s*=\\s*(\\d+)$");
            Pattern sdkKeyPattern = Pattern.compile("^MSDK_SDK_KEY\\s*=\\s*(\\w+)$");
            Pattern debugPattern = Pattern.compile("^MSDK_DEBUG\\s*=\\s*(\\w+)$");
            Matcher urlMatcher,gameIdMatcher,sdkKeyMatcher,debugMatcher;
            while ((line = bufferedReader.readLine()) != null) {
                line = line.trim();
                urlMatcher = urlPattern.matcher(line);
                gameIdMatcher = gameIdPattern.matcher(line);
                sdkKeyMatcher = sdkKeyPattern.matcher(line);
                debugMatcher = debugPattern.matcher(line);
                // Only the first matching key is taken from each line; a key that repeats on a
                // later line overwrites the earlier value.
                if(urlMatcher.find()){
                    url = urlMatcher.group(1);
                } else if(gameIdMatcher.find()){
                    gameId = gameIdMatcher.group(1);
                } else if(sdkKeyMatcher.find()){
                    sdkKey = sdkKeyMatcher.group(1);
                } else if(debugMatcher.find()){
                    debug = debugMatcher.group(1);
                }
            }

            if(this.requestRemoteConfigMethod!=null){
                try {
                    // Keys absent from the file are passed as empty strings.
                    this.requestRemoteConfigMethod.invoke(null, url, gameId, sdkKey);
                } catch (IllegalAccessException e) {
                    MSDKPolicyLog.e(e.toString());
                } catch (InvocationTargetException e) {
                    MSDKPolicyLog.e(e.toString());
                }
            }

            if(this.popupSetDebugEnableMethod!=null){
                debug = debug.trim();
                // "1", or "true" in any letter case, turns debug on; any other value leaves the
                // setting untouched instead of turning it off.
                if(TextUtils.equals(debug,"1")|| TextUtils.equals(debug.toLowerCase(),"true")){
                    this.popupSetDebugEnableMethod.invoke(null,true);
                }
            }

        } catch (IOException e) {
            MSDKPolicyLog.e(e.toString());
        } catch (InvocationTargetException e) {
            MSDKPolicyLog.e(e.toString());
        } catch (IllegalAccessException e) {
            MSDKPolicyLog.e(e.toString());
        } finally {
            // Closing the BufferedReader already closes the readers and stream it wraps, so the
            // later closes only matter if it was never created.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    MSDKPolicyLog.e(e.toString());
                }
            }
            if (configFileStreamReader != null) {
                try {
                    configFileStreamReader.close();
                } catch (IOException e) {
                    MSDKPolicyLog.e(e.toString());
                }
            }
            if (configFileStream != null) {
                try {
                    configFileStream.close();
                } catch (IOException e) {
                    MSDKPolicyLog.e(e.toString());
                }
            }
        }
    }
}
