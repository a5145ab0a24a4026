/*
 * Maps the active network's subtype code to a coarse generation label: 2G, 3G or 4G for the listed
 * telephony types, and otherwise the subtype's own name.
 */
package com.teltazo.android.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil {

	/**
	 * The class of the active mobile network, such as "3G" or "4G", for the mobile-data prompts.
	 * An unknown type gives the network's own subtype name.
	 */
	public static String getMobileNetworkName(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nInfo = manager.getActiveNetworkInfo();
		// With no active network the result is an empty string, not null, so callers can
		// concatenate it directly.
		if (nInfo == null) {
			return "";
		}
		switch (nInfo.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return "2G";
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return "3G";
			case TelephonyManager.NETWORK_TYPE_LTE:
				return "4G";
			// Any subtype code not listed above lands here, and a null subtype name is also turned
			// into an empty string.
			default:
				String name = nInfo.getSubtypeName();
				return name == null ? "" : name;
		}
	}
}
