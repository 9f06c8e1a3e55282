/*
 * Walks a Spannable by code point and gives each character in one of three fixed code point ranges
 * an AbsoluteSizeSpan, after removing the size spans already in that stretch.
 */
package android.view.emojicon;

import android.content.Context;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;

/**
 * Marks the emoji in a text so that they show at the emoji size.
 */
public final class EmojiconHandler {

    private EmojiconHandler() {
    }

    static boolean isEmoji(int codePoint) {
        return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF);
    }

    /**
     * Gives each emoji from index start on (length chars, or to the end when length is -1) a
     * span of size pixels.
     */
    public static void addEmojis(Context context, Spannable text, int size, int start, int length) {
        // With a 10-char text and start 4, a length of 20 gives end 10, and so does a length of
        // -1.
        int end = (length < 0 || start + length > text.length()) ? text.length() : start + length;
        // Old size spans are removed first so that repeated calls don't stack spans.
        for (AbsoluteSizeSpan old : text.getSpans(start, end, AbsoluteSizeSpan.class)) {
            text.removeSpan(old);
        }
        int i = Math.max(0, start);
        while (i < end) {
            int codePoint = Character.codePointAt(text, i);
            // A code point above 0xFFFF takes two chars, so its span covers both.
            int next = i + Character.charCount(codePoint);
            if (isEmoji(codePoint)) {
                text.setSpan(new AbsoluteSizeSpan(size), i, next, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i = next;
        }
    }
}
