package com.nl.keyboard.event;

/**
 * Asks the keyboard service to show its current keyboard again.
 */
public class KeyboardChangedEvent {
}
