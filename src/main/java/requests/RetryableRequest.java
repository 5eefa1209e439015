package requests;

import app.net.PayRequest;

/**
 * A pay request that may be sent again once its keys have been renewed.
 */
public class RetryableRequest extends PayRequest {
    public RetryableRequest(String url, String appName, String appId) {
        super(url, appName, appId);
    }

    /** Readies the request to be sent again: the counts of its last sending start over. */
    public void retry() {
        retryCount = 0;
        retryExhausted = false;
    }
}
