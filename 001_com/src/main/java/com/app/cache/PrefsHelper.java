/*
 * Opens the private SharedPreferences file that session ids, timestamps and counters are kept in.
 */
package com.app.cache;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    static final String GENERAL_PREFS_NAME = "umeng_general_config";

    public static SharedPreferences getGeneralPrefs(final Context context) {
        return context.getSharedPreferences(GENERAL_PREFS_NAME, Context.MODE_PRIVATE);
    }

}
