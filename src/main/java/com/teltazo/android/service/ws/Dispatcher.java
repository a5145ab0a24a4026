package com.teltazo.android.service.ws;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands each HttpTask's result (message 50 done, 51 error) to the task's listener on the UI thread.
 */
public class Dispatcher extends Handler {
	private static Dispatcher instance;

	private Dispatcher() {
		super(Looper.getMainLooper());
	}

	public static synchronized Dispatcher getInstance() {
		if (instance == null) {
			instance = new Dispatcher();
		}
		return instance;
	}

	@Override
	public void handleMessage(Message msg) {
		HttpTask task = (HttpTask) msg.obj;
		if (task.getListener() != null && !task.isCancel()) {
			task.getListener().handleMessage(msg);
		}
	}
}
