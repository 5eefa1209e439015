package com.mediatek.networkpolicymanager.sdk;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

/**
*
* Main class of the SDK.
* 
* APP or other modules to use this sdk, they need to new a object or get a instance of this class 
* and call some interfaces according to their own needs. 
*
*/
public class NOSManager
{
    public NOSManager()
    {
        // Every construction repeats the remote capability queries and overwrites the shared
        // static result, including when sInstance is created at class load.
        checkAPKCapability();
    }

    // result of the capability calculation; must be initialized before sInstance is created
    public static int sSupportedAPKCapability = -20;

    /**
     * Declared after sSupportedAPKCapability so the constructor's result is not reset to -20 by a
     * later static initializer.
     */
    private static NOSManager sInstance = new NOSManager();

    /**
     * Null until a calculation reaches code 20 or 10, and again after one gives -20 or -10.
     */
    public String apkCapability = null;
    
    public static NOSManager getInstance()
    {
        return sInstance;
    }

    public String getSDKCapability()
    {
        return NetworkPolicyManager.getDefaultInstance().getSDKCapability();
    }
    
/**
* The current function is used to get the capability of the server
* @param iBundle  -preserved parameter
* @return capability of the server
*/
    public String getNOSServerCapability(Bundle iBundle)
    {
        return NetworkPolicyManager.getDefaultInstance().getNOSServerCapability(iBundle);
    }

    /**
    * calculate the capability of APK
    * @param sdkCapability capability reported by the SDK
    * @return capability of APK
    */
    public String calculateAPKCapability(String sdkCapability)
    {
        logi("Call calculateAPKCapability sdkCapability:" + sdkCapability);
        String cap = getNOSServerCapability(null), serverCap = cap;
 
        // An empty or null server string is treated as absent and ends in code -20.
        if(TextUtils.isEmpty(cap)){
            cap = null;
        }
        else{
            String[] serverCapabilities = cap.split(",");
            // cap keeps only the first comma-separated field; serverCap keeps the whole string.
            cap = serverCapabilities[0];
        }
        
        // the server capability may not be a valid number; log and give up in that case
        float capValue;
        try {
            // An absent server value maps to -1 so it falls into the -20 branch below.
            capValue = (cap == null) ? (float) -1.0 : Float.valueOf(cap);
        } catch (NumberFormatException e) {
            logi("calculateAPKCapability (cap == null) ? (float) -1.0 : Float.valueOf(cap) NumberFormatException" + e);
            return null;
        } catch (NullPointerException e) {
            logi("calculateAPKCapability (cap == null) ? (float) -1.0 : Float.valueOf(cap) NullPointerException" + e);
            return null;
        }
        
        // Result codes, for example with SDK "1.8": server "" or "0" gives -20; server "2.0" gives
        // 20 and APK "1.8"; server "1.5" gives 10 and APK "1.5".
        if (capValue <= 0) {
            sSupportedAPKCapability = -20;
            apkCapability = null;
        }else if (capValue >= Float.valueOf(sdkCapability)) {
            if (serverCap.split(",").length > 1) {
                String[] serverCapabilities = serverCap.split(",");
                try {
                    if (Float.valueOf(serverCapabilities[1]) > Float.valueOf(sdkCapability)) {
                        sSupportedAPKCapability = -10;
                        apkCapability = null;
                    }else{
                        sSupportedAPKCapability = 20;
                        apkCapability = sdkCapability;
                    }
                } catch (NumberFormatException e) {
                    logi("calculateAPKCapability Float.valueOf(cap.split(\",\")[1]) NumberFormatException" + e);
                    return null;
                } catch (NullPointerException e) {
                    logi("calculateAPKCapability Float.valueOf(cap.split(\",\")[1]) NullPointerException" + e);
                    return null;
                }
            } else {
                sSupportedAPKCapability = 20;
                apkCapability = sdkCapability;
            }            
        }else { // capValue < sdkCapability
            sSupportedAPKCapability = 10;
            // The server value is re-rendered from the float, so server "1" becomes APK "1.0".
            sdkCapability = String.valueOf(capValue);
            apkCapability = sdkCapability;
        }
     
        return (apkCapability);
    }

    public int checkAPKCapability()
    {
        // The code is static, so every instance reports the last calculation made by any of them.
        getAPKCapability();
        logi("Call getAPKCapability iCalculateAPKCapability:" + sSupportedAPKCapability);
        return sSupportedAPKCapability;
    }

    public String getAPKCapability()
    {
        String sdkCapability = getSDKCapability();
        String result = calculateAPKCapability(sdkCapability);
        logi("[FastSwitch]: calculateAPKCapability, SDK Capability = " + sdkCapability + ", APK Capability = " + result);
        return result;
    }
    
/**
 * The current function is used to judge version
 * @param versionRequested APK version
 * @return version result of check
 */
    public int versionSupported(String versionRequested)
    {
        logi("Call versionSupported:" + versionRequested);
        return NetworkPolicyManager.getDefaultInstance().versionSupported(versionRequested);
    }
    
    /**
    * The current function registers a listener for the given event
    * @param listener interface/event need APP/SDK to listen
    */
    public void addINOSListener(INOSListener iListener,String iEventName, Bundle iBundle)
    {
        logi("Call addINOSListener capability:" + iEventName);
        NetworkPolicyManager.getDefaultInstance().addINOSListener(iListener,iEventName,iBundle);
    }
    
    /**
     * The current function is used to start monitoring the specified network
     * @param iNetworkType is the monitor network type
     * @param iBundle optional parameters, such as the interface name
     *  call NetworkPolicyManager.getDefaultInstance().startMonitor
     */
    public void startMonitor(int iNetworkType, Bundle iBundle)
    {
        String path = "default";
        if (iBundle != null)
        {
            // Used only for the log line. The bundle is forwarded unchanged, and "default" shows
            // when it is null or lacks "interfacename".
            path = iBundle.getString("interfacename", "default");
        }
        logi("Call startMonitor networkType:" + iNetworkType + ", Interface name:" + path);
        NetworkPolicyManager.getDefaultInstance().startMonitor(iNetworkType, iBundle);
    }
    
    /**
     * The current function is used to get the link quality
     * @param iNetworkType is the monitor network type
     * @return the quality of current network
     * call  NetworkPolicyManager.getDefaultInstance().getLocalLinkQuality    
     */
    public int getLocalLinkQuality(int iNetworkType,Bundle iBundle)
    {
        logi("Call getLocalLinkQuality networkType:" + iNetworkType);
        return NetworkPolicyManager.getDefaultInstance().getLocalLinkQuality(iNetworkType, iBundle);
    }
    
    /**
     * The current function is used to get current monitoring state of specific network type
     * @param iNetworkType is the monitor network type
     * @return the monitor state of current network
     * call NetworkPolicyManager.getDefaultInstance().getMonitorState
     */
    public int getMonitorState(int iNetworkType,Bundle iBundle)
    {
        logi("Call getMonitorState networkType:" + iNetworkType);
        return NetworkPolicyManager.getDefaultInstance().getMonitorState(iNetworkType, iBundle);
    }

    /**
     * print debug log
     * @param iString Text to output
     */
    private static void logi(String iString)
    {
        // getMethodName returns null, so every line carries the prefix "null:".
        Log.i("NOSManager", "JXNPSSDK: " + getMethodName(false) + ":" + iString);
    }

    /**
     * Placeholder for the name of the calling method
     * @return always null
     */
    private static String getMethodName(boolean isCurrMethod)
    {
        return null;
    }
}
