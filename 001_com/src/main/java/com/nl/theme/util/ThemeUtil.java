/*
 * Builds a context for another installed package so its resources can be read, and lists the
 * themes bundled in the app's themes assets folder. createThemeContext logs and returns null when
 * the package is not found. listThemes keeps only the entries that Theme reports as valid, and
 * returns an empty list on a null context or any error.
 */
package com.nl.theme.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.nl.theme.model.Theme;

import java.util.ArrayList;
import java.util.List;

public class ThemeUtil
{   
    public static Context createThemeContext(Context context,String packageName){
       Context themeContext = null;
       try
       {
           // Flags of 0 give access to the package's resources without loading its code.
           themeContext = context.createPackageContext(packageName, 0);
       }
       catch (PackageManager.NameNotFoundException e)
       {
           Log.e("ThemeUtil", e.getMessage());
       }
       if (themeContext == null) {
           Log.e("ThemeUtil", "theme context is null!");
       }
       return themeContext;
    }
    
    public static List<Theme> listThemes(Context context) {
        List<Theme> themes = new ArrayList<Theme>();
        if (context != null) {
            try {
                String [] themeRes = context.getAssets().list("themes");
                for (String res : themeRes) {
                    Theme theme = new Theme(context, res);
                    if (theme.isValid()) {
                        themes.add(theme);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return themes;
    }
}
