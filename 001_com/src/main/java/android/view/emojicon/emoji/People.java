/*
 * Holds 80 emoji, one per code point, built once at class load.
 */
package android.view.emojicon.emoji;

/**
 * Emoji of faces and people.
 */
public class People {
    public static final Emojicon[] DATA = Emojicon.range(0x1F600, 0x1F64F);
}
