/*
 * isValid is true only when the message, its method name and its content are all non-null; empty
 * content still counts.
 */
package com.valneria.gpm.messageobserver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ObserverMessageTest {
    @Test
    public void validOnlyWithAMessageItsMethodNameAndContent() {
        assertTrue(ObserverMessage.isValid(new ObserverMessage("onEvent", "", false)));
        assertFalse(ObserverMessage.isValid(null));
        assertFalse(ObserverMessage.isValid(new ObserverMessage(null, "{}", true)));
        assertFalse(ObserverMessage.isValid(new ObserverMessage("onEvent", null, false)));
    }
}
