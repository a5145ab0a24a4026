package com.teltazo.android.install;

import android.database.Cursor;

import com.teltazo.android.providers.DownloadManager;
import com.teltazo.android.providers.downloads.Downloads;

/**
 * Reads the progress and status of one download from the app's DownloadManager.
 */
public class DownloadManagerMo {

	private DownloadManager downloadManager;

	public DownloadManagerMo(DownloadManager downloadManager) {
		this.downloadManager = downloadManager;
	}

	/**
	 * @return {已下载字节, 总字节 (-1 未知), 状态}; 没有这个下载时为 {-1, -1, 0}
	 */
	public int[] getBytesAndStatus(long downloadId) {
		int[] bytesAndStatus = new int[] { -1, -1, 0 };
		Cursor c = downloadManager.query(downloadId);
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					bytesAndStatus[0] = (int) c.getLong(c.getColumnIndex(Downloads.COLUMN_CURRENT_BYTES));
					bytesAndStatus[1] = (int) c.getLong(c.getColumnIndex(Downloads.COLUMN_TOTAL_BYTES));
					bytesAndStatus[2] = c.getInt(c.getColumnIndex(Downloads.COLUMN_STATUS));
				}
			} finally {
				c.close();
			}
		}
		return bytesAndStatus;
	}

	/**
	 * @return 1 等待, 2 下载中, 4 暂停, 8 成功, 16 失败; 没有这个下载时为 0
	 */
	public int getStatusById(long downloadId) {
		return getBytesAndStatus(downloadId)[2];
	}
}
