package com.syrotro.gcloud.msdk.tools;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds channel plugins by class name.
 */
public class MSDKModules {
    private static final MSDKModules INSTANCE = new MSDKModules();
    private final Map<String, Object> mInstances = new HashMap<>();

    public static MSDKModules getInstance() {
        return INSTANCE;
    }

    /**
     * The plugin className as type, built with its (String seqID) or else its no-arg constructor;
     * null when the class is absent, not a type or fails to build. keep: reuse one instance per class.
     */
    public synchronized <T> T getChannelInstance(Class<T> type, String className, String seqID, boolean keep) {
        Object plugin = keep ? mInstances.get(className) : null;
        if (plugin == null) {
            try {
                Class<?> clazz = Class.forName(className);
                try {
                    plugin = clazz.getConstructor(String.class).newInstance(seqID);
                } catch (NoSuchMethodException e) {
                    plugin = clazz.getConstructor().newInstance();
                }
            } catch (Exception | LinkageError e) {
                MSDKLog.e("[ " + seqID + " ] can not build plugin " + className + " : " + e);
                return null;
            }
            if (!type.isInstance(plugin)) return null;
            if (keep) mInstances.put(className, plugin);
        }
        return type.cast(plugin);
    }
}
