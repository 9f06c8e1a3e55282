/*
 * Wraps an emoji string; range builds a page's array from consecutive code points.
 */
package android.view.emojicon.emoji;

/**
 * One emoji, as the text that shows it.
 */
public class Emojicon {
    private final String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public static Emojicon fromCodePoint(int codePoint) {
        // A code point above 0xFFFF becomes two chars here.
        return new Emojicon(new String(Character.toChars(codePoint)));
    }

    /**
     * One Emojicon for each code point from first to last.
     */
    static Emojicon[] range(int first, int last) {
        // Both ends are included, so range(0x1F400, 0x1F402) gives three entries.
        Emojicon[] data = new Emojicon[last - first + 1];
        for (int i = 0; i < data.length; i++) {
            data[i] = fromCodePoint(first + i);
        }
        return data;
    }

    public String getEmoji() {
        return emoji;
    }
}
