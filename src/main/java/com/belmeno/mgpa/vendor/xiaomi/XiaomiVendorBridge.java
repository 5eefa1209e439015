/*
 * Connects the vendor layer to the GameBoosterManager SDK. checkVendorServer probes SDK support.
 * On success it reports the connection, registers thermal and system callbacks that forward
 * updates through callback, and publishes the strategy support string. Either way it then calls
 * checkSuccessor. getSystemData routes key lookups to getPlatformShareGameData. Game info from
 * callers is turned into JSON by BaseVendorBridge.buildGameInfo and sent with
 * GameBoosterManager.updateGameInfo, gated by sdkAvailable so nothing is sent before a successful
 * probe.
 */
package com.belmeno.mgpa.vendor.xiaomi;

import android.content.Context;
import android.text.TextUtils;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;
import com.belmeno.mgpa.vendor.utils.AppUtil;
import com.belmeno.mgpa.vendor.utils.LogUtil;
import com.xiaomi.boostersdk.GameBoosterEngineCallback;
import com.xiaomi.boostersdk.GameBoosterManager;
import com.xiaomi.boostersdk.SystemCallback;

import java.util.HashMap;

import org.json.JSONObject;

public class XiaomiVendorBridge extends BaseVendorBridge {
    /**
     * Set to true only by isAvailable and never reset, so isAvailable must succeed before any game
     * info is sent.
     */
    private boolean sdkAvailable = false;

    @Override
    public void checkVendorServer() {
        if (isAvailable() == VendorErrCode.SUCCESS) {
            LogUtil.debug("xiaomi sdk is available.");
            // Success is reported before callbacks are registered, so a registration failure is
            // only logged and does not undo the connection.
            callback.onConnectSuccess(this);
            if (!registerCallbacks(AppUtil.getAppContext())) {
                LogUtil.debug("xiaomi register game callback failed.");
            }
            // 单独给strategySupport赋值.
            callback.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, getStrategySupport());
        } else {
            LogUtil.debug("xiaomi sdk is not available.");
        }
        // Called on both branches, so the successor check happens regardless of SDK support.
        checkSuccessor();
    }

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.XIAOMI;
    }

    @Override
    public String getSystemData(VendorKey key, String param) {
        // Only three keys get dedicated handling; every other key passes key.getKey() and param
        // straight to the SDK.
        switch (key) {
            case UNIQUE_ID:
                return getUniqueId();
            case STRATEGY_SUPPORT:
                return getStrategySupport();
            case CTRL_PRE_DOWNLOAD_SERVICE_SWITCH:
                return getShareGameData(param);
            default:
                return GameBoosterManager.getPlatformShareGameData(key.getKey(), param);
        }
    }

    @Override
    public VendorErrCode isAvailable() {
        if (GameBoosterManager.checkIfSupportGameBooster()) {
            sdkAvailable = true;
            return VendorErrCode.SUCCESS;
        }
        return VendorErrCode.XIAOMI_MOBILE_NOT_SUPPORT_SDK;
    }

    /**
     * 注册加速器提供的回调, 目前有监听温控以及其他一些异步回调数据.
     */
    private boolean registerCallbacks(Context context) {
        final GameBoosterEngineCallback gameBoosterEngineCallback = new GameBoosterEngineCallback() {
            @Override
            public void onThermalControlChanged(int level) {
                // The thermal level is forwarded as its decimal string, e.g. 3 becomes "3".
                callback.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, String.valueOf(level));
            }
        };
        final SystemCallback systemCallback = new SystemCallback() {
            @Override
            public void systemCallback(String key, String value) {
                // Exceptions are caught here so a failing update is logged rather than thrown back
                // into the SDK's caller.
                try {
                    LogUtil.debug("xiaomi system callback key %s  value: %s ", key, value);
                    VendorKey vendorKey = VendorKey.getVendorKey(key);
                    // 不在本地定义范围的key, 按原始key上报.
                    if (vendorKey == VendorKey.UNKNOWN) {
                        callback.onUpdatePhoneInfo(key, value);
                    } else {
                        callback.onUpdatePhoneInfo(vendorKey, value);
                    }
                } catch (Exception e){
                    LogUtil.debug("xiaomi system callback exception.");
                }
            }
        };

        // If the thermal registration throws, the system callback is never registered; either
        // failure returns false.
        try {
            GameBoosterManager.registerThermalControlListener(context, gameBoosterEngineCallback);
            GameBoosterManager.registerSystemCallback(context, systemCallback);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    // 获取小米的uuid信息.
    private String getUniqueId() {
        // Result mapping: null reply or a reply without "uuid" gives the NO_SUPPORT code, an empty
        // uuid gives PERMISSION_ERROR, and unparseable JSON gives EXCEPTION. Only a non-empty uuid
        // is returned as is, so callers receive error codes in the same string slot as ids.
        String reply = GameBoosterManager.getPlatformShareGameData(VendorKey.UNIQUE_ID.getKey(), null);
        if (reply != null) {
            try {
                JSONObject jsonObject = new JSONObject(reply);
                if (jsonObject.has("uuid")) {
                    String uuid = jsonObject.getString("uuid");
                    return TextUtils.isEmpty(uuid) ? VendorErrCode.XIAOMI_MOBILE_GET_DEVICE_ID_PERMISSION_ERROR.getStringCode() : uuid;
                }
            } catch (Exception e) {
                LogUtil.debug("xiaomi device get unique id exception!");
                return VendorErrCode.XIAOMI_MOBILE_GET_DEVICE_ID_EXCEPTION.getStringCode();
            }
        }
        return VendorErrCode.XIAOMI_MOBILE_GET_DEVICE_ID_NO_SUPPORT.getStringCode();
    }

    /**
     * 获取vendor支持的功能集.(通过type=1003请求接口)
     */
    public String getStrategySupport() {
        // Used both for STRATEGY_SUPPORT lookups in getSystemData and for the report sent at
        // connect time.
        return GameBoosterManager.getPlatformShareGameData(VendorKey.STRATEGY_SUPPORT.getKey(), null);
    }

    private String getShareGameData(String param) {
        return GameBoosterManager.getPlatformShareGameData(VendorKey.CTRL_PRE_DOWNLOAD_SERVICE_SWITCH.getKey(), param);
    }

    @Override
    public void updateGameInfoToSSP(int vendorType, String jsonStr) {
        // The SSP overloads delegate to updateGameInfo and so share its sdkAvailable gate.
        updateGameInfo(vendorType, jsonStr);
    }

    @Override
    public void updateGameInfoToSSP(HashMap<Integer, String> newGameInfoMap) {
        updateGameInfo(newGameInfoMap);
    }

    @Override
    public String getSSPHardwareData() {
        // 平台不支持.
        return "ERROR";
    }

    @Override
    public boolean isSSPAvailable() {
        return true;
    }

    @Override
    public void updateGameInfo(int vendorType, String jsonStr) {
        if (sdkAvailable) {
            // Builds the JSON tagged with this bridge type, then sends it through the string
            // overload, which applies the length check.
            updateGameInfo(BaseVendorBridge.buildGameInfo(vendorType, jsonStr, getBridgeType()));
        }
    }

    @Override
    public void updateGameInfo(String jsonStr) {
        // length > 2 drops tiny payloads; e.g. "{}" has length 2 and is not sent.
        if (sdkAvailable && jsonStr != null && jsonStr.length() > 2) {
            LogUtil.debug("xiaomi update game json: %s", jsonStr);
            GameBoosterManager.updateGameInfo(jsonStr);
        }
    }

    @Override
    public void updateGameInfo(HashMap<Integer, String> newGameInfoMap) {
        if (sdkAvailable) {
            updateGameInfo(BaseVendorBridge.buildGameInfo(newGameInfoMap, getBridgeType()));
        }
    }

}
