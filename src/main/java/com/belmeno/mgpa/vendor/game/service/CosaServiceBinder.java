/*
 * Binds the game service named by the package, action and descriptor constants by passing them,
 * with its service type, to GameService, which does all the work.
 */
package com.belmeno.mgpa.vendor.game.service;

import com.belmeno.mgpa.vendor.game.ServiceType;

/**
 * The COSA game service of the phone vendor.
 */
public class CosaServiceBinder extends GameService {
    public static final String PACKAGE = "com.oplus.cosa";
    public static final String ACTION = "com.oplus.cosa.action.GAME_SERVICE";
    public static final String DESCRIPTOR = "com.oplus.cosa.IGameService";

    public CosaServiceBinder() {
        super(PACKAGE, ACTION, DESCRIPTOR, ServiceType.COSASERVICE);
    }
}
