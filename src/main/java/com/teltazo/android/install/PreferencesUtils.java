package com.teltazo.android.install;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Long values of the app updater, kept in SharedPreferences.
 */
public class PreferencesUtils {

	private static final String PREFERENCE_NAME = "fcp_download";

	/**
	 * @return the value, or -1 when the key is absent
	 */
	public static long getLong(Context context, String key) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		return settings.getLong(key, -1);
	}

	public static void putLong(Context context, String key, long value) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		settings.edit().putLong(key, value).commit();
	}
}
