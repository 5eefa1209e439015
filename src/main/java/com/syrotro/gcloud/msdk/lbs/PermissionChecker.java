/*
 * Reads the app's target SDK once and caches it in a static field, checks runtime permissions only
 * when both the device and the target are Android 6 or later, and starts PermissionActivity to ask
 * for one. Below that level checkPermission treats every permission as granted.
 */
package com.syrotro.gcloud.msdk.lbs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.syrotro.gcloud.msdk.tools.MSDKLog;

public class PermissionChecker {
    /**
     * Zero means not yet read; a null context or failed lookup leaves it zero, so the next call
     * tries again.
     */
    private static int targetSdkVersion;

    public static int getTargetApi(Context activity, String seqID)
    {
        if(targetSdkVersion != 0)
        {
            return targetSdkVersion;
        }
        if(activity != null)
        {
            try
            {
                final PackageInfo info = activity.getPackageManager().getPackageInfo(
                        activity.getPackageName(), 0);
                targetSdkVersion = info.applicationInfo.targetSdkVersion;
            } catch (PackageManager.NameNotFoundException e)
            {
                MSDKLog.e("[ " + seqID + " ] getTargetApi error : " + e.getMessage());
            }
        }

        return targetSdkVersion;
    }

    /**
     * Passes the request to PermissionActivity through intent extras; a failure to start it is
     * only logged.
     */
    public static void requestPermissions(Context context, String permission, int requestCode, String seqID, int methodID)
    {
        try {
            Intent intent = new Intent(context, PermissionActivity.class);
            intent.putExtra(PermissionActivity.INTENT_KEY_PERMISSION, permission);
            intent.putExtra(PermissionActivity.INTENT_KEY_REQ_CODE, requestCode);
            intent.putExtra(PermissionActivity.INTENT_KEY_SEQ_ID, seqID);
            intent.putExtra(PermissionActivity.INTENT_KEY_METHOD_ID, methodID);

            context.startActivity(intent);

        }catch (Exception ex)
        {
            MSDKLog.d("[ " + seqID + " ] start PermissionActivity exception : " + ex.getMessage());
        }


    }

    /**
     * Example: device API 23 with target 22 returns true without checking. A null context gets
     * false only when the cached target is 23 or more; with nothing cached the target reads as 0
     * and true is returned.
     */
    public static boolean checkPermission(Context context, String permission, String seqID)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && getTargetApi(context,seqID) >= Build.VERSION_CODES.M)
        {
            MSDKLog.d("[ " + seqID + " ] Android version above up 6, checking permission ...");

            if(context == null)
            {
                MSDKLog.e("[ " + seqID + " ] context is null, return false");
                return false;
            }

            int granted = ContextCompat.checkSelfPermission(context, permission);
            MSDKLog.d("[ " + seqID + " ] Permission " + permission + " check result : " + granted);

            return granted == PackageManager.PERMISSION_GRANTED;
        }
        MSDKLog.d("[ " + seqID + " ] Android version is below 6\uff0c returns true");
        return true;
    }

}
