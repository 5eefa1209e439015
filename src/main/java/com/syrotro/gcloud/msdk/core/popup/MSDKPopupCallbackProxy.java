/*
 * Turns calls on a dynamic proxy into a typed callback. Subclasses implement onComplete(int,
 * String), and invoke rewrites a proxied "onComplete(action, result)" call into that form by
 * reading the action's public id field through reflection. The action class and its field are
 * looked up once, when the class loads, and all instances share them.
 */
package com.syrotro.gcloud.msdk.core.popup;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public abstract class MSDKPopupCallbackProxy implements InvocationHandler {
    private static Class actionClazz;
    private static Field idField;
    private static final String METHOD_COMPLETE = "onComplete";

    public static int ACTION_ERROR = -1;
    public static int ACTION_SKIP = 0;
    public static int ACTION_COMMIT = 1;
    public static int ACTION_CANCEL = 2;

    static {
        try {
            actionClazz = Class.forName("com.syrotro.gcloud.msdk.popup.IMSDKPopupWindowCallback$Action");
            idField = actionClazz.getField("id");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    public abstract void onComplete(int id, String result);

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String methodName = method.getName();
        switch (methodName) {
            case METHOD_COMPLETE: {
                // Calls with fewer than two arguments are ignored. args[0] must be an instance of
                // the looked-up action class so that its id field can be read.
                if (args != null && args.length >= 2) {
                    Object action = args[0];
                    int id = (Integer) idField.get(action);
                    onComplete(id, (String) args[1]);
                }
            }
            // The onComplete case has no return, so it falls through to here. Every proxied
            // method, onComplete included, returns null.
            default: {
                return null;
            }
        }
    }
}
