/*
 * Lists the two keyboard locales the emoji panel tells apart.
 */
package android.view.emojicon;

/**
 * The keyboard's locale as the emoji panel sees it: it decides which back button shows.
 */
public enum KeyboardLocale {
    LOCALE_TIBETAN,
    LOCALE_CHINESE,
}
