package com.belmeno.mgpa.vendor;

/**
 * The phone vendors that MGPA has a bridge for.
 */
public enum VendorBridgeType {
    XIAOMI
}
