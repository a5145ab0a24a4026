/*
 * Pulls home and photo data from the cloud on a background thread, saves it locally, optionally
 * reloads the session, and reports to the listener through the shared Dispatcher as message 50 on
 * success or 51 on failure. The two flags choose which stages run, and the one-argument
 * constructor enables both.
 */
package com.teltazo.android.service.sync;

import android.os.Message;
import android.os.Process;

import com.teltazo.android.app.AppHelper;
import com.teltazo.android.service.ws.Dispatcher;
import com.teltazo.android.service.ws.DispatcherListener;
import com.teltazo.android.service.ws.HTTPService;
import com.teltazo.android.service.ws.HttpTask;
import com.teltazo.android.service.ws.JSONParse;
import com.teltazo.android.service.ws.URIs;

import java.util.Map;

public class CloudPullHomeHttpTaskHelper extends HttpTask {
	
	/**
	 * Set only when run fails, before message 51 is sent, so the listener can read the cause from
	 * this task.
	 */
	public Exception errorException;
	
	private boolean isCloudPull = true;
	
	private boolean isSessionLoad = true;

	public CloudPullHomeHttpTaskHelper(DispatcherListener listener) {
		super(null, listener);
		this.isCloudPull = true;
		this.isSessionLoad = true;
	}
	
	public CloudPullHomeHttpTaskHelper(DispatcherListener listener, boolean isCloudPull, boolean isSessionLoad) {
		super(null, listener);
		this.isCloudPull = isCloudPull;
		this.isSessionLoad = isSessionLoad;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		if (isCancel()) return;
		Dispatcher mDispatcher = Dispatcher.getInstance();
		try {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			// Reset so that a run with the pull disabled reports an empty result rather than a
			// value left from an earlier run.
			result = "";
			if (isCloudPull) {
				url = URIs.baseUrls + URIs.ACCT_getHomeFolderMasterUrl;
				result = HTTPService.doPost(url, paramList);
				if (JSONParse.checkMessage(result)) {
					AppHelper.cleanClientContactInfo();
					String data = JSONParse.getData(result);
					// Pull cloud base data
					Map<String, Object> info = CloudPullHome.parseHomeInfo(data);
					if (!CloudPullHome.homeInfoIsEmpty(info)) {
						CloudPullHome.saveHomeInfo(info);
						}
					// Pull cloud folder data
					try {
						data = JSONParse.getDataString(result);
						// A failure in the photo stage is caught here, so the home data already
						// saved stays and the session load and success message still follow.
						Map<String, Object> infoFolder = CloudPullPhoto.parsePhotoInfo(data);
						CloudPullPhoto.savePhotoInfo(infoFolder);
					} catch (Exception e) {
						e.printStackTrace();
						}
				}
				// A rejected response is not saved. Execution still continues to the session load,
				// and the one 50 below carries the result, whose error the listener shows.
				}
			if (isSessionLoad) {
				AppHelper.loadHomePhotoIm2CloudSession();
				}
			// No message is sent once the task is cancelled, on success or on failure.
			if (!isCancel()) {
				Message msg = mDispatcher.obtainMessage(50, this);
				mDispatcher.sendMessage(msg);
				}
		} catch (Exception e) {
			this.errorException = e;
			e.printStackTrace();
			if (!isCancel()) {
				Message msg = mDispatcher.obtainMessage(51, this);
				mDispatcher.sendMessage(msg);
			}
			}
	}
}
