// Stand-in for the Xiaomi game booster SDK's system data listener.
package com.xiaomi.boostersdk;

public interface SystemCallback {
    void systemCallback(String key, String value);
}
