/*
 * Runs HttpCall against PayServer to check retries: each failed attempt triggers a retry until a
 * success or until retryTimes is used up, and interceptors are told about requests, responses and
 * retries in a fixed order.
 */
package net.jalvovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import http.HttpCall;
import http.HttpClient;
import http.HttpRequest;
import http.HttpResponse;
import http.PayServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RetryingHttpExecutorTest {
    /**
     * Each callback appends its name: ">" for a request, the status code for a response, and
     * "retry/max" for a retry.
     */
    private static RequestInterceptor logTo(StringBuilder log, String name) {
        return new RequestInterceptor() {
            public void onRequest(HttpRequest request) { log.append(name).append('>'); }
            public void onResponse(HttpRequest request, HttpResponse response) { log.append(name).append(response.code).append(' '); }
            public void onRetry(int retry, int maxRetry, HttpRequest request, HttpResponse response) { log.append(name).append(retry).append('/').append(maxRetry).append(' '); }
        };
    }

    @Test
    public void retriesFailedAttemptsAndTellsInterceptorsInOrder() throws Exception {
        // Five replies in order: the first call uses 500, 500 and 200, and the second uses 500 and
        // 503.
        try (PayServer server = new PayServer().reply(500, "").reply(500, "").reply(200, "paid")
                .reply(500, "").reply(503, "")) {
            HttpClient client = new HttpClient();
            client.retryTimes = 3;
            StringBuilder log = new StringBuilder();
            client.executor.interceptors.add(logTo(log, "A"));
            client.executor.interceptors.add(logTo(log, "B"));
            HttpRequest request = new HttpRequest(server.url());
            HttpResponse response = new HttpCall(client, request).execute(true);
            assertEquals("paid", response.body);
            assertEquals(2, request.retryCount);
            assertFalse(request.retryExhausted);
            // onRequest runs in the order the interceptors were added (A then B), onResponse in
            // reverse (B then A), and onRetry in the order they were added. Two retries out of
            // three reach the 200.
            assertEquals("A>B>B500 A500 A1/3 B1/3 A>B>B500 A500 A2/3 B2/3 A>B>B200 A200 ", log.toString());

            // The same request object is sent again with one retry allowed: 500, then 503, after
            // which retryExhausted is set, and the server has received 3 + 2 = 5 bodies.
            client.retryTimes = 1;
            client.executor.interceptors.clear();
            response = new HttpCall(client, request).execute(true);
            assertEquals(503, response.code);
            assertTrue(request.retryExhausted);
            assertEquals(5, server.received.size());
        }
    }
}
