/*
 * Holds 61 emoji, one per code point, built once at class load.
 */
package android.view.emojicon.emoji;

/**
 * Emoji of animals and plants.
 */
public class Nature {
    public static final Emojicon[] DATA = Emojicon.range(0x1F400, 0x1F43C);
}
