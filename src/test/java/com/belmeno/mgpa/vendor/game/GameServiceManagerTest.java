/*
 * Tests GameServiceManager's binding to vendor game services under Robolectric. A successful COSA
 * bind reports COSASERVICE to the connection listener. After that, game data sent as JSON reaches
 * each registered listener and can be read whole or by key. When neither the Oiface nor the COSA
 * action can be bound, the listener hears one disconnect in all and no service info is kept.
 */
package com.belmeno.mgpa.vendor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.belmeno.mgpa.vendor.game.service.CosaServiceBinder;
import com.belmeno.mgpa.vendor.game.service.OifaceServiceBinder;
import com.oplus.games.VendorGameService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameServiceManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> states = new ArrayList<>();
    /**
     * Records, in order, each connection by its service type name and each disconnect as
     * disconnected.
     */
    private final ServiceConnectionListener listener = new ServiceConnectionListener() {
        @Override
        public void onServiceConnected(ServiceType serviceType) {
            states.add(serviceType.name());
        }

        @Override
        public void onServiceDisconnected() {
            states.add("disconnected");
        }
    };

    @Test
    public void bindsTheCosaServiceAndRelaysGameData() {
        // Makes a bind to the COSA action and package succeed, with a VendorGameService answering
        // to the COSA descriptor.
        Intent intent = new Intent(CosaServiceBinder.ACTION).setPackage(CosaServiceBinder.PACKAGE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(CosaServiceBinder.PACKAGE, "GameService"), new VendorGameService(CosaServiceBinder.DESCRIPTOR));
        GameServiceManager manager = new GameServiceManager();
        List<String> events = new ArrayList<>();

        manager.bindCosaService(app, listener);
        // No game data is expected before the main looper is idled.
        assertNull(manager.getGameData());
        // Runs the posted work so the service connection callback arrives.
        shadowOf(Looper.getMainLooper()).idle();
        // Registered after connecting, and still expected to receive the data sent next.
        manager.registerListener(events::add);
        manager.sendGameData("{\"fps\":\"60\",\"scene\":\"2\"}");

        assertEquals("[COSASERVICE]", states.toString());
        assertEquals("[{\"fps\":\"60\",\"scene\":\"2\"}]", events.toString());
        assertEquals("60", manager.getGameDataByKey("fps"));
        assertTrue(manager.getGameData().contains("\"scene\":\"2\""));
        assertTrue(manager.getServiceInfo().contains(CosaServiceBinder.DESCRIPTOR));
    }

    @Test
    public void onlyAFailedCosaBindReportsADisconnect() {
        // Both actions fail to bind, so only the listener's disconnect path can run.
        shadowOf(app).declareActionUnbindable(CosaServiceBinder.ACTION);
        shadowOf(app).declareActionUnbindable(OifaceServiceBinder.ACTION);
        GameServiceManager manager = new GameServiceManager();

        manager.bindOifaceService(app, listener);
        manager.bindCosaService(app, listener);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[disconnected]", states.toString());
        // No service info is expected after the failed binds.
        assertNull(manager.getServiceInfo());
    }
}
