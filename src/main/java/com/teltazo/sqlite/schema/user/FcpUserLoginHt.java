/*
 * Holds the SQLite text that drops, creates and indexes the login table, plus its column names.
 * Unlike the other classes here, the three statements spell the table name out instead of building
 * it from TABLE, so changing TABLE leaves them unchanged.
 */
package com.teltazo.sqlite.schema.user;

public class FcpUserLoginHt {
	public final static String TABLE = "FcpUserLogin";
	public final static String fcp_user_login_D = " DROP TABLE IF EXISTS fcpUserLogin ";
	public final static String fcp_user_login_I1 = " CREATE UNIQUE INDEX fcp_user_login_I1 ON fcpUserLogin(userId) ";
	/**
	 * password is the only NOT NULL column besides userId, so every insert must supply it.
	 */
	public final static String fcp_user_login_C = " CREATE TABLE fcpUserLogin ( \n"
			+ "	userId		INT	 NOT NULL, \n"
			+ "	active		INT	  	 NULL, \n"
			+ "	password	VARCHAR(32)	NOT 	NULL, \n"
			+ "	lastLoginDate		DATETIME	NULL, \n"
			+ "	lastFailDate		DATETIME	NULL, \n"
			+ "	lastPwdDate		DATETIME	NULL, \n"
			+ "	failureCount		INT			NULL, \n"
			+ "	statusDatetime		DATETIME	NULL, \n"		
			+ "	statusUpdateId	INT			NULL, \n"
			+ "	isTempPwdLogin	INT			NULL, \n"
			+ "	remindMail			INT			NULL \n"
			+ " ) ";	
	public final static String[] COLUMN = new String[]{
			"userId",
			"active",
			"password",
			"lastLoginDate",
			"lastFailDate",
			"lastPwdDate",
			"failureCount",
			"statusDatetime",
			"statusUpdateId",
			"isTempPwdLogin",
			"remindMail"
	}; 
}
