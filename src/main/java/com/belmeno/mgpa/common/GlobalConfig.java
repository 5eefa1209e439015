package com.belmeno.mgpa.common;

/**
 * Settings shared by the MGPA modules.
 */
public class GlobalConfig {
    public static final String LOG_TAG = "MGPA";
}
