// Stand-in for the LINE SDK's response codes (a sign-in service, not rebuilt), in the SDK's order.
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS, CANCEL, NETWORK_ERROR, SERVER_ERROR, AUTHENTICATION_AGENT_ERROR, INTERNAL_ERROR
}
