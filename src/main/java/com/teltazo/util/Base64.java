package com.teltazo.util;

/**
 * Base64 text for HTTP headers.
 */
public class Base64 {

	/**
	 * Encodes input as Base64 without line breaks, whatever the flags, so the result fits in one
	 * header line. The other android.util.Base64 flags are applied as given.
	 */
	public static String encodeToString(byte[] input, int flags) {
		return android.util.Base64.encodeToString(input, flags | android.util.Base64.NO_WRAP);
	}
}
