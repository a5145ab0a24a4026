/*
 * Keeps device facts in static fields: an identifier, an OS description and the app's version
 * code. init must run before the fields are read, and until then all three are null.
 */
package com.teltazo.android.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.teltazo.util.StringUtil;

/**
 * 设备信息, in memory.
 * 
 *
 */
public class DeviceInfo {

	public static String deviceID = null;
	public static String mobileOS = null;
	public static String versionNo = null;

	private DeviceInfo() {
	}

	public static void init(Context ctx, String mobile_OS) {
		
		mobileOS = mobile_OS;
		
		// Device ID preference: the Wi-Fi MAC address if present and non-empty, then the telephony
		// device ID, then the Secure ANDROID_ID setting, which may itself be null.
		WifiManager wifi = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info;
		String wifiMac = null;
		info = wifi == null ? null : wifi.getConnectionInfo();
		if (info != null) {
			wifiMac = info.getMacAddress();
		}
		
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		String tmDevice = tm.getDeviceId();
		
		if (wifiMac != null && !StringUtil.isEmpty(wifiMac)){
			deviceID = wifiMac;
		} else if (tmDevice != null && !StringUtil.isEmpty(tmDevice)) {
			deviceID = tmDevice;
		} else {
			String androidId = Settings.Secure.getString(ctx.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			
			deviceID = androidId;
		}
		
		// The version code is stored as text (code 13 becomes "13"); a lookup failure is ignored
		// and leaves versionNo as it was, which is null on the first run.
		try{
			PackageManager packageManager = ctx.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			
			versionNo = packageInfo.versionCode + "";
		}catch (Exception e) {
		}
		
		initOsVersion();

	}
	
	private static void initOsVersion() {
		String androidVer = Build.VERSION.RELEASE;
		String androidDeviceModel = Build.MODEL;
		// Appends the model and release; for example, "android" on model X with release 9 becomes
		// "android-X-9". init resets mobileOS first, so repeated calls do not stack suffixes.
		mobileOS += "-" + androidDeviceModel + "-" + androidVer;
	}

}
