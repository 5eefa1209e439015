/*
 * A transparent activity requests one runtime permission named in its launch intent and forwards
 * the answer to MSDKLBS.onRequestPermissionResult, along with the caller's seqID and methodID.
 * Intent extras are read in onCreate and again in onNewIntent. A request for fine location also
 * asks for coarse location. Each early exit and each path of the result handler finishes the
 * activity.
 */
package com.syrotro.gcloud.msdk.lbs;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.syrotro.gcloud.msdk.tools.MSDKLog;

import java.util.ArrayList;
import java.util.List;

// 透明的Activity,用来请求权限
public class PermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback
{

    static final String INTENT_KEY_PERMISSION = "permission";
    static final String INTENT_KEY_REQ_CODE = "requestCode";
    static final String INTENT_KEY_SEQ_ID = "seqID";
    static final String INTENT_KEY_METHOD_ID = "methodID";

    /**
     * Remembered so the result can be matched; the default matches DEFAULT_REQUEST_CODE.
     */
    private int requestCode = 1000000;
    /**
     * Stays -1 unless the intent supplies one, and is passed back unchanged with the result.
     */
    private int methodID = -1;
    private final int DEFAULT_REQUEST_CODE = 1000000;
    private String seqID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handlerIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handlerIntent(intent);
    }

    /**
     * Shared by onCreate and onNewIntent, so a later intent overwrites seqID, requestCode and
     * methodID, but a missing extra keeps the value from the earlier intent.
     */
    private void handlerIntent(Intent intent)
    {
        try
        {
            if (intent == null || !intent.hasExtra(INTENT_KEY_PERMISSION))
            {
                //字段未传，则直接关闭即可
                finish();
                return;
            }

            if(intent.hasExtra(INTENT_KEY_SEQ_ID))
            {
                seqID = intent.getStringExtra(INTENT_KEY_SEQ_ID);
            }
            String permission = intent.getStringExtra(INTENT_KEY_PERMISSION);
            MSDKLog.d("[ " + seqID + " ] request permission is \uff1a" + permission);
            if (TextUtils.isEmpty(permission))
            {
                MSDKLog.e("[ " + seqID + " ] request permission is empty !");
                finish();
                return;
            }
            List<String> permissionList = new ArrayList<>();
            permissionList.add(permission);
            // Example: a request for ACCESS_FINE_LOCATION sends [ACCESS_FINE_LOCATION,
            // ACCESS_COARSE_LOCATION] to the system.
            if(permission.equals(Manifest.permission.ACCESS_FINE_LOCATION))
            {
                MSDKLog.d("[ " + seqID + " ] add fine coarse permission while request fine location !");
                permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }

            if(intent.hasExtra(INTENT_KEY_REQ_CODE))
            {
                requestCode = intent.getIntExtra(INTENT_KEY_REQ_CODE, DEFAULT_REQUEST_CODE);
            }

            if(intent.hasExtra(INTENT_KEY_METHOD_ID))
            {
                methodID = intent.getIntExtra(INTENT_KEY_METHOD_ID, -1);
            }

            String[] permissionReqArray = new String[permissionList.size()];
            permissionList.toArray(permissionReqArray);

            // The answer arrives in onRequestPermissionsResult; the activity stays open until
            // then.
            ActivityCompat.requestPermissions(this, permissionReqArray, requestCode);
        }catch (Exception ex)
        {
            MSDKLog.e("[ " + seqID + " ] request permission error : " + ex.getMessage());
            finish();
        }
    }

    // TODO Record Permission request result.
    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        MSDKLog.d("[ " + seqID + " ] onRequestPermissionsResult, requestCode : " + requestCode);

        // A result for another request code closes the activity without forwarding anything.
        if(this.requestCode != requestCode)
        {
            //code not match
            finish();
            return;
        }

        if(permissions == null || permissions.length == 0 || grantResults == null || grantResults.length == 0)
        {
            MSDKLog.d("[ " + seqID + " ] permission is null");
            finish();
            return;
        }

        for(int i = 0; i < permissions.length && i < grantResults.length ; ++i)
        {
            MSDKLog.d("[ " + seqID + " ] grant permission : " + permissions[i] + " grantResults : " + grantResults[i]);
        }

        // Forwards the full arrays, including the added coarse entry, with the received request
        // code.
        MSDKLBS.onRequestPermissionResult(requestCode, permissions, grantResults, seqID, methodID);

        finish();
    }

}
