/*
 * A signal with no data; ThemeView reacts by reapplying the typeface and redrawing its theme
 * items.
 */
package com.nl.theme.event;

public class ThemeListChangedEvent {
}
