/*
 * Holds the SQLite text that drops, creates and indexes the TransactionPush table, plus its column
 * names. Run them in the order drop, create, index: CREATE TABLE has no IF NOT EXISTS, and the
 * index needs the table to exist.
 */
package com.teltazo.sqlite.schema.transaction;

public class TransactionPushHt {
	public final static String TABLE = "TransactionPush";
	public final static String transaction_push_D = " DROP TABLE IF EXISTS "+TABLE+" ";
	public final static String transaction_push_I1 = " CREATE UNIQUE INDEX transaction_push_I1 ON "+TABLE+"(id) ";
	public final static String transaction_push_C = " CREATE TABLE "+TABLE+" ( \n"
			+ "	id 				INT NOT NULL, \n"
			+ "	hVersion		INT 	NULL, \n"
			+ "	homeAcctNo		INT	     	NULL, \n"
			+ "	transType		INT	     	NULL, \n"
			+ "	transDesc		VARCHAR(60) 	NULL, \n"
			+ "	transDetail		varchar(60) 	NULL, \n"
			+ "	createDate		DATETIME	NULL, \n"
			+ "	createId		INT	     	NULL \n"
	        + " ) ";
	/**
	 * Same eight names, in the same order as the create text.
	 */
	public final static String[] COLUMN = new String[]{
	"id",
	"hVersion", 
	"homeAcctNo", 
	"transType", 
	"transDesc",
	"transDetail", 
	"createDate",
	"createId"
	};
}
