/*
 * Carries a method name and a string payload between observers, plus a flag saying whether
 * handling must run on the platform UI thread.
 */
package com.valneria.gpm.messageobserver;

import com.valneria.gpm.jni.GPMNativeHelper;

public final class ObserverMessage {
    public static final Class GPM_NATIVE_HELPER_JNI_ClASS = GPMNativeHelper.class;
    public String methodName;

    public String content;

    public boolean needRunOnPlatformUiThread = false;

    public ObserverMessage(String name, String data, boolean needRunOnPlatformUiThread) {
        this.methodName = name;
        this.content = data;
        this.needRunOnPlatformUiThread = needRunOnPlatformUiThread;
    }

    /**
     * Empty strings still count as valid; only a null message, name or content fails.
     */
    public static boolean isValid(ObserverMessage observerMessage) {
        if (observerMessage == null || observerMessage.methodName == null || observerMessage.content == null) {
            return false;
        } else {
            return true;
        }
    }
}
