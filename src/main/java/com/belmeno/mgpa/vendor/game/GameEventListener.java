/*
 * Callback that GameServiceManager passes to the bound game service to receive event strings.
 */
package com.belmeno.mgpa.vendor.game;

public interface GameEventListener {

	void onGameEvent(String eventStr);
}
