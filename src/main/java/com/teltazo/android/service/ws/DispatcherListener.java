/*
 * Callback contract for receiving Android Message objects from a dispatcher.
 */
package com.teltazo.android.service.ws;

import android.os.Message;

public interface DispatcherListener {
	public void handleMessage(Message msg);
}
