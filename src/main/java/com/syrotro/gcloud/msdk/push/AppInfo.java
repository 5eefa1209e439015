package com.syrotro.gcloud.msdk.push;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 应用运行状态
 */
public class AppInfo {

    public static boolean isAppRunning(Context ctx, String packageName) {
        return findProcess(ctx, packageName) != null;
    }

    public static boolean isAppForeground(Context ctx, String packageName) {
        ActivityManager.RunningAppProcessInfo process = findProcess(ctx, packageName);
        return process != null
                && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    // The main process of the package carries the package name.
    private static ActivityManager.RunningAppProcessInfo findProcess(Context ctx, String packageName) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (packageName.equals(process.processName)) {
                return process;
            }
        }
        return null;
    }
}
