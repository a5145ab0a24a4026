package com.teltazo.android.service.sync;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Sends the sync and screen states as in-process broadcasts. Receivers register for
 * Constants.BROADCAST_ACTION and read the state from Constants.EXTENDED_DATA_STATUS.
 */
public class BroadcastNotifier {

	private LocalBroadcastManager mBroadcaster;

	public BroadcastNotifier(Context context) {
		mBroadcaster = LocalBroadcastManager.getInstance(context);
	}

	public void broadcastIntentWithState(int status) {
		Intent localIntent = new Intent();
		localIntent.setAction(Constants.BROADCAST_ACTION);
		localIntent.putExtra(Constants.EXTENDED_DATA_STATUS, status);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		mBroadcaster.sendBroadcast(localIntent);
	}
}
