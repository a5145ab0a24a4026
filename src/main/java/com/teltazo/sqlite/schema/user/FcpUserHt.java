/*
 * Holds the SQLite text that drops, creates and indexes the FcpUser table, plus its column names.
 * Only userId is NOT NULL, and the unique index on it allows one row per userId.
 */
package com.teltazo.sqlite.schema.user;

public class FcpUserHt {
	public final static String TABLE = "FcpUser";
	public final static String fcp_user_D = " DROP TABLE IF EXISTS "+TABLE+" ";
	public final static String fcp_user_I1 = " CREATE UNIQUE INDEX fcp_user_I1 ON "+TABLE+"(userId) ";
	/**
	 * SQLite does not enforce these VARCHAR lengths, so a loginId longer than 32 characters is
	 * still stored.
	 */
	public final static String fcp_user_C = " CREATE TABLE "+TABLE+" ( \n"
			+ "	userId        	INT NOT NULL, \n"
			+ "	hVersion      	INT NULL, \n"
			+ "	fromType      	INT		  	NULL, \n"
			+ "	loginId   		VARCHAR(32) NULL, \n"
			+ "	lastName		VARCHAR(40)	NULL, \n"
			+ "	firstName		VARCHAR(40)	NULL, \n"
	        + "	entryId       	INT 	 NULL, \n"
	        + "	entryDate	 	DATETIME NULL, \n"
	        + "	deleteId      	INT 	 NULL, \n"
	        + "	deleteDate    	DATETIME NULL, \n"
	        + "	updateId      	INT 	 NULL, \n"
	        + "	updateDate    	DATETIME NULL \n"
	        + " ) ";
	public final static String[] COLUMN = new String[]{
	"userId", 
	"hVersion", 
	"fromType", 
	"loginId", 
	"lastName",
	"firstName",
	 "entryId", 
     "entryDate", 
     "deleteId", 
     "deleteDate", 
     "updateId", 
     "updateDate"   
	};
}
