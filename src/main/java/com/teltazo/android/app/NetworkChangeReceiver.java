/*
 * Keeps the static connectivity fields in AppHelper in step with the device. It runs when the
 * system broadcasts a connectivity change and when the application calls refreshNetworkStatus
 * directly at start-up.
 */
package com.teltazo.android.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChangeReceiver extends BroadcastReceiver{	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Other actions are ignored.
		if(intent.getAction().equalsIgnoreCase("android.net.conn.CONNECTIVITY_CHANGE")){
			refreshNetworkStatus(context);
	    }
	}
	
	public static void refreshNetworkStatus(Context context){
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo nInfo = manager.getActiveNetworkInfo();
		// Wi-Fi and mobile set isWifi accordingly, and only mobile records a network name; with no
		// active or connected network the name is left as it was.
		if(nInfo != null){
			if(nInfo.isConnected()){
				if(nInfo.getType() == ConnectivityManager.TYPE_WIFI){
					AppHelper.isConnected = true;
					AppHelper.isWifi = true;
					AppHelper.mobileNetworkName = "";
				}
				else if(nInfo.getType() == ConnectivityManager.TYPE_MOBILE){
					AppHelper.isConnected = true;
					AppHelper.isWifi = false;
					AppHelper.mobileNetworkName = NetworkUtil.getMobileNetworkName(context);
				}
				else{
					AppHelper.isConnected = true;
					AppHelper.isWifi = false;
					AppHelper.mobileNetworkName = "";
				}
			}
			else{
				AppHelper.isConnected = false;
				AppHelper.isWifi = false;
			} 
		}
		else{
			AppHelper.isConnected = false;
			AppHelper.isWifi = false;
		}
	}
	
}
