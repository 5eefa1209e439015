// Stand-in for the Facebook SDK's access token (a sign-in and analytics service, not rebuilt): the current one is set by login and cleared by logout.
package com.facebook;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String graphDomain;

    /** graphDomain: "gaming" for a token of a gaming login, else "facebook" or null. */
    public AccessToken(String token, String graphDomain) {
        this.token = token;
        this.graphDomain = graphDomain;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getGraphDomain() {
        return graphDomain;
    }
}
