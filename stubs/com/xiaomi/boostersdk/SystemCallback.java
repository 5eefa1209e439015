package com.xiaomi.boostersdk;

/**
 * Stand-in for the Xiaomi game booster SDK's system data listener.
 */
public interface SystemCallback {
    void systemCallback(String key, String value);
}
