package app.net;

import http.HttpResponse;

/**
 * Receives the response of a request given to RequestManager.enqueue.
 */
public abstract class ResponseCallback {
    /** The request answered; set by enqueue. */
    public PayRequest request;

    public abstract void onResponse(HttpResponse response);
}
