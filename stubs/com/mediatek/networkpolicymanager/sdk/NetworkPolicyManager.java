// Stand-in for the phone's network policy SDK entry (the phone's network policy service is a device, not rebuilt).
package com.mediatek.networkpolicymanager.sdk;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.HashSet;

public class NetworkPolicyManager {
    /** Capability of this SDK, a numeric version string. */
    private static final String SDK_CAPABILITY = "2.0";

    /** This machine has no network policy service. */
    private static NetworkPolicyManager sDefault = new NetworkPolicyManager(null, "");

    private final INetworkPolicyService mService;
    private final String mServerCapability;
    private final HashMap<String, INOSListener> mListeners = new HashMap<>();
    private final HashSet<Integer> mMonitored = new HashSet<>();

    /**
     * @param service the binder of the phone's network policy service, null where there is none
     * @param serverCapability the capability that service reports
     */
    public NetworkPolicyManager(IBinder service, String serverCapability) {
        mService = INetworkPolicyService.Stub.asInterface(service);
        mServerCapability = serverCapability;
    }

    public static NetworkPolicyManager getDefaultInstance() {
        return sDefault;
    }

    public String getSDKCapability() {
        return SDK_CAPABILITY;
    }

    /** Empty when there is no service. */
    public String getNOSServerCapability(Bundle bundle) {
        return mService == null ? "" : mServerCapability;
    }

    /** The service's answer, or -1 when there is no service or it died. */
    public int versionSupported(String versionRequested) {
        if (mService == null) {
            return -1;
        }
        try {
            return mService.versionSupported(versionRequested);
        } catch (RemoteException e) {
            return -1;
        }
    }

    public void addINOSListener(INOSListener listener, String eventName, Bundle bundle) {
        mListeners.put(eventName, listener);
    }

    /** Monitoring needs the service. */
    public void startMonitor(int networkType, Bundle bundle) {
        if (mService != null) {
            mMonitored.add(networkType);
        }
    }

    /** -1: the quality is measured by the phone's service, which is not here. */
    public int getLocalLinkQuality(int networkType, Bundle bundle) {
        return -1;
    }

    /** 1 while the network type is monitored, else 0. */
    public int getMonitorState(int networkType, Bundle bundle) {
        return mMonitored.contains(networkType) ? 1 : 0;
    }
}
