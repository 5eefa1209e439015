/*
 * Forwards leveled log lines, user values, the user id and caught exceptions with their code,
 * channel and method to one crash reporter.
 */
package com.syrotro.gcloud.msdk.core.crash;

import java.util.HashMap;

/**
 * A crash report plugin.
 */
public interface CrashInterface {
    void init();

    void logInfo(int level, String tag, String log);

    void setUserValue(String key, String value);

    void setUserId(String id);

    void reportException(int errorCode, String channel, String errorMsg, String methodName, HashMap<String, String> otherParams);
}
