/*
 * Keeps a session id and the resume/pause timestamps in the general preferences. startSession
 * stamps the start time and creates a random UUID id if none is stored. endSession zeroes that
 * start time, stamps the end time and saves an END event under the id. The id is cached in a
 * static field after its first non-null read.
 */
package com.app.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.analytics.AnalyticsConfig;
import com.app.analytics.storage.EventStore;
import com.app.log.AnalyticsLog;

import org.json.JSONObject;

import java.util.UUID;

public class SessionManager {

    private static String sessionId = null;

    private static Context appContext = null;

    private final String startTimeKey = "a_start_time";

    private final String endTimeKey = "a_end_time";

    /**
     * Reads with the context of the last session started.
     */
    public static String getSessionId() {
        // appContext is only set by startSession, so before that this relies on the id already
        // being cached.
        return loadSessionId(appContext);
    }

    public static String loadSessionId(final Context context) {
        // Once cached, the id is never read from preferences again, even if the stored value
        // changes.
        if (sessionId == null) {
            sessionId = PrefsHelper.getGeneralPrefs(context).getString("session_id", null);
        }
        return sessionId;
    }

    /**
     * session开始，记录activity onResume()时间；还没有session id时生成一个
     *
     * @param context
     */
    public void startSession(final Context context) {
        appContext = context.getApplicationContext();
        SharedPreferences.Editor editor = PrefsHelper.getGeneralPrefs(context).edit();
        editor.putLong(startTimeKey, System.currentTimeMillis());
        if (loadSessionId(context) == null) {
            // The new id is not cached here; the next loadSessionId call reads it back from
            // preferences after commit.
            editor.putString("session_id", UUID.randomUUID().toString());
        }
        editor.commit();
    }

    /**
     * session结束
     *
     * @param context
     */
    public void endSession(final Context context) {
        long startTime;
        long endTime;
        SharedPreferences prefs = PrefsHelper.getGeneralPrefs(context);
        if (prefs != null) {
            startTime = prefs.getLong(startTimeKey, 0);                                                                  // 获取上次记录的activity onResume()时间
            // The early return happens only when logging is enabled; otherwise a zero start time
            // falls through and the end is still recorded.
            if(startTime==0 && AnalyticsConfig.enableLog)                                                                //  正常情况下startTime 不会为0；等于0说明调用逻辑有问题
            {
                AnalyticsLog.warn("onPause called before onResume");
                return;
            }

            endTime = System.currentTimeMillis();                                                                       // 记录activity onPause()时间

            // 更新session end time为当前时间
            SharedPreferences.Editor editor = prefs.edit();
            // Zeroing the start time makes a second endSession without a new startSession take the
            // zero branch above.
            editor.putLong(startTimeKey, 0);
            editor.putLong(endTimeKey, endTime);
            editor.putLong("session_end_time", endTime);

            editor.commit();

            try {
                JSONObject header = new JSONObject();
                header.put("__f", endTime);
                EventStore.getInstance(context).saveEvent(SessionManager.loadSessionId(context), header, EventStore.EventType.END);
            } catch (final Throwable throwable) {
                // do nothing.
            }
        }
    }

}
