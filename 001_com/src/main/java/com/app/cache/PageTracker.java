/*
 * Measures how long each activity stays in the foreground and stores one page record per pause. On
 * resume, the activity's simple class name becomes currentPageName and its start time is kept in a
 * map. On pause, recordPageEnd turns the elapsed time into pageData, flushPageData saves it to
 * EventStore under the current session id, and SessionManager closes the session. startTracking
 * must run first, since it registers the lifecycle callbacks that drive all of this.
 */
package com.app.cache;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.app.analytics.storage.EventStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds page start times and the last finished page; recordPageEnd builds one record and
 * flushPageData stores it. startTracking registers the activity callbacks that drive both.
 */
public class PageTracker {

    //把每个页面的名字和开始时间存进来，统计起来比较时候用
    private Map<String, Long> pageStartTimes = new HashMap<>();

    private Application application;

    Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    public static String currentPageName = null;

    /**
     * Holds at most one pending record, guarded by the PageTracker class lock that the static
     * flushPageData also takes.
     */
    private static JSONObject pageData = new JSONObject();


    /**
     * 记录页面结束
     */
    private void recordPageEnd(final Activity activity){
        try {
            long pageStartTime = 0;
            synchronized (pageStartTimes) {
                // A page with no stored start time gets duration 0. Example: resumed at 1000 ms
                // and paused at 4500 ms gives duration 3500. The entry is then removed, so a
                // second pause without a resume yields 0.
                if(pageStartTimes.containsKey(currentPageName)){
                    pageStartTime = System.currentTimeMillis() - pageStartTimes.get(currentPageName);
                    pageStartTimes.remove(currentPageName);
                }
            }

            synchronized (PageTracker.class){
                try {
                    // A fresh object is built each time, so an unflushed earlier record is
                    // overwritten rather than merged.
                    pageData = new JSONObject();
                    pageData.put("page_name", currentPageName);
                    pageData.put("duration", pageStartTime);
                }catch (Throwable e){
                    //do nothing
                }
            }

        }catch (Throwable e){
            //do nothing.
        }
    }

    /**
     * 清理页面信息
     * 统计使用
     */
    public static void flushPageData(final Context context){

        try {
            synchronized (PageTracker.class) {
                // An empty object means nothing was recorded since the last flush, so no event is
                // stored and a repeated flush does nothing.
                if (pageData.length() > 0) {
                    EventStore.getInstance(context).saveEvent(SessionManager.loadSessionId(context), pageData, EventStore.EventType.AUTOPAGE);
                    pageData = new JSONObject();
                }
            }
        }catch (Throwable e){
            //do nothing.
        }
    }

    /**
     * 注册页面统计
     * 页面在onResume()开始、在onPause()结束，session也随之开始和结束
     */
    public void startTracking(final Application application) {
        this.application = application;
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                currentPageName = activity.getClass().getSimpleName();
                synchronized (pageStartTimes) {
                    pageStartTimes.put(currentPageName, System.currentTimeMillis());
                }
                // Each resume opens a session; SessionManager keeps its state in static fields and
                // preferences, so a new instance per call is enough.
                new SessionManager().startSession(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // recordPageEnd must run before flushPageData so this page's record exists when it
                // is saved, and both run before the session is ended.
                recordPageEnd(activity);
                flushPageData(activity);
                new SessionManager().endSession(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

            @Override
            public void onActivityStarted(Activity activity) {}

            @Override
            public void onActivityStopped(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}
        };
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public void unregisterCallbacks(){
        if(application != null){
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    public void stopTracking(final Context context) {
        // Records the current page's end into pageData without saving it; a later flushPageData
        // call stores it. Passing null works because recordPageEnd reads only currentPageName.
        recordPageEnd(null);
        unregisterCallbacks();
    }

}
