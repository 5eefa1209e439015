/*
 * Collects app and process facts for the crash SDK in one lazily created singleton. The
 * constructor reads the package, version, split names, target SDK and process name once and
 * creates the crash folder. Uid, API level, Android release and heap limit are read fresh on each
 * call. getInstance(Context) must run first, because the plain getInstance returns null until it
 * has.
 */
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

    /**
     * Guarded by the class lock through the two synchronized getInstance methods.
     */
    private static AppInfo2 instance;

    public NativeInfo nativeInfo = new NativeInfo();
    // Where the native side writes its records.
    public final String crashDir;
    public final String packageName;
    public final String versionName;
    public final int pid = Process.myPid();
    // Names of the app's split APKs.
    public final List<String> splitNames = new ArrayList<>();
    private final String processName;
    private final String versionCode;
    private final String targetSdkVersion;

    private AppInfo2(Context context) {
        File dir = new File(context.getFilesDir(), "crash");
        // Creates the folder and any missing parents; a folder that already exists is left as it
        // is.
        dir.mkdirs();
        crashDir = dir.getAbsolutePath();
        packageName = context.getPackageName();
        String versionName = "";
        String versionCode = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = info.versionName;
            versionCode = String.valueOf(info.versionCode);
        } catch (Exception e) {
            // not installed as a package: left empty
        }
        this.versionName = versionName;
        this.versionCode = versionCode;
        ApplicationInfo app = context.getApplicationInfo();
        // ApplicationInfo.splitNames exists only from API 26, and it is null when the app has no
        // splits.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && app.splitNames != null) {
            splitNames.addAll(Arrays.asList(app.splitNames));
        }
        targetSdkVersion = String.valueOf(app.targetSdkVersion);
        // Read last, from the kernel rather than from the context.
        processName = readProcessName();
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

    public String getProcessName() {
        return processName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    // User id of the app.
    public String getUid() {
        return String.valueOf(Process.myUid());
    }

    // Android release.
    public static String getAndroidRelease() {
        return Build.VERSION.RELEASE;
    }

    public String getTargetSdkVersion() {
        return targetSdkVersion;
    }

    // API level of the device.
    public String getApiLevel() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    // Java heap limit of the process, in bytes.
    public String getMaxMemory() {
        return String.valueOf(Runtime.getRuntime().maxMemory());
    }

    private static String readProcessName() {
        // /proc/self/cmdline holds the arguments separated by NUL bytes, the first being the
        // process name, so "app:remote\0" gives app:remote.
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/cmdline"))) {
            String line = reader.readLine();
            int end = line == null ? -1 : line.indexOf('\0');
            // An empty file gives an empty name, and a line with no NUL is taken whole.
            return line == null ? "" : end >= 0 ? line.substring(0, end) : line;
        } catch (Exception e) {
            return "";
        }
    }
}
