package http;

import java.util.ArrayList;

import net.jalvovia.RetryingHttpExecutor;

/**
 * Settings and parts shared by the calls of one client. Timeouts of 0 mean 15000 ms.
 */
public class HttpClient {
    public int connectTimeout;
    public int readTimeout;
    /** Resends of a failed request, at most 5. */
    public int retryTimes;
    public Dispatcher dispatcher = new Dispatcher();
    /** Sends each request, with the retries. */
    public final RetryingHttpExecutor executor = new RetryingHttpExecutor(this);
    /** Handed each response in order. */
    public final ArrayList<Interceptor> interceptors = new ArrayList<>();
}
