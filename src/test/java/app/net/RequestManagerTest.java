/*
 * Tests RequestManager's sync and queued sending against a local PayServer, and refreshKeys, which
 * rebuilds an app's pay key from the values KeyStore keeps in SharedPreferences. The key is
 * encrypted here the same way CryptoUtil.decrypt reads it back: AES/ECB/PKCS5, then Base64 without
 * wrapping. With all three stored values present, refreshKeys restores the key and returns false.
 * Without the key time, it clears the stored keys and returns true.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import http.HttpResponse;
import http.PayServer;
import security.KeyStore;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void enqueueAndExecuteSyncReachTheServer() throws Exception {
        // Replies are served in order: the first goes to executeSync and the second to the
        // enqueued call.
        try (PayServer server = new PayServer().reply(200, "{\"ret\":0,\"msg\":\"sync\"}").reply(200, "{\"ret\":0,\"msg\":\"async\"}")) {
            RequestManager manager = new RequestManager(null);
            PayRequest request = new PayRequest(server.url(), "game", "1");
            request.params = "offer=7";
            assertEquals("{\"ret\":0,\"msg\":\"sync\"}", manager.executeSync(request).body);

            // Capacity 1 holds the single callback result handed over from the dispatcher's
            // thread; poll waits up to 10 seconds for it.
            ArrayBlockingQueue<HttpResponse> answers = new ArrayBlockingQueue<>(1);
            ResponseCallback callback = new ResponseCallback() {
                public void onResponse(HttpResponse response) { answers.add(response); }
            };
            manager.enqueue(request, callback);
            assertEquals("{\"ret\":0,\"msg\":\"async\"}", answers.poll(10, TimeUnit.SECONDS).body);
            // The callback is expected to carry back the very request that was enqueued.
            assertSame(request, callback.request);
            // The server's record of the second request is expected to be the params set above.
            assertEquals("offer=7", server.received.get(1));
        }
    }

    @Test
    public void refreshKeysRestoresStoredKeysOrClearsThem() throws Exception {
        // Sixteen UTF-8 bytes make a valid AES-128 key, so decrypting crypt with it gives back
        // payKey.
        String encodeKey = "0123456789abcdef";
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(encodeKey.getBytes("UTF-8"), "AES"));
        String crypt = Base64.encodeToString(cipher.doFinal("payKey".getBytes("UTF-8")), Base64.NO_WRAP);
        // KeyStore's stored-name prefix for app game with id 1; the three suffixes follow.
        String prefix = "4.06.091_1_game_";
        context.getSharedPreferences("pay_keys", 0).edit().putString(prefix + "EncodeKey", encodeKey)
                .putString(prefix + "CryptEncodeKey", crypt).putString(prefix + "CryptEncodeKeyTime", "1700000000").commit();

        RequestManager manager = new RequestManager(null);
        // All three values are stored, so the key is expected to be decrypted into memory and the
        // call to return false.
        assertFalse(manager.refreshKeys(context, "game", "1"));
        assertEquals("payKey", manager.keyStore.getKey("game", "1"));

        // Without the key time, a fresh manager with nothing in memory is expected to clear the
        // stored keys and return true.
        context.getSharedPreferences("pay_keys", 0).edit().remove(prefix + "CryptEncodeKeyTime").commit();
        RequestManager fresh = new RequestManager(null);
        assertTrue(fresh.refreshKeys(context, "game", "1"));
        assertEquals("", KeyStore.readValue(context, prefix + "CryptEncodeKey"));
        // An empty app name is expected to return false.
        assertFalse(fresh.refreshKeys(context, "", "1"));
    }
}
