/*
 * Holds the SQLite text that drops, creates and indexes the FcpUserContacts table, plus its column
 * names. The unique index spans userId, locNo and contactNo, so a second row with the same three
 * values fails to insert. Dropping the table also drops that index, so the drop, create, index
 * sequence can be rerun.
 */
package com.teltazo.sqlite.schema.user;

public class FcpUserContactsHt {
	public final static String TABLE = "FcpUserContacts";
	public final static String fcp_user_contacts_D = " DROP TABLE IF EXISTS "+TABLE+" ";
	public final static String fcp_user_contacts_I1 = " CREATE UNIQUE INDEX fcp_user_contacts_I1 ON "+TABLE+"(userId, locNo,contactNo) ";
	public final static String fcp_user_contacts_C = " CREATE TABLE "+TABLE+" ( \n"
			+ "	userId		INT NOT   	NULL, \n"
			+ "	locNo		INT	NOT    	NULL, \n"
			+ "	contactNo	INT	NOT    	NULL, \n"
			+ "	hVersion	INT	     	NULL, \n"
			+ "	contactType	INT				NULL, \n"
			+ "	title			VARCHAR(40)		NULL, \n"
			+ "	contactName	VARCHAR(40)		NULL, \n"
			+ "	emailAddress	VARCHAR(50)		NULL, \n"
			+ "	phoneNo		VARCHAR(14)		NULL, \n"
			+ "	faxNo			VARCHAR(14)		NULL, \n"
	        + "	entryId		INT    	 NULL, \n"
	        + "	entryDate	 	DATETIME NULL, \n"
	        + "	deleteId      	INT 	 NULL, \n"
	        + "	deleteDate    	DATETIME NULL, \n"
	        + "	updateId      	INT 	 NULL, \n"
	        + "	updateDate    	DATETIME NULL \n"
	        + " ) ";
	/**
	 * Sixteen names in create order; the last six are the entry, delete and update audit columns
	 * shared with the other user tables.
	 */
	public final static String[] COLUMN = new String[]{
	"userId",
	"locNo", 
	"contactNo", 
	"hVersion", 
	"contactType",
	"title", 
	"contactName", 
	"emailAddress", 
	"phoneNo", 
	"faxNo",
	 "entryId", 
     "entryDate", 
     "deleteId", 
     "deleteDate", 
     "updateId", 
     "updateDate" 
	};
}
