/*
 * Keeps per-item timestamps and values in one private preferences file, each key being a fixed
 * prefix joined to an account id or number. Getters return the caller's default when the key was
 * never written, and setters write synchronously through commit. Every call reaches the file
 * through FamilyApplication.getInstance().
 */
package com.teltazo.android.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Read marks and flags kept on the device: when a letter session or a home's gallery was last
 * seen, and which connected homes are new.
 */
public class PreferencesData {

	private static final String PREFERENCE_NAME = "preferencesData";
	private static final String IM_SESSION_READ = "imSessionReadLastly_";
	/**
	 * The number is appended in decimal, so home 42 is stored under "homeCardNavigateLastly_42".
	 */
	private static final String HOME_CARD_NAVIGATE = "homeCardNavigateLastly_";
	private static final String CONNECTION_ADDED = "connectionAdded_";

	public static long getImSessionReadLastly(String homeAcctFrom, long def) {
		return getPreferences().getLong(IM_SESSION_READ + homeAcctFrom, def);
	}

	public static void setImSessionReadLastly(String homeAcctFrom, long time) {
		getPreferences().edit().putLong(IM_SESSION_READ + homeAcctFrom, time).commit();
	}

	public static long getHomeCardNavigateLastly(long homeAcctNo, long def) {
		return getPreferences().getLong(HOME_CARD_NAVIGATE + homeAcctNo, def);
	}

	public static void setHomeCardNavigateLastly(long homeAcctNo, long time) {
		getPreferences().edit().putLong(HOME_CARD_NAVIGATE + homeAcctNo, time).commit();
	}

	public static long getConnectionAdded(String homeAcctNo, long def) {
		return getPreferences().getLong(CONNECTION_ADDED + homeAcctNo, def);
	}

	public static void setConnectionAdded(String homeAcctNo, long value) {
		getPreferences().edit().putLong(CONNECTION_ADDED + homeAcctNo, value).commit();
	}

	private static SharedPreferences getPreferences() {
		return FamilyApplication.getInstance().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}
}
