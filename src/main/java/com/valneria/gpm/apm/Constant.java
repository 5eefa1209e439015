/*
 * Holds the shared names for the report file, the Base64-encoded report URL, its manifest metadata
 * key, and the cache preference file and version key.
 */
package com.valneria.gpm.apm;

public class Constant {
    public static String VALNERIA_COMMIT_FILE = "valneria_report";
    public static String VALNERIA_REPORT_URL_BASE64 = "aHR0cHM6Ly9hbmRyb2lkLnBlcmZzaWdodC5xcS5jb20vYXBtQXBpL2FuZHJvaWQvcGVyZg==";
    public static String VALNERIA_REPORT_URL_MANIFEST = "VALNERIA.REPORT_URL";

    public static String QCC_CACHE_FILE_SP = "apm_qcc_cache_sp";
    public static String QCC_CACHE_VERSION_KEY = "apm_qcc_cache_version";
}
