// Stand-in for Google Play services' GoogleApiClient (a sign-in service, not rebuilt): connects when Play services are available, and tells its listeners at once.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(@NonNull ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final Map<Api<?>, Object> apis = new HashMap<>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /**
         * This builds even with no API added, where the SDK's builder refuses.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Builder builder;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        this.builder = builder;
    }

    /** The options the client was built with for that API (read by the API's own calls). */
    @SuppressWarnings("unchecked")
    public <O> O getApiOptions(Api<O> api) {
        return (O) builder.apis.get(api);
    }

    public void connect() {
        // Only the package's presence is checked here, where the SDK also reports an outdated or
        // disabled Play services.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(builder.context);
        if (code != ConnectionResult.SUCCESS) {
            ConnectionResult result = new ConnectionResult(code, GoogleApiAvailability.getInstance().getErrorString(code));
            for (OnConnectionFailedListener listener : builder.failedListeners) {
                listener.onConnectionFailed(result);
            }
            return;
        }
        // The flag is set before any callback runs, so callbacks see isConnected true; the SDK
        // reports onConnected asynchronously.
        connected = true;
        for (ConnectionCallbacks callback : builder.callbacks) {
            callback.onConnected(null);
        }
    }

    public void reconnect() {
        disconnect();
        connect();
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
