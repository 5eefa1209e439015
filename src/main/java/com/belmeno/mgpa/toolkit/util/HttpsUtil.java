/*
 * Sends one POST per call over HttpURLConnection and reads the whole reply. Caller headers are set
 * first, then the UTF-8 body is written with a fixed length and the status is checked. The
 * connection is closed however the call ends, and a null body throws NullPointerException.
 */
package com.belmeno.mgpa.toolkit.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * MGPA's HTTP(S) client for the report server.
 */
public class HttpsUtil {
    /**
     * Milliseconds, used both for connecting and for each wait on a read.
     */
    private static final int TIMEOUT = 15000;

    /**
     * POSTs body to url (HTTPS or HTTP) and returns the reply's body; any status but 200 throws.
     */
    public static String post(String url, String body, HashMap<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Sends a Content-Length and streams the body without buffering it, so it must be set
            // before getOutputStream.
            connection.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
            int code = connection.getResponseCode();
            // Only 200 passes, so even a 201 or 204 throws an IOException.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    reply.write(buffer, 0, n);
                }
                return reply.toString("UTF-8");
            }
        } finally {
            // Runs after a return and after an exception alike.
            connection.disconnect();
        }
    }
}
