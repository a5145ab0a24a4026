/*
 * Reads and writes rows of sync_ping_time, one download time per numeric id, through a
 * ClientDatabase helper built from the given context. Every method opens a handle, runs its SQL
 * and closes the handle in a finally block, so no connection is held between calls. SQLExceptions
 * are printed and swallowed. A failed write just has no effect, and a failed read returns whatever
 * was gathered: an empty list or null.
 */
package com.teltazo.android.cloud;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SyncPingTimeDao {

	private ClientDatabase helper;

	public SyncPingTimeDao(Context context) {
		helper = new ClientDatabase(context);
	}

	/**
	 * insert
	 */
	public void insert(SyncPingTimeVo syncPingTimeVo) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// If the id already exists, this throws a SQLException that is printed and ignored,
			// because id is the primary key.
			db.execSQL("insert into sync_ping_time(id, download_time)"
					+ " values(?,?)",
					new Object[] { syncPingTimeVo.getId(),
							syncPingTimeVo.getDownloadTime() });

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
	}

	/**
	 * update
	 */
	public void update(SyncPingTimeVo syncPingTimeVo) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			db.execSQL("update sync_ping_time set" + " download_time = ? where id = ?",
					new Object[] { syncPingTimeVo.getDownloadTime(),
							syncPingTimeVo.getId() });

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
	}
	
	/**
	 * clear
	 */
	public void clear() {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// Deletes only rows whose id is 1 or more; a row with id 0 or a negative id stays.
			db.execSQL("delete from sync_ping_time where id >= ?", 
					new Object[]{1});
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}	
	}

	/**
	 * get all
	 */
	public List<SyncPingTimeVo> getAll() {
		List<SyncPingTimeVo> all = new ArrayList<SyncPingTimeVo>();
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			// 查询获得游标
			Cursor cursor = db.rawQuery(
					"select id, download_time from sync_ping_time where '1'= ?",
					new String[] { "1" });
			// The where clause '1'= ? with "1" bound always holds, so every row of the table is
			// read.
			if (cursor != null && cursor.getCount() > 0) {
				// moveToNext past the last row leaves the position equal to the count, which ends
				// the loop. With 3 rows, positions 0, 1 and 2 are read.
				cursor.moveToFirst();
				// 循环取出游标指向的每条记录
				while (cursor.getCount() != cursor.getPosition()) {
					SyncPingTimeVo syncPingTimeVo = new SyncPingTimeVo();
					syncPingTimeVo.setId(cursor.getInt(cursor
							.getColumnIndex("id")));
					syncPingTimeVo.setDownloadTime(cursor.getLong(cursor
							.getColumnIndex("download_time")));
					all.add(syncPingTimeVo);
					cursor.moveToNext();
				}
			}
			cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
		return all;
	}

	public SyncPingTimeVo getUserPing(long userId) {
		SQLiteDatabase db = null;
		SyncPingTimeVo syncPingTimeVo = null;
		try {
			db = helper.getReadableDatabase();
			// 查询获得游标
			Cursor cursor = db.rawQuery(
					"select id, download_time from sync_ping_time where id = ?",
					new String[] { userId + "" });
			// Returns null when no row has this id; because id is the primary key, at most one row
			// matches.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				// 取出游标指向的记录
				syncPingTimeVo = new SyncPingTimeVo();
				syncPingTimeVo.setId(cursor.getInt(cursor
						.getColumnIndex("id")));
				syncPingTimeVo.setDownloadTime(cursor.getLong(cursor
						.getColumnIndex("download_time")));
			}
			cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
		return syncPingTimeVo;
	}

	public int setUserPingTime(long userId, long newPingSyncTime) {
		SQLiteDatabase db = null;
		long oldPingSyncTime = 0;
		try {
			db = helper.getWritableDatabase();
			Cursor cursor = db.rawQuery(
					"select id, download_time from sync_ping_time where id = ?",
					new String[] { userId + "" });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				// 取出游标指向的记录
				oldPingSyncTime = cursor.getLong(cursor
						.getColumnIndex("download_time"));
			}
			cursor.close();
			// A stored time above 0 counts as an existing row and is updated; otherwise a row is
			// inserted. Example: stored 1500 and new 1800 updates the row to 1800. With no row,
			// oldPingSyncTime stays 0 and (userId, 1800) is inserted.
			if (oldPingSyncTime > 0) {
				db.execSQL("update sync_ping_time set"
						+ " download_time = ? where id = ?", new Object[] {
						newPingSyncTime, userId });
			} else {
				db.execSQL("insert into sync_ping_time(id, download_time)"
						+ " values(?,?)", new Object[] { userId, newPingSyncTime });
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
		// Returns 1 whichever branch ran, even when a SQLException was caught.
		return 1;
	}

}
