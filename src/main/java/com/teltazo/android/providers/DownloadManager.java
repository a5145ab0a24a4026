/*
 * Turns download requests into rows of the downloads provider, and reads, requeues or deletes
 * those rows by id. Every multi-id call builds the same OR-of-ids selection through whereIds and
 * idArgs, so the argument array lines up with the placeholders. The provider's change notices then
 * wake DownloadService, which performs the transfer.
 */
package com.teltazo.android.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.teltazo.android.providers.downloads.Downloads;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Client of the app's own downloads provider. Requests are queued as rows of Downloads.CONTENT_URI
 * and run by DownloadService.
 */
public class DownloadManager {

	private ContentResolver mResolver;
	private String mPackageName;

	public DownloadManager(ContentResolver resolver, String packageName) {
		mResolver = resolver;
		mPackageName = packageName;
	}

	/**
	 * 加入下载队列.
	 * 
	 * @return 下载 id
	 */
	public long enqueue(Request request) {
		ContentValues values = request.toContentValues(mPackageName);
		Uri downloadUri = mResolver.insert(Downloads.CONTENT_URI, values);
		// insert returns the new row's URI, such as .../my_downloads/12, so its last segment is
		// the id.
		return Long.parseLong(downloadUri.getLastPathSegment());
	}

	/**
	 * 取消并删除下载, 已下载的部分或完整文件一并删除.
	 * 
	 * @return 删除的下载数
	 */
	public int remove(long... ids) {
		// This guard matters because an empty id list would produce an empty selection, which
		// matches every row.
		if (ids == null || ids.length == 0) {
			return 0;
		}
		// Files are deleted before the rows. A worker that is mid-transfer finds its row gone at
		// its next progress write and then deletes its own file.
		Cursor cursor = query(ids);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String path = cursor.getString(cursor.getColumnIndex(Downloads.COLUMN_DATA));
					if (path != null) {
						new File(path).delete();
					}
				}
			} finally {
				cursor.close();
			}
		}
		return mResolver.delete(Downloads.CONTENT_URI, whereIds(ids), idArgs(ids));
	}

	/**
	 * 让暂停或等待中的下载重新排队.
	 */
	public void resumeDownload(long... ids) {
		if (ids == null || ids.length == 0) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_PENDING);
		// The OR list is wrapped in parentheses so the status test applies to every id. Rows in
		// other states, such as running or failed, are left unchanged.
		mResolver.update(Downloads.CONTENT_URI, values, "(" + whereIds(ids) + ") AND "
				+ Downloads.COLUMN_STATUS + " IN (" + Downloads.STATUS_PENDING + ","
				+ Downloads.STATUS_PAUSED + ")", idArgs(ids));
	}

	/**
	 * 查询下载, 返回 Downloads 的各列.
	 */
	public Cursor query(long... ids) {
		return mResolver.query(Downloads.CONTENT_URI, null, whereIds(ids), idArgs(ids), null);
	}

	private static String whereIds(long[] ids) {
		StringBuilder where = new StringBuilder();
		// For ids {3, 7} this builds "_id = ? OR _id = ?", and idArgs gives {"3", "7"}.
		for (int i = 0; i < ids.length; i++) {
			if (i > 0) {
				where.append(" OR ");
			}
			where.append(Downloads._ID).append(" = ?");
		}
		return where.toString();
	}

	private static String[] idArgs(long[] ids) {
		String[] args = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			args[i] = Long.toString(ids[i]);
		}
		return args;
	}

	/**
	 * 一个下载请求.
	 */
	public static class Request {
		private Uri mUri;
		private Uri mDestinationUri;
		private List<String> mRequestHeaders = new ArrayList<String>();
		private CharSequence mTitle;
		private CharSequence mDescription;
		private String mMimeType;
		private boolean mIsVisibleInDownloadsUi = true;

		public Request(Uri uri) {
			mUri = uri;
		}

		/**
		 * 下载到本地文件 (file:// Uri).
		 */
		public Request setDestinationUri(Uri uri) {
			mDestinationUri = uri;
			return this;
		}

		/**
		 * 下载到外部存储的公共目录 dirType 下的 subPath.
		 */
		public Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			// Creates the public directory if it does not exist, then keeps only a file URI inside
			// it.
			File file = Environment.getExternalStoragePublicDirectory(dirType);
			file.mkdirs();
			mDestinationUri = Uri.withAppendedPath(Uri.fromFile(file), subPath);
			return this;
		}

		public Request addRequestHeader(String header, String value) {
			// Each header is stored as one "name: value" line; DownloadService splits every line
			// at the first ": " to rebuild the header.
			mRequestHeaders.add(header + ": " + value);
			return this;
		}

		public Request setTitle(CharSequence title) {
			mTitle = title;
			return this;
		}

		public Request setDescription(CharSequence description) {
			mDescription = description;
			return this;
		}

		public Request setMimeType(String mimeType) {
			mMimeType = mimeType;
			return this;
		}

		/**
		 * false: 不在下载列表 (DownloadList) 中显示.
		 */
		public Request setVisibleInDownloadsUi(boolean isVisible) {
			mIsVisibleInDownloadsUi = isVisible;
			return this;
		}

		ContentValues toContentValues(String packageName) {
			ContentValues values = new ContentValues();
			values.put(Downloads.COLUMN_URI, mUri.toString());
			if (mDestinationUri != null) {
				// Only the path of the file URI is stored in _data.
				values.put(Downloads.COLUMN_DATA, mDestinationUri.getPath());
			}
			StringBuilder headers = new StringBuilder();
			for (String header : mRequestHeaders) {
				// Each header line ends with a newline, so Range: bytes=0- becomes "Range:
				// bytes=0-\n". With no headers an empty string is stored.
				headers.append(header).append('\n');
			}
			values.put(Downloads.COLUMN_HEADERS, headers.toString());
			values.put(Downloads.COLUMN_TITLE, mTitle == null ? null : mTitle.toString());
			values.put(Downloads.COLUMN_DESCRIPTION, mDescription == null ? null : mDescription.toString());
			values.put(Downloads.COLUMN_MIME_TYPE, mMimeType);
			values.put(Downloads.COLUMN_VISIBLE, mIsVisibleInDownloadsUi ? 1 : 0);
			// This package is the one that receives the completion broadcast.
			values.put(Downloads.COLUMN_PACKAGE, packageName);
			// Every new row starts out pending, with 0 bytes done and an unknown total of -1.
			values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_PENDING);
			values.put(Downloads.COLUMN_CURRENT_BYTES, 0);
			values.put(Downloads.COLUMN_TOTAL_BYTES, -1);
			return values;
		}
	}
}
