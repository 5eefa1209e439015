// Stand-in for the LINE SDK's API client (a sign-in service, not rebuilt).
package com.linecorp.linesdk.api;

public interface LineApiClient {
    void logout();
}
