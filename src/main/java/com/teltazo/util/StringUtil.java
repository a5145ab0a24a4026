package com.teltazo.util;

/**
 * Null-safe string helpers.
 */
public class StringUtil {

	/**
	 * True for null and for "".
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Compares two strings, either of which may be null. Returns 0 when both are null or equal, a
	 * negative number when a sorts first (null sorts before any string) and a positive one
	 * otherwise.
	 */
	public static int compareSting(String a, String b) {
		if (a == null) {
			return b == null ? 0 : -1;
		}
		if (b == null) {
			return 1;
		}
		return a.compareTo(b);
	}
}
