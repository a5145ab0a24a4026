/*
 * Creates and opens im_hb.db at version 2. It holds one message table, whose _cid is the INTEGER
 * PRIMARY KEY, with indexes on createtime and on the (home_acct_from, home_acct_to) pair that the
 * conversation queries filter on. It also exposes three statements that
 * PrivatLetterSqliteDao.saveLetters runs in order: drop temp_message, create it as a TEMPORARY
 * table, then copy its rows into message. onUpgrade does nothing, so a database created at an
 * earlier version keeps whatever schema it had.
 */
package com.teltazo.android.cloud.im;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PrivateLetterDatabaseHelper extends SQLiteOpenHelper {

	private static final int VERSION = 2;
	private static final String indexCreateTime = " CREATE INDEX "
			+ PrivateLetters.MESSAGETAB + "_I2 ON "
			+ PrivateLetters.MESSAGETAB + "("
			+ PrivateLetters.Messages.FIELD_TIME + ") ";
	private static final String indexHomeAcctFromTo = " CREATE INDEX "
			+ PrivateLetters.MESSAGETAB + "_I3 ON "
			+ PrivateLetters.MESSAGETAB + "("
			+ PrivateLetters.Messages.FIELD_FROM_HOME + ", "
			+ PrivateLetters.Messages.FIELD_TO_HOME + ") ";
	public static String temp_MESSAGETAB_drop = "DROP TABLE IF EXISTS temp_message";
	/**
	 * temp_message has only the eight columns that letter2TempCVs fills, the same column list that
	 * insert_new_msg copies.
	 */
	public static String temp_MESSAGETAB_create = "CREATE TEMPORARY TABLE temp_message(id INTEGER,home_acct_from INTEGER,fromuser TEXT,home_acct_to INTEGER,touser TEXT,message TEXT,message_type TEXT,createtime DATETIME)";
	public static String insert_new_msg = "INSERT INTO "
			+ PrivateLetters.MESSAGETAB
			+ " (id, home_acct_from, fromuser, home_acct_to, touser, message, message_type,  createtime   ) "
			+ " SELECT \n"
			+ "id, home_acct_from, fromuser, home_acct_to, touser, message, message_type,  createtime   FROM temp_message\n";

	public PrivateLetterDatabaseHelper(Context context) {
		super(context, PrivateLetters.DBNAME, null, VERSION);
	}

	public PrivateLetterDatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public PrivateLetterDatabaseHelper(Context context, String name) {
		this(context, name, VERSION);
	}

	public PrivateLetterDatabaseHelper(Context context, String name, int version) {
		this(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table IF NOT EXISTS  "
				+ PrivateLetters.MESSAGETAB
				+ "(_cid INTEGER PRIMARY KEY,id INTEGER,home_acct_from INTEGER,fromuser TEXT,home_acct_to INTEGER,touser TEXT,"
				+ "message TEXT,multi_content TEXT,createtime DATETIME,send_status TEXT,send_from TEXT,message_type TEXT,imageurl TEXT,isshow TEXT,"
				+ "status TEXT,plot TEXT,loginId TEXT)");
		// Plain CREATE INDEX without IF NOT EXISTS works here because onCreate runs only when the
		// database file is new.
		db.execSQL(indexCreateTime);
		db.execSQL(indexHomeAcctFromTo);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
