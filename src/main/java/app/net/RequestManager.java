/*
 * Owns the HTTP client and the per-app key cache used to send payment requests. The constructor
 * installs the network-check and key-check interceptors on the client, in that order, and both
 * point back at this manager. Requests go out either asynchronously through the client's
 * dispatcher executor or synchronously via executeSync, which the key-check interceptor also uses
 * for retries. refreshKeys restores an app's key material from persistent storage into the
 * KeyStore, or reports that the keys must be fetched again.
 */
package app.net;

import android.content.Context;
import android.text.TextUtils;

import com.centauri.oversea.newapi.CTIPayNewAPI;

import utils.CryptoUtil;
import security.KeyStore;
import http.Dispatcher;
import http.HttpCall;
import http.HttpClient;
import http.HttpRequest;
import http.HttpResponse;

import java.util.concurrent.atomic.AtomicBoolean;

public final class RequestManager {
    private static final String SDK_VERSION = "4.06.091";

    public final HttpClient client;

    public Context context;

    public AtomicBoolean initialized = new AtomicBoolean(false);
    public PayConfig config;

    public PayListener listener;

    public String appName;

    public String appId;

    public boolean enabled = true;

    /**
     * Shared with the key-check interceptor, which clears an app's entries when the server reports
     * a key failure.
     */
    public final KeyStore keyStore;

    public RequestManager(CryptoUtil cryptoUtil) {
        this.client = new HttpClient();
        this.keyStore = new KeyStore();
        this.context = CTIPayNewAPI.singleton().getApplicationContext();
        client.interceptors.add(new NetworkInterceptor(this, 0));
        client.interceptors.add(new NetworkInterceptor(this, 1));
    }

    public final void enqueue(PayRequest request, ResponseCallback responseCallback) {

        // The callback keeps a reference to its request before the call is queued.
        responseCallback.request = request;

        HttpCall call = new HttpCall(client, request);
        Dispatcher dispatcher = client.dispatcher;
        // Without a dispatcher nothing is submitted, and the callback is never invoked.
        if (dispatcher != null) {
            HttpCall.AsyncCall asyncCall = call.new AsyncCall(responseCallback, false);
            synchronized (dispatcher) {
                dispatcher.executor.execute(asyncCall);
            }
        }

    }

    public final HttpResponse executeSync(PayRequest request) {
        return new HttpCall(client, request).execute(true);
    }

    public final void validateRequest(HttpRequest request) {
        if (request == null)
            return;

        if (!(request instanceof PayRequest))
            return;
    }

    /**
     * Returns true only when the in-memory key, IV or salt is missing and the persisted encoded
     * key, decrypted key or key time is also empty; before returning, it clears that app's cache
     * so the caller fetches keys again. Returns false when an input is empty or null, when memory
     * already holds all three values, or after restoring the persisted values into memory.
     */
    public final boolean refreshKeys(Context context, String appName, String appId) {
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appName) && context != null && !TextUtils.isEmpty(SDK_VERSION)) {
            String rebuildKey = keyStore.getKey(appName, appId);
            String IV = keyStore.getIv(appName, appId);
            String salt = keyStore.getSalt(appName, appId);

            if (TextUtils.isEmpty(rebuildKey) || TextUtils.isEmpty(IV) || TextUtils.isEmpty(salt)) {
                String encodeKey = keyStore.getEncodeKey(context, appName, appId);
                String cryptKey = "";
                String encodeKeyTime = "";

                if (!TextUtils.isEmpty(appName) && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(SDK_VERSION)) {
                    String storedEncodeKey = keyStore.getEncodeKey(context, appName, appId);
                    if (!TextUtils.isEmpty(storedEncodeKey)) {
                        String cryptEncodeKey = "";
                        try {
                            // Storage names join the SDK version, app id and app name with
                            // underscores. For example, app id 100 and name demo give
                            // <version>_100_demo_CryptEncodeKey.
                            cryptEncodeKey = KeyStore.readValue(context, SDK_VERSION + "_" + appId + "_" + appName + "_CryptEncodeKey");
                        } catch (Exception e) {
                            // 读取失败时按空处理
                        }
                        if (!TextUtils.isEmpty(cryptEncodeKey)) {
                            // The stored encoded key decrypts the persisted encrypted value. A
                            // failed or empty result leaves cryptKey empty, which forces the cache
                            // reset below.
                            cryptKey = CryptoUtil.decrypt(cryptEncodeKey, storedEncodeKey);
                        }
                        if (TextUtils.isEmpty(cryptKey)) {
                            cryptKey = "";
                        }
                    }
                }

                if (!TextUtils.isEmpty(appName) && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(SDK_VERSION)) {
                    try {
                        encodeKeyTime = KeyStore.readValue(context, SDK_VERSION + "_" + appId + "_" + appName + "_CryptEncodeKeyTime");
                    } catch (Exception e) {
                        // 读取失败时按空处理
                    }
                }

                if (TextUtils.isEmpty(encodeKey) || TextUtils.isEmpty(cryptKey) || TextUtils.isEmpty(encodeKeyTime)) {
                    // 持久缓存为空或不可靠 清除所有缓存
                    keyStore.clear(context, appName, appId);

                    // 告诉调用者 要重新进行密钥获取
                    return true;
                } else {
                    // 此时已经取得所有的缓存 设置到内存中即可
                    keyStore.saveEncodedKey(appName, appId, encodeKey);
                    keyStore.saveKey(appName, appId, cryptKey);
                    keyStore.saveTime(appName, appId, encodeKeyTime);
                }
            }
        }
        return false;
    }
}
