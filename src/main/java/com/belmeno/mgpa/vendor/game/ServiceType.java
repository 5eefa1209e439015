/*
 * Identifies which game service, if any, GameServiceManager is bound to; NONE means unbound.
 */
package com.belmeno.mgpa.vendor.game;

public enum  ServiceType {

	NONE(-1),
	OIFACESERVICE(0),
	COSASERVICE(1);

	private ServiceType(int type) {
	}
}
