/*
 * On creation the activity collects every permission the manifest requests that is dangerous and
 * not yet granted. requestPermissions asks for a given array and then moves on to the game
 * activity, either once the answer arrives or at once when the array is empty.
 * navigateTargetActivity starts the activity named in the meta-data and finishes this one. This
 * class never calls requestPermissions itself, so the asking is left to subclasses, which can pass
 * requiredPermissions.
 */
package com.syrotro.gcloud.msdk.core.policy;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the dangerous permissions that the manifest requests, then opens the game activity named by
 * the application meta-data MSDK_GAME_ACTIVITY_CLASS_NAME.
 */
public class MSDKPolicyBaseActivity extends Activity {
    private static final String GAME_ACTIVITY_CLASS_NAME = "MSDK_GAME_ACTIVITY_CLASS_NAME";
    private static final int PERMISSION_REQUEST_CODE = 0x1004;
    /**
     * Filled once in onCreate, in manifest order. It is protected so that subclasses can read it
     * or adjust it before asking.
     */
    protected List<String> requiredPermissions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // requestedPermissions is null when the manifest requests none, hence the empty array
            // on the next line.
            String[] requested = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            for (String permission : requested == null ? new String[0] : requested) {
                // Both tests must pass. Normal permissions are granted at install time, and ones
                // the user already allowed are not asked again.
                if (isDangerous(permission) && ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    requiredPermissions.add(permission);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup of its own package fails, the list simply stays empty.
            MSDKPolicyLog.e(e.toString());
        }
    }

    private boolean isDangerous(String permission) {
        try {
            PermissionInfo permissionInfo = getPackageManager().getPermissionInfo(permission, 0);
            // PROTECTION_MASK_BASE strips the flag bits, so a level of dangerous plus extra flags
            // still counts as dangerous.
            return (permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            MSDKPolicyLog.e(e.toString());
            // A permission the system does not know is treated as not dangerous and is never asked
            // for.
            return false;
        }
    }

    /** Asks for the permissions and goes on to the game activity once answered, or at once when there are none. */
    protected void requestPermissions(String[] permissions) {
        // With nothing to ask for, the screen goes straight on to the game activity.
        if (permissions.length == 0) {
            navigateTargetActivity();
        } else {
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // It navigates whatever grantResults hold, so a denial never blocks the game; other
        // request codes are ignored.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            navigateTargetActivity();
        }
    }

    protected void navigateTargetActivity() {
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Intent intent = new Intent();
            intent.setClassName(this, appInfo.metaData.getString(GAME_ACTIVITY_CLASS_NAME));
            startActivity(intent);
        } catch (PackageManager.NameNotFoundException e) {
            MSDKPolicyLog.e(e.toString());
        }
        // finish runs even when the lookup failed, so the gate never stays on screen.
        finish();
    }
}
