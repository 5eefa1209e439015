/*
 * Sends events to a report URL under hybrid encryption. init stores the URL, makes a random
 * 32-character AES key and wraps it with the embedded RSA public key, so it must run before
 * report. report wraps each event in a ReportTask and hands it to the shared
 * ReporterHandlerThread. Each run turns the event map into JSON, AES-encrypts it to Base64 and
 * posts it with the event name and the wrapped key. A failed attempt reschedules the same task
 * after 5000 ms, up to three attempts in all.
 */
package com.belmeno.mgpa.report.impl.mgpa;

import com.belmeno.mgpa.toolkit.util.AESUtil;
import com.belmeno.mgpa.toolkit.util.HttpsUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.RSAUtil;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class MGPAReporter {
    private static String sReportUrl = "";

    private static final String sRSAPublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDyN9OexXciliWw+i91RbTh/OWL1Jp4p842R+h8eTJfp/3f78sKbggAJv3pcuQRmsOj5f+8MqvlCuCrykySN/S4ugKiSEHveZS7oGAsRSLW9aPpYNe9xcfCB7CegJJop9VOq6mbLSDBlF0maHCS0eszDFTY5joKnVycZ7gW0KDryQIDAQAB";
    /**
     * One AES key, with its RSA-wrapped form below, is shared by every task until init runs again,
     * so each request carries the wrapped key alongside data encrypted with it.
     */
    private static String sAESKey = "";
    private static String sEncodeAESKey = "";

    public static void init(String reportUrl) {
        sReportUrl = reportUrl;
        try {
            // 使用AES私钥加密包体数据数据
            sAESKey = AESUtil.getRandom(32);
            // 使用RSA公钥加密AES私钥
            sEncodeAESKey = RSAUtil.encrypt(sAESKey, sRSAPublicKey);
        } catch (Exception e) {
            // A failure here is only printed; the key fields keep whatever values they held
            // before.
            e.printStackTrace();
        }
    }

    public static void report(String eventName, HashMap<String, String> eventData) {
        ReportTask task = new ReportTask(eventName, eventData);
        // If the caller is already on the reporter thread the first attempt runs inline, otherwise
        // it is queued on that thread.
        ReporterHandlerThread.getDefault().runInScheduler(task);
    }

    private static class ReportTask implements Runnable {
        public static final String TAG = "[MGPA_Report]|[MGPAReporter]: ";
        public static final int RETRY_GAP = 5000;

        private final String mEventName;
        private final HashMap<String, String> mEventData;
        /**
         * The attempt counter and success flag live in the task itself, and a retry reposts this
         * same instance, so their values carry across attempts.
         */
        private final AtomicInteger mTryTimes = new AtomicInteger(0);
        private volatile boolean mIsReportSuccess = false;

        public ReportTask(String eventName, HashMap<String, String> eventData) {
            mEventName = eventName;
            mEventData = eventData;
        }

        public String encryptData(HashMap<String, String> data) {
            JSONObject jsonObject = new JSONObject(data);
            final String plainText = jsonObject.toString();
            // The plaintext event data is logged at debug level before it is encrypted.
            LogUtil.debug(TAG + " event_name: [%s], event_data: %s", mEventName, plainText);
            return AESUtil.encryptToBase64(plainText, sAESKey);
        }

        @Override
        public void run() {
            try {
                if (mEventName != null && mEventData != null) {
                    if (mIsReportSuccess) {
                        LogUtil.debug(TAG + "%s already report success, skip it.", mEventName);
                    } else if (mTryTimes.get() >= 3) {
                        LogUtil.debug(TAG + "%s already try report 3 times, skip it.", mEventName);
                    } else {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("accept", "application/json");

                        final String encryptData = encryptData(mEventData);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("event_name", mEventName);
                        jsonObject.put("encrypted_key", sEncodeAESKey);
                        jsonObject.put("encrypted_data", encryptData);
                        final String jsonData = jsonObject.toString();
                        final String returnData = HttpsUtil.post(sReportUrl, jsonData, headers);
                        JSONObject returnObject = new JSONObject(returnData);
                        // Success needs a "ret" field equal to 0; a response without "ret" counts
                        // as a failure, and a reply that is not JSON throws and lands in the
                        // generic catch.
                        if (returnObject.has("ret") && returnObject.getInt("ret") == 0) {
                            mIsReportSuccess = true;
                            LogUtil.debug(TAG + " EventName: [%s], report success.", mEventName);
                        } else {
                            LogUtil.debug(TAG + " EventName: [%s], report fail, msg: %s", mEventName, returnData);
                        }
                    }
                } else {
                    // The finally block still runs here, so a null name or map is rescheduled and
                    // logged on each of three attempts.
                    LogUtil.error(TAG + " report failed! ple check event_name/event_data!");
                }
            } catch (final InvalidParameterException e) {
                e.printStackTrace();
                LogUtil.error(TAG + " EventName: [%s], report fail, msg: %s", mEventName, " Report data exception, ple check iv!");
            } catch (final IOException e) {
                e.printStackTrace();
                LogUtil.error(TAG + " EventName: [%s], report fail, msg: %s", mEventName, "Report data failed, ple check network!");
            } catch (final Exception e) {
                e.printStackTrace();
                LogUtil.error(TAG + " EventName: [%s], report fail, msg: %s", mEventName, " Report data exception, ple check!");
            }  finally {
                // Counting from 0: failing runs raise the counter to 1 and 2, which reschedule,
                // and the third failure raises it to 3, which stops. After a success the check
                // short-circuits, so the counter is not raised.
                if (!mIsReportSuccess && mTryTimes.incrementAndGet() < 3) {
                    LogUtil.debug(TAG + "[ReportTask|run]: retry times: %d", mTryTimes.get());
                    ReporterHandlerThread.getDefault().runInSchedulerDelay(this, RETRY_GAP);
                }
            }
        }
    }
}
