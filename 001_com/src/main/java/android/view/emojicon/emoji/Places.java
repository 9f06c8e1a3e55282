/*
 * Holds 37 emoji, one per code point, built once at class load.
 */
package android.view.emojicon.emoji;

/**
 * Emoji of places and vehicles.
 */
public class Places {
    public static final Emojicon[] DATA = Emojicon.range(0x1F680, 0x1F6A4);
}
