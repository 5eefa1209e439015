/*
 * Builds a proxy that implements the popup window callback interface, which is loaded by name. The
 * proxy forwards completion calls to native code along with two handles supplied by the caller.
 */
package com.syrotro.gcloud.msdk.core.popup;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public class MSDKPopupHelper {
    public static Object createPopupCallback(final long nativeMethod, final long userData) {
        Class clazz = null;
        try {
            clazz = Class.forName("com.syrotro.gcloud.msdk.popup.IMSDKPopupWindowCallback");
        } catch (ClassNotFoundException ignored) {
        }

        // Returns null when the interface is not on the classpath, so callers must handle a
        // missing popup module.
        if (clazz == null) {
            return null;
        }

        InvocationHandler handler = new MSDKPopupCallbackProxy() {
            @Override
            public void onComplete(int id, String result) {
                // Both longs are captured and passed back unchanged, so the native side can tell
                // which request has completed.
                MSDKPopupHelper.popupCallback(nativeMethod, userData, id, result);
            }
        };

        return Proxy.newProxyInstance(MSDKPopupHelper.class.getClassLoader(), new Class<?>[]{clazz}, handler);
    }

    private static native void popupCallback(long nativeMethod, long userData, int id, String result);
}
