/*
 * Holds the SQLite text that drops, creates and indexes the FcpUserLocation table, plus its column
 * names. The unique index on userId and locNo lets one user hold many locations, each with a
 * distinct locNo: for example (5,1) and (5,2) are allowed, but not a second (5,1).
 */
package com.teltazo.sqlite.schema.user;

public class FcpUserLocationHt {
	public final static String TABLE = "FcpUserLocation";
	public final static String fcp_user_location_D = " DROP TABLE IF EXISTS "+TABLE+" ";
	public final static String fcp_user_location_I1 = " CREATE UNIQUE INDEX fcp_user_location_I1 ON "+TABLE+"(userId,locNo) ";
	/**
	 * zipCode and country are CHAR rather than VARCHAR, but SQLite gives both text affinity and
	 * pads neither.
	 */
	public final static String fcp_user_location_C = " CREATE TABLE "+TABLE+" ( \n"
			+ "	userId		INT NOT   	NULL, \n"
			+ "	locNo		INT	NOT    	NULL, \n"
			+ "	hVersion	INT	     	NULL, \n"
			+ "	locType			INT	     		NULL, \n"
			+ "	locName			VARCHAR(100)	NULL, \n"
			+ "	primaryContact		INT	     		NULL, \n"
			+ "	streetAddress		VARCHAR(160)	NULL, \n"
			+ "	poBox				VARCHAR(60)		NULL, \n"
			+ "	city				VARCHAR(60)		NULL, \n"
			+ "	state				VARCHAR(60)		NULL, \n"
			+ "	zipCode			CHAR(10)		NULL, \n"
			+ "	country				CHAR(2)			NULL, \n"
	        + "	entryId		INT    	 NULL, \n"
	        + "	entryDate	 	DATETIME NULL, \n"
	        + "	deleteId      	INT 	 NULL, \n"
	        + "	deleteDate    	DATETIME NULL, \n"
	        + "	updateId      	INT 	 NULL, \n"
	        + "	updateDate    	DATETIME NULL \n"
	        + " ) ";
	/**
	 * Eighteen names, in create order.
	 */
	public final static String[] COLUMN = new String[]{
	"userId",
	"locNo", 
	"hVersion", 
	"locType", 
	"locName",
	"primaryContact", 
	"streetAddress", 
	"poBox", 
	"city", 
	"state",
	"zipCode", 
	"country", 
	 "entryId", 
     "entryDate", 
     "deleteId", 
     "deleteDate", 
     "updateId", 
     "updateDate" 
	};
}
