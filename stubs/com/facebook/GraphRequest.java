// Stand-in for the Facebook SDK's Graph API request (a social service, not rebuilt): the callbacks of an upload.
package com.facebook;

public final class GraphRequest {
    private GraphRequest() {
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface OnProgressCallback extends Callback {
        void onProgress(long current, long max);
    }
}
