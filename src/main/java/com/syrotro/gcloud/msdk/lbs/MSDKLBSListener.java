/*
 * Receives the outcome of one location attempt and passes it to the plugin callback once.
 * onSuccess gathers the current cell and Wi-Fi lists from the location service singleton,
 * serializes them to JSON strings along with the coordinates, and sends them on callback 1205.
 * onError turns a service error into a result code and sends a location or relation result,
 * depending on the method ID. Both share canCallbackFlag, so whichever runs first delivers and any
 * later call only logs.
 */
package com.syrotro.gcloud.msdk.lbs;

import android.location.Location;

import androidx.annotation.NonNull;

import com.syrotro.gcloud.msdk.api.MSDKBaseParams;
import com.syrotro.gcloud.msdk.api.lbs.MSDKLBSLocationPluginInfo;
import com.syrotro.gcloud.msdk.api.lbs.MSDKLBSLocationRet;
import com.syrotro.gcloud.msdk.api.lbs.MSDKLBSRelationRet;
import com.syrotro.gcloud.msdk.core.MSDKMethodNameID;
import com.syrotro.gcloud.msdk.tools.IT;
import com.syrotro.gcloud.msdk.tools.MSDKLog;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

class MSDKLBSListener {

    /**
     * Starts true, and the first onSuccess or onError sets it to false under the object's lock.
     * Nothing here resets it, so one listener serves one request.
     */
    private boolean canCallbackFlag = true;

    public MSDKLBSListener(MSDKBaseParams baseParams) {
    }

    public boolean canCallback() {
        return canCallbackFlag;
    }

    public void onSuccess(int resultCode, Location location, @NonNull final MSDKBaseParams baseParams) {
        MSDKLog.d("[ " + baseParams.seqID + " ] get location success, resultCode : " + resultCode);

        // The check and the change happen in one synchronized block, so two racing callbacks
        // cannot both get past it.
        synchronized (this) {
            if (!canCallbackFlag) {
                MSDKLog.d("[ " + baseParams.seqID + " ] callback already !");
                return;
            } else {
                canCallbackFlag = false;
            }
        }
        JSONObject attributeObject = new JSONObject();
        try {
            attributeObject.put("imei", "");
            attributeObject.put("imsi", "");
        } catch (Exception e) {
            MSDKLog.e("[ " + baseParams.seqID + " ] basic attribute failed : " + e.getMessage());
        }
        // 获取基站信息 cellJsonArray
        JSONArray cellJsonArray = new JSONArray();
        Vector<MSDKCellInfo> cellInfoList = MSDKLocationService.getInstance().getCellInfoList();
        // The loop holds the Vector's own lock, which Vector's methods also take, so the list
        // cannot change through those methods mid-loop. Null entries are skipped.
        synchronized (cellInfoList) {
            for (MSDKCellInfo cellInfo : cellInfoList) {
                if (null == cellInfo) {
                    continue;
                }
                cellJsonArray.put(cellInfo.toJSONObject());
            }
        }
        // 获取wifi信息 wifiJsonArray
        JSONArray wifiJsonArray = new JSONArray();
        Vector<MSDKWiFiInfo> wifiInfoList = MSDKLocationService.getInstance().getWifiInfoList();
        synchronized (wifiInfoList) {
            for (MSDKWiFiInfo wifiInfo : wifiInfoList) {
                if (wifiInfo == null) {
                    continue;
                }
                wifiJsonArray.put(wifiInfo.toJSONObject());
            }
        }

        MSDKLBSLocationPluginInfo locationInfo = new MSDKLBSLocationPluginInfo(0);

        // A null location leaves longitude and latitude at their defaults, yet the result is still
        // sent, built with code 0, together with any cells and Wi-Fi found.
        if (location != null) {
            locationInfo.longitude = location.getLongitude();
            locationInfo.latitude = location.getLatitude();
        }
        locationInfo.attribute = attributeObject.toString();
        locationInfo.cells = cellJsonArray.toString();
        locationInfo.wifis = wifiJsonArray.toString();
        locationInfo.seqID = baseParams.seqID;
        locationInfo.methodNameID = baseParams.methodID;

        IT.onPluginRetCallback(1205, locationInfo, baseParams.seqID);
    }

    public void onError(int error, MSDKBaseParams baseParams) {
        MSDKLog.d("[ " + baseParams.seqID + " ] Get phone location failed, errorCode : " + error);
        synchronized (this) {
            if (!canCallbackFlag) {
                MSDKLog.d("[ " + baseParams.seqID + " ] callback already !");
                return;
            } else {
                canCallbackFlag = false;
            }
        }

        // Errors that match no constant keep -1. For example, RET_ERROR_GPS_TIMEOUT maps to 6 and
        // RET_ERROR_NOT_OPEN_SWITCH maps to 19.
        int ret = -1;
        // 判断错误码
        if (error == MSDKLocationService.RET_ERROR_NOT_OPEN_GPS) {
            ret = 12;
        } else if (error == MSDKLocationService.RET_ERROR_GPS_TIMEOUT) {
            ret = 6;
        } else if (error == MSDKLocationService.RET_ERROR_NOT_OPEN_SWITCH) {
            ret = 19;
        }

        // Mirrors the denial path in MSDKLBS: set-location gets a location result with zero
        // coordinates on 1201, and other methods get a relation result on 1202. Here thirdCode is
        // not set.
        if (baseParams.methodID == MSDKMethodNameID.MSDK_LBS_SET_LOCATION) {
            MSDKLBSLocationRet rt = new MSDKLBSLocationRet(ret);
            rt.methodNameID = baseParams.methodID;
            rt.latitude = 0;
            rt.longitude = 0;
            IT.onPluginRetCallback(1201, rt, baseParams.seqID);
        } else {
            MSDKLBSRelationRet rt = new MSDKLBSRelationRet(ret);
            rt.methodNameID = baseParams.methodID;
            IT.onPluginRetCallback(1202, rt, baseParams.seqID);
        }
    }

}
