/*
 * Called once for each emoji the user picks, with a Context.
 */
package android.view.emojicon;

import android.content.Context;
import android.view.emojicon.emoji.Emojicon;

/**
 * Takes emoji that were just used.
 */
public interface EmojiconRecents {
    void addRecentEmoji(Context context, Emojicon emojicon);
}
