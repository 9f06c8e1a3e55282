package com.nl.keyboard.event;

/**
 * Posted when the keyboard is collapsed. It is a CloseInputTestEvent, so the input test screen
 * closes with the keyboard.
 */
public class KeyboardHiddenEvent extends CloseInputTestEvent {
}
