/*
 * Keeps the chosen theme's package name in preferences under SETTING_KEY_THEME. When nothing is
 * stored, getTheme returns the app's own package name.
 */
package com.nl.theme.setting;

import android.content.Context;

import com.nl.theme.util.PreferenceUtil;

public class ThemeSettings {

    public static String getTheme(Context context) {
        return PreferenceUtil.getString(context, "SETTING_KEY_THEME",
                context.getPackageName());
    }

    public static void setTheme(Context context, String newTheme) {
        PreferenceUtil.putString(context, "SETTING_KEY_THEME", newTheme);
    }
}
