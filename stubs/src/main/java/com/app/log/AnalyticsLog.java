package com.app.log;

import android.util.Log;

/**
 * Stand-in for the analytics SDK's logger: writes to the Android log.
 */
public class AnalyticsLog {
    public static final String TAG = "Analytics";

    public static void warn(String message) {
        Log.w(TAG, message);
    }
}
