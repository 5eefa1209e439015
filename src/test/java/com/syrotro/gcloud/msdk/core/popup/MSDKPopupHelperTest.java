/*
 * Checks that createPopupCallback returns an IMSDKPopupWindowCallback whose onComplete goes
 * straight to the native popupCallback method.
 */
package com.syrotro.gcloud.msdk.core.popup;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syrotro.gcloud.msdk.popup.IMSDKPopupWindowCallback;

import org.junit.Test;

public class MSDKPopupHelperTest {

    @Test
    public void popupCallbackRoutesOnCompleteToNative() {
        Object callback = MSDKPopupHelper.createPopupCallback(1L, 2L);
        assertTrue(callback instanceof IMSDKPopupWindowCallback);
        try {
            ((IMSDKPopupWindowCallback) callback).onComplete(IMSDKPopupWindowCallback.Action.COMMIT, "done");
            // Reached only if onComplete returned normally, which means the native method was
            // never called.
            fail();
        } catch (UnsatisfiedLinkError e) {
            // No native library in a test: reaching it proves onComplete went to the native call.
            assertTrue(e.getMessage(), e.getMessage().contains("MSDKPopupHelper.popupCallback"));
        }
    }
}
