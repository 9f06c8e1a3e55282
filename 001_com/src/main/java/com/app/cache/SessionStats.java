/*
 * Writes queued events to EventStore in one batch and saves three counters to the general
 * preferences.
 */
package com.app.cache;

import android.content.Context;

import com.app.analytics.storage.EventStore;

import org.json.JSONArray;

public final class SessionStats implements StatsSink {

    private static Context appContext = null;

    private JSONArray pendingEvents = new JSONArray();

    private long startTime;

    private int kvCount;

    private int eventKvCount;


    /**
     * 把待保存的事件写入存储，并把计数保存到通用配置
     */
    public void persist(final Context context) {
        try {
            // The first context passed is kept for all later calls; later contexts are ignored.
            if(appContext == null){
                appContext = context;
            }

            if (pendingEvents.length() > 0) {
                EventStore.getInstance(appContext).saveEvents(this.pendingEvents);
                this.pendingEvents = new JSONArray();
            }

            // Stores startTime, kvCount and eventKvCount under thtstart, gkvc and ekvc. If saving
            // the events threw, this line is skipped too.
            PrefsHelper.getGeneralPrefs(appContext).edit().putLong("thtstart", this.startTime).putInt("gkvc", this.kvCount).putInt("ekvc", this.eventKvCount).commit();
        } catch (Throwable e) {
            //do nothing
        }

    }
}
