/*
 * Holds remote switches and limits as static fields and refreshes them from a string map in
 * updateFromConfig, the only method here that changes them. Each key is read through one of three
 * helpers, and each helper falls back to a default when the map is null, empty or lacks the key.
 * Most calls pass the field's current value as that default, so a later map without a key keeps
 * the earlier setting. Some results are passed on at once to CrashConfig, UploadErrorMgr, MergeMgr
 * and CrashReport's debug mode. The single instance is created eagerly and holds no state of its
 * own; all the state is static.
 */
package com.dravovik.crashsight.proguard;

import android.os.Build;

import com.dravovik.crashsight.crashreport.CrashReport;
import com.dravovik.crashsight.crashreport.crash.CrashConfig;
import com.dravovik.crashsight.crashreport.crash.MergeMgr;

import java.util.Map;

public final class CloudConfig {

    // Cloud control parameter information, false means closed, true means open
    private static CloudConfig instance = new CloudConfig();

    // B29
    public static boolean enableB29 = false;
    public static boolean sigkillEnable = false;
    public static boolean enableB30 = true;
    public static boolean enableB31 = false;
    public static boolean enableB32 = false;
    public static boolean smallestDumpEnable = false;
    public static boolean abortMsgEnable = false;
    public static boolean lrtraceEnable = false;
    public static int routineIntervalInSec = 2;
    public static int trimMemoryLevelIntervalInSec = 2;
    public static int dumpMemoryInfoMaxCount = 30;
    public static boolean anrEnable = true;
    public static boolean handleAnrSigQuitEnable = true;
    public static boolean anrDumpNative = false;
    public static boolean anrCheckState = true;
    public static int anrCheckMsgTime = 10;
    public static boolean anrWatchdogEnable = false;
    public static boolean asyncReportExceptionEnable = true;
    /**
     * Starts at -1 only until the first updateFromConfig, which sets 63 when the key is absent or
     * invalid rather than keeping the current value.
     */
    public static int callbackType = -1;
    public static boolean moduleNameOmit;
    public static boolean flagU = false;
    public static int attachmentSizeLimit = 3 * 1024 * 1024;

    public static boolean enableCrashUploadAttachment = false;
    public static int crashUploadAttachmentRetryFileNum = 0;
    /**
     * Kept in milliseconds while the config key is given in seconds; updateFromConfig multiplies
     * by 1000, so the starting 15000 matches its default of 15 seconds.
     */
    public static int crashUploadAttachmentTimeoutMs = 15 * 1000;
    public static int crashUploadAttachmentNetworkType = 0;
    public static int crashUploadAttachmentSize = 10;
    public static int crashUploadAttachmentBlockSize = 1;
    public static boolean crashUploadTruncateAttachment = false;

    /**
     * These four strings stay null until their keys arrive; a later map that omits a key keeps the
     * last string.
     */
    public static String singleCrashUploadAttachmentAppId = null;
    public static String singleCrashUploadAttachmentAppVersion = null;
    public static String singleCrashUploadAttachmentExpUid = null;
    public static String singleCrashUploadAttachmentPath = null;
    public static boolean singleCrashUploadAttachmentForce = false;

    public static boolean enableLogStatics = true;
    public static int logStaticsInterval = 0;

    public static boolean userErrorReportEnable = true;

    public static boolean mergeImprove = true;

    /**
     * Private copy that updateFromConfig passes to UploadErrorMgr.setMaxWaitNum on every call.
     */
    private static int uploadErrorMaxWaitNum = 1000;
    public static int uploadErrorDropThreshold = 0;
    public static int uploadErrorStackHashMapSize = 200;
    /**
     * Null until the disable-type key is seen; after that it holds the semicolon-separated
     * entries.
     */
    public static String[] uploadErrorDisableTypes = null;
    private static boolean uploadErrorKeepUploadedMergeRecord = false;
    public static int uploadErrorMapFlushInterval = 5;
    public static int uploadErrorHashFlushTimes = 20;
    public static int uploadErrorHashFlushInterval = 2;
    public static int callbackMaxTime = -1;

    public static boolean disableLogcat = false;
    /**
     * Keeps its value while the key is absent; each update that finds it true switches debug mode
     * on again.
     */
    private static boolean forceDebug = false;

    public static boolean errorUploadFrequencyControl = false;
    public static int errorUploadFrequency = 10;
    public static boolean uploadFd = false;
    public static boolean uploadStackSize = false;
    public static boolean isEnableErrorUploadAttachment = false;
    public static int errorUploadAttachmentInterval = 60;
    public static int maxCustomErrorTypes = 10;
    public static int backgroundAnrDumpType = 0;
    public static boolean enableGwpAsan = false;
    public static boolean enableMte = false;
    public static boolean enableJavaStack = true;

    public static CloudConfig getInstance() {
        return instance;
    }

    /**
     * Only the exact string "1" yields true. Any other present value, such as "true" or "0",
     * yields false. A missing key or a null or empty map returns defValue.
     */
    private static boolean getBooleanConfig(Map<String, String> config, String key, boolean defValue) {
        if (config == null || config.size() == 0) {
            return defValue;
        }
        String valueStr = config.get(key);
        if (valueStr == null) {
            return defValue;
        }
        return valueStr.equals("1");
    }

    /**
     * Accepts only non-negative decimal integers: "30" gives 30, "-5" falls back to the default
     * without logging, and "abc" logs the parse error and also falls back. A config can therefore
     * never set a field negative, though a negative default such as callbackMaxTime's -1 survives
     * until a valid key arrives.
     */
    private static int getIntConfig(Map<String, String> config, String key, int defaultValue) {
        if (config == null || config.size() == 0) {
            return defaultValue;
        }
        String valueStr = config.get(key);
        if (valueStr == null) {
            return defaultValue;
        }
        try {
            int value = Integer.parseInt(valueStr);
            if (value >= 0) {
                return value;
            }
        } catch (Exception e) {
            CrashLog.error("parse key[%s] error: [%s]", key, e.toString());
        }
        return defaultValue;
    }

    /**
     * Returns the raw value unchanged, with no trimming or validation; only a missing key or a
     * null or empty map yields defaultValue.
     */
    private static String getStringConfig(Map<String, String> config, String key, String defaultValue) {
        if (config == null || config.size() == 0) {
            return defaultValue;
        }
        String result = config.get(key);
        if (result == null) {
            return defaultValue;
        }
        return result;
    }

    /**
     * Can be called repeatedly; each call reads every key again, and fields that use their current
     * value as default stay unchanged when the key is absent. Some fields reset on each call:
     * callbackType to 63, the attachment timeout to 15 seconds and both CrashConfig filters to
     * null. A null or empty map still applies those resets and re-sends the current values to
     * CrashConfig and UploadErrorMgr.
     */
    final public void updateFromConfig(Map<String, String> config) {
        enableB29 = getBooleanConfig(config, "B29", enableB29);
        sigkillEnable = getBooleanConfig(config, "AOS_KEY_SIGKILL_ENABLE", sigkillEnable);
        enableB30 = getBooleanConfig(config, "B30", enableB30);
        enableB31 = getBooleanConfig(config, "B31", enableB31);
        enableB32 = getBooleanConfig(config, "B32", enableB32);
        smallestDumpEnable = getBooleanConfig(config, "AOS_KEY_SMALLEST_DUMP_ENABLE", smallestDumpEnable);
        abortMsgEnable = getBooleanConfig(config, "AOS_KEY_ABORT_MSG_ENABLE", abortMsgEnable);
        lrtraceEnable = getBooleanConfig(config, "AOS_KEY_LRTRACE_ENABLE", lrtraceEnable);
        routineIntervalInSec = getIntConfig(config, "AOS_KEY_ROUTINE_INTERVAL_IN_SEC", routineIntervalInSec);
        trimMemoryLevelIntervalInSec = getIntConfig(config, "AOS_KEY_TRIM_MEMORY_LEVEL_INTERVAL_IN_SEC", trimMemoryLevelIntervalInSec);
        dumpMemoryInfoMaxCount = getIntConfig(config, "AOS_KEY_DUMP_MEMORY_INFO_MAX_COUNT", dumpMemoryInfoMaxCount);
        moduleNameOmit = getBooleanConfig(config, "AOS_KEY_MODULE_NAME_OMIT", moduleNameOmit);

        anrEnable = getBooleanConfig(config, "AOS_KEY_ANR_ENABLE", anrEnable);
        handleAnrSigQuitEnable = getBooleanConfig(config, "AOS_KEY_HANDLE_ANR_SIG_QUIT_ENABLE", handleAnrSigQuitEnable);
        anrWatchdogEnable = getBooleanConfig(config, "AOS_KEY_ANR_WATCHDOG_ENABLE", anrWatchdogEnable);
        anrCheckState = getBooleanConfig(config, "AOS_KEY_ANR_CHECK_STATE", anrCheckState);
        anrDumpNative = getBooleanConfig(config, "AOS_KEY_ANR_DUMP_NATIVE", anrDumpNative);
        anrCheckMsgTime = getIntConfig(config, "AOS_KEY_ANR_CHECK_MSG_TIME", anrCheckMsgTime);
        asyncReportExceptionEnable = getBooleanConfig(config, "AOS_KEY_ENABLE_ASYNC_REPORT_EXCEPTION", asyncReportExceptionEnable);
        // The default is the literal 63, not the current field, so a map without this key replaces
        // an earlier value with 63.
        callbackType = getIntConfig(config, "AOS_KEY_CALLBACK_TYPE", 63);

        enableCrashUploadAttachment = getBooleanConfig(config, "AOS_KEY_ENABLE_CRASH_UPLOAD_ATTACHMENT", enableCrashUploadAttachment);
        crashUploadAttachmentRetryFileNum = getIntConfig(config, "AOS_KEY_CRASH_UPLOAD_ATTACHMENT_RETRY_FILE_NUM", crashUploadAttachmentRetryFileNum);
        // The key is in seconds: a value of 20 gives 20000 ms, and a missing key gives 15000.
        crashUploadAttachmentTimeoutMs = getIntConfig(config, "AOS_KEY_CRASH_UPLOAD_ATTACHMENT_TIMEOUT", 15) * 1000;
        crashUploadAttachmentNetworkType = getIntConfig(config, "AOS_KEY_CRASH_UPLOAD_ATTACHMENT_NETWORK_TYPE", crashUploadAttachmentNetworkType);
        crashUploadAttachmentSize = getIntConfig(config, "AOS_KEY_CRASH_UPLOAD_ATTACHMENT_SIZE", crashUploadAttachmentSize);
        crashUploadAttachmentBlockSize = getIntConfig(config, "AOS_KEY_CRASH_UPLOAD_ATTACHMENT_BLOCK_SIZE", crashUploadAttachmentBlockSize);
        crashUploadTruncateAttachment = getBooleanConfig(config, "AOS_KEY_CRASH_UPLOAD_IS_TRUNCATE_ATTACHMENT", crashUploadTruncateAttachment);

        singleCrashUploadAttachmentAppId = getStringConfig(config, "AOS_KEY_SINGLE_CRASH_UPLOAD_ATTACHMENT_APP_ID", singleCrashUploadAttachmentAppId);
        singleCrashUploadAttachmentAppVersion = getStringConfig(config, "AOS_KEY_SINGLE_CRASH_UPLOAD_ATTACHMENT_APP_VERSION", singleCrashUploadAttachmentAppVersion);
        singleCrashUploadAttachmentExpUid = getStringConfig(config, "AOS_KEY_SINGLE_CRASH_UPLOAD_ATTACHMENT_EXP_UID", singleCrashUploadAttachmentExpUid);
        singleCrashUploadAttachmentPath = getStringConfig(config, "AOS_KEY_SINGLE_CRASH_UPLOAD_ATTACHMENT_PATH", singleCrashUploadAttachmentPath);
        singleCrashUploadAttachmentForce = getBooleanConfig(config, "AOS_KEY_SINGLE_CRASH_UPLOAD_ATTACHMENT_FORCE", singleCrashUploadAttachmentForce);

        enableLogStatics = getBooleanConfig(config, "AOS_KEY_ENABLE_LOG_STATICS", enableLogStatics);
        logStaticsInterval = getIntConfig(config, "AOS_KEY_LOG_STATICS_INTERVAL", logStaticsInterval);

        userErrorReportEnable = getBooleanConfig(config, "AOS_KEY_USER_ERROR_REPORT_ENABLE", userErrorReportEnable);

        mergeImprove = getBooleanConfig(config, "AOS_KEY_MERGE_IMPROVE", mergeImprove);
        // Mirrored into CrashConfig right away; it must be set before the flush-interval check
        // below, which reads it.
        CrashConfig.mergeImprove = mergeImprove;

        uploadErrorMaxWaitNum = getIntConfig(config, "AOS_KEY_UPLOAD_ERROR_MAX_WAIT_NUM", uploadErrorMaxWaitNum);
        // Forwarded on every call, including when the key is absent and the stored value is
        // unchanged.
        UploadErrorMgr.getInstance().setMaxWaitNum(uploadErrorMaxWaitNum);
        uploadErrorDropThreshold = getIntConfig(config, "AOS_KEY_UPLOAD_ERROR_DROP_THRESHOLD", uploadErrorDropThreshold);
        uploadErrorStackHashMapSize = getIntConfig(config, "AOS_KEY_UPLOAD_ERROR_STACK_HASH_MAP_SIZE", uploadErrorStackHashMapSize);

        // Read directly instead of through a helper because the value is a list. "a;b" becomes
        // {"a", "b"}, and String.split drops trailing empty entries, so "a;b;" gives the same two.
        // Without the key, the previous array (possibly null) is kept.
        String[] disableTypes = uploadErrorDisableTypes;
        if (config != null && config.size() != 0) {
            String valueStr = config.get("AOS_KEY_UPLOAD_ERROR_DISABLE_TYPE");
            if (valueStr != null) {
                disableTypes = valueStr.split(";");
            }
        }
        uploadErrorDisableTypes = disableTypes;
        uploadErrorKeepUploadedMergeRecord = getBooleanConfig(config, "AOS_KEY_UPLOAD_ERROR_KEEP_UPLOADED_MERGE_RECORD", uploadErrorKeepUploadedMergeRecord);
        uploadErrorMapFlushInterval = getIntConfig(config, "AOS_KEY_UPLOAD_ERROR_MAP_FLUSH_INTERVAL", uploadErrorMapFlushInterval);
        // MergeMgr only gets an interval when mergeImprove is on and the interval is positive; a 0
        // from the config leaves MergeMgr's previous interval in place.
        if (mergeImprove && uploadErrorMapFlushInterval > 0) {
            MergeMgr.setFlushInterval(uploadErrorMapFlushInterval);
        }
        uploadErrorHashFlushTimes = getIntConfig(config, "AOS_KEY_UPLOAD_ERROR_HASH_FLUSH_TIMES", uploadErrorHashFlushTimes);
        uploadErrorHashFlushInterval = getIntConfig(config, "AOS_KEY_UPLOAD_ERROR_HASH_FLUSH_INTERVAL", uploadErrorHashFlushInterval);

        // Unlike most settings here, these two reset to null whenever their key is absent.
        CrashConfig.crashFilter = getStringConfig(config, "AOS_KEY_CRASH_FILTER", null);
        CrashConfig.crashRegularFilter = getStringConfig(config, "AOS_KEY_CRASH_REGULAR_FILTER", null);
        callbackMaxTime = getIntConfig(config, "AOS_KEY_CALLBACK_MAX_TIME", callbackMaxTime);

        disableLogcat = getBooleanConfig(config, "AOS_KEY_DISABLE_LOGCAT", disableLogcat);
        forceDebug = getBooleanConfig(config, "AOS_KEY_FORCE_DEBUG", forceDebug);
        // This step only switches debug on; a later value of 0 clears forceDebug but does not call
        // setDebug(false).
        if (forceDebug) {
            CrashReport.setDebug(true);
            CrashLog.error("Cloud control opens debug mode!");
        }

        errorUploadFrequencyControl = getBooleanConfig(config, "AOS_KEY_ENABLE_ERROR_UPLOAD_FREQUENCY_CONTROL", errorUploadFrequencyControl);
        errorUploadFrequency = getIntConfig(config, "AOS_KEY_ERROR_UPLOAD_FREQUENCY", errorUploadFrequency);
        maxCustomErrorTypes = getIntConfig(config, "AOS_KEY_MAX_CUSTOM_ERROR_TYPES", maxCustomErrorTypes);
        uploadFd = getBooleanConfig(config, "AOS_KEY_UPLOAD_FD", uploadFd);
        uploadStackSize = getBooleanConfig(config, "AOS_KEY_UPLOAD_STACK_SIZE", uploadStackSize);

        // The size is configured in kilobytes and converted with << 10, so 512 becomes 524288
        // bytes; a value of 0 leaves logcatBufferSize as it was.
        CrashConfig.logcatBufferSizeKb = getIntConfig(config, "AOS_KEY_LOGCAT_BUFFER_SIZE", CrashConfig.logcatBufferSizeKb);
        if (CrashConfig.logcatBufferSizeKb > 0) {
            CrashConfig.logcatBufferSize = CrashConfig.logcatBufferSizeKb << 10;
        }

        isEnableErrorUploadAttachment = getBooleanConfig(config, "AOS_KEY_IS_ENABLE_ERROR_UPLOAD_ATTACHMENT", isEnableErrorUploadAttachment);
        errorUploadAttachmentInterval = getIntConfig(config, "AOS_KEY_ERROR_UPLOAD_ATTACHMENT_INTERVAL", errorUploadAttachmentInterval);
        backgroundAnrDumpType = getIntConfig(config, "AOS_KEY_BACKGROUND_ANR_DUMP_TYPE", backgroundAnrDumpType);

        // Requires API 30 (R) or higher; on older devices the result is false whatever the config
        // says.
        boolean fromConfig = getBooleanConfig(config, "AOS_KEY_ENABLE_GWP_ASAN", enableGwpAsan);
        enableGwpAsan = fromConfig && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;

        // Same pattern as GWP-ASan, with API 33 (TIRAMISU) as the minimum.
        fromConfig = getBooleanConfig(config, "AOS_KEY_ENABLE_MTE", enableMte);
        enableMte = fromConfig && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;

        enableJavaStack = getBooleanConfig(config, "AOS_KEY_ENABLE_JAVA_STACK", enableJavaStack);
    }
}
