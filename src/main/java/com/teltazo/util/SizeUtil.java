package com.teltazo.util;

import java.util.Locale;

/**
 * Texts for file sizes and progress.
 */
public class SizeUtil {

	private static final long KB = 1024;

	private static final long MB = 1024 * KB;

	/**
	 * A byte count as text: "0M" for 0 or less, "512K" under a megabyte and "3.25M" above.
	 */
	public static String getSize(long bytes) {
		if (bytes <= 0) {
			return "0M";
		}
		if (bytes < MB) {
			return ((bytes + KB - 1) / KB) + "K";
		}
		return String.format(Locale.US, "%.2fM", (double) bytes / MB);
	}

	/**
	 * The share of done in total as a whole percent, such as "37%". A total of 0 or less gives
	 * "0%".
	 */
	public static String getPercent(int done, int total) {
		if (total <= 0) {
			return "0%";
		}
		return (done * 100L / total) + "%";
	}
}
