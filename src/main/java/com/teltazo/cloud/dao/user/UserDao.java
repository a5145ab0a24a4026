/*
 * Finds the fcp_user row linked to a person, given account number then person number.
 */
package com.teltazo.cloud.dao.user;

public interface UserDao {
	public final static String get_user_by_person = "SELECT a.*\n" +
			"FROM fcp_user a, home_person b\n" +
			"WHERE a.user_id = b.user_id\n" +
			" \tAND b.home_acct_no =? \n" +
			" \tAND b.person_no =? \n";
	
}
