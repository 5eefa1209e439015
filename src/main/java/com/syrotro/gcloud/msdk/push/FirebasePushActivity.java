/*
 * Handles the tap on a local push notification. onCreate checks the "pushFlag" extra, and only
 * when it is set does it report the click through handleLocalCallback. It then opens the game
 * activity, chosen in this order: the "targetActivity" extra, then the class name in the app's
 * meta-data, then the package's launch intent. It finishes itself in every case. The static block
 * loads the native library when the class loads, before any of this can run.
 */
package com.syrotro.gcloud.msdk.push;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.syrotro.gcloud.msdk.api.push.MSDKPushRet;
import com.syrotro.gcloud.msdk.core.MSDKMethodNameID;
import com.syrotro.gcloud.msdk.tools.IT;
import com.syrotro.gcloud.msdk.tools.MSDKLog;
import com.syrotro.gcloud.msdk.tools.MetaDataUtils;
import com.syrotro.gcloud.msdk.tools.NDKHelper;

import org.json.JSONObject;

/**
 * Firebase本地推送点击后的跳转页面
 */
public class FirebasePushActivity extends Activity {

    static {
        NDKHelper.loadSO();
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the newer intent so that later getIntent calls return it instead of the one that
        // first created the activity; onCreate is not run again here.
        setIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            Log.e("FirebasePushActivity", "get null intent");
            finish();
            return;
        }

        try {
            // The meta-data value defaults to an empty string when the key is absent, which sends
            // control to the package launch-intent branch below.
            String targetClassName = MetaDataUtils.readFromAppLN(this, "MSDK_GAME_ACTIVITY_CLASS_NAME", "");
            String className;

            // Intents without pushFlag set to true skip the callback and the launch, and simply
            // finish.
            if (intent.getBooleanExtra("pushFlag", false)) { //本地推送
                //处理本地推送的传递值
                Bundle extras = intent.getExtras();
                // extras cannot be null here, because pushFlag was just read as true from it.
                String extraSetting = extras.getString("targetActivity");
                Log.d("SchemeActivity","extraSetting is : "+extraSetting);
                // A non-empty targetActivity extra overrides the meta-data class name; null or ""
                // falls back to it.
                if (extraSetting != null && extraSetting.length() > 0) {
                    Log.d("handleCallback", "receive local push");
                    className = extraSetting;
                } else {
                    className = targetClassName;
                }
                // The click is reported before the game activity is started; appStatus becomes the
                // result's type and is 0 when the extra is missing.
                handleLocalCallback(intent, intent.getIntExtra("appStatus", 0));

                //跳转到游戏
                Intent targetIntent = null;
                if(IT.isNonEmpty(className)) { //指定了目标Activity
                    MSDKLog.d("Use game's startActivity : "+className);
                    targetIntent = new Intent();
                    targetIntent.setClassName(this, className);
                } else { //使用包的启动入口
                    PackageManager packageManager = getPackageManager();
                    String packageName = getPackageName();
                    MSDKLog.d("Use packageName : "+packageName);
                    // getLaunchIntentForPackage returns null when the package has no launcher
                    // activity; then nothing is started but the activity still finishes.
                    targetIntent = packageManager.getLaunchIntentForPackage(packageName);
                }
                if (targetIntent != null) {
                    startActivity(targetIntent);
                }
                finish();
            } else { //非本地
                finish();
            }
        } catch (Exception e) {
            // Catches failures such as startActivity not finding the named class, and still
            // finishes so that this screen never stays open.
            MSDKLog.e("FirebasePushActivity startActivity exception: " + e.getMessage());
            finish();
        }
    }

    /**
     * 点击后的回调
     */
    private void handleLocalCallback(Intent intent, int appStatus) {
        //包装extraJson
        String extraJson = "";
        try {
            // JSONObject.put with a null value removes the key, so missing extras are left out
            // instead of being stored as null.
            JSONObject json = new JSONObject();
            json.put("title", intent.getStringExtra("title"));
            json.put("content", intent.getStringExtra("content"));
            json.put("activity", intent.getStringExtra("activity"));
            json.put("customContent", intent.getStringExtra("customContent"));
            extraJson = json.toString();
        } catch (Exception e) {
            MSDKLog.e("FirebasePushActivity handleLocalCallback exception: " + e.getMessage());
        }

        MSDKPushRet msdkPushRet = new MSDKPushRet(0);
        msdkPushRet.notification = intent.getStringExtra("content");
        msdkPushRet.type = appStatus;
        msdkPushRet.methodNameID = MSDKMethodNameID.MSDK_PUSH_NOTIFICATION_CLICK;
        // If all four extras are missing, the JSON text is "{}" and extraJson is not set on the
        // result. A failure while building it leaves the text as "", which does not equal "{}", so
        // "" is assigned.
        if(!extraJson.equals("{}")){
            msdkPushRet.extraJson = extraJson;
        }
        // Same callback id and sequence-id route as FirebasePushReceiver.onPushHandled, so both
        // push paths reach one handler.
        IT.onPluginRetCallback(502, msdkPushRet, IT.createSequenceId());
    }
}
