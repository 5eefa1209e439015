/*
 * Looks up an Android system property by trying three sources in turn and returning the first
 * non-empty answer. The order is NativeInfo, then /system/build.prop, then SystemProperties.get
 * through reflection on API levels below 28 (P). On API 28 and above, a miss in both earlier
 * sources returns the empty string from readBuildProp.
 */
package com.dravovik.crashsight.proguard;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.dravovik.crashsight.crashreport.common.info.AppInfo2;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.Properties;

final class SystemPropertyUtil {

    static String getSystemProperty(String key) {
        String value = "";
        AppInfo2 appInfo = AppInfo2.getInstance();
        if (appInfo != null && appInfo.nativeInfo != null) {
            value = appInfo.nativeInfo.getSystemPropertyFromNative(key);
        }
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        value = readBuildProp(key);
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            value = getSystemPropertyByReflection(key);
        }
        return value;
    }

    /**
     * Parses the whole file on every call; a missing key, an unreadable file or a parse error all
     * give "".
     */
    private static String readBuildProp(String key) {
        FileInputStream in = null;
        try {
            Properties properties = new Properties();
            in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            properties.load(in);
            return properties.getProperty(key, "");
        } catch (Throwable e) {
            // ignore
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable e) {
                    // ignore
                }
            }
        }
        return "";
    }

    private static String getSystemPropertyByReflection(String key) {
        try {
            Class systemProperties = Class.forName("android.os.SystemProperties");
            Method method = systemProperties.getMethod("get", String.class, String.class);
            // The get method is static, so the receiver passed to invoke is ignored; the ""
            // argument is what comes back for an unset key.
            return (String) method.invoke(systemProperties, key, "");
        } catch (Exception e) {
            return "";
        }
    }

}
