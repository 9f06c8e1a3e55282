/*
 * Returns its StatsSink delegate cast to SessionStats under the instance lock, without reading the
 * context.
 */
package com.app.cache;

import android.content.Context;

public final class StatsHolder implements StatsSink {
    private StatsSink delegate;

    public synchronized SessionStats getSessionStats(Context context) {
        return (SessionStats)this.delegate;
    }
}
