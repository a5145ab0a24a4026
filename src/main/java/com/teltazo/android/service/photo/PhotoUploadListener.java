/*
 * Callback that PhotoUploader invokes on the main thread with each upload state message.
 */
package com.teltazo.android.service.photo;

import android.os.Message;

public interface PhotoUploadListener {
	public void handleUploadMessage(Message inputMessage);
}
