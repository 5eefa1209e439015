package http;

/**
 * Looks at a response after it is sent and may replace it.
 */
public interface Interceptor {
    HttpResponse intercept(HttpRequest request, HttpResponse response);
}
