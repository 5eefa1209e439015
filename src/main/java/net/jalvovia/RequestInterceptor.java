package net.jalvovia;

import http.HttpRequest;
import http.HttpResponse;

/**
 * Told of each attempt of RetryingHttpExecutor: before it, after it, and before each retry.
 */
public interface RequestInterceptor {
    void onRequest(HttpRequest request);

    void onResponse(HttpRequest request, HttpResponse response);

    void onRetry(int retry, int maxRetry, HttpRequest request, HttpResponse response);
}
