// Stand-in for the Facebook SDK's log categories (a sign-in and analytics service, not rebuilt).
package com.facebook;

public enum LoggingBehavior {
    REQUESTS, CACHE, APP_EVENTS, GRAPH_API_DEBUG_INFO
}
