package com.dravovik.crashsight.crashreport.common.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Process;

import com.dravovik.crashsight.crashreport.NativeInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The crash SDK's facts about this app and its process, read once when the SDK starts.
 */
public final class AppInfo2 {

    private static AppInfo2 instance;

    public NativeInfo nativeInfo = new NativeInfo();
    // Where the native side writes its records.
    public final String crashDir;
    // Package name.
    public final String m25;
    // Version name.
    public final String m00;
    // Process id.
    public final int m08 = Process.myPid();
    // Names of the app's split APKs.
    public final List<String> m19Parts = new ArrayList<>();
    private final String m01;
    private final String m04;
    private final String m07;

    private AppInfo2(Context context) {
        File dir = new File(context.getFilesDir(), "crash");
        dir.mkdirs();
        crashDir = dir.getAbsolutePath();
        m25 = context.getPackageName();
        String versionName = "";
        String versionCode = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(m25, 0);
            versionName = info.versionName;
            versionCode = String.valueOf(info.versionCode);
        } catch (Exception e) {
            // not installed as a package: left empty
        }
        m00 = versionName;
        m04 = versionCode;
        ApplicationInfo app = context.getApplicationInfo();
        if (Build.VERSION.SDK_INT >= 26 && app.splitNames != null) {
            m19Parts.addAll(Arrays.asList(app.splitNames));
        }
        m07 = String.valueOf(app.targetSdkVersion);
        m01 = readProcessName();
    }

    public static synchronized AppInfo2 getInstance() {
        return instance;
    }

    public static synchronized AppInfo2 getInstance(Context context) {
        if (instance == null) {
            instance = new AppInfo2(context);
        }
        return instance;
    }

    // Process name.
    public String getM01() {
        return m01;
    }

    // Version code.
    public String getM04() {
        return m04;
    }

    // User id of the app.
    public String getM05() {
        return String.valueOf(Process.myUid());
    }

    // Android release.
    public static String getM06() {
        return Build.VERSION.RELEASE;
    }

    // Target SDK of the app.
    public String getM07() {
        return m07;
    }

    // API level of the device.
    public String getM26() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    // Java heap limit of the process, in bytes.
    public String getM27() {
        return String.valueOf(Runtime.getRuntime().maxMemory());
    }

    private static String readProcessName() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/cmdline"))) {
            String line = reader.readLine();
            int end = line == null ? -1 : line.indexOf('\0');
            return line == null ? "" : end >= 0 ? line.substring(0, end) : line;
        } catch (Exception e) {
            return "";
        }
    }
}
