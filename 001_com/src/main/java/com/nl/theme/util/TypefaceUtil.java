/*
 * Holds the typeface chosen by font name and applies it to the text views in a view tree. Only two
 * font names are listed. setFontName resolves the name, stores the result and posts a
 * ThemeListChangedEvent on the default event bus.
 */
package com.nl.theme.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nl.theme.event.ThemeListChangedEvent;

import org.greenrobot.eventbus.EventBus;

public class TypefaceUtil {
	private static Context appContext;
	/**
	 * Null until setFontName runs.
	 */
	private static Typeface currentTypeface;
	public static String defaultFontName = "default";
	public static String boldFontName = "default_bold";

	private static final String[] fontNames = new String[] { defaultFontName,
			boldFontName };

	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	/**
	 * Recurses through view groups; a TextView is not searched further, and other leaf views are
	 * left as they are.
	 */
	public static void applyTypeface(View v) {
		if (v instanceof TextView) {
			((TextView) v).setTypeface(currentTypeface);
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				applyTypeface(g.getChildAt(i));
			}
		}
	}

	public static void setFontName(String fontName) {
		currentTypeface = resolveTypeface(fontName);
		EventBus.getDefault().post(new ThemeListChangedEvent());
	}

	public static String[] getFontNames() {
		// Returns the shared array itself, so a caller that writes into it changes the list for
		// every caller.
		return fontNames;
	}

	public static Typeface getTypeface() {
		return currentTypeface;
	}

	public static Typeface resolveTypeface(String typefaceName) {
		Typeface typeface;
		// Any name other than the bold one, such as "default" or an unknown name, maps to the
		// plain default typeface.
		if (typefaceName.equals(boldFontName)) {
			typeface = Typeface.DEFAULT_BOLD;
		} else {
			typeface = Typeface.DEFAULT;
		}
		return typeface;
	}

}
