/*
 * Holds 58 emoji, one per code point, built once at class load.
 */
package android.view.emojicon.emoji;

/**
 * Emoji of objects.
 */
public class Objects {
    public static final Emojicon[] DATA = Emojicon.range(0x1F4A1, 0x1F4DA);
}
