package com.nl.keyboard.event;

/**
 * Asks the input test screen to close. Subclasses are delivered to its subscriber too.
 */
public class CloseInputTestEvent {
}
