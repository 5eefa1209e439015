/*
 * Runs a pay request through RequestManager.executeSync against a local PayServer on two paths.
 * With no active network, the answer is built locally and marked noRetry. When the first reply
 * carries order ret 1094, the manager clears the app's keys and resends exactly once.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import http.HttpResponse;
import http.PayServer;
import requests.RetryableRequest;
import security.KeyStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkInterceptorTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void offlineAnswersNotConnectedWithoutRetry() throws Exception {
        try (PayServer server = new PayServer().reply(200, "{\"ret\":0}")) {
            // With no active network info, the response is expected to be marked noRetry, and
            // ResultBuilder is expected to map it to error code 20006.
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            HttpResponse response = new RequestManager(null).executeSync(new PayRequest(server.url(), "game", "1"));
            assertTrue(response.noRetry);
            assertEquals(20006, new ResultBuilder(context, response).errorCode);
        }
    }

    @Test
    public void expiredKeyClearsKeysAndResendsOnce() throws Exception {
        // KeyStore's name layout for app game with id 1 gives 4.06.091 + _1 + _game +
        // _CryptEncodeKey, so clear must remove exactly this entry.
        String stored = "4.06.091_1_game_CryptEncodeKey";
        context.getSharedPreferences("pay_keys", 0).edit().putString(stored, "old").commit();
        // Three replies are queued but only two are expected to be taken, and the resend's 1099
        // answer comes back as it is; the unused third reply shows there is no second resend.
        try (PayServer server = new PayServer().reply(200, "{\"order\":{\"ret\":1094}}")
                .reply(200, "{\"info\":{\"ret\":1099}}").reply(200, "{\"ret\":0}")) {
            RequestManager manager = new RequestManager(null);
            // A key in memory as well, so the assertions show both the in-memory and the stored
            // copies are cleared.
            manager.keyStore.saveKey("game", "1", "old");
            HttpResponse response = manager.executeSync(new RetryableRequest(server.url(), "game", "1"));
            assertEquals("{\"info\":{\"ret\":1099}}", response.body);
            assertEquals(2, server.received.size());
            assertEquals("", manager.keyStore.getKey("game", "1"));
            assertEquals("", KeyStore.readValue(context, stored));
        }
    }
}
