package com.nl.keyboard.event;

/**
 * Posted after a new font is chosen, so open screens apply it.
 */
public class FontChangedEvent {
}
