/*
 * Singleton holding the latest battery and memory readings pushed in through its setters, and
 * answering integer queries by numeric type code through getInfo. The setters normalize raw
 * values: temperature and voltage are cut down by repeated division by ten, and negative current
 * and temperature are made positive. getInfo maps the code to ApmInfoType by ordinal; some types
 * return cached fields, others call live helpers, and codes with no case return -2.
 */
package com.valneria.gpm.apm;

import android.content.Context;
import android.os.Build;

import com.valneria.gpm.jni.GPMNativeHelper;
import com.valneria.gpm.receiver.BatteryMgr;
import com.valneria.gpm.utils.DeviceInfoHelper;

public class ApmInfoMgr {
    /**
     * Volatile so that the double-checked locking in getInstance never exposes a partly built
     * instance.
     */
    private static volatile ApmInfoMgr sApmInfoMgr = null;

    private ApmInfoMgr() {
        mVoltage = 0;
        mCurrentNow = 0;
        mStatus = false;
        mBatteryTemp = 0;
        mCacheSwap = 0;
        mCachePss = 0;
    }

    /**
     * Makes the value positive, then divides by ten until it is at most 100; for example -385
     * becomes 385, then 38, and 1000 becomes 100.
     */
    public void setBatteryTemp(int iBatteryTemp) {
        int iTemp = iBatteryTemp;
        if (iBatteryTemp < 0) {
            iTemp = iBatteryTemp * -1;
        }
        while (iTemp > 100) {
            iTemp = iTemp / 10;
        }
        mBatteryTemp = iTemp;
    }

    /**
     * Divides by ten until the value is at most 10; for example 3850 gives 385, 38, then 3.
     * Negative input passes through unchanged.
     */
    public void setVoltage(int voltage) {
        int iVoltage = voltage;
        while (iVoltage > 10) {
            iVoltage = iVoltage / 10;
        }
        mVoltage = iVoltage;
    }

    public void setCurrentNow(int current) {
        // Integer.MIN_VALUE negates to itself, so that input stays negative.
        mCurrentNow = current < 0 ? current * -1 : current;
    }
    public void setStatus(int status) {
        // Before Android O any nonzero status counts as true; from O on, only 3 and 4 count as
        // false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            mStatus  = status == 0 ? false : true;
        } else {
            mStatus  = (status==3 || status == 4) ? false : true;
        }
    }

    public static ApmInfoMgr getInstance() {
        if (sApmInfoMgr == null) {
            synchronized (ApmInfoMgr.class) {
                if (sApmInfoMgr == null) {
                    sApmInfoMgr = new ApmInfoMgr();
                }
            }
        }
        return sApmInfoMgr;
    }

    public void setCacheMemInfo(MemInfoFetcher.PssInfo pssInfo) {
        // Stored raw; getInfo shifts these values right by 10 when it returns them.
        mCacheSwap = pssInfo.mSwap;
        mCachePss = pssInfo.mPss;
    }

    /**
     * Returns the raw cached value, without the shift by 10 that getInfo applies.
     */
    public int getsPssCache() {
        return mCachePss;
    }

    /**
     * Linear search by ordinal; a code outside 0..10 maps to Unknown, which reaches the -2 return.
     */
    private ApmInfoType getApmInfoType(int type) {
        for(ApmInfoType value : ApmInfoType.values()) {
            if (value.ordinal() == type) {
                return value;
            }
        }
        return ApmInfoType.Unknown;
    }

    public int getInfo(Context context, int type, boolean withCache){
        ApmInfoType infoType = getApmInfoType(type);
        switch (infoType) {
            case Pss: {
                if (withCache) { //cache
                    // A right shift by 10 divides by 1024, so 204800 returns 200.
                    return mCachePss >> 10;
                }else {
                    return MemInfoFetcher.getPssMemorySize(context, false).mPss >> 10;
                }
            }
            case CurrentNow: {
                if (withCache) { //cache
                    // The cached current is returned as stored, while the live reading below is
                    // shifted right by 10.
                    return mCurrentNow;
                }else {
                    return BatteryMgr.getBatteryCurrent(context) >> 10;
                }
            }
            case Voltage:
                return mVoltage;
            case Status:
                return mStatus ? 1 : 0;
            case BatteryTemperature: {
                int iTemperture = GPMNativeHelper.getNativeBatteryTemp();
                // A zero native reading leaves the previous mBatteryTemp in place.
                if(iTemperture != 0){
                    setBatteryTemp(iTemperture);
                }
                return mBatteryTemp;
            }
            case WifiFreqEnable5G:
                return  DeviceInfoHelper.isWifiEnable5GHz(context) ? 1 : 0;

            case Swap: {
                if (withCache) { //cache
                    return mCacheSwap >> 10;
                }else {
                    return MemInfoFetcher.getPssMemorySize(context, false).mSwap >> 10;
                }
            }
        }
        // Reached for Unknown, CpuTemperature, IOSThermalState, MonoReserved and out-of-range
        // codes.
        return -2;
    }
    private int mVoltage;
    private int mCurrentNow;
    private boolean mStatus;
    private int mBatteryTemp;

    private int mCacheSwap;
    private int mCachePss;

    /**
     * Ordinal order is the numeric code callers pass to getInfo, so reordering or inserting
     * constants changes which data each code returns.
     */
    private enum ApmInfoType {
        // 0
        Unknown,
        // 1
        Pss,
        // 2
        CurrentNow,
        // 3
        Voltage,
        // 4
        Status,
        // 5
        BatteryTemperature,
        // 6
        CpuTemperature,
        // 7
        IOSThermalState,
        // 8
        WifiFreqEnable5G,
        // 9
        Swap,
        // 10
        MonoReserved,

    }
}
