package com.app.analytics;

/**
 * Stand-in for the analytics SDK's switches.
 */
public class AnalyticsConfig {
    /** Hand crashes to the reporter. */
    public static boolean catchException = true;
    /** Log misuse warnings. */
    public static boolean enableLog = false;
}
