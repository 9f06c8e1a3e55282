/*
 * Builds one grid page: it inflates the grid layout, fills an EmojiconAdapter with the given emoji
 * and wires the adapter's clicks. A click is first forwarded to whatever listener the
 * EmojiconsView holds at that moment, then handed to recents. The page keeps no listener of its
 * own.
 */
package android.view.emojicon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.emojicon.emoji.Emojicon;
import android.widget.GridView;

/**
 * One page of the emoji panel: a grid of its emoji. A tap goes to the panel's listener and is
 * offered to the recents.
 */
public class EmojiconGridView {
    /** The page's view, as the pager shows it. */
    public View rootView;
    EmojiconsView emojiconsView;
    EmojiconRecents recents;
    EmojiconAdapter adapter;

    public EmojiconGridView(Context context, Emojicon[] emojicons, EmojiconRecents recents, EmojiconsView emojiconsView) {
        this.emojiconsView = emojiconsView;
        this.recents = recents;
        // Inflated without a parent; whoever shows rootView attaches it.
        rootView = LayoutInflater.from(context).inflate(R.layout.emojicon_grid, null);
        GridView gridView = rootView.findViewById(R.id.emoji_grid);
        adapter = new EmojiconAdapter(rootView.getContext(), emojicons);
        adapter.setListener(new OnEmojiconClickedListener() {
            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                // Read at click time, so a listener set on the panel after this page was built is
                // still used.
                OnEmojiconClickedListener listener = EmojiconGridView.this.emojiconsView.onEmojiconClickedListener;
                if (listener != null) {
                    listener.onEmojiconClicked(emojicon);
                }
                // recents may be null, and then clicks are not recorded.
                if (EmojiconGridView.this.recents != null) {
                    EmojiconGridView.this.recents.addRecentEmoji(rootView.getContext(), emojicon);
                }
            }

            @Override
            public void onEmojiconTextClicked(CharSequence text) {
            }
        });
        gridView.setAdapter(adapter);
    }

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);

        void onEmojiconTextClicked(CharSequence text);
    }
}
