package com.nl.theme.event;

/**
 * themePackageName is stored but never read here. ThemeView only uses the event type to reapply
 * colors.
 */
public class ThemeColorChangedEvent {
    private String themePackageName;

    public ThemeColorChangedEvent(String themePackageName) {
        this.themePackageName = themePackageName;
    }
}
