// Stand-in for the Facebook SDK's Graph API response (a social service, not rebuilt): an answer, with its error if it failed.
package com.facebook;

public class GraphResponse {
    private final FacebookRequestError error;

    public GraphResponse(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
