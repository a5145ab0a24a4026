/*
 * Opens the SQLite file fcpClient.db at schema version 1 and defines two tables: sync_ping_time,
 * keyed by id with a download_time column, and a two-column test table. onCreate runs both create
 * statements. onUpgrade drops both tables and calls onCreate, so any version change discards every
 * stored row. close(db) is what the DAOs call in their finally blocks to close a handle they
 * opened.
 */
package com.teltazo.android.cloud;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ClientDatabase extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "fcpClient.db";
	public static final int DATABASE_VERSION = 1;

	public static final String TABLE_TEST = "test";
	private static final String TABLE_TEST_SQL_DROP = "DROP TABLE IF EXISTS "
			+ TABLE_TEST;
	private static final String TABLE_TEST_SQL_CREATE = "create table IF NOT EXISTS  "
			+ TABLE_TEST + "(id INT, comment " + "varcher(200))";

	public static final String TABLE_SYNC_PING_TIME = "sync_ping_time";
	private static final String TABLE_SYNC_PING_TIME_SQL_DROP = "DROP TABLE IF EXISTS "
			+ TABLE_SYNC_PING_TIME;
	private static final String TABLE_SYNC_PING_TIME_SQL_CREATE = "create table IF NOT EXISTS  "
			+ TABLE_SYNC_PING_TIME
			+ "(id INT PRIMARY KEY, download_time\tINT)";

	public ClientDatabase(Context context){
		// Passes the application context to the superclass, so the helper does not keep the
		// caller's own context alive.
		super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION); 
	}
	
	public ClientDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	public ClientDatabase(Context context, String name) {
		this(context, name, DATABASE_VERSION);
	}

	public ClientDatabase(Context context, String name, int version) {
		this(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		/** 数据库文件建立时的初始化操作 **/
		db.execSQL(TABLE_SYNC_PING_TIME_SQL_CREATE);
		db.execSQL(TABLE_TEST_SQL_CREATE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		/** Upgrade the database **/
		db.execSQL(TABLE_SYNC_PING_TIME_SQL_DROP);
		db.execSQL(TABLE_TEST_SQL_DROP);
		this.onCreate(db);
	}

	public void close(SQLiteDatabase db) {
		if (db == null) {
			// A null handle means opening the database failed, so there is nothing to close.
			return;
		}
		try {
			db.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
