package com.adjust.sdk;

/**
 * Stand-in for the Adjust SDK's log levels (an attribution service, not rebuilt).
 */
public enum LogLevel {
    VERBOSE, ERROR
}
