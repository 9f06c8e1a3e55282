/*
 * Stores and reads the keyboard's sound, sound switch, vibration switch and font through
 * PreferenceUtil, each getter and setter sharing one private key. Defaults apply until a setter
 * has run: sound click_1.mp3, sound on, vibration off, font TypefaceUtil.defaultFontName.
 */
package com.nl.keyboard.settings;

import android.content.Context;

import com.nl.theme.util.PreferenceUtil;
import com.nl.theme.util.TypefaceUtil;

/**
 * Keyboard settings chosen on the app's screens, kept through PreferenceUtil.
 */
public class AppSettings {
    /**
     * These strings are the stored keys, so changing one makes earlier saved choices unreadable
     * and the getter falls back to its default.
     */
    private static final String KEY_SOUND = "SETTING_KEY_SOUND";
    private static final String KEY_SOUND_ENABLED = "SETTING_KEY_SOUND_ENABLED";
    private static final String KEY_VIBRATION_ENABLED = "SETTING_KEY_VIBRATION_ENABLED";
    private static final String KEY_FONT = "SETTING_KEY_FONT";

    /**
     * File name of a key sound under assets/sounds.
     */
    public static final String DEFAULT_SOUND = "click_1.mp3";

    public static String getSound(Context context) {
        return PreferenceUtil.getString(context, KEY_SOUND, DEFAULT_SOUND);
    }

    public static void setSound(Context context, String sound) {
        PreferenceUtil.putString(context, KEY_SOUND, sound);
    }

    /**
     * Sound is on unless the user has turned it off.
     */
    public static boolean isSoundEnabled(Context context) {
        return PreferenceUtil.getBoolean(context, KEY_SOUND_ENABLED, true);
    }

    public static void setSoundEnabled(Context context, boolean enabled) {
        PreferenceUtil.putBoolean(context, KEY_SOUND_ENABLED, enabled);
    }

    /**
     * Vibration is off until the user turns it on.
     */
    public static boolean isVibrationEnabled(Context context) {
        return PreferenceUtil.getBoolean(context, KEY_VIBRATION_ENABLED, false);
    }

    public static void setVibrationEnabled(Context context, boolean enabled) {
        PreferenceUtil.putBoolean(context, KEY_VIBRATION_ENABLED, enabled);
    }

    public static String getFontName(Context context) {
        return PreferenceUtil.getString(context, KEY_FONT, TypefaceUtil.defaultFontName);
    }

    public static void setFontName(Context context, String fontName) {
        PreferenceUtil.putString(context, KEY_FONT, fontName);
    }
}
