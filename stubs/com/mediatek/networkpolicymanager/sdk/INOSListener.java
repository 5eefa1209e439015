// Stand-in for the network policy SDK's event listener type (the phone's service is not rebuilt).
package com.mediatek.networkpolicymanager.sdk;

public interface INOSListener {
}
