package com.belmeno.mgpa.vendor;

public enum VendorBridgeType {
    XIAOMI
}
