/*
 * Holds SQL strings for family account data, built around a temp_acct table of account numbers. A
 * caller drops and creates temp_acct, fills it with one of the insert or connection statements,
 * then runs the get_ or clean_ statements that join on it. Those statements find nothing unless
 * temp_acct was filled first on the same connection, since a temporary table is seen only by the
 * session that created it.
 */
package com.teltazo.cloud.dao.family;

public interface FamilyDao {
	public final static String temp_acct_drop = "DROP TABLE IF EXISTS temp_acct";
	public final static String temp_acct_create ="CREATE TEMPORARY TABLE temp_acct("
		+"\thome_acct_no INT NULL)";
	/**
	 * Both placeholders take the same user id; UNION drops account numbers found in both
	 * home_person and family_detail, so each appears once.
	 */
	public final static String temp_acct_insert = "INSERT INTO temp_acct(home_acct_no)\n SELECT DISTINCT home_acct_no\n FROM home_person\n WHERE USER_ID = ? \n UNION\n SELECT DISTINCT home_acct_no\n FROM family_detail\n WHERE USER_ID = ?\n";
	public final static String temp_acct_insert_single = "INSERT INTO temp_acct(home_acct_no)\n SELECT ? \n";
	/**
	 * Adds the accounts at the other end of this account's outgoing family_header rows whose
	 * status is still NULL; the approve form below takes the reverse direction.
	 */
	public final static String temp_acct_connection_add = "INSERT INTO temp_acct(home_acct_no)\n SELECT DISTINCT home_acct_to \n FROM family_header\n WHERE home_acct_from = ? \n \tAND status is NULL \n";
	public final static String temp_acct_connection_approve = "INSERT INTO temp_acct(home_acct_no)\n SELECT DISTINCT home_acct_from \n FROM family_header\n WHERE home_acct_to = ? \n \tAND status is NULL \n";
	
	public final static String get_acct_no =" SELECT DISTINCT home_acct_no\n FROM home_person\n WHERE USER_ID = ? \n";
	public final static String get_family_acct =" SELECT DISTINCT home_acct_no\n FROM family_detail\n WHERE USER_ID = ?\n";
	
	/**
	 * Pass the same account number twice to delete every header where that account is either end.
	 */
	public final static String del_fam_header_by_acct = "DELETE FROM family_header\n" +
			"WHERE (home_acct_from = ?)\n" +
			" OR \n" +
			" (home_acct_to = ?)\n";
	
	public final static String del_fam_detail_by_user = "DELETE FROM family_detail \n" +
			"WHERE USER_ID = ? \n";
	
	
	/* clean temp */
	public final static String clean_home_person ="DELETE FROM home_person \n" +
			"WHERE home_acct_no in ( \n" +
			" SELECT DISTINCT t.home_acct_no \n" +
			" FROM temp_acct t \n" +
			") \n";
	
	public final static String clean_home_account ="DELETE FROM home_account \n" +
			"WHERE home_acct_no in ( \n" +
			" SELECT DISTINCT t.home_acct_no \n" +
			" FROM temp_acct t \n" +
			") \n";
	
	/* select all */
	public final static String get_acct="SELECT a.*\n" +
			"FROM home_account a, temp_acct t\n" +
			"WHERE a.home_acct_no = t.home_acct_no\n";
	
	public final static String get_person="SELECT a.*\n" +
			"FROM home_person a, temp_acct t\n" +
			"WHERE a.home_acct_no = t.home_acct_no\n";
	
	/**
	 * Limits the family details for accounts in temp_acct to the one user given.
	 */
	public final static String get_fam_detail="SELECT a.*\n" +
			"FROM family_detail a, temp_acct t\n" +
			"WHERE a.home_acct_no = t.home_acct_no\n" +
			"\tAND  a.USER_ID = ? \n";
	
	public final static String get_myfam_detail="SELECT a.*\n" +
			"FROM family_detail a, home_person t\n" +
			"WHERE a.home_acct_no = t.home_acct_no\n" +
			"\tAND  t.USER_ID = ? \n";
	
	/**
	 * Matches headers where any of the user's home accounts is either end, without using
	 * temp_acct.
	 */
	public final static String get_fam_header="SELECT a.*\n" +
			"FROM family_header a, home_person t\n" +
			"WHERE ((a.home_acct_from = t.home_acct_no)\n" +
			" OR \n" +
			" (a.home_acct_to = t.home_acct_no) )\n" +
			" AND t.USER_ID = ? \n";
	
	
	/* select single */
	public final static String get_acct_s="SELECT a.*\n" +
			"FROM home_account a\n" +
			"WHERE a.home_acct_no = ?\n";
	
	public final static String get_person_s="SELECT a.*\n" +
			"FROM home_person a\n" +
			"WHERE a.home_acct_no = ?\n";
	
	public final static String get_connection_add=" SELECT DISTINCT * \n" +
			" FROM family_header\n" +
			" WHERE home_acct_from = ? \n" +
			" \tAND status is NULL \n";
	
	public final static String get_connection_approve=" SELECT DISTINCT * \n" +
			" FROM family_header\n" +
			" WHERE home_acct_to = ? \n" +
			" \tAND status is NULL \n";

}
