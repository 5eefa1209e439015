package com.belmeno.mgpa.vendor.xiaomi;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A link in the chain of vendor bridges: each checks its vendor's server, then hands on to the next.
 */
public abstract class BaseVendorBridge {

    /**
     * What a bridge tells the vendor layer.
     */
    public interface Callback {
        void onConnectSuccess(BaseVendorBridge bridge);

        void onUpdatePhoneInfo(VendorKey key, String value);

        void onUpdatePhoneInfo(String key, String value);
    }

    protected Callback callback;
    private BaseVendorBridge successor;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setSuccessor(BaseVendorBridge successor) {
        this.successor = successor;
    }

    protected void checkSuccessor() {
        if (successor != null) {
            successor.checkVendorServer();
        }
    }

    /**
     * The game info of one type as vendor JSON, e.g. {"3":"1"}.
     */
    public static String buildGameInfo(int vendorType, String json, VendorBridgeType bridgeType) {
        HashMap<Integer, String> gameInfo = new HashMap<>();
        gameInfo.put(vendorType, json);
        return buildGameInfo(gameInfo, bridgeType);
    }

    /**
     * Game info by type as vendor JSON; every vendor so far takes one object keyed by the type.
     */
    public static String buildGameInfo(HashMap<Integer, String> gameInfo, VendorBridgeType bridgeType) {
        JSONObject jsonObject = new JSONObject();
        try {
            for (Map.Entry<Integer, String> entry : gameInfo.entrySet()) {
                jsonObject.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        } catch (Exception e) {
            return null;
        }
        return jsonObject.toString();
    }

    public abstract void checkVendorServer();

    public abstract VendorBridgeType getBridgeType();

    public abstract String getSystemData(VendorKey key, String param);

    public abstract VendorErrCode isAvailable();

    public abstract void updateGameInfoToSSP(int vendorType, String jsonStr);

    public abstract void updateGameInfoToSSP(HashMap<Integer, String> newGameInfoMap);

    public abstract String getSSPHardwareData();

    public abstract boolean isSSPAvailable();

    public abstract void updateGameInfo(int vendorType, String jsonStr);

    public abstract void updateGameInfo(String jsonStr);

    public abstract void updateGameInfo(HashMap<Integer, String> newGameInfoMap);
}
