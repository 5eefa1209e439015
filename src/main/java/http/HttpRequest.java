package http;

import android.text.TextUtils;

import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * One HTTP request: where and how it is sent, and the times of its last sending.
 */
public class HttpRequest {
    public String url;
    /** "GET" or "POST". */
    public String method = "GET";
    /** The query of a GET, the body of a POST. */
    public String params;
    public HashMap<String, String> headers = new HashMap<>();
    public HostnameVerifier hostnameVerifier;
    public SSLSocketFactory sslSocketFactory;
    /** Per-request timeouts in ms; 0 takes the client's. */
    public int connectTimeout;
    public int readTimeout;
    public long startTime;
    public long writeTime;
    public long responseTime;
    public long costTime;
    public int retryCount;
    public boolean retryExhausted;
    /** Set by a caller that gives the request up; the attempt under way ends. */
    public volatile boolean stopped;
    /** Set while the client's interceptors handle this request. */
    boolean intercepting;

    public HttpRequest(String url) {
        this.url = url;
    }

    /** Called before each attempt; a subclass readies its url and params here. */
    public void prepare() throws Exception {
    }

    public String getUrl() {
        return isGet() && !TextUtils.isEmpty(params) ? url + "?" + params : url;
    }

    public String getParams() {
        return params;
    }

    public boolean isPost() {
        return "POST".equals(method);
    }

    public boolean isGet() {
        return "GET".equals(method);
    }

    public boolean hasBody() {
        return isPost() && !TextUtils.isEmpty(params);
    }

    public boolean isHttps() {
        return url != null && url.startsWith("https:");
    }

    public boolean isStopped() {
        return stopped;
    }

    /** The server's certificate is checked on every HTTPS request. */
    public boolean isCertCheckEnabled() {
        return isHttps();
    }
}
