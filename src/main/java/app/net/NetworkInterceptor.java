/*
 * Post-processes each HTTP exchange in one of two modes chosen at construction. Mode 0 checks the
 * device's active network through the manager's context and swaps in a non-retryable error
 * response when none is available. Any other mode inspects a PayRequest's response body for
 * key-failure codes and clears that app's entries in the manager's shared KeyStore. For retryable
 * requests it then re-sends synchronously through the same manager and returns the newer response.
 * RequestManager registers one instance of each mode.
 */
package app.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.centauri.comm.CTILog;
import com.centauri.oversea.newapi.CTIPayNewAPI;

import org.json.JSONException;
import org.json.JSONObject;

import http.HttpRequest;
import http.HttpResponse;
import http.Interceptor;
import requests.RetryableRequest;

/**
 * 针对API调用的需要的定制化拦截器 包括了网络检测和密钥过期拦截
 */
public final class NetworkInterceptor implements Interceptor {
    /**
     * Owner of the context, KeyStore and executeSync used here; when it is null, mode 0 passes the
     * response through untouched.
     */
    public RequestManager manager;
    public final int mode;

    public NetworkInterceptor(RequestManager manager, int mode) {
        this.mode = mode;
        this.manager = manager;
    }

    /**
     * Scans the five section objects in order, and the first one present whose ret is 1094 or 1099
     * gives true. A missing ret reads as 0. A section that is not an object, or a body that is not
     * JSON, throws JSONException, which intercept catches.
     */
    public final boolean needsKeyChange(String responseBodyS) throws JSONException {
        JSONObject responseBodyJson = new JSONObject(responseBodyS);

        String[] retKeys = new String[]{"order", "provide", "get_ip", "get_key", "info"};

        for (String retKey : retKeys) {
            if (responseBodyJson.has(retKey)) {
                int ret = responseBodyJson.getJSONObject(retKey).optInt("ret");
                if (ret == 1094 || ret == 1099)
                    return true;
            }
        }
        return false;
    }

    @Override
    public final HttpResponse intercept(HttpRequest request, HttpResponse response) {

        if (mode == 0) // 表示只检测网络
        {
            if (manager != null && manager.context != null) {
                // Stays false when there is no connectivity service or no active network, so both
                // cases produce the 20006 error.
                boolean available = false;
                ConnectivityManager connectivityManager = (ConnectivityManager) manager.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    if (activeNetworkInfo != null) {
                        available = activeNetworkInfo.isAvailable();
                    }
                }
                if (!available) {
                    response = ResultBuilder.buildErrorResponse(20006, "The network is not connected, please check");
                    // Marks the substituted error so it is not retried, since resending cannot
                    // succeed without a network.
                    response.noRetry = true;
                }
            }
        } else {
            if (request != null && request instanceof PayRequest) {

                PayRequest apRequest = (PayRequest) request;

                // Empty bodies and JSON parse failures fall through and return the original
                // response unchanged.
                if (response != null && !TextUtils.isEmpty(response.body)) {
                    try {
                        if (needsKeyChange(response.body)) {
                            CTILog.i("APEndGetKeyInterceptor","NeedChangeKey|" + response.body);
                            // 密钥丢失或过期 清除缓存的密钥后重试
                            if (manager != null) {
                                String appId = apRequest.getAppId();
                                String appName = apRequest.getAppName();
                                Context applicationContext = CTIPayNewAPI.singleton().getApplicationContext();
                                manager.keyStore.clear(applicationContext, appName, appId);
                            }
                            if (apRequest instanceof RetryableRequest) {
                                ((RetryableRequest) apRequest).retry();
                                // The retried call's response replaces the intercepted one and is
                                // what the caller receives.
                                response = manager.executeSync(apRequest);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        return response;
    }
}
