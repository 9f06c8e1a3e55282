/*
 * Declares an empty public class with no fields, methods or explicit constructor.
 */
package com.nl.keyboard.reserved;

public class KeyboardReservedA {
}
