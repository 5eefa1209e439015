/*
 * Holds one vendor's parsed strategy settings: a support flag, an enabled flag, a version, feature
 * IDs and strategy entries. Each add method creates its list on first use. toString labels the
 * fields with the SupportFunc, SupportScene and IsSupport keys.
 */
package com.belmeno.mgpa.vendor.strategy;

import com.belmeno.mgpa.vendor.VendorStrategy;

import java.util.ArrayList;

/**
 * Both lists stay null until their first add, so readers must treat null as empty. Duplicates are
 * kept.
 */
public class StrategyConfig {
    public String version;

    public boolean supported;
    /**
     * Defaults to true, and nothing in this class clears it.
     */
    public boolean enabled = true;
    public ArrayList<Integer> funcIds = null;
    public ArrayList<VendorStrategy> strategies = null;
    public void addFuncId(int id) {
        if (funcIds == null) {
            funcIds = new ArrayList<>();
        }
        funcIds.add(id);
    }

    public void addStrategy(VendorStrategy strategy) {
        if (strategies == null) {
            strategies = new ArrayList<>();
        }
        strategies.add(strategy);
    }

    @Override
    public String toString() {
        // A null list prints as empty text, and supported prints as 1 or 0.
        return "IsSupport" + ": " +(supported ? "1" : "0") + ", " +
                "SupportFunc" + ": " + (strategies == null ? "" : strategies.toString()) + ", " +
                "SupportScene"+ ": " + (funcIds == null ? "" : funcIds.toString());
    }
}
