package http;

import android.os.Handler;
import android.os.Looper;

import app.net.ResponseCallback;

/**
 * One sending of a request through a client.
 */
public final class HttpCall {
    public final HttpClient client;
    public final HttpRequest request;

    public HttpCall(HttpClient client, HttpRequest request) {
        this.client = client;
        this.request = request;
    }

    /**
     * Sends the request with the client's retries, then, when intercept is set, hands the response
     * to the client's interceptors in order. A response marked noRetry ends the chain. A request
     * sent again from inside the chain skips it, so an interceptor resends once.
     */
    public HttpResponse execute(boolean intercept) {
        HttpResponse response = client.executor.execute(request, null);
        if (!intercept || request.intercepting)
            return response;
        request.intercepting = true;
        try {
            for (Interceptor interceptor : client.interceptors) {
                response = interceptor.intercept(request, response);
                if (response.noRetry)
                    break;
            }
        } finally {
            request.intercepting = false;
        }
        return response;
    }

    /**
     * The call as a task for the dispatcher; the response goes to the callback on the task's
     * thread, or on the main thread when asked.
     */
    public final class AsyncCall implements Runnable {
        private final ResponseCallback callback;
        private final boolean onMainThread;

        public AsyncCall(ResponseCallback callback, boolean onMainThread) {
            this.callback = callback;
            this.onMainThread = onMainThread;
        }

        @Override
        public void run() {
            HttpResponse response = execute(true);
            if (onMainThread)
                new Handler(Looper.getMainLooper()).post(() -> callback.onResponse(response));
            else
                callback.onResponse(response);
        }
    }
}
