package com.mediatek.networkpolicymanager.sdk;

/**
 * Stand-in for the network policy SDK's event listener type (the phone's service is not rebuilt).
 */
public interface INOSListener {
}
