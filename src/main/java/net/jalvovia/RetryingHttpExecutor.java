/*
 * Sends HTTP GET or POST requests over HttpURLConnection and retries failed attempts a bounded
 * number of times. execute works out the retry limit from the client configuration, then calls
 * doRequest once, plus up to that many more times while the response does not report success. Each
 * doRequest attempt opens a fresh connection, applies timeouts, SSL settings and headers, writes
 * any POST body, and reads the body only for status 200. Registered RequestInterceptor objects see
 * every attempt: onRequest in list order before it, onResponse in reverse order after it, and
 * onRetry before each retry.
 */
package net.jalvovia;

import android.text.TextUtils;

import com.centauri.comm.CTILog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.ConnectTimeoutException;

import http.HttpClient;
import http.HttpRequest;
import http.HttpResponse;

public final class RetryingHttpExecutor implements Interceptor {
    /**
     * May be null; then both timeouts fall back to 15000 ms and execute makes no retries.
     */
    public final HttpClient config;

    /**
     * Called in list order for requests and retries but in reverse order for responses, so the
     * first interceptor added sees each response last.
     */
    public final ArrayList<RequestInterceptor> interceptors = new ArrayList<>();

    public RetryingHttpExecutor(HttpClient config) {
        this.config = config;
    }

    /**
     * Does nothing unless the request is non-null, reports HTTPS and the connection really is an
     * HttpsURLConnection. The verifier and the socket factory are each set only when the request
     * supplies one; otherwise the connection keeps its defaults.
     */
    public static void applySsl(HttpURLConnection connection, HttpRequest request) {
        if (request == null)
            return;
        if (!request.isHttps())
            return;
        if (!(connection instanceof HttpsURLConnection))
            return;
        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) connection;
        HostnameVerifier hostnameVerifier = request.hostnameVerifier;
        if (hostnameVerifier != null)
            httpsURLConnection.setHostnameVerifier(hostnameVerifier);
        SSLSocketFactory sslSocketFactory = request.sslSocketFactory;
        if (sslSocketFactory != null)
            httpsURLConnection.setSSLSocketFactory(sslSocketFactory);
    }

    /**
     * Each timeout is resolved separately: the client value (or 15000 without a client), replaced
     * by a positive request value, then 15000 if it is still zero or negative. Example: client 0
     * and request 0 give 15000; client 8000 and request 3000 give 3000.
     */
    public final void applyTimeouts(HttpURLConnection connection, HttpRequest request) {
        int connectTimeout;
        int readTimeout;
        if (this.config != null) {
            connectTimeout = this.config.connectTimeout;
            readTimeout = this.config.readTimeout;
        } else {
            readTimeout = 15000;
            connectTimeout = 15000;
        }
        // positive per-request values override the client's
        if (request != null && request.connectTimeout > 0)
            connectTimeout = request.connectTimeout;
        if (request != null && request.readTimeout > 0)
            readTimeout = request.readTimeout;
        if (connectTimeout <= 0)
            connectTimeout = 15000;
        if (readTimeout <= 0)
            readTimeout = 15000;
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
    }

    /**
     * Output is flushed before it is closed, and errors are only printed, so this cleanup in
     * doRequest's finally block never throws.
     */
    public final void closeQuietly(InputStream inputStream, OutputStream outputStream) {
        if (inputStream != null)
            try {
                inputStream.close();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        if (outputStream != null)
            try {
                outputStream.flush();
                outputStream.close();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
    }

    /**
     * Runs one attempt. When isLastAttempt is set and the response code is not 200,
     * the request is marked as failed.
     */
    public final HttpResponse doRequest(HttpRequest request, boolean isLastAttempt) {
        // A response object is returned on every path, including early exits; its code keeps its
        // initial value unless the server answered.
        HttpResponse httpResponse = new HttpResponse();
        if (request == null)
            return httpResponse;
        httpResponse.setRequest(request);
        // Interceptors see the request before prepare() runs and before startTime is stamped, so
        // their time is not counted in costTime.
        notifyRequest(request);
        request.startTime = System.currentTimeMillis();
        String url = "";
        String params = "";
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            request.prepare();
            url = request.getUrl();
            if (TextUtils.isEmpty(url))
                return httpResponse;
            URLConnection urlConnection = new URL(url).openConnection();
            if (urlConnection == null)
                return httpResponse;
            if (!(urlConnection instanceof HttpURLConnection))
                return httpResponse;
            httpURLConnection = (HttpURLConnection) urlConnection;
            httpURLConnection.setUseCaches(false);
            // Redirects are not followed, so a 3xx answer becomes the result, and since it is not
            // 200 its body is not read.
            httpURLConnection.setInstanceFollowRedirects(false);
            applyTimeouts(httpURLConnection, request);
            applySsl(httpURLConnection, request);
            applyHeaders(httpURLConnection, request);
            httpURLConnection.setDoInput(true);
            params = request.getParams();
            if (request.isPost()) {
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                // Content-Length and fixed-length streaming use the UTF-8 byte count, not the
                // string length: params "a=é" are 3 characters but 4 bytes.
                if (request.hasBody() && !TextUtils.isEmpty(params)) {
                    byte[] body = params.getBytes("UTF-8");
                    int length = body.length;
                    httpURLConnection.setRequestProperty("Content-Length", String.valueOf(length));
                    httpURLConnection.setFixedLengthStreamingMode(length);
                    long writeStart = System.currentTimeMillis();
                    // Stop checks between steps let a stopped request end early; the finally block
                    // still runs, so cleanup, timing and notifyResponse happen on every exit path.
                    if (request.isStopped())
                        return httpResponse;
                    DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                    dataOutputStream.write(body);
                    long writeEnd = System.currentTimeMillis();
                    // writeTime covers only the write, not the flush and close that follow it.
                    request.writeTime = writeEnd - writeStart;
                    dataOutputStream.flush();
                    try {
                        dataOutputStream.close();
                    } catch (IOException exception) {
                        exception.printStackTrace();
                    }
                }
            } else if (request.isGet()) {
                httpURLConnection.setRequestMethod("GET");
            }
            if (request.isStopped())
                return httpResponse;
            // This call sends the request and waits for the status; only a 200 leads to reading
            // the body, so any other code leaves body unset.
            httpResponse.code = httpURLConnection.getResponseCode();
            if (httpResponse.code == 200) {
                long readStart = System.currentTimeMillis();
                if (request.isStopped())
                    return httpResponse;
                inputStream = httpURLConnection.getInputStream();
                // responseTime measures only obtaining the input stream, not the read loop below.
                request.responseTime = System.currentTimeMillis() - readStart;
                byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = inputStream.read(buffer);
                    // read returns -1 at end of stream; with the 1024-byte buffer, a 2500-byte
                    // body takes three reads of 1024, 1024 and 452 bytes.
                    if (read <= 0)
                        break;
                    byteArrayOutputStream.write(buffer, 0, read);
                }
                byte[] content = byteArrayOutputStream.toByteArray();
                httpResponse.body = new String(content, "UTF-8");
            }
        } catch (ConnectTimeoutException connectTimeoutException) {
            // Failures are stored on the response rather than thrown, so the caller always gets a
            // response object back.
            connectTimeoutException.printStackTrace();
            httpResponse.exception = connectTimeoutException;
        } catch (SocketTimeoutException socketTimeoutException) {
            socketTimeoutException.printStackTrace();
            httpResponse.exception = socketTimeoutException;
        } catch (IOException ioException) {
            ioException.printStackTrace();
            httpResponse.exception = ioException;
        } catch (Exception exception) {
            exception.printStackTrace();
            httpResponse.exception = exception;
        } finally {
            // The POST output stream was already closed after writing; this closes the response
            // stream and the in-memory buffer.
            closeQuietly(inputStream, byteArrayOutputStream);
            if (httpURLConnection != null)
                httpURLConnection.disconnect();
            request.costTime = System.currentTimeMillis() - request.startTime;
            // On the final attempt, any code other than 200, including one left unset by an early
            // return or an exception, marks the request as retry-exhausted.
            if (isLastAttempt && httpResponse.code != 200)
                request.retryExhausted = true;
            notifyResponse(request, httpResponse);
            CTILog.d("HTTP", "Network response url = " + url);
            CTILog.d("HTTP", "Network response param = " + params);
            CTILog.d("HTTP", "Network response code = " + httpResponse.code);
            CTILog.d("HTTP", "Network response message = " + httpResponse.body);
            CTILog.e("HTTP", "Network response exception = " + httpResponse.exception + " Is stop = " + request.isStopped());
        }
        return httpResponse;
    }

    public final void notifyRequest(HttpRequest request) {
        if (this.interceptors.size() == 0)
            return;
        for (RequestInterceptor requestInterceptor : this.interceptors)
            requestInterceptor.onRequest(request);
    }

    public final void notifyResponse(HttpRequest request, HttpResponse response) {
        if (this.interceptors.size() == 0)
            return;
        // responses are passed to the interceptors in reverse order
        ListIterator<RequestInterceptor> listIterator = this.interceptors.listIterator(this.interceptors.size());
        while (listIterator.hasPrevious())
            listIterator.previous().onResponse(request, response);
    }

    @Override
    public final HttpResponse execute(HttpRequest request, HttpResponse response) {
        // A null request gets back the response that was passed in, unchanged.
        if (request == null)
            return response;
        // retries are capped at 5; without a client there are none
        int maxRetry = 5;
        if (this.config != null) {
            int retryTimes = this.config.retryTimes;
            // Values above 5 keep the default of 5 and negatives become 0: retryTimes 3 gives 3, 9
            // gives 5, -1 gives 0.
            if (retryTimes <= 5) {
                if (retryTimes >= 0) {
                    maxRetry = retryTimes;
                } else {
                    maxRetry = 0;
                }
            }
        } else {
            maxRetry = 0;
        }
        // The first attempt counts as the last only when no retries are allowed, so retryExhausted
        // can only be set on the final attempt.
        response = doRequest(request, maxRetry <= 0);
        if (!response.isSuccess())
            for (int attempt = 0; attempt < maxRetry; attempt++) {
                // retryCount is 1-based. With maxRetry 2, a request that keeps failing makes three
                // attempts, and only the third passes isLastAttempt true.
                int retry = attempt + 1;
                request.retryCount = retry;
                // onRetry receives the failed response of the previous attempt before the new one
                // starts.
                if (this.interceptors.size() != 0)
                    for (RequestInterceptor requestInterceptor : this.interceptors)
                        requestInterceptor.onRetry(retry, maxRetry, request, response);
                response = doRequest(request, attempt == maxRetry - 1);
                if (response.isSuccess())
                    break;
            }
        return response;
    }

    /**
     * Entries with a null or empty key are skipped. Because this runs before the body is written,
     * a Content-Length entry in the map is replaced by the computed body length.
     */
    public final void applyHeaders(HttpURLConnection connection, HttpRequest request) {
        if (request == null)
            return;
        HashMap<String, String> headers = request.headers;
        if (headers == null)
            return;
        if (headers.size() <= 0)
            return;
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (!TextUtils.isEmpty(key))
                connection.setRequestProperty(key, value);
        }
    }
}
