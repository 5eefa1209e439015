/*
 * Holds one scanned Wi-Fi access point, its BSSID as MAC and signal level as RSSI, and renders it
 * as JSON keyed mac and rssi, or as a log string.
 */
package com.syrotro.gcloud.msdk.lbs;

import org.json.JSONException;
import org.json.JSONObject;

class MSDKWiFiInfo {

    public String     MAC;
    public int        RSSI;

    public MSDKWiFiInfo()
    {

    }

    public JSONObject toJSONObject()
    {
        JSONObject jo = new JSONObject();

        try
        {
            jo.put("mac",MAC);
            jo.put("rssi",RSSI);
        }
        catch (JSONException e)
        {
            // A JSON error is only printed, so the returned object may lack keys.
            e.printStackTrace();
        }

        return jo;
    }

    @Override
    public String toString() {
        return "MSDKWiFiInfo { " +
                "MAC = " + MAC +
                ", RSSI = " + RSSI +
                " }";
    }

}
