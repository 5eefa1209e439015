package com.syrotro.gcloud.msdk.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The app's &lt;meta-data&gt; in its manifest.
 */
public class MetaDataUtils {

    public static String readFromAppLN(Context context, String key, String defaultValue) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? defaultValue : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return defaultValue;
        }
    }
}
