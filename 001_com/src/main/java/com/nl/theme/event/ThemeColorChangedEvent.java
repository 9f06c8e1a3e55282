package com.nl.theme.event;

/**
 * payload is stored but never read here. ThemeView only uses the event type to reapply colors.
 */
public class ThemeColorChangedEvent {
    private String payload;

    public ThemeColorChangedEvent(String payload) {
        this.payload = payload;
    }
}
