/*
 * Reads and writes string and boolean values in one private shared preferences file. Each put
 * commits at once, so a later get in the same process sees the new value.
 */
package com.nl.theme.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("keyboard_preference",
				Context.MODE_PRIVATE);
	}

	public static void putString(Context context, String aKey, String aValue) {
		SharedPreferences.Editor e = getPreferences(context).edit();
		e.putString(aKey, aValue);
		// commit writes on the calling thread and waits until the write is done.
		e.commit();
	}

	public static void putBoolean(Context context, String aKey, boolean aValue) {
		SharedPreferences.Editor e = getPreferences(context).edit();
		e.putBoolean(aKey, aValue);
		e.commit();
	}

	public static String getString(Context context, String aKey,
			String aDefaultValue) {
		// Returns aDefaultValue when the key is absent.
		return getPreferences(context).getString(aKey, aDefaultValue);
	}

	public static boolean getBoolean(Context context, String aKey,
			boolean aDefaultValue) {
		return getPreferences(context).getBoolean(aKey, aDefaultValue);
	}
}
