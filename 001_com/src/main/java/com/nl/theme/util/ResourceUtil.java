/*
 * Tracks the active theme package and resolves colors and drawables by name from that package's
 * resources. init picks the saved theme and falls back to the host app's own package when the
 * saved one is not installed. setTheme loads the package's resources, saves the choice and posts a
 * theme-changed event. As a broadcast receiver, it reloads the wanted theme when that package is
 * added or replaced, and reverts to the host package when the active one is removed.
 */
package com.nl.theme.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.nl.theme.event.ThemeColorChangedEvent;
import com.nl.theme.model.Theme;
import com.nl.theme.setting.ThemeSettings;

import org.greenrobot.eventbus.EventBus;

public class ResourceUtil extends BroadcastReceiver {
    private final static String TAG = "ResourceUtil";

    /**
     * Package requested by init or installTheme; it can differ from sCurThemePackageName until
     * that package arrives and onReceive loads it.
     */
    private volatile static String sThemePackageName;
    /**
     * Package whose resources are loaded into sResources; setTheme sets both together.
     */
    private static String sCurThemePackageName;

    private static Resources sResources;

    public static int getColor(String identifierName) {
        int colorId = getResourceId(identifierName, "color");
        return sResources.getColor(colorId);
    }

    public static ColorStateList getColorStateList(String identifierName) {
        int colorId = getResourceId(identifierName, "color");
        return sResources.getColorStateList(colorId);
    }

    public static Drawable getDrawable(String identifierName) {
        int drawableId = getResourceId(identifierName, "drawable");
        return sResources.getDrawable(drawableId);
    }

    /**
     * Looks the name up in the loaded theme package, so one name gives each theme its own value.
     * Returns 0 after logging when nothing is loaded or the name is missing.
     */
    private static int getResourceId(String identifierName, String resourceType) {
        if (sResources == null || sCurThemePackageName == null) {
            Log.e(TAG, "resources or package name is null!");
            return 0;
        }
        int resourceId = sResources.getIdentifier(identifierName,
                resourceType, sCurThemePackageName);
        if (resourceId == 0) {
            Log.e(TAG, "err getting resource(" + resourceType + "/ " + identifierName
                    + ")");
        }
        return resourceId;
    }

    public static String getThemePackageName() {
        return sCurThemePackageName;
    }

    public static void init(Context context) {
        sThemePackageName = ThemeSettings.getTheme(context);
        if (PackageUtil.isPackageInstalled(context, sThemePackageName)) {
            setTheme(context, sThemePackageName);
        } else {
            setTheme(context, context.getPackageName());
        }
    }

    public static void installTheme(Theme theme) {
        // Records the wanted package before installing, so the PACKAGE_ADDED broadcast for it
        // matches in onReceive and triggers setTheme.
        sThemePackageName = theme.getPackageName();
        theme.install();
    }

    public static void setTheme(Context context, String packageName) {
        Context themeContext = ThemeUtil.createThemeContext(context,packageName);
        sResources = themeContext.getResources();
        sCurThemePackageName = themeContext.getPackageName();
        // Keeps the requested name in step with the loaded one, so a later add of some other
        // package no longer matches.
        sThemePackageName = sCurThemePackageName;
        ThemeSettings.setTheme(context, sCurThemePackageName);

        // notify
        EventBus.getDefault().post(new ThemeColorChangedEvent(sCurThemePackageName));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The data string has the form package:<name>, so dropping the scheme prefix leaves the
        // package name.
        String packageName = intent.getDataString().substring("package:".length());
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)
                || action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
            if (packageName.equals(sThemePackageName)) {
                setTheme(context, sThemePackageName);
            }
        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            // A removal that is part of an update is followed by PACKAGE_REPLACED, which reloads it.
            if (packageName.equals(sCurThemePackageName) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                // The host app's own package serves as the default theme.
                String defaultTheme = context.getPackageName();
                setTheme(context, defaultTheme);
            }
        }
    }
}
