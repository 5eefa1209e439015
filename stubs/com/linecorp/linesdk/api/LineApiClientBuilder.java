// Stand-in for the LINE SDK's API client builder (a sign-in service, not rebuilt): its client has no LINE server to end a login at, so logout returns at once.
package com.linecorp.linesdk.api;

import android.content.Context;

public class LineApiClientBuilder {
    public LineApiClientBuilder(Context context, String channelId) {
    }

    public LineApiClient build() {
        return new LineApiClient() {
            @Override
            public void logout() {
            }
        };
    }
}
