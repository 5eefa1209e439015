// Stand-in for the Xiaomi game booster SDK's thermal listener.
package com.xiaomi.boostersdk;

public interface GameBoosterEngineCallback {
    void onThermalControlChanged(int level);
}
