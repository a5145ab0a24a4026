/*
 * Holds the SQLite text that drops, creates and indexes the FcpUserPref table, plus its column
 * names. The unique index on userId and prefType keeps one pref value per type for each user.
 */
package com.teltazo.sqlite.schema.user;

public class FcpUserPrefHt {
	public final static String TABLE = "FcpUserPref";
	public final static String fcp_user_pref_D = " DROP TABLE IF EXISTS "+TABLE+" ";
	public final static String fcp_user_pref_I1 = " CREATE UNIQUE INDEX fcp_user_pref_I1 ON "+TABLE+"(userId, prefType) ";
	public final static String fcp_user_pref_C = " CREATE TABLE "+TABLE+" ( \n"
			+ "	userId		INT  NOT  	 NULL, \n"
			+ "	prefType	VARCHAR(128) NOT NULL, \n"
			+ "	pref		VARCHAR(255) NULL, \n"
			+ "	updateDate	DATETIME 	 NULL \n"
			+ " ) ";
	public final static String[] COLUMN = new String[]{
	"userId",
	"prefType",
	"pref",
    "updateDate" 
	};
}
