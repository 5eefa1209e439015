/*
 * Binds the game service named by the package, action and descriptor constants, giving them with
 * its service type to GameService, which does all the work.
 */
package com.belmeno.mgpa.vendor.game.service;

import com.belmeno.mgpa.vendor.game.ServiceType;

/**
 * The OIFACE game service of the phone vendor.
 */
public class OifaceServiceBinder extends GameService {
    public static final String PACKAGE = "com.oplus.oiface";
    public static final String ACTION = "com.oplus.oiface.action.GAME_SERVICE";
    public static final String DESCRIPTOR = "com.oplus.oiface.IGameService";

    public OifaceServiceBinder() {
        super(PACKAGE, ACTION, DESCRIPTOR, ServiceType.OIFACESERVICE);
    }
}
