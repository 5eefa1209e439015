/*
 * Starts a location request once a location permission is held, and resumes it after the system
 * reports the outcome of a permission prompt. getLocationInfo either initializes the location
 * service and starts locating with a fresh listener, or asks for fine location under a fixed
 * request code. onRequestPermissionResult acts only on that code. It then either reports a failure
 * through the plugin callback or calls getLocationInfo again with rebuilt parameters.
 */
package com.syrotro.gcloud.msdk.lbs;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.syrotro.gcloud.msdk.api.MSDKBaseParams;
import com.syrotro.gcloud.msdk.api.MSDKPlatform;
import com.syrotro.gcloud.msdk.api.lbs.MSDKLBSLocationRet;
import com.syrotro.gcloud.msdk.api.lbs.MSDKLBSRelationRet;
import com.syrotro.gcloud.msdk.core.MSDKMethodNameID;
import com.syrotro.gcloud.msdk.tools.IT;
import com.syrotro.gcloud.msdk.tools.MSDKLog;

public class MSDKLBS {
    /**
     * Lets onRequestPermissionResult ignore results from other permission prompts raised in the
     * same activity.
     */
    private static final int REQUEST_PERMISSION_ACTIVITY_CODE = 10101000;

    public static void getLocationInfo(MSDKBaseParams baseParams) {
        MSDKLog.d("[ " + baseParams.seqID + "] getLocationInfo : " + baseParams.methodID);
        Activity activity = MSDKPlatform.getActivity();
        if (activity == null) {
            MSDKLog.e("[ " + baseParams.seqID + " ] MSDKPlatform.getActivity() is null, return");
            return;
        }

        boolean locationCoarsePermission = PermissionChecker.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION, baseParams.seqID);
        boolean locationFinePermission = PermissionChecker.checkPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION, baseParams.seqID);

        MSDKLog.d("[ " + baseParams.seqID + " ] " + Manifest.permission.ACCESS_COARSE_LOCATION + " enabled : " + locationCoarsePermission);
        MSDKLog.d("[ " + baseParams.seqID + " ] " + Manifest.permission.ACCESS_FINE_LOCATION + " enabled : " + locationFinePermission);

        // Either permission is enough to start. init is called before getInstance on every
        // request, and each request gets its own MSDKLBSListener.
        if (locationCoarsePermission || locationFinePermission) {
            MSDKLocationService.init(baseParams.seqID);
            MSDKLocationService.getInstance().startLocating(baseParams, new MSDKLBSListener(baseParams));
        } else {
            // Only fine location is requested, under REQUEST_PERMISSION_ACTIVITY_CODE.
            PermissionChecker.requestPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_PERMISSION_ACTIVITY_CODE, baseParams.seqID, baseParams.methodID);
        }

    }

    public static void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults, String seqID, int methodID) {
        MSDKLog.d("[ " + seqID + " ] onRequestPermissionResult, requestCode = " + requestCode);
        if (REQUEST_PERMISSION_ACTIVITY_CODE == requestCode) {
            try {
                Activity activity = MSDKPlatform.getActivity();
                if (activity == null) {
                    MSDKLog.e("[ " + seqID + " ] MSDKPlatform.getActivity() is null, return");
                    return;
                }
                // 如果只有ACCESS_FINE_LOCATION权限,需要判断是否都被拒绝
                boolean locationFinePermission = false;
                // Pairs the two arrays by index, so grantResults must be at least as long as
                // permissions. A shorter array throws, and the catch below logs it.
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        locationFinePermission = true;
                        break;
                    }
                }
                // Coarse location is read from the current state rather than from the result
                // arrays, because the prompt asked only for fine location.
                boolean locationCoarsePermission = PermissionChecker.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION, seqID);

                if (!locationFinePermission && !locationCoarsePermission) {
                    // Denial is reported with result code 12 and thirdCode -1. Set-location calls
                    // get a location result with zero coordinates on callback 1201; every other
                    // method gets a relation result on 1202.
                    if (methodID == MSDKMethodNameID.MSDK_LBS_SET_LOCATION) {
                        MSDKLBSLocationRet ret = new MSDKLBSLocationRet(methodID, 12);
                        ret.thirdCode = -1;
                        ret.latitude = 0;
                        ret.longitude = 0;
                        IT.onPluginRetCallback(1201, ret, seqID);
                    } else {
                        MSDKLBSRelationRet ret = new MSDKLBSRelationRet(methodID, 12);
                        ret.thirdCode = -1;
                        IT.onPluginRetCallback(1202, ret, seqID);
                    }
                } else {
                    // With a permission now granted, the request is rebuilt from only seqID and
                    // methodID and run again, so getLocationInfo checks the permissions once more
                    // before locating.
                    MSDKBaseParams baseParams = new MSDKBaseParams();
                    baseParams.seqID = seqID;
                    baseParams.methodID = methodID;
                    getLocationInfo(baseParams);
                }
            } catch (Exception e) {
                MSDKLog.e("[ " + seqID + " ] onRequestPermissionResult exception : " + e.getMessage());
            }
        }
    }

}
