package net.jalvovia;

import http.HttpRequest;
import http.HttpResponse;

/**
 * A step that produces the response of a request.
 */
public interface Interceptor {
    HttpResponse execute(HttpRequest request, HttpResponse response);
}
