/*
 * Stands in for Settings getString for the "android_id" name only. It resolves the value from a
 * static field, then the PrivacyContentProvider cache, then Settings.System, and writes the system
 * value back into the provider. Every other name yields an empty string. The provider lookups use
 * the context stored in PrivacyUtils.
 */
package com.evrerex.systemcall;

import android.content.ContentResolver;
import android.text.TextUtils;
import android.util.Log;

public class Settings {
    /**
     * An empty string means the id has not been resolved; a non-empty value is returned without
     * any further lookup.
     */
    public static String androidId = "";

    public static String getString(ContentResolver resolver, String name) {
        Log.w("PrivacyUtils", "hook getString " + name +PrivacyUtils.getUserPrivacyAuthority()+ Log.getStackTraceString(new Throwable()));
        if(!PrivacyUtils.getUserPrivacyAuthority()){
            return "";
        }
        //判断当前是否需要缓存的值，此处只缓存android_id
        if (TextUtils.equals(name, "android_id")) {
            //如果缓存中不为空则直接返回缓存值
            if (!TextUtils.isEmpty(androidId))
                return androidId;

            //获取contentprovider内的缓存值，存在则返回该值
            String value = PrivacyContentProvider.getString(PrivacyUtils.getContext(), "android_id", null);
            if (!TextUtils.isEmpty(value)) {
                androidId = value;
                return androidId;
            }

            Log.d("PrivacyUtils", "hook getString == " + name);
            // A null result leaves androidId null, which TextUtils.isEmpty treats as unresolved,
            // and putString with null removes the provider key.
            androidId = android.provider.Settings.System.getString(resolver, name);
            PrivacyContentProvider.putString(PrivacyUtils.getContext(),"android_id",androidId);

            return androidId;
        }

        // Any name other than "android_id" returns an empty string, never a system value.
        return "";
    }
}
