package de.telmezo.androidapp.application;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes single string values of the app's shared preferences.
 */
public final class PreferenceHelper {

	private PreferenceHelper() {
	}

	private static SharedPreferences preferences(Context context) {
		// One file named after the package, private to the app. Every key the app stores lives in
		// it.
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defaultValue) {
		return preferences(context).getString(key, defaultValue);
	}

	/**
	 * A null value removes the key, so the next read gives the default.
	 */
	public static void putString(Context context, String key, String value) {
		// apply writes to disk in the background, but the next read already sees the new value.
		preferences(context).edit().putString(key, value).apply();
	}
}
