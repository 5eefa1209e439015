package http;

import android.text.TextUtils;

/**
 * The result of one request: the server's code and body, or the exception that ended it.
 * Code 100 marks a result built locally (see app.net.ResultBuilder.buildErrorResponse).
 */
public class HttpResponse {
    public int code;
    public String body;
    public Exception exception;
    public HttpRequest request;
    /** Set on a result that must not be sent again, such as the offline answer. */
    public boolean noRetry;

    public void setRequest(HttpRequest request) {
        this.request = request;
    }

    /** A readable answer: a body with code 200 or 100, and no exception. */
    public boolean isSuccess() {
        return exception == null && (code == 200 || code == 100) && !TextUtils.isEmpty(body);
    }
}
