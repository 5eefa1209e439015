package com.belmeno.mgpa.vendor;

/**
 * Phone data exchanged with the vendor: the vendor SDK's data type and the key name in its JSON
 * and callbacks.
 */
public enum VendorKey {
    UNKNOWN(-1, ""),
    UNIQUE_ID(1002, "UniqueId"),
    STRATEGY_SUPPORT(1003, "StrategySupport"),
    SCENE_SUPPORT(1004, "SceneSupport"),
    TEMPERATURE_LEVEL(1005, "TemperatureLevel"),
    CTRL_PRE_DOWNLOAD_SERVICE_SWITCH(1006, "CtrlPreDownloadServiceSwitch");

    private final int key;
    private final String keyStr;

    VendorKey(int key, String keyStr) {
        this.key = key;
        this.keyStr = keyStr;
    }

    public int getKey() {
        return key;
    }

    public String getKeyStr() {
        return keyStr;
    }

    /**
     * Matches the key name or the data type as text; UNKNOWN if neither matches.
     */
    public static VendorKey getVendorKey(String name) {
        for (VendorKey vendorKey : values()) {
            if (vendorKey != UNKNOWN && (vendorKey.keyStr.equals(name) || String.valueOf(vendorKey.key).equals(name))) {
                return vendorKey;
            }
        }
        return UNKNOWN;
    }
}
