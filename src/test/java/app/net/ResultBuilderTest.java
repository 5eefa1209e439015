/*
 * Checks how ResultBuilder turns responses from RequestManager.executeSync into an error code and
 * a message. A JSON ret, even written as a string, becomes the code, and its msg becomes the
 * message. A non-JSON body gives -101, a read timeout gives 20002, and an HTTP error status gives
 * a message naming the status. An SSL handshake failure caused by an expired certificate gives
 * 20100.
 */
package app.net;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import http.HttpResponse;
import http.PayServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.cert.CertificateExpiredException;

import javax.net.ssl.SSLHandshakeException;

@RunWith(RobolectricTestRunner.class)
public class ResultBuilderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Sends a fresh PayRequest on each call, so each one takes the next queued reply; a
     * readTimeout of 0 takes the client's timeout.
     */
    private ResultBuilder send(String url, int readTimeout) {
        PayRequest request = new PayRequest(url, "game", "1");
        request.readTimeout = readTimeout;
        return new ResultBuilder(context, new RequestManager(null).executeSync(request));
    }

    @Test
    public void answersBecomeCodesAndMessages() throws Exception {
        try (PayServer server = new PayServer().reply(200, "{\"ret\":\"1018\",\"msg\":\"expired\"}")
                .reply(200, "busy").reply(200, "{}", 2000).reply(404, "")) {
            ResultBuilder json = send(server.url(), 0);
            assertEquals(1018, json.errorCode);
            assertEquals("expired", json.resultMsg);
            assertEquals(-101, send(server.url(), 0).errorCode);
            // The third send uses a 300 ms read timeout and is expected to end as 20002.
            assertEquals(20002, send(server.url(), 300).errorCode);
            assertEquals("Network error (error code404)", send(server.url(), 0).resultMsg);
        }

        // Built by hand without a server, so the exception chain is exactly an
        // SSLHandshakeException caused by a CertificateExpiredException.
        HttpResponse expired = new HttpResponse();
        expired.request = new PayRequest("https://127.0.0.1/pay", "game", "1");
        expired.exception = new SSLHandshakeException("handshake failed");
        expired.exception.initCause(new CertificateExpiredException(
                "Certificate expired at Sat Jan 01 00:00:00 GMT 2022 (compared to Mon Jan 03 00:00:00 GMT 2022)"));
        assertEquals(20100, new ResultBuilder(context, expired).errorCode);
    }
}
