/*
 * Declares no methods; SessionStats and StatsHolder implement it as a common type.
 */
package com.app.cache;

public interface StatsSink {
}
