package app.net;

import http.HttpRequest;

/**
 * A POST to the pay server for one app, named by its app name and id.
 */
public class PayRequest extends HttpRequest {
    private final String appName;
    private final String appId;

    public PayRequest(String url, String appName, String appId) {
        super(url);
        this.method = "POST";
        this.appName = appName;
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }
}
