/*
 * Stores download rows in one SQLite table and exposes them through a collection URI and through
 * per-row URIs that end in an id. Query, update and delete all go through Selection, which narrows
 * the caller's filter to one row for an id URI, while insert accepts only the collection URI.
 * Writes that change rows notify CONTENT_URI, and query cursors watch that same URI.
 */
package com.teltazo.android.providers.downloads;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The app's downloads provider, one SQLite table behind Downloads.CONTENT_URI. Every change is
 * announced on CONTENT_URI, which wakes DownloadService and refreshes the progress views.
 */
public class DownloadProvider extends ContentProvider {

	private static final String DB_NAME = "downloads.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "downloads";

	private static final int MY_DOWNLOADS = 1;
	private static final int MY_DOWNLOADS_ID = 2;
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sURIMatcher.addURI(Downloads.AUTHORITY, "my_downloads", MY_DOWNLOADS);
		// The # wildcard matches only a numeric segment, so my_downloads/abc matches nothing and
		// is rejected.
		sURIMatcher.addURI(Downloads.AUTHORITY, "my_downloads/#", MY_DOWNLOADS_ID);
	}

	private SQLiteOpenHelper mOpenHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " ("
					+ Downloads._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ Downloads.COLUMN_URI + " TEXT, "
					+ Downloads.COLUMN_DATA + " TEXT, "
					+ Downloads.COLUMN_HEADERS + " TEXT, "
					+ Downloads.COLUMN_TITLE + " TEXT, "
					+ Downloads.COLUMN_DESCRIPTION + " TEXT, "
					+ Downloads.COLUMN_MIME_TYPE + " TEXT, "
					+ Downloads.COLUMN_VISIBLE + " INTEGER DEFAULT 1, "
					+ Downloads.COLUMN_PACKAGE + " TEXT, "
					+ Downloads.COLUMN_STATUS + " INTEGER DEFAULT " + Downloads.STATUS_PENDING + ", "
					+ Downloads.COLUMN_CURRENT_BYTES + " INTEGER DEFAULT 0, "
					+ Downloads.COLUMN_TOTAL_BYTES + " INTEGER DEFAULT -1)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops the table, which loses every stored download record.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (sURIMatcher.match(uri)) {
		case MY_DOWNLOADS:
			return "vnd.android.cursor.dir/download";
		case MY_DOWNLOADS_ID:
			return "vnd.android.cursor.item/download";
		default:
			return null;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Inserting on a single-row URI is refused, so new ids come only from AUTOINCREMENT.
		if (sURIMatcher.match(uri) != MY_DOWNLOADS) {
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		long rowId = mOpenHelper.getWritableDatabase().insert(TABLE, null, values);
		// A failed insert returns null and sends no notice.
		if (rowId == -1) {
			return null;
		}
		notifyChange();
		return ContentUris.withAppendedId(Downloads.CONTENT_URI, rowId);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Selection s = new Selection(uri, selection, selectionArgs);
		Cursor c = mOpenHelper.getReadableDatabase().query(TABLE, projection, s.where, s.args, null,
				null, sortOrder);
		if (c != null) {
			// Cursors watch the collection URI rather than the row URI, so a change to any row
			// marks them stale.
			c.setNotificationUri(getContext().getContentResolver(), Downloads.CONTENT_URI);
		}
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Selection s = new Selection(uri, selection, selectionArgs);
		int count = mOpenHelper.getWritableDatabase().update(TABLE, values, s.where, s.args);
		// When nothing matched there is no notice. DownloadService's updateRow reads this 0 count
		// as a removed row.
		if (count > 0) {
			notifyChange();
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Selection s = new Selection(uri, selection, selectionArgs);
		int count = mOpenHelper.getWritableDatabase().delete(TABLE, s.where, s.args);
		if (count > 0) {
			notifyChange();
		}
		return count;
	}

	private void notifyChange() {
		getContext().getContentResolver().notifyChange(Downloads.CONTENT_URI, null);
	}

	/**
	 * The caller's selection, narrowed to one row when the URI ends with an id.
	 */
	private static class Selection {
		String where;
		String[] args;

		Selection(Uri uri, String selection, String[] selectionArgs) {
			int match = sURIMatcher.match(uri);
			// A collection URI passes the caller's filter through unchanged. For my_downloads/5
			// with "status = ?" and {"2"}, where becomes "_id = ? AND (status = ?)" and args
			// becomes {"5", "2"}, with the id first to match its placeholder.
			if (match == MY_DOWNLOADS) {
				where = selection;
				args = selectionArgs;
			} else if (match == MY_DOWNLOADS_ID) {
				where = Downloads._ID + " = ?" + (selection == null ? "" : " AND (" + selection + ")");
				int n = selectionArgs == null ? 0 : selectionArgs.length;
				args = new String[n + 1];
				args[0] = uri.getLastPathSegment();
				for (int i = 0; i < n; i++) {
					args[i + 1] = selectionArgs[i];
				}
			} else {
				// Any other URI, including one with a different authority, is an error.
				throw new IllegalArgumentException("Unknown URI: " + uri);
			}
		}
	}
}
