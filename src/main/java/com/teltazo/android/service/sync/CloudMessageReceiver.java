/*
 * Handles a broadcast by its integer status extra: only status 15 shows a security dialog with a
 * fixed message, and every other status, including a missing extra that defaults to 4, is ignored.
 */
package com.teltazo.android.service.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.teltazo.android.app.Utilities;

public class CloudMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int status = intent.getIntExtra("com.teltazo.android.service.sync.STATUS", 4);
		switch (status) {
			case 15:
				security(context);
				break;
			default:
				break;
		}
	}
	
	private void security(Context context){
		String out = "模拟中...";
		Utilities.showSecurityDialog(context, out, new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}
}
