/*
 * Works through the provider's pending rows one at a time on a single worker thread. Each one is
 * streamed over HTTP to its local file, with status and byte counts written back to the row.
 * Observer notices and start commands only set mPendingUpdate and start a worker if none is
 * running. The worker clears the flag, downloads until nothing is pending, then checks the flag
 * again. Row updates double as a cancel check: an update count of zero means the row was removed.
 */
package com.teltazo.android.providers.downloads;

import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs the pending rows of the downloads provider one after another on a worker thread. A change
 * of Downloads.CONTENT_URI (a new request, a resume) or a start command wakes it. The worker ends
 * when nothing is pending.
 */
public class DownloadService extends Service {
	private static final String TAG = "DownloadService";

	/** 进度写回的最短间隔(毫秒) */
	private static final long PROGRESS_INTERVAL = 500;

	private DownloadObserver mObserver;
	private UpdateThread mUpdateThread;
	/**
	 * Guarded by the service's monitor, together with mUpdateThread. True means new pending rows
	 * may exist since the worker last looked.
	 */
	private boolean mPendingUpdate;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 上次进程结束时中断的下载重新排队
		ContentValues values = new ContentValues();
		values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_PENDING);
		// These rows restart from byte 0, because download opens the file for overwrite rather
		// than append.
		getContentResolver().update(Downloads.CONTENT_URI, values, Downloads.COLUMN_STATUS + " = ?",
				new String[] { "" + Downloads.STATUS_RUNNING });

		mObserver = new DownloadObserver();
		// The service's own row writes also notify this URI, so each download sets the flag again
		// and the worker makes at least one more pass that finds nothing pending.
		getContentResolver().registerContentObserver(Downloads.CONTENT_URI, true, mObserver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		updateFromProvider();
		// START_STICKY asks the system to recreate the service after it is killed; onCreate then
		// requeues the interrupted rows.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		getContentResolver().unregisterContentObserver(mObserver);
		super.onDestroy();
	}

	private class DownloadObserver extends ContentObserver {
		public DownloadObserver() {
			super(null);
		}

		@Override
		public void onChange(boolean selfChange) {
			updateFromProvider();
		}
	}

	private void updateFromProvider() {
		synchronized (this) {
			mPendingUpdate = true;
			// At most one worker exists at a time. A running worker sees the flag at its next
			// check, so notices that arrive during a download are not lost.
			if (mUpdateThread == null) {
				mUpdateThread = new UpdateThread();
				mUpdateThread.start();
			}
		}
	}

	private class UpdateThread extends Thread {
		public UpdateThread() {
			super("DownloadService");
		}

		@Override
		public void run() {
			while (true) {
				synchronized (DownloadService.this) {
					// The flag is tested and cleared under the same lock that updateFromProvider
					// uses. A notice is therefore either caught by this loop or, once
					// mUpdateThread is null, starts a new worker.
					if (!mPendingUpdate) {
						mUpdateThread = null;
						return;
					}
					mPendingUpdate = false;
				}
				while (downloadNextPending()) {
				}
			}
		}
	}

	/**
	 * Runs the oldest pending download.
	 * 
	 * @return false when nothing is pending
	 */
	private boolean downloadNextPending() {
		// Rows are taken oldest id first, so requests run in the order they were enqueued.
		Cursor c = getContentResolver().query(Downloads.CONTENT_URI, null,
				Downloads.COLUMN_STATUS + " = ?", new String[] { "" + Downloads.STATUS_PENDING },
				Downloads._ID + " ASC");
		if (c == null) {
			return false;
		}
		long id;
		String url, path, headers, packageName;
		try {
			if (!c.moveToFirst()) {
				return false;
			}
			id = c.getLong(c.getColumnIndex(Downloads._ID));
			url = c.getString(c.getColumnIndex(Downloads.COLUMN_URI));
			path = c.getString(c.getColumnIndex(Downloads.COLUMN_DATA));
			headers = c.getString(c.getColumnIndex(Downloads.COLUMN_HEADERS));
			packageName = c.getString(c.getColumnIndex(Downloads.COLUMN_PACKAGE));
		} finally {
			c.close();
		}
		download(id, url, path, headers, packageName);
		return true;
	}

	private void download(long id, String url, String path, String headers, String packageName) {
		Uri rowUri = ContentUris.withAppendedId(Downloads.CONTENT_URI, id);
		// Marking the row running also proves it still exists, so a row removed since the query is
		// skipped.
		if (!updateRow(rowUri, Downloads.STATUS_RUNNING, 0, -1)) {
			return;
		}
		int status = Downloads.STATUS_FAILED;
		long current = 0;
		long total = -1;
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			if (headers != null) {
				// Lines that have no ": " after a non-empty name are ignored; this includes an
				// empty header string.
				for (String line : headers.split("\n")) {
					int i = line.indexOf(": ");
					if (i > 0) {
						conn.addRequestProperty(line.substring(0, i), line.substring(i + 2));
					}
				}
			}
			// Any status other than 200, including partial content, leaves the result as failed.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				String length = conn.getHeaderField("Content-Length");
				if (length != null) {
					// A malformed length throws, is caught below, and fails the download.
					total = Long.parseLong(length.trim());
				}
				if (!updateRow(rowUri, Downloads.STATUS_RUNNING, 0, total)) {
					return;
				}
				File file = new File(path);
				file.getParentFile().mkdirs();
				in = conn.getInputStream();
				out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				long lastUpdate = System.currentTimeMillis();
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					current += n;
					long now = System.currentTimeMillis();
					// Progress is written at most once every 500 ms, so a file read in 2 s gets
					// about four intermediate writes.
					if (now - lastUpdate >= PROGRESS_INTERVAL) {
						lastUpdate = now;
						// 已被 remove: 停止并删除文件
						if (!updateRow(rowUri, Downloads.STATUS_RUNNING, current, total)) {
							close(out);
							out = null;
							file.delete();
							return;
						}
					}
				}
				out.close();
				out = null;
				status = Downloads.STATUS_SUCCESSFUL;
				// On success the total becomes the number of bytes actually read, which replaces
				// -1 when no length was sent.
				total = current;
			} else {
				Log.w(TAG, "download " + id + " http " + conn.getResponseCode());
			}
		} catch (Exception e) {
			Log.w(TAG, "download " + id + " failed", e);
		} finally {
			close(out);
			close(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
		// A failed transfer leaves no partial file behind.
		if (status == Downloads.STATUS_FAILED && path != null) {
			new File(path).delete();
		}
		// This final write is one last removal check. If the row vanished during the last stretch,
		// the file is deleted and no broadcast goes out; otherwise the named package gets the
		// completion intent with the row id.
		if (updateRow(rowUri, status, current, total)) {
			Intent intent = new Intent(Downloads.ACTION_DOWNLOAD_COMPLETE);
			intent.setPackage(packageName);
			intent.putExtra(Downloads.EXTRA_DOWNLOAD_ID, id);
			sendBroadcast(intent);
		} else if (path != null) {
			new File(path).delete();
		}
	}

	/**
	 * @return false when the row is gone (removed)
	 */
	private boolean updateRow(Uri rowUri, int status, long current, long total) {
		ContentValues values = new ContentValues();
		values.put(Downloads.COLUMN_STATUS, status);
		values.put(Downloads.COLUMN_CURRENT_BYTES, current);
		values.put(Downloads.COLUMN_TOTAL_BYTES, total);
		// The row URI already limits the update to this id, so no selection is passed.
		return getContentResolver().update(rowUri, values, null, null) > 0;
	}

	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
