/*
 * A grid page filled from a snapshot of the recents list. As an EmojiconRecents, it moves each
 * picked emoji to the front and reloads its grid.
 */
package android.view.emojicon;

import android.content.Context;
import android.view.emojicon.emoji.Emojicon;

/**
 * A grid page of the recently used emoji.
 */
public class EmojiconRecentsGridView extends EmojiconGridView implements EmojiconRecents {

    public EmojiconRecentsGridView(Context context, EmojiconRecents recents, EmojiconsView emojiconsView) {
        super(context, EmojiconRecentsManager.getInstance(context).toArray(new Emojicon[0]),
                recents, emojiconsView);
    }

    @Override
    public void addRecentEmoji(Context context, Emojicon emojicon) {
        EmojiconRecentsManager.getInstance(context).push(emojicon);
        // The adapter is rebuilt from the whole list so that its order matches the manager's.
        adapter.clear();
        adapter.addAll(EmojiconRecentsManager.getInstance(context));
        adapter.notifyDataSetChanged();
    }
}
