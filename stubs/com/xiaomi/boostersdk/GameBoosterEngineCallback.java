package com.xiaomi.boostersdk;

/**
 * Stand-in for the Xiaomi game booster SDK's thermal listener.
 */
public interface GameBoosterEngineCallback {
    void onThermalControlChanged(int level);
}
