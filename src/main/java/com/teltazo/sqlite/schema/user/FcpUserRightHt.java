/*
 * Holds the SQLite text that drops, creates and indexes the FcpUserRight table, plus its column
 * names. The unique index on userId alone allows one rights row per user.
 */
package com.teltazo.sqlite.schema.user;

public class FcpUserRightHt {
	public final static String TABLE = "FcpUserRight";
	public final static String fcp_user_right_D = " DROP TABLE IF EXISTS "+TABLE+" ";
	public final static String fcp_user_right_I1 = " CREATE UNIQUE INDEX fcp_user_right_I1 ON "+TABLE+"(userId) ";
	public final static String fcp_user_right_C = " CREATE TABLE "+TABLE+" ( \n"
			+ "	userId	INT NOT NULL, \n"
			+ "	isAdmin	INT NULL, \n"
	        + "	entryId		INT    	 NULL, \n"
	        + "	entryDate	 	DATETIME NULL, \n"
	        + "	deleteId      	INT 	 NULL, \n"
	        + "	deleteDate    	DATETIME NULL, \n"
	        + "	updateId      	INT 	 NULL, \n"
	        + "	updateDate    	DATETIME NULL	 \n"
	        + " ) ";
	/**
	 * Eight names in create order: userId, isAdmin, then the six audit columns.
	 */
	public final static String[] COLUMN = new String[]{
	"userId", 
	"isAdmin", 
	 "entryId", 
     "entryDate", 
     "deleteId", 
     "deleteDate", 
     "updateId", 
     "updateDate" 
	};
}
