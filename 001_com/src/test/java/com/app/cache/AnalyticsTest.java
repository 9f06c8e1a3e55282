/*
 * Robolectric tests for the analytics code: session end, page tracking, persisting pending stats
 * and the crash handler. Each test reads what was written through EventStore and the general
 * SharedPreferences from PrefsHelper, and expects the store to hold only its own events. The
 * switches on AnalyticsConfig are static fields, so a test that changes one relies on
 * resetSwitches to restore it before the next test runs.
 */
package com.app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.analytics.tracking.UmengAnalytics;
import com.app.analytics.AnalyticsConfig;
import com.app.analytics.storage.EventStore;
import com.nl.keyboard.ui.HelpActivity;
import com.nl.keyboard.ui.SoundActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void resetSwitches() {
        AnalyticsConfig.enableLog = false;
        AnalyticsConfig.catchException = true;
    }

    /**
     * All stored events in write order, as JSON objects whose type, session and data fields the
     * tests check.
     */
    private List<JSONObject> events() {
        return EventStore.getInstance(context).readEvents();
    }

    @Test
    public void appStartsTheAnalyticsStandIn() {
        assertEquals(UmengAnalytics.ReportPolicy.E_UM_NORMAL, UmengAnalytics.getPolicy());
    }

    @Test
    public void screensOpenedAndLeftRecordTheirPagesAndEndTheSession() throws Exception {
        ActivityController<HelpActivity> help = Robolectric.buildActivity(HelpActivity.class).setup();
        // The sleeps set lower bounds for the page durations checked below: 300 ms for the help
        // screen and 100 ms for the sound screen.
        Thread.sleep(300);
        // Pausing a screen writes its AUTOPAGE event and then an END event, so two screens give
        // four events in that order, all under one session id.
        help.pause();
        ActivityController<SoundActivity> sound = Robolectric.buildActivity(SoundActivity.class).setup();
        Thread.sleep(100);
        sound.pause();

        String session = SessionManager.loadSessionId(context);
        assertTrue(session != null);
        String[] types = {"AUTOPAGE", "END", "AUTOPAGE", "END"};
        List<JSONObject> events = events();
        assertEquals(types.length, events.size());
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], events.get(i).getString("type"));
            assertEquals(session, events.get(i).getString("session"));
        }
        assertEquals("HelpActivity", events.get(0).getJSONObject("data").getString("page_name"));
        assertTrue(events.get(0).getJSONObject("data").getLong("duration") >= 300);
        assertEquals("SoundActivity", events.get(2).getJSONObject("data").getString("page_name"));
        assertTrue(events.get(2).getJSONObject("data").getLong("duration") >= 100);
        // The END event's __f field carries the same end time that is stored as a_end_time.
        assertEquals(PrefsHelper.getGeneralPrefs(context).getLong("a_end_time", 0), events.get(3).getJSONObject("data").getLong("__f"));
    }

    @Test
    public void endSessionStoresEndEventAndEndTimes() throws Exception {
        SharedPreferences prefs = PrefsHelper.getGeneralPrefs(context);
        // With a start time present, endSession stores an end time of at least 1000, copies it to
        // session_end_time, resets a_start_time to 0 and writes one END event.
        prefs.edit().putLong("a_start_time", 1000L).commit();
        new SessionManager().endSession(context);

        long end = prefs.getLong("a_end_time", 0);
        assertTrue(end >= 1000L);
        assertEquals(end, prefs.getLong("session_end_time", 0));
        assertEquals(0, prefs.getLong("a_start_time", -1));
        List<JSONObject> events = events();
        assertEquals(1, events.size());
        assertEquals("END", events.get(0).getString("type"));
        assertEquals(end, events.get(0).getJSONObject("data").getLong("__f"));
    }

    @Test
    public void endBeforeStartOnlyWarnsWhenLogging() {
        // With no stored start time endSession records nothing; the warning reaches the Analytics
        // log tag because enableLog is on.
        AnalyticsConfig.enableLog = true;
        new SessionManager().endSession(context);
        assertEquals(0, PrefsHelper.getGeneralPrefs(context).getLong("a_end_time", 0));
        assertTrue(events().isEmpty());
        assertEquals("onPause called before onResume", ShadowLog.getLogsForTag("Analytics").get(0).msg);
    }

    @Test
    public void pageEndIsFlushedOnceAsAutopage() throws Exception {
        PageTracker.currentPageName = "SettingActivity";
        // stopTracking leaves the page's data pending; the first flush writes it as one AUTOPAGE
        // event and the second finds nothing left.
        new PageTracker().stopTracking(context);
        PageTracker.flushPageData(context);
        PageTracker.flushPageData(context);

        List<JSONObject> events = events();
        assertEquals(1, events.size());
        assertEquals("AUTOPAGE", events.get(0).getString("type"));
        assertEquals("SettingActivity", events.get(0).getJSONObject("data").getString("page_name"));
    }

    @Test
    public void persistStoresPendingEventsOnceAndTheCounts() throws Exception {
        SessionStats stats = new SessionStats();
        JSONArray pending = new JSONArray().put(new JSONObject().put("id", "a")).put(new JSONObject().put("id", "b"));
        // pendingEvents and kvCount are private, so reflection puts two events and a count of 3 in
        // place.
        Field field = SessionStats.class.getDeclaredField("pendingEvents");
        field.setAccessible(true);
        field.set(stats, pending);
        Field kv = SessionStats.class.getDeclaredField("kvCount");
        kv.setAccessible(true);
        kv.setInt(stats, 3);

        // Two persists must store the two events once, not four times, so the first call leaves
        // nothing pending; the count lands under gkvc.
        stats.persist(context);
        stats.persist(context);

        List<JSONObject> events = events();
        assertEquals(2, events.size());
        assertEquals("b", events.get(1).getString("id"));
        assertEquals(3, PrefsHelper.getGeneralPrefs(context).getInt("gkvc", 0));
    }

    @Test
    public void crashHandlerReportsAndPassesOn() {
        final List<Throwable> passedOn = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                passedOn.add(e);
            }
        };
        Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
        // A known handler is made the default first, so the test can see whether crashes are
        // passed on to it.
        Thread.setDefaultUncaughtExceptionHandler(previous);
        try {
            final List<Throwable> reported = new ArrayList<>();
            CrashHandler handler = new CrashHandler();
            handler.setReporter(new ErrorReporter() {
                @Override
                public void report(Throwable exception) {
                    reported.add(exception);
                }
            });
            // Once built and given a reporter, the CrashHandler is the default handler.
            assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
            RuntimeException crash = new RuntimeException("crash");
            // With catchException on, the crash goes both to the reporter and to the earlier
            // handler.
            handler.uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, reported.get(0));
            assertSame(crash, passedOn.get(0));

            // With catchException off, the reporter is still called, but with null in place of the
            // exception.
            AnalyticsConfig.catchException = false;
            handler.uncaughtException(Thread.currentThread(), crash);
            assertNull(reported.get(1));
        } finally {
            // Puts back the default handler found at the start so later tests run with it.
            Thread.setDefaultUncaughtExceptionHandler(saved);
        }
    }
}
