package com.analytics.tracking;

import android.content.Context;

/**
 * Stand-in for the analytics SDK's entry point, whose reporting service is not rebuilt. init only
 * records the report policy; events are kept by com.app.analytics.storage.EventStore.
 */
public class UmengAnalytics {
    public enum ReportPolicy {
        E_UM_NORMAL,
    }

    private static ReportPolicy policy;

    public static void init(Context context, ReportPolicy reportPolicy) {
        policy = reportPolicy;
    }

    public static ReportPolicy getPolicy() {
        return policy;
    }
}
