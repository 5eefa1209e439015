/*
 * Sends report events to the TDM SDK under a source id read from config. reportEvent picks one of
 * three paths from the params: raw binary from a string, the contents of a file, or a plain
 * key-value event. init must run first so the SDK is initialized with the activity and its log
 * level is set from the debug config.
 */
package com.syrotro.gcloud.msdk.report;

import com.syrotro.gcloud.msdk.api.MSDKPlatform;
import com.syrotro.gcloud.msdk.core.Report.ReportInterface;
import com.syrotro.gcloud.msdk.tools.FileUtils;
import com.syrotro.gcloud.msdk.tools.IT;
import com.syrotro.gcloud.msdk.tools.MSDKLog;
import com.tdatamaster.tdm.TDataMaster;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

public class TDMReport implements ReportInterface {


    /**
     * Config key for the numeric source id; a value of 0 is treated as not configured.
     */
    private final String REPORT_TDM_SRC_ID = "TDM_SRC_ID";
    private final String MSDK_TDM_DEBUG = "TDM";
    private final String MSDK_TDM_CHANNEL = "TDM";

    @Override
    public void init() {
        MSDKLog.d("TDM init start");
        TDataMaster.getInstance().initialize(MSDKPlatform.getActivity());

        boolean isDebug =  IT.getDebugConfig(MSDK_TDM_DEBUG, false);
        // Log level 1 is used in debug mode and 3 otherwise.
        TDataMaster.getInstance().setLogLevel(isDebug?1:3);

        IT.reportPlugin("5.31.000", MSDK_TDM_CHANNEL, TDataMaster.getInstance().getTDMSDKVersion(), null, null);
    }

    @Override
    public void reportEvent(String strSeqID, String eventName, HashMap<String, String> params, boolean isRealTime, String extraInfoJsonString) {
        MSDKLog.d("[" + strSeqID + "] reportEvent eventName : " + eventName + ", isRealTime : " + isRealTime + ", params : " + (params == null ? "NULL" : params.toString()) + " extraJson : " + extraInfoJsonString);

        if(IT.isEmpty(eventName)) {
            MSDKLog.e("eventName is empty, return");
            return;
        }

        // An unconfigured id still goes out as 0; getSrcId only logs it.
        int srcId = getSrcId();
        MSDKLog.d("TMD SrcId : " + srcId);


        // "MSDKReportBinary" sends that value's bytes in the default charset, and it wins over
        // "MSDKReportFile", which sends the file's contents. Without either key, params (null
        // included) go as a key-value event.
        if (params != null && params.containsKey("MSDKReportBinary")) {
            reportBinary(eventName, srcId, params.get("MSDKReportBinary").getBytes());
        } else if(params != null && params.containsKey("MSDKReportFile")) {
            reportFile(eventName, srcId, params.get("MSDKReportFile"));
        } else {
            TDataMaster.getInstance().reportEvent(srcId, eventName, params);
        }
    }


    /**
     * A missing or unreadable file means nothing is sent, with only an error log.
     */
    private void reportFile(String eventName, int srcId, String filePath) {
        if(!FileUtils.isFileExist(filePath)) {
            MSDKLog.e("file is not exists, return");
            return;
        }

        // A file that can't be read is not reported either.
        byte[] data = readFile(filePath);
        if (data != null) {
            reportBinary(eventName, srcId, data);
        }
    }


    private void reportBinary(String eventName, int srcId, byte[] binData) {
        // The length passed is always the full array length.
        TDataMaster.getInstance().reportBinary(srcId, eventName, binData, binData.length);
    }

    private int getSrcId() {
        int srcId = IT.getConfig(REPORT_TDM_SRC_ID, 0);
        if(srcId == 0) {
            MSDKLog.e("TDM SRC_ID is null");
        }
        return srcId;
    }

    /**
     * Returns null when the file can't be opened, since buffer is never assigned, or on a read
     * error. Otherwise it returns the buffer, and the stream is always closed in finally.
     */
    private byte[] readFile(String path) {
        File file = new File(path);
        byte[] buffer = null;
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            // The buffer is sized from available() and filled by one read call.
            int len = is.available();
            buffer = new byte[len];
            if(is.read(buffer) == -1) {
                MSDKLog.e("read from file error");
            }
        } catch (FileNotFoundException e) {
            MSDKLog.e(e.getMessage());
        } catch (IOException e) {
            MSDKLog.e("error occur while file read, message : " + e.getMessage());
            buffer = null;
        } finally {
            if(null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    MSDKLog.e("error occur while close file, message : " + e.getMessage());
                }
            }
        }

        return buffer;
    }

    @Override
    public void setPushToken(String strSeqID, String token) {
        MSDKLog.d("[ " + strSeqID + " ] TDMReport push token, not need");
    }
}
