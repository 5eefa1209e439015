package com.syrotro.gcloud.msdk.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.syrotro.gcloud.msdk.api.MSDKPlatform;

import java.io.File;

/**
 * The SDK's files and stored switches, in the game activity's app storage.
 */
public class FileUtils {
    private static final String SP_NAME = "msdk_sp";

    /** internal: the app's private files; else its external files folder (private files when none). */
    static File storageRoot(Context context, boolean internal) {
        File root = internal ? null : context.getExternalFilesDir(null);
        return root != null ? root : context.getFilesDir();
    }

    public String filePathForMSDK(boolean internal) {
        Activity activity = MSDKPlatform.getActivity();
        return activity == null ? "" : storageRoot(activity, internal).getAbsolutePath();
    }

    /** Deletes a file or a folder with all in it; true when it is gone. */
    public boolean deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return dir.delete() || !dir.exists();
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).isFile();
    }

    public static SharedPreferences preferences() {
        Activity activity = MSDKPlatform.getActivity();
        return activity == null ? null : activity.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getSharePreferenceBooleanByKey(String key, boolean defaultValue) {
        SharedPreferences sp = preferences();
        return sp == null ? defaultValue : sp.getBoolean(key, defaultValue);
    }

    /** commit: write at once (commit), else in the background (apply); reads see it either way. */
    public static void setSharePreference(String key, boolean value, boolean commit) {
        SharedPreferences sp = preferences();
        if (sp == null) {
            MSDKLog.e("setSharePreference " + key + " : execute MSDKPlatform.initialize() first");
            return;
        }
        SharedPreferences.Editor editor = sp.edit().putBoolean(key, value);
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
