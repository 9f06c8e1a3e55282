/*
 * Keeps one in-memory list of recent emoji per application context. It also stores the last shown
 * page number in private shared preferences under a fixed key.
 */
package android.view.emojicon;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.emojicon.emoji.Emojicon;

import java.util.ArrayList;

/**
 * The recently used emoji, newest first, and the panel page last shown, which is kept across
 * starts.
 */
public class EmojiconRecentsManager extends ArrayList<Emojicon> {
    private static final String PREFERENCE_NAME = "emojicon";
    private static final String PREF_PAGE = "recent_page";
    private static EmojiconRecentsManager instance;
    private final Context context;

    private EmojiconRecentsManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * A call with a different application context replaces the instance, which drops the old
     * in-memory list.
     */
    public static synchronized EmojiconRecentsManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new EmojiconRecentsManager(context);
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public int getRecentPage() {
        return getPreferences().getInt(PREF_PAGE, 0);
    }

    public void setRecentPage(int page) {
        // commit writes synchronously before it returns.
        getPreferences().edit().putInt(PREF_PAGE, page).commit();
    }

    /**
     * Moves the emoji to the front.
     */
    public void push(Emojicon emojicon) {
        // Scanning backwards keeps the indices still to be visited valid after a removal. Matches
        // compare emoji strings, so pushing A onto [A, B, A] gives [A, B].
        for (int i = size() - 1; i >= 0; i--) {
            if (get(i).getEmoji().equals(emojicon.getEmoji())) {
                remove(i);
            }
        }
        add(0, emojicon);
    }
}
