package com.belmeno.mgpa;

/**
 * The service the game reaches MGPA through.
 */
public interface IMGPAService {

    /**
     * A touch event handed on to the shield hooks.
     */
    class TouchEventWrapper {
    }
}
