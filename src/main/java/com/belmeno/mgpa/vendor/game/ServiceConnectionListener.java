/*
 * Callback reporting that a game service binding connected, with its type, or disconnected.
 */
package com.belmeno.mgpa.vendor.game;

public interface ServiceConnectionListener {

	void onServiceConnected(ServiceType serviceType);
	void onServiceDisconnected();

}
