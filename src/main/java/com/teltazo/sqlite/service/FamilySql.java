/*
 * Holds SQLite statement strings for account and family data, most of them built around a
 * temporary table temp_acct that lists account numbers. A caller creates temp_acct, fills it with
 * one or more of the insert statements (binding a user id or an account number), runs the joins or
 * deletes against it, and then drops it. Those joins and deletes fail if temp_acct has not been
 * created. The _s variants skip temp_acct and bind a single account number instead. Fields
 * declared without final are still constants, because interface fields are implicitly public
 * static final.
 */
package com.teltazo.sqlite.service;

public interface FamilySql {
	
	public final static String temp_acct_create = "CREATE TEMPORARY TABLE temp_acct("
			+ "\thomeAcctNo INT NULL"
			+ ")";
	
	/**
	 * Takes two parameters, both the same user id. It collects accounts where the user is a
	 * HomePerson plus accounts in the user's FamilyDetail rows, and UNION merges them so an
	 * account found in both is inserted once.
	 */
	public final static String temp_acct_insert = "INSERT INTO temp_acct(homeAcctNo)\n"
			+ " SELECT DISTINCT homeAcctNo\n"
			+ " FROM HomePerson\n"
			+ " WHERE userId = ? \n"

			+ " UNION\n"

			+ " SELECT DISTINCT homeAcctNo\n"
			+ " FROM FamilyDetail\n"
			+ " WHERE userId = ?\n"
			;
	
	/**
	 * Running this after temp_acct_insert can add an account that is already present, since
	 * temp_acct has no unique constraint. The joins below then return that account's rows twice.
	 */
	public final static String temp_acct_connection_add = "INSERT INTO temp_acct(homeAcctNo)\n"

			+ " SELECT DISTINCT homeAcctTo \n"
			+ " FROM FamilyHeader\n"
			+ " WHERE homeAcctFrom = ? \n"
			+ " \tAND status is NULL \n"
			;
	
	public final static String temp_acct_connection_approve = "INSERT INTO temp_acct(homeAcctNo)\n"

			+ " SELECT DISTINCT homeAcctFrom \n"
			+ " FROM FamilyHeader\n"
			+ " WHERE homeAcctTo = ? \n"
			+ " \tAND status is NULL \n"
			;
	
	
	public final static String temp_acct_insert_single = "INSERT INTO temp_acct(homeAcctNo)\n"
			+ " SELECT ? \n"
			;
	
	public final static String temp_acct_drop = "DROP TABLE IF EXISTS temp_acct";
	
	public final static String get_acct_no = " SELECT DISTINCT homeAcctNo\n"
			+ " FROM HomePerson\n"
			+ " WHERE userId = ? \n"
			;
	
	public final static String get_family_acct = " SELECT DISTINCT homeAcctNo\n"
			+ " FROM FamilyDetail\n"
			+ " WHERE userId = ?\n"
			;
	
	public static String get_acct = "SELECT a.*\n" +
			"FROM HomeAccount a, temp_acct t\n" +
			"WHERE a.homeAcctNo = t.homeAcctNo\n"
			;
	
	public final static String get_acct_s = "SELECT a.*\n" +
			"FROM HomeAccount a\n" +
			"WHERE a.homeAcctNo = ?\n"
			;

	public static String get_person = "SELECT a.*\n" +
			"FROM HomePerson a, temp_acct t\n" +
			"WHERE a.homeAcctNo = t.homeAcctNo\n"
			;
  
	public final static String get_person_s = "SELECT a.*\n" +
			"FROM HomePerson a\n" +
			"WHERE a.homeAcctNo = ?\n"
			;
   
	
	public static String get_fam_detail = "SELECT a.*\n" +
			"FROM FamilyDetail a, temp_acct t\n" +
			"WHERE a.homeAcctNo = t.homeAcctNo\n" +
			"\tAND  a.userId = ? \n"
			;
	
	public static String get_myfam_detail = "SELECT a.*\n" +
			"FROM FamilyDetail a, HomePerson t\n" +
			"WHERE a.homeAcctNo = t.homeAcctNo\n" +
			"\tAND  t.userId = ? \n"
			;
	
	public static String get_fam_header = "SELECT a.*\n" +
		  "FROM FamilyHeader a, HomePerson t\n" +
			"WHERE ((a.homeAcctFrom = t.homeAcctNo)\n" +
			" OR \n" +
			" (a.homeAcctTo = t.homeAcctNo) )\n" +
			" AND t.userId = ? \n"
			;
	
	/**
	 * Binds the same account number twice, so rows are removed whether the account is on the from
	 * side or the to side.
	 */
	public final static String del_fam_header_by_acct = "DELETE FROM FamilyHeader\n" +
			"WHERE (homeAcctFrom = ?)\n" +
			" OR \n" +
			" (homeAcctTo = ?)\n"
			;
	
	public final static String del_fam_detail_by_user = "DELETE FROM FamilyDetail \n"
			+ "WHERE userId = ? \n"
			;
	
	/**
	 * Removes every account listed in temp_acct, so temp_acct must be filled first and must still
	 * exist when this runs.
	 */
	public final static String clean_home_account = "DELETE FROM HomeAccount \n"
		+ "WHERE homeAcctNo in ( \n"
		+ " SELECT DISTINCT t.homeAcctNo \n"
		+ " FROM temp_acct t \n"
		+ ") \n"
		;
	
	public final static String clean_home_person = "DELETE FROM HomePerson \n"
		+ "WHERE homeAcctNo in ( \n"
		+ " SELECT DISTINCT t.homeAcctNo \n"
		+ " FROM temp_acct t \n"
		+ ") \n"
		;
	
	public final static String get_connection_add = " SELECT DISTINCT * \n"
			+ " FROM FamilyHeader\n"
			+ " WHERE homeAcctFrom = ? \n"
			+ " \tAND status is NULL \n"
			;
	
	public final static String get_connection_approve = " SELECT DISTINCT * \n"
			+ " FROM FamilyHeader\n"
			+ " WHERE homeAcctTo = ? \n"
			+ " \tAND status is NULL \n"
			;
}
