package com.lansano.wuxi.application;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The courier's cached values, kept in the app's "wuxi" preferences.
 */
public class AppCache {
	public static final String PREFERENCES_NAME = "wuxi";
	private static SharedPreferences preferences;

	public static void init(Context context) {
		preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/** The value under key, or null when there is none. */
	public static String getString(String key) {
		return preferences.getString(key, null);
	}

	public static String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public static void putString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}
}
