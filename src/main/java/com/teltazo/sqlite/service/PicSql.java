/*
 * Holds SQLite queries for cloud folders and picture carts, scoped either by the temp_acct table
 * from FamilySql or by one bound account number. Finding each account's newest finished cart takes
 * three steps. First create temp_cart, then fill it with get_cart_newest_family or
 * get_cart_newest_myhome, then read get_cart_header_newest and get_cart_detail_newest, which join
 * on both account and cart id. temp_acct must already be filled before the fill step, and
 * temp_cart is dropped afterwards.
 */
package com.teltazo.sqlite.service;

public interface PicSql{
	
	public final static String temp_cart_create = "CREATE TEMPORARY TABLE temp_cart("
			+ "\t  homeAcctNo INT NULL\n"
			+ "\t, cartId INT NULL\n"
			+ ")"
			;
	
	public final static String temp_cart_drop = "DROP TABLE IF EXISTS temp_cart";
	
	public final static String get_cloud_folder = "SELECT a.*\n" +
			"FROM HomeCloudFolder a, temp_acct t\n" +
			"WHERE a.homeAcctNo = t.homeAcctNo\n" +
			"\tORDER BY a.homeAcctNo  \t"
			;

	public final static String get_cloud_folder_s = "SELECT a.*\n" +
			"FROM HomeCloudFolder a\n" +
			"WHERE a.homeAcctNo = ?\n"
			;
	
	public final static String get_cloud_folder_detail = "SELECT a.*\n" +
			"FROM HomeCloudFolderDetail a, temp_acct t\n" +
			"WHERE a.homeAcctNo = t.homeAcctNo \n"
			;
	
	public final static String get_cloud_folder_detail_s = "SELECT a.*\n" +
			"FROM HomeCloudFolderDetail a\n" +
			"WHERE a.homeAcctNo = ? \n"
			;
	
	public final static String get_cart_header = "SELECT a.*\n" +
			"FROM PicCartHeader a, temp_acct t\n" +
			"WHERE a.homeAcctNo = t.homeAcctNo\n"
			;
	
	public final static String get_cart_header_acct = "SELECT a.*\n" +
			"FROM PicCartHeader a\n" +
			"WHERE a.homeAcctNo = ? \n"
			;
	
	
	/**
	 * Ordering by updateDate puts the most recently updated account's newest cart first.
	 */
	public final static String get_cart_header_newest = "SELECT b.*\n" +
			"FROM temp_cart a, PicCartHeader b \n" +
			"WHERE a.cartId = b.cartId \n" +
			" AND a.homeAcctNo = b.homeAcctNo \n" +
			" ORDER BY updateDate DESC \n"
			;
	
	
	
	public final static String get_cart_header_s = "SELECT a.*\n" +
			"FROM PicCartHeader a\n" +
			"WHERE a.homeAcctNo = ? \n" +
			"ORDER BY cartId DESC"
			;

	public final static String get_cart_detail = "SELECT b.*\n" +
			"FROM PicCartHeader a, PicCartDetail b, temp_acct t\n" +
			"WHERE a.homeAcctNo = t.homeAcctNo \n" +
			" AND a.homeAcctNo = b.homeAcctNo \n" +
			"\tand a.cartId = b.cartId\t"
			;
	
	public final static String get_cart_detail_acct = "SELECT b.*\n" +
			"FROM PicCartHeader a, PicCartDetail b\n" +
			"WHERE a.homeAcctNo = ? \n" +
			" AND a.homeAcctNo = b.homeAcctNo \n" +
			"\tand a.cartId = b.cartId\t"
			;

	/**
	 * Binds the cart id first, then the account number.
	 */
	public final static String get_cart_detail_s = "SELECT b.*\n" +
			"FROM  PicCartDetail b\n" +
			"WHERE b.cartId = ? \n" +
			" AND b.homeAcctNo = ? \n" +
			"\tORDER BY cartLineNo  \t"
			;
	
	/**
	 * With no GROUP BY this always returns exactly one row, and updateDate is NULL when no cart
	 * matches.
	 */
	public final static String get_cart_newest_date = " SELECT MAX(updateDate) as updateDate \n"
			  + " FROM PicCartHeader a \n"
				+ " WHERE a.homeAcctNo = ? \n"
				+ "\tAND a.cartStatus = '_done'\t\n"
				+ " \tAND a.cartTotalFile > 0 \n"
				
				;
			

	
	public final static String get_cart_detail_newest = "SELECT b.*\n" +
			"FROM temp_cart a, PicCartDetail b \n" +
			"WHERE a.cartId = b.cartId \n" +
			" AND a.homeAcctNo = b.homeAcctNo \n"
			;

	/**
	 * Keeps one row per account with the highest cartId among carts marked '_done' whose
	 * cartTotalFile is above zero. It only counts carts whose folderLevel0 matches a folder row
	 * with folderLevel1 null or '0'. For example, account 5 with qualifying carts 3 and 7 stores
	 * (5, 7).
	 */
	public final static String get_cart_newest_family = " INSERT INTO temp_cart( homeAcctNo, cartId )\n"
				+ " SELECT a.homeAcctNo, MAX(cartId) as cartId \n"
				+ " FROM PicCartHeader a, temp_acct t, HomeCloudFolder f \n"
				+ " WHERE a.homeAcctNo = t.homeAcctNo \n"
				+ "\tAND a.cartStatus = '_done'\t\n"
				+ " \tAND a.cartTotalFile > 0 \n"
				+ " \tAND a.homeAcctNo = f.homeAcctNo \n"
				+ " \tAND a.folderLevel0 = f.folderLevel0 \n"
				+ " \tAND (f.folderLevel1 is null OR f.folderLevel1='0')  \n"
				+ " \tGROUP BY  a.homeAcctNo \n"
				;

	/**
	 * Makes the same selection without the folder condition, so it can pick a cart that the family
	 * variant would skip.
	 */
	public final static String get_cart_newest_myhome = " INSERT INTO temp_cart( homeAcctNo, cartId )\n"
			+ " SELECT a.homeAcctNo, MAX(cartId) as cartId \n"
				+ " FROM PicCartHeader a, temp_acct t\n"
				+ " WHERE a.homeAcctNo = t.homeAcctNo \n"
				+ "\tAND a.cartStatus = '_done'\t\n"
				+ " \tAND a.cartTotalFile > 0 \n"
			+ " \tGROUP BY  a.homeAcctNo \n"

				;

	public final static String get_file_type = "SELECT a.*\n" +
			"FROM fileType a \n" +
			"WHERE fileType > 0 \n"
			;

	/**
	 * Both maxima are taken separately per account, so the returned updateDate need not belong to
	 * the returned cartId.
	 */
	public static final String get_cart_update_flag = " SELECT a.homeAcctNo, MAX(cartId) as cartId, MAX(updateDate) as updateDate \n"
			+ " FROM PicCartHeader a, temp_acct t \n"
			+ " WHERE a.homeAcctNo = t.homeAcctNo \n"
			+ " GROUP BY  a.homeAcctNo \n"
			+ " ORDER BY updateDate DESC \n"
	;

	}
