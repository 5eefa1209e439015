package com.belmeno.mgpa.vendor;

/**
 * Result codes of the vendor bridges, reported as text in place of a value.
 */
public enum VendorErrCode {
    SUCCESS(0),
    XIAOMI_MOBILE_NOT_SUPPORT_SDK(-1001),
    XIAOMI_MOBILE_GET_DEVICE_ID_PERMISSION_ERROR(-1002),
    XIAOMI_MOBILE_GET_DEVICE_ID_EXCEPTION(-1003),
    XIAOMI_MOBILE_GET_DEVICE_ID_NO_SUPPORT(-1004);

    private final int code;

    VendorErrCode(int code) {
        this.code = code;
    }

    public String getStringCode() {
        return String.valueOf(code);
    }
}
