/*
 * Holds the process-wide vendor strategy configuration parsed from a JSON reply. loadConfig builds
 * a fresh StrategyConfig from the JSON's version, supported-strategy list, scene list and
 * IsSupport flag. isStrategySupported and isFuncSupported then query that config and return false
 * until one exists. strategyJson is a separate raw string stored and read through its own
 * accessors; loadConfig does not touch it.
 */
package com.belmeno.mgpa.vendor.strategy;

import android.text.TextUtils;

import com.belmeno.mgpa.vendor.VendorKey;
import com.belmeno.mgpa.vendor.VendorStrategy;
import com.belmeno.mgpa.vendor.utils.LogUtil;

import org.json.JSONObject;

public class StrategyManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private volatile static StrategyManager instance;
    public String strategyJson = null;

    public StrategyConfig config = null;

    private StrategyManager() {
    }

    /**
     * 解析scene_ids
     */
    public static void parseSceneIds(String value, StrategyConfig config) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        // Items that fail Integer.parseInt, including ones with spaces, are skipped silently; e.g.
        // "1,x,3" adds ids 1 and 3.
        String[] items = value.split(",");

        for (String item : items) {
            try {
                int id = Integer.parseInt(item);
                config.addFuncId(id);
            } catch (Exception e) {
                // ignored
            }
        }
    }

    public static StrategyManager getInstance() {
        if (null == instance) {
            synchronized (StrategyManager.class) {
                if (null == instance) {
                    instance = new StrategyManager();
                }
            }
        }
        return instance;
    }

    /**
     * 解析strategies
     */
    private static void parseStrategies(String value, StrategyConfig config) {
        // Only called with a non-empty value from loadConfig; names that map to NOT_FOUND are
        // dropped.
        String[] items = value.split(",");
        for (String item : items) {
            VendorStrategy strategy = VendorStrategy.getStrategy(item);
            if (strategy != VendorStrategy.NOT_FOUND) {
                config.addStrategy(strategy);
            }
        }
    }

    public String getStrategyJson() {
        if (strategyJson == null) {
            return null;
        }
        return strategyJson;
    }

    public void loadConfig(String jsonStr) {
        // 如果获取不到策略, 设备可能不支持.
        if (jsonStr == null) {
            LogUtil.debug("the vendor strategy get null, maybe device is not support!");
            return;
        }

        String value = "";
        try {
            LogUtil.debug("the vendor strategy json: %s", jsonStr);
            // Invalid JSON throws here, before config is replaced, so the previous config
            // survives; a null jsonStr likewise leaves it as it was.
            JSONObject jsonObject = new JSONObject(jsonStr);
            config = new StrategyConfig();
            String version = jsonObject.optString("Version", "");
            if (!TextUtils.isEmpty(version)) {
                config.version = version;
            }

            // The literal key SupportFunc wins over the VendorKey key; either one marks the device
            // supported, even if its list is empty.
            if (jsonObject.has("SupportFunc")) {
                config.supported = true;
                value = jsonObject.optString("SupportFunc");
            } else if (jsonObject.has(VendorKey.STRATEGY_SUPPORT.getKeyStr())) {
                config.supported = true;
                value = jsonObject.optString(VendorKey.STRATEGY_SUPPORT.getKeyStr());
            }
            if (!TextUtils.isEmpty(value)) {
                // Brackets are removed only when both are present; e.g. "[1,2]" becomes "1,2"
                // before splitting.
                if (value.contains("[") && value.contains("]")) {
                    value = value.replace("[", "").replace("]", "");
                }
                parseStrategies(value, config);
            }

            value = "";
            if (jsonObject.has("SupportScene")) {
                value = jsonObject.optString("SupportScene");
            } else if (jsonObject.has(VendorKey.SCENE_SUPPORT.getKeyStr())) {
                value = jsonObject.optString(VendorKey.SCENE_SUPPORT.getKeyStr());
            }
            if (!TextUtils.isEmpty(value)) {
                // Here brackets are stripped unconditionally; e.g. "[3,7]" becomes "3,7" and adds
                // ids 3 and 7.
                parseSceneIds(value.replace("[", "").replace("]", ""), config);
            }

            // IsSupport can only turn supported on; a 0 or missing value leaves true in place if a
            // function key already set it.
            if (jsonObject.optInt("IsSupport", 0) == 1) {
                config.supported = true;
            } else {
                LogUtil.debug("this vendor device don't support any strategy!");
            }
        } catch (Exception e) {
            // An exception thrown after the new config was assigned leaves that config partially
            // filled.
            e.printStackTrace();
            LogUtil.error("the vendor strategy json parse exception!");
        }
    }

    /**
     * 该功能是否支持
     */
    public boolean isFuncSupported(int id) {
        if (config == null || config.funcIds == null) {
            return false;
        }
        // The int is autoboxed to Integer for the lookup.
        return config.funcIds.contains(id);
    }

    /**
     *  该策略是否支持
     */
    public boolean isStrategySupported(VendorStrategy strategy) {
        if (config == null || null == config.strategies) {
            return false;
        }
        return config.strategies.contains(strategy);
    }

    public void setStrategyJson(String json){
        strategyJson = json;
    }
}
