/*
 * Declares no fields, constructors or methods beyond the default ones.
 */
package com.app.cache;

public class NoOpHelper {
}
