/*
 * Receives the throwable CrashHandler catches, or null when catching is off.
 */
package com.app.cache;

public interface ErrorReporter {
    void report(Throwable exception);
}
