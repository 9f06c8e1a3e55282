/*
 * Installs itself as the default uncaught-exception handler and remembers the one it replaced.
 * Each uncaught throwable goes to the ErrorReporter given to setReporter, then on to the
 * remembered handler.
 */
package com.app.cache;

import com.app.analytics.AnalyticsConfig;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private ErrorReporter reporter;

    // 系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler() {
        Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The old handler is captured only when it is not this instance, so the remembered handler
        // never points back here.
        if (currentHandler != this) {
            defaultHandler = currentHandler;
            // 设置该CrashHandler为程序的默认处理器
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    private void reportCrash(Throwable th) {
        // With catchException off, the reporter is still called, but with null instead of the
        // throwable.
        if (AnalyticsConfig.catchException) {
            reporter.report(th);
        } else {
            reporter.report(null);
        }
    }

    public void setReporter(ErrorReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable throwable) {
        reportCrash(throwable);
        if (defaultHandler != null && defaultHandler != Thread.getDefaultUncaughtExceptionHandler()) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
