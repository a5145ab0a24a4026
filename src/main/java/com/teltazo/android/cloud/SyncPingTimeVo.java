package com.teltazo.android.cloud;

/**
 * A row of sync_ping_time: the user id and the time (ms) of the user's last successful ping.
 */
public class SyncPingTimeVo {

	private long id;

	private long downloadTime;

	public long getId() {
		return id;
	}

	/**
	 * Takes a primitive long, so both an int read from the cursor and a Long user id fit.
	 */
	public void setId(long id) {
		this.id = id;
	}

	public long getDownloadTime() {
		return downloadTime;
	}

	public void setDownloadTime(long downloadTime) {
		this.downloadTime = downloadTime;
	}
}
