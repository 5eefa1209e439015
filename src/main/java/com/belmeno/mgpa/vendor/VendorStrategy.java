package com.belmeno.mgpa.vendor;

/**
 * Strategies a phone vendor may support, by the id its strategy list ("SupportFunc") uses.
 */
public enum VendorStrategy {
    NOT_FOUND("-1"),
    CPU_BOOST("1"),
    GPU_BOOST("2"),
    THERMAL_CONTROL("3"),
    NETWORK_BOOST("4"),
    PRE_DOWNLOAD("5");

    private final String id;

    VendorStrategy(String id) {
        this.id = id;
    }

    /**
     * NOT_FOUND for an unknown id.
     */
    public static VendorStrategy getStrategy(String item) {
        for (VendorStrategy strategy : values()) {
            if (strategy != NOT_FOUND && strategy.id.equals(item)) {
                return strategy;
            }
        }
        return NOT_FOUND;
    }
}
