/*
 * Reads and writes a family's photo carts and cloud folders in the app's local SQLite database
 * through one FcpDatabase helper. The insert methods replace rows one by one: each object's delete
 * statement runs before its insert, and PhotoUtil builds both statements. The read methods run raw
 * queries and map each cursor row with PhotoUtil or FamilyUtil, then attach cart details to their
 * headers in memory. deleteCart chains several steps in order: getPicCart, the row delete and
 * header update, delPicCartInFolder to adjust folder counters and file lists, and deleteCartFiles
 * to drop cached files. Most methods catch SQLException, print it and return what they have
 * gathered so far, so callers see empty or partial results rather than an exception.
 */
package com.teltazo.sqlite.service;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.teltazo.android.service.cache.PicCache;
import com.teltazo.cloud.vo.VoFormat;
import com.teltazo.cloud.vo.family.HomeAccount;
import com.teltazo.cloud.vo.family.HomePerson;
import com.teltazo.cloud.vo.pic.HomeCloudFolder;
import com.teltazo.cloud.vo.pic.HomeCloudFolderDetail;
import com.teltazo.cloud.vo.pic.HomePicCard;
import com.teltazo.cloud.vo.pic.PicCartDetail;
import com.teltazo.cloud.vo.pic.PicCartHeader;
import com.teltazo.cloud.vo.transaction.TransactionPush;
import com.teltazo.sqlite.FcpDatabase;
import com.teltazo.sqlite.table.FamilyUtil;
import com.teltazo.sqlite.table.PhotoUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each public method opens its own database handle and hands it to helper.close in a finally
 * block, so no handle is kept between calls; private overloads that take a db parameter let
 * several steps share one handle.
 */
public class PicService implements PicSql {
	/**
	 * Supplies every readable and writable handle used below, and receives each one back in the
	 * finally blocks, even when it is still null because opening failed.
	 */
	private FcpDatabase helper;

	public PicService(Context context) {
		super();
		helper = new FcpDatabase(context);
	}	
	
	/**
	 * Null or empty input returns before any handle is opened. An SQLException is printed and
	 * swallowed, and rows already replaced stay replaced because no transaction wraps the loop.
	 */
	public void insertPicCartHeaders(List<PicCartHeader> picCartHeaderList){
		if(picCartHeaderList == null || picCartHeaderList.isEmpty()){
			return;
			}
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			insertPicCartHeaders(picCartHeaderList, db);
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			helper.close(db);
		}
	}

	/**
	 * Replaces each header in list order. Its delete runs before its insert, so saving a header
	 * that already exists overwrites the stored row instead of adding a second one.
	 */
	private void insertPicCartHeaders(List<PicCartHeader> picCartHeaderList,
			SQLiteDatabase db) {
		for(PicCartHeader picCartHeader : picCartHeaderList){
			// Runs before the insert so the insert cannot collide with, or sit beside, an older
			// copy of the same header.
			db.execSQL(PhotoUtil.toDeleteSql(picCartHeader));
			db.execSQL(PhotoUtil.toInsertSql(picCartHeader));
			}
		}	

	/**
	 * Same delete-then-insert replacement as for headers, applied to each cart detail row.
	 */
	private void insertPicCartDetails(List<PicCartDetail> picCartDetailList,
			SQLiteDatabase db) {
		for(PicCartDetail picCartDetail : picCartDetailList){
			db.execSQL(PhotoUtil.toDeleteSql(picCartDetail));
			db.execSQL(PhotoUtil.toInsertSql(picCartDetail));
			}
		}	

	/**
	 * Null or empty input returns at once; otherwise works like insertPicCartHeaders, on detail
	 * rows.
	 */
	public void insertPicCartDetails(List<PicCartDetail> picCartDetailList){
		if(picCartDetailList == null || picCartDetailList.isEmpty()){
			return;
			}
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			insertPicCartDetails(picCartDetailList, db);
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			helper.close(db);
		}
	}

	/**
	 * Writes headers and then details on one shared writable handle. Either list may be null or
	 * empty and is then skipped, but a handle is still opened and closed.
	 */
	public void insertPicCarts(List<PicCartHeader> picCartHeaderList,
			List<PicCartDetail> picCartDetailList) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// Headers go first, so an SQLException during the header loop skips every detail row.
			if(picCartHeaderList != null && !picCartHeaderList.isEmpty()){
				insertPicCartHeaders(picCartHeaderList, db);	
				}	
			if(picCartDetailList != null && !picCartDetailList.isEmpty()){
				insertPicCartDetails(picCartDetailList, db);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			helper.close(db);
		}
	}

	/**
	 * Replaces each cloud folder row by deleting its current copy and then inserting the new one.
	 */
	private void insertHomeCloudFolders(List<HomeCloudFolder> homeCloudFolderList,
			SQLiteDatabase db) {
		for(HomeCloudFolder homeCloudFolder : homeCloudFolderList){
			db.execSQL(PhotoUtil.toDeleteSql(homeCloudFolder));
			String sInsert = PhotoUtil.toInsertSql(homeCloudFolder);
			db.execSQL(sInsert);
			}
		}	

	/**
	 * Null or empty input returns before any handle is opened; SQL failures are printed and not
	 * rethrown.
	 */
	public void insertHomeCloudFolders(List<HomeCloudFolder> homeCloudFolderList){
		if(homeCloudFolderList == null || homeCloudFolderList.isEmpty()){
			return;
			}
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			insertHomeCloudFolders(homeCloudFolderList, db);
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			helper.close(db);
		}
		}

	/**
	 * Replaces each folder detail row by deleting its current copy and then inserting the new one.
	 */
	private void insertHomeCloudFolderDetails(
			List<HomeCloudFolderDetail> homeCloudFolderDetailList,
			SQLiteDatabase db) {
		for(HomeCloudFolderDetail homeCloudFolderDetail : homeCloudFolderDetailList){
			db.execSQL(PhotoUtil.toDeleteSql(homeCloudFolderDetail));
			String sInsert = PhotoUtil.toInsertSql(homeCloudFolderDetail);
			db.execSQL(sInsert);
			}
		}	
	
	/**
	 * Null or empty input returns at once; otherwise works like insertHomeCloudFolders, on folder
	 * detail rows.
	 */
	public void insertHomeCloudFolderDetails(List<HomeCloudFolderDetail> homeCloudFolderDetailList){
		if(homeCloudFolderDetailList == null || homeCloudFolderDetailList.isEmpty()){
			return;
			}
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			insertHomeCloudFolderDetails(homeCloudFolderDetailList, db);
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			helper.close(db);
		}
		}

	/**
	 * Folders are written before folder details on one shared handle. A null or empty list is
	 * skipped, and an SQLException during the folder loop means no detail rows are written.
	 */
	public void insertFolders(List<HomeCloudFolder> homeCloudFolderList,
			List<HomeCloudFolderDetail> homeCloudFolderDetailList) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			if(homeCloudFolderList != null && !homeCloudFolderList.isEmpty()){
				insertHomeCloudFolders(homeCloudFolderList, db);	
				}	
			if(homeCloudFolderDetailList != null && !homeCloudFolderDetailList.isEmpty()){
				insertHomeCloudFolderDetails(homeCloudFolderDetailList, db);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			helper.close(db);
		}
		}
	
	/**
	 * Builds one card per account number by reusing a single readable handle for every lookup.
	 * Accounts with no HomeAccount row are left out. If opening the handle fails, the result stays
	 * null instead of an empty list. Each element is unboxed to long, so the list must not hold
	 * nulls.
	 */
	public List<HomePicCard> getFamilyPicCardList(List<Long> familyAcctNos) {
		List<HomePicCard> familyHomePicCards = null;
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			familyHomePicCards = new ArrayList<HomePicCard>();
		// Output order follows input order; for input accounts 3, 8 and 5 where 8 has no
		// HomeAccount row, the result holds the cards for 3 and 5 in that order.
		for(long acct : familyAcctNos){
			HomePicCard card = getHomePicCard(acct, db);
			if(card != null){
				familyHomePicCards.add(card);
				}
			}
		}catch(SQLException e){
			e.printStackTrace();
		}finally {
			helper.close(db);
		}
		return familyHomePicCards;
		}
	
	/**
	 * Returns null both when the account has no HomeAccount row and when an SQLException occurs,
	 * so callers cannot tell the two cases apart.
	 */
	public HomePicCard getHomePicCard(long homeAcctNo) {
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			return getHomePicCard(homeAcctNo, db);
		}catch(SQLException e){
			e.printStackTrace();
			return null;
		}finally {
			helper.close(db);
		}
		}
	
	/**
	 * Runs three queries on the caller's handle: the account, then its persons, then its cloud
	 * folders. Only the first matching account row is used. The person and folder lists are set
	 * only when non-empty, so an account with neither leaves those card fields as HomePicCard sets
	 * them by default.
	 */
	private HomePicCard getHomePicCard(long homeAcctNo, SQLiteDatabase db) {
		Cursor cursor = null;
		List<HomeAccount> acctsList = new ArrayList<HomeAccount>();
		// The account number is passed as a bound string argument; SQLite compares it with the
		// stored value under the column's type affinity.
		cursor = db.rawQuery("SELECT a.*\n"
					+ "FROM HomeAccount a\n"
					+ "WHERE a.homeAcctNo = ?\n",
					new String[] { "" + homeAcctNo });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				// moveToNext past the last row leaves the position equal to the count, which ends
				// this loop; the same pattern is used for every cursor in this class.
				while (cursor.getCount() != cursor.getPosition()) {
					HomeAccount homeAccount = new HomeAccount();
					FamilyUtil.Result2HomeAccount(cursor, homeAccount);
					acctsList.add(homeAccount);
					cursor.moveToNext();
				}
			}
			cursor.close();
		// No account row means there is no card to build, so the person and folder queries are
		// skipped.
		if(acctsList.isEmpty()){
			return null;
			}
		
		HomePicCard card = new HomePicCard();
		// If more than one HomeAccount row matched, the ones after the first are read but then
		// ignored.
		card.setHomeAccount(acctsList.get(0));
		
		// get home person list
		List<HomePerson> personsList = new ArrayList<HomePerson>();
		cursor = db
				.rawQuery("SELECT a.*\n"
						+ "FROM HomePerson a\n"
						+ "WHERE a.homeAcctNo = ?\n",
						new String[] { "" + homeAcctNo });
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (cursor.getCount() != cursor.getPosition()) {
				HomePerson homePerson = new HomePerson();
				FamilyUtil.Result2HomePerson(cursor, homePerson);
				personsList.add(homePerson);
				cursor.moveToNext();
			}
		}
		cursor.close();
		// An empty person list is not set, so the card is not given an empty list that would
		// replace its default.
		if(!personsList.isEmpty()){
			card.setHomePersonList(personsList);
			}

		// get cloud folder list
				List<HomeCloudFolder> cloudFoldersList = new ArrayList<HomeCloudFolder>();
				// Folders are read with PhotoUtil and not FamilyUtil because they live in the
				// photo tables.
				cursor = db
						.rawQuery("SELECT a.*\n"
								+ "FROM HomeCloudFolder a\n"
								+ "WHERE a.homeAcctNo = ?\n",
								new String[] { "" + homeAcctNo });
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					while (cursor.getCount() != cursor.getPosition()) {
						HomeCloudFolder homeCloudFolder = new HomeCloudFolder();
						PhotoUtil.Result2HomeCloudFolder(cursor, homeCloudFolder);
						cloudFoldersList.add(homeCloudFolder);
						cursor.moveToNext();
					}
				}
				cursor.close();
				// Same rule as for persons: only a non-empty folder list is set on the card.
				if(!cloudFoldersList.isEmpty()){
					card.setCloudFolder(cloudFoldersList);
					}
		
		return card;
		}

	/**
	 * Maps each account number the user belongs to, as a decimal string, to that account's cloud
	 * folders. Accounts come from HomePerson and FamilyDetail rows that carry the userId. Accounts
	 * with no folders get no key, and an SQL failure returns whatever map was filled so far.
	 */
	public Map<String, List<HomeCloudFolder>>   getCloudFoldersByUserId(long userId) {
		Map<String, List<HomeCloudFolder>> info = new HashMap<String, List<HomeCloudFolder>>();
		Cursor cursor = null;
		List<HomeCloudFolder> cloudFoldersList = null;
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			// create temp table
			db.execSQL("DROP TABLE IF EXISTS temp_acct");
			db.execSQL("CREATE TEMPORARY TABLE temp_acct(\thomeAcctNo INT NULL)");
			// UNION merges the two sources and removes duplicates, so an account listed in both
			// HomePerson and FamilyDetail appears once; both placeholders are bound to userId.
			db.execSQL("INSERT INTO temp_acct(homeAcctNo)\n"
					+ " SELECT DISTINCT homeAcctNo\n"
					+ " FROM HomePerson\n"
					+ " WHERE userId = ? \n"
					+ " UNION\n"
					+ " SELECT DISTINCT homeAcctNo\n"
					+ " FROM FamilyDetail\n"
					+ " WHERE userId = ?\n",
					new Object[] { userId, userId });
			
			// get cloud folders list
			cursor = db
					.rawQuery("SELECT a.*\n"
							+ "FROM HomeCloudFolder a, temp_acct t\n"
							+ "WHERE a.homeAcctNo = t.homeAcctNo\n"
							+ "\tORDER BY a.homeAcctNo  \t", new String[] {});
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				// The grouping below depends on the ORDER BY homeAcctNo in the query, because a
				// new list starts each time the account number changes from the previous row.
				long acctNo = 0;
				while (cursor.getCount() != cursor.getPosition()) {
					HomeCloudFolder homeCloudFolder = new HomeCloudFolder();
					PhotoUtil.Result2HomeCloudFolder(cursor, homeCloudFolder);
					// For rows with account numbers 5, 5 and 7, the first 5 opens list "5", the
					// second 5 joins it, and 7 opens list "7", giving {"5": two folders, "7": one
					// folder}.
					if(homeCloudFolder.getHomeAcctNo() != acctNo){
						acctNo = homeCloudFolder.getHomeAcctNo();
						cloudFoldersList = new ArrayList<HomeCloudFolder>();
						info.put(acctNo + "", cloudFoldersList);
						}
					cloudFoldersList.add(homeCloudFolder);
					cursor.moveToNext();
				}
			}
			cursor.close();
					
		}catch(SQLException e){
			e.printStackTrace();
		}finally {
			helper.close(db);
		}
		return info;
		}

	/**
	 * Returns the folder detail rows of one account whose dateFlag falls in the given range and
	 * whose folderLevel0 matches folderFlag. startTime must be non-null and at least ten
	 * characters long, or substring throws an exception that the SQLException catch does not
	 * handle.
	 */
	public List<HomeCloudFolderDetail> getFolderDetailList(Long homeAcctNo,
			String folderFlag, String startTime,
			String endTime) {
		Cursor cursor = null;
		List<HomeCloudFolderDetail> cloudFolderDetailsList = new ArrayList<HomeCloudFolderDetail>();
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			List<String> args = new ArrayList<String>();
			args.add("" + homeAcctNo);
			// Extra conditions are appended as text while their values are collected in args, so
			// placeholders and arguments stay in the same order: account, start, optional end,
			// optional folder flag.
			String strAnd = "\tand a.dateFlag >= ?\t\n";
			// Only the first ten characters of the start and end times are compared with dateFlag,
			// so any time part after them is ignored.
			args.add(startTime.substring(0, 10));
			if(endTime != null){
				strAnd += "\tand a.dateFlag < ?\t\n";
				args.add(endTime.substring(0, 10));
				}
			// A null folderFlag does not mean any folder: it selects only rows whose folderLevel0
			// IS NULL, and adds no argument.
			if(folderFlag != null){
				strAnd += "\tand ( a.folderLevel0 = ?)\t\n";
				args.add(folderFlag);
			}else{
				strAnd += "\tand (a.folderLevel0 IS NULL )\t\n";
			}
					
			// The WHERE clause is the fixed account filter followed by strAnd; args.toArray
			// supplies exactly one value for each placeholder added above.
			cursor = db
					.rawQuery("SELECT a.*\n"
							+ "FROM HomeCloudFolderDetail a\n"
							+ "WHERE a.homeAcctNo = ? \n" + strAnd, args.toArray(new String[0]));
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (cursor.getCount() != cursor.getPosition()) {
					HomeCloudFolderDetail homeCloudFolderDetail = new HomeCloudFolderDetail();
					PhotoUtil.Result2HomeCloudFolderDetail(cursor, homeCloudFolderDetail);
					cloudFolderDetailsList.add(homeCloudFolderDetail);
					cursor.moveToNext();
				}
			}
			cursor.close();		
			
		}catch(SQLException e){
			e.printStackTrace();
		}finally {
			helper.close(db);
		}
		return cloudFolderDetailsList;
	}

	/**
	 * Returns the account's carts updated in [startTime, endTime) ordered by cartId, each with its
	 * details attached. Headers that end up with no detail are removed from the result. A null
	 * endTime leaves the range open at the top.
	 */
	public List<PicCartHeader> getFamilyPicCart(long homeAcctNo,
			String startTime, String endTime) {
		Cursor cursor = null;
		List<String> args = new ArrayList<String>();
		args.add("" + homeAcctNo);
		String strAnd = "\tand a.updateDate >= ?\t\n";
		args.add("" + startTime);
		if(endTime != null){
			strAnd += "\tand a.updateDate < ?\t\n";
			args.add(endTime);
			}
		
		// ORDER BY is appended to strAnd, so both the header query and the detail query below end
		// with it and share the same argument list.
		strAnd += "ORDER BY a.cartId";
			
		List<PicCartHeader> cartHeadersList = new ArrayList<PicCartHeader>();
		List<PicCartDetail> cartDetailsList = new ArrayList<PicCartDetail>(); 
		
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			cursor = db
					.rawQuery("SELECT a.*\n"
							+ "FROM PicCartHeader a\n"
							+ "WHERE a.homeAcctNo = ? \n" + strAnd, args.toArray(new String[0]));
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (cursor.getCount() != cursor.getPosition()) {
					PicCartHeader picCartHeader = new PicCartHeader();
					PhotoUtil.Result2PicCartHeader(cursor, picCartHeader);
					cartHeadersList.add(picCartHeader);
					cursor.moveToNext();
				}
			}
			cursor.close();	
			// The detail query joins on the header so the same date filter, bound with the same
			// args, picks the details of exactly the carts selected above.
			cursor = db
					.rawQuery("SELECT b.*\n"
							+ "FROM PicCartHeader a, PicCartDetail b\n"
							+ "WHERE a.homeAcctNo = ? \n"
							+ " AND a.homeAcctNo = b.homeAcctNo \n"
							+ "\tand a.cartId = b.cartId\t" + strAnd, args.toArray(new String[0]));
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (cursor.getCount() != cursor.getPosition()) {
					PicCartDetail picCartDetail = new PicCartDetail();
					PhotoUtil.Result2PicCartDetail(cursor, picCartDetail);
					cartDetailsList.add(picCartDetail);
					cursor.moveToNext();
				}
			}
			cursor.close();	
			
		}catch(SQLException e){
			e.printStackTrace();
		}finally {
			helper.close(db);
		}
		
		// Matches details to headers by cartId only, which is enough here because both queries
		// already filter on one homeAcctNo.
		List<PicCartHeader> blankCartsList = new ArrayList<PicCartHeader>();
		for(PicCartHeader h : cartHeadersList){
			List<PicCartDetail> cartDetails = new ArrayList<PicCartDetail>();
			h.setCartDetails(cartDetails);
			if(cartDetailsList != null && !cartDetailsList.isEmpty()){
				for(PicCartDetail d : cartDetailsList){
					if(h.getCartId().longValue() == d.getCartId().longValue()){
						cartDetails.add(d);
					}
				}
			}
			
			// Carts without a detail row are collected and removed after the loop, because
			// removing them from cartHeadersList inside its own for-each loop would throw
			// ConcurrentModificationException.
			if(cartDetails.isEmpty()){
				blankCartsList.add(h);
				}
			}
		if(!blankCartsList.isEmpty()){
			cartHeadersList.removeAll(blankCartsList);
			}
		return cartHeadersList;
	}

	/**
	 * Returns, for each account linked to the user, the newest finished cart that has files and
	 * whose folder is a top-level cloud folder, ordered by updateDate newest first, with details
	 * attached.
	 */
	public List<PicCartHeader> getPicCartNewestByUserId(long userId) {
		Cursor cursor = null;
			
		List<PicCartHeader> cartHeadersList = new ArrayList<PicCartHeader>();
		List<PicCartDetail> cartDetailsList = new ArrayList<PicCartDetail>(); 
		
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			// create temp table
			db.execSQL("DROP TABLE IF EXISTS temp_acct");
			db.execSQL("CREATE TEMPORARY TABLE temp_acct(\thomeAcctNo INT NULL)");
			// The HomePerson placeholder is bound to 0 and the FamilyDetail placeholder to userId,
			// so accounts enter the temp table through FamilyDetail rows of this user or
			// HomePerson rows whose userId is 0.
			db.execSQL("INSERT INTO temp_acct(homeAcctNo)\n"
					+ " SELECT DISTINCT homeAcctNo\n"
					+ " FROM HomePerson\n"
					+ " WHERE userId = ? \n"
					+ " UNION\n"
					+ " SELECT DISTINCT homeAcctNo\n"
					+ " FROM FamilyDetail\n"
					+ " WHERE userId = ?\n",
					new Object[] { 0, userId });
			
			// create temp cart table
			db.execSQL("DROP TABLE IF EXISTS temp_cart");
			db.execSQL("CREATE TEMPORARY TABLE temp_cart(\t  homeAcctNo INT NULL\n\t, cartId INT NULL\n)");
			// Keeps one row per account: the largest cartId among carts with status '_done', at
			// least one file, and a folderLevel0 that matches a HomeCloudFolder row whose
			// folderLevel1 is null or '0'. The header and detail queries below then join on these
			// pairs.
			db.execSQL(" INSERT INTO temp_cart( homeAcctNo, cartId )\n"
					+ " SELECT a.homeAcctNo, MAX(cartId) as cartId \n"
					+ " FROM PicCartHeader a, temp_acct t, HomeCloudFolder f \n"
					+ " WHERE a.homeAcctNo = t.homeAcctNo \n"
					+ "\tAND a.cartStatus = '_done'\t\n"
					+ " \tAND a.cartTotalFile > 0 \n"
					+ " \tAND a.homeAcctNo = f.homeAcctNo \n"
					+ " \tAND a.folderLevel0 = f.folderLevel0 \n"
					+ " \tAND (f.folderLevel1 is null OR f.folderLevel1='0')  \n"
					+ " \tGROUP BY  a.homeAcctNo \n");
			
			// get newest cart list
			cursor = db
					.rawQuery("SELECT b.*\n"
							+ "FROM temp_cart a, PicCartHeader b \n"
							+ "WHERE a.cartId = b.cartId \n"
							+ " AND a.homeAcctNo = b.homeAcctNo \n"
							+ " ORDER BY updateDate DESC \n", new String[] {});
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (cursor.getCount() != cursor.getPosition()) {
					PicCartHeader picCartHeader = new PicCartHeader();
					PhotoUtil.Result2PicCartHeader(cursor, picCartHeader);
					cartHeadersList.add(picCartHeader);
					cursor.moveToNext();
				}
			}
			cursor.close();	
			
			// Details are fetched for every (homeAcctNo, cartId) pair in temp_cart in one query
			// and are sorted onto their headers afterwards.
			cursor = db
					.rawQuery("SELECT b.*\n"
							+ "FROM temp_cart a, PicCartDetail b \n"
							+ "WHERE a.cartId = b.cartId \n"
							+ " AND a.homeAcctNo = b.homeAcctNo \n", new String[] {});
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (cursor.getCount() != cursor.getPosition()) {
					PicCartDetail picCartDetail = new PicCartDetail();
					PhotoUtil.Result2PicCartDetail(cursor, picCartDetail);
					cartDetailsList.add(picCartDetail);
					cursor.moveToNext();
				}
			}
			cursor.close();	
			
		}catch(SQLException e){
			e.printStackTrace();
		}finally {
			helper.close(db);
		}
		
		// Runs after the handle is closed; when no detail rows were found the headers keep their
		// existing cartDetails value.
		addDetail2Header4Cart(cartDetailsList,
				cartHeadersList);
		return cartHeadersList;
	}

	/**
	 * Same steps as getPicCartNewestByUserId, but without the folder join, so a cart counts
	 * whatever its folderLevel0 is, and with the two membership placeholders bound the other way
	 * round.
	 */
	public List<PicCartHeader> getPicCartNewest4MyHome(long userId) {
		Cursor cursor = null;
			
		List<PicCartHeader> cartHeadersList = new ArrayList<PicCartHeader>();
		List<PicCartDetail> cartDetailsList = new ArrayList<PicCartDetail>(); 
		
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			// create temp table
			db.execSQL("DROP TABLE IF EXISTS temp_acct");
			db.execSQL("CREATE TEMPORARY TABLE temp_acct(\thomeAcctNo INT NULL)");
			// Here HomePerson is matched on userId and FamilyDetail on 0, so accounts enter
			// through the user's HomePerson rows or FamilyDetail rows whose userId is 0.
			db.execSQL("INSERT INTO temp_acct(homeAcctNo)\n"
					+ " SELECT DISTINCT homeAcctNo\n"
					+ " FROM HomePerson\n"
					+ " WHERE userId = ? \n"
					+ " UNION\n"
					+ " SELECT DISTINCT homeAcctNo\n"
					+ " FROM FamilyDetail\n"
					+ " WHERE userId = ?\n",
					new Object[] { userId, 0 });
			
			// create temp cart table
			db.execSQL("DROP TABLE IF EXISTS temp_cart");
			db.execSQL("CREATE TEMPORARY TABLE temp_cart(\t  homeAcctNo INT NULL\n\t, cartId INT NULL\n)");
			// One row per account: the largest cartId among carts that are '_done' and hold at
			// least one file.
			db.execSQL(" INSERT INTO temp_cart( homeAcctNo, cartId )\n"
					+ " SELECT a.homeAcctNo, MAX(cartId) as cartId \n"
					+ " FROM PicCartHeader a, temp_acct t\n"
					+ " WHERE a.homeAcctNo = t.homeAcctNo \n"
					+ "\tAND a.cartStatus = '_done'\t\n"
					+ " \tAND a.cartTotalFile > 0 \n"
					+ " \tGROUP BY  a.homeAcctNo \n");
			
			// get newest cart list
			cursor = db
					.rawQuery("SELECT b.*\n"
							+ "FROM temp_cart a, PicCartHeader b \n"
							+ "WHERE a.cartId = b.cartId \n"
							+ " AND a.homeAcctNo = b.homeAcctNo \n"
							+ " ORDER BY updateDate DESC \n", new String[] {});
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (cursor.getCount() != cursor.getPosition()) {
					PicCartHeader picCartHeader = new PicCartHeader();
					PhotoUtil.Result2PicCartHeader(cursor, picCartHeader);
					cartHeadersList.add(picCartHeader);
					cursor.moveToNext();
				}
			}
			cursor.close();	
			
			cursor = db
					.rawQuery("SELECT b.*\n"
							+ "FROM temp_cart a, PicCartDetail b \n"
							+ "WHERE a.cartId = b.cartId \n"
							+ " AND a.homeAcctNo = b.homeAcctNo \n", new String[] {});
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (cursor.getCount() != cursor.getPosition()) {
					PicCartDetail picCartDetail = new PicCartDetail();
					PhotoUtil.Result2PicCartDetail(cursor, picCartDetail);
					cartDetailsList.add(picCartDetail);
					cursor.moveToNext();
				}
			}
			cursor.close();	
			
		}catch(SQLException e){
			e.printStackTrace();
		}finally {
			helper.close(db);
		}
		
		addDetail2Header4Cart(cartDetailsList,
				cartHeadersList);
		return cartHeadersList;
	}

	/**
	 * Newest finished, non-empty cart of a single account. The temp tables are used so the same
	 * header and detail queries as the user-based methods can run unchanged.
	 */
	public List<PicCartHeader> getPicCartNewest4Home(long homeAcctNo) {
		Cursor cursor = null;
			
		List<PicCartHeader> cartHeadersList = new ArrayList<PicCartHeader>();
		List<PicCartDetail> cartDetailsList = new ArrayList<PicCartDetail>(); 
		
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			// create temp table
			db.execSQL("DROP TABLE IF EXISTS temp_acct");
			db.execSQL("CREATE TEMPORARY TABLE temp_acct(\thomeAcctNo INT NULL)");
			// Fills temp_acct with a single row holding the given account number.
			db.execSQL("INSERT INTO temp_acct(homeAcctNo)\n"
					+ " SELECT ? \n", new Object[] { homeAcctNo});
			
			// create temp cart table
			db.execSQL("DROP TABLE IF EXISTS temp_cart");
			db.execSQL("CREATE TEMPORARY TABLE temp_cart(\t  homeAcctNo INT NULL\n\t, cartId INT NULL\n)");
			// Groups by account over a temp table with one account, so temp_cart holds at most one
			// row.
			db.execSQL(" INSERT INTO temp_cart( homeAcctNo, cartId )\n"
					+ " SELECT a.homeAcctNo, MAX(cartId) as cartId \n"
					+ " FROM PicCartHeader a, temp_acct t\n"
					+ " WHERE a.homeAcctNo = t.homeAcctNo \n"
					+ "\tAND a.cartStatus = '_done'\t\n"
					+ " \tAND a.cartTotalFile > 0 \n"
					+ " \tGROUP BY  a.homeAcctNo \n");
			
			// get newest cart list
			cursor = db
					.rawQuery("SELECT b.*\n"
							+ "FROM temp_cart a, PicCartHeader b \n"
							+ "WHERE a.cartId = b.cartId \n"
							+ " AND a.homeAcctNo = b.homeAcctNo \n"
							+ " ORDER BY updateDate DESC \n", new String[] {});
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (cursor.getCount() != cursor.getPosition()) {
					PicCartHeader picCartHeader = new PicCartHeader();
					PhotoUtil.Result2PicCartHeader(cursor, picCartHeader);
					cartHeadersList.add(picCartHeader);
					cursor.moveToNext();
				}
			}
			cursor.close();	
			
			cursor = db
					.rawQuery("SELECT b.*\n"
							+ "FROM temp_cart a, PicCartDetail b \n"
							+ "WHERE a.cartId = b.cartId \n"
							+ " AND a.homeAcctNo = b.homeAcctNo \n", new String[] {});
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (cursor.getCount() != cursor.getPosition()) {
					PicCartDetail picCartDetail = new PicCartDetail();
					PhotoUtil.Result2PicCartDetail(cursor, picCartDetail);
					cartDetailsList.add(picCartDetail);
					cursor.moveToNext();
				}
			}
			cursor.close();	
			
		}catch(SQLException e){
			e.printStackTrace();
		}finally {
			helper.close(db);
		}
		
		addDetail2Header4Cart(cartDetailsList,
				cartHeadersList);
		return cartHeadersList;
	}

	/**
	 * Loads one cart by account and cartId, with its details in cartLineNo order. Returns null
	 * when no header matches or when the header query fails. If the header exists but has no
	 * detail rows, addDetail2Header4Cart returns early and the header's cartDetails are not set
	 * here, which deleteCart checks for.
	 */
	public PicCartHeader getPicCart(long homeAcctNo, long cartId) {
		String get_cart_header =  "SELECT a.*\n"
				+ "FROM PicCartHeader a\n"
				+ "WHERE a.cartId = ? \n"
				+ " AND a.homeAcctNo = ? \n";
		
		String get_cart_detail =  "SELECT b.*\n"
				+ "FROM  PicCartDetail b\n"
				+ "WHERE b.cartId = ? \n"
				+ " AND b.homeAcctNo = ? \n"
				+ "\tORDER BY cartLineNo  \t";
		
		Cursor cursor = null;
			
		List<PicCartHeader> cartHeadersList = new ArrayList<PicCartHeader>();
		List<PicCartDetail> cartDetailsList = new ArrayList<PicCartDetail>(); 
		
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
		
			// get cart list
			cursor = db
					.rawQuery(get_cart_header, new String[] {"" + cartId, "" + homeAcctNo });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (cursor.getCount() != cursor.getPosition()) {
					PicCartHeader picCartHeader = new PicCartHeader();
					PhotoUtil.Result2PicCartHeader(cursor, picCartHeader);
					cartHeadersList.add(picCartHeader);
					cursor.moveToNext();
				}
			}
			cursor.close();	
			
			cursor = db
					.rawQuery(get_cart_detail, new String[] {"" + cartId, "" + homeAcctNo });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (cursor.getCount() != cursor.getPosition()) {
					PicCartDetail picCartDetail = new PicCartDetail();
					PhotoUtil.Result2PicCartDetail(cursor, picCartDetail);
					cartDetailsList.add(picCartDetail);
					cursor.moveToNext();
				}
			}
			cursor.close();	
			
		}catch(SQLException e){
			e.printStackTrace();
		}finally {
			helper.close(db);
		}
		
		// Grouping runs even when the header list is empty; it then returns without doing
		// anything.
		addDetail2Header4Cart(cartDetailsList,
				cartHeadersList);
		// no cart found
		if (cartHeadersList.isEmpty()) {
			return null;
		}
		// cartId and homeAcctNo are both fixed, so any header rows after the first are ignored.
		return cartHeadersList.get(0);
	}

	/**
	 * Gives every header a fresh list of the details whose homeAcctNo and cartId both equal its
	 * own. It runs in header count times detail count steps. When either input is null or empty it
	 * returns without touching the headers, so their cartDetails keep their previous value.
	 */
	public void addDetail2Header4Cart(List<PicCartDetail> cartDetailsList,
			List<PicCartHeader> cartHeadersList) {
		// This early return is why a cart with no detail rows can come back from getPicCart with
		// cartDetails still unset.
		if (cartDetailsList == null || cartDetailsList.isEmpty()
				|| cartHeadersList == null || cartHeadersList.isEmpty()) {
			return;
		}
				
		for (PicCartHeader h : cartHeadersList) {
			List<PicCartDetail> cartDetails = new ArrayList<PicCartDetail>();
			h.setCartDetails(cartDetails);
			if (cartDetailsList != null && !cartDetailsList.isEmpty()) {
				for (PicCartDetail d : cartDetailsList) {
					// Both keys are compared because cartId alone may repeat across accounts;
					// unboxing with longValue avoids comparing Long objects by reference.
					if (h.getHomeAcctNo().longValue() == d.getHomeAcctNo()
							.longValue()
							&& h.getCartId().longValue() == d.getCartId()
									.longValue()) {
						cartDetails.add(d);
					}
				}
			}
		}
	}

	/**
	 * Finds the latest updateDate among the account's finished carts that hold at least one file.
	 */
	public Date getPicCartNewestDate(long homeAcct) {
		Cursor cursor;
		Date newestDate = null;
		
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			cursor = db
					.rawQuery(" SELECT MAX(updateDate) as updateDate \n"
							+ " FROM PicCartHeader a \n"
							+ " WHERE a.homeAcctNo = ? \n"
							+"\tAND a.cartStatus = '_done'\t\n" 
							+ " \tAND a.cartTotalFile > 0 \n", 
							new String[] {"" + homeAcct });
			
			// MAX returns one row even when no cart matches; its value is then SQL NULL and
			// getString returns null, which goes to VoFormat.cvtDate unchanged.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				newestDate = VoFormat.cvtDate(cursor.getString(cursor.getColumnIndex("updateDate")));
			}
			cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
		
		return newestDate;
	}

	/**
	 * Deletes some or all lines of one cart. getTransDetail holds the cartId followed by the line
	 * numbers, comma-separated, and a first line number of 0 means every line. Returns the number
	 * of detail rows removed, or 0 when the cart or its lines are not found or the delete fails.
	 * Null input throws; malformed numbers throw NumberFormatException.
	 */
	public int deleteCart(TransactionPush trans) throws Exception {
		int result = 0;
		
		if (trans == null || trans.getTransDetail() == null) {
			throw new Exception("无效的命令!");
		}
		long homeAcct = trans.getHomeAcctNo();
		List<Integer> lineNos = new ArrayList<Integer>();
		// For "12,3,5" the cartId is 12 and the lines are 3 and 5; for "12,0" every line of cart
		// 12 is removed.
		String[] s = trans.getTransDetail().split(",");
		long cartId = Long.parseLong(s[0]);
		
		for (int i = 1; i < s.length; i++) {
			lineNos.add(Integer.parseInt(s[i]));
		}
		
		// The cart is read before anything changes, so its details and the header's folder and
		// date are still available to the folder-update step after the rows are deleted.
		PicCartHeader cart = getPicCart(homeAcct, cartId);
		if(cart == null || cart.getCartDetails() == null || cart.getCartDetails().isEmpty()){
			return 0;
			}
		
		int newLnCnt = cart.getCartDetails().size();
		List<PicCartDetail> cartDetailsList = new ArrayList<PicCartDetail>();
		// A leading 0 selects every detail and sets the new count to 0, whatever line numbers
		// follow it.
		if(lineNos.get(0) == 0){
			cartDetailsList.addAll(cart.getCartDetails());
			newLnCnt = 0;
		}else{
			for(PicCartDetail d : cart.getCartDetails()){
				int ln = d.getCartLineNo();
				for(int i : lineNos){
					if(ln == i){
						cartDetailsList.add(d);
						newLnCnt--;
						}
					}
				}
		}
		if (cartDetailsList.isEmpty()) {
			return 0;
		}
				
		String lns = "0";
		for(PicCartDetail d : cartDetailsList){
			int ln = d.getCartLineNo();
			lns += "," + ln;
			}
		
		// The counts and keys are concatenated into the SQL text; they are numeric values here,
		// not caller strings.
		String UPDATE_CART_H = " UPDATE PicCartHeader SET cartTotalFile = " + newLnCnt + "\n"
				+ " WHERE cartId = " + cartId + "\n"
				+" \tAND homeAcctNo = " + homeAcct + "\n";
		
		String DEL_CART_D = " DELETE FROM PicCartDetail \n"
				+ " WHERE cartId = " + cartId + "\n"
				+" \tAND  cartLineNo in ( " + lns + ") \n"
				+" \tAND homeAcctNo = " + homeAcct + "\n";
	
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			
			// Details are deleted before the header count is updated. result is set only after the
			// delete succeeds, so a failed delete leaves it 0 and the folder and file steps are
			// skipped.
			db.execSQL(DEL_CART_D);
			result = cartDetailsList.size();
			db.execSQL(UPDATE_CART_H);
			
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
		
		// A zero result stops here, so folder counters and cached files change only after the
		// database delete has succeeded.
		if (result == 0) {
			return 0;
		}
		// Folder counters and file lists are adjusted before cached files are removed, using the
		// cart as it was read before the delete.
		delPicCartInFolder(cart, cartDetailsList);
		deleteCartFiles(cartDetailsList, homeAcct);
		return result;
	}
	
	/**
	 * Subtracts the deleted files from the cloud folder detail and the folder that hold the cart,
	 * and removes their fileNos from the detail's file list. It returns early when the cart or the
	 * delete list is null or empty, or when no matching folder detail or file list is found.
	 */
	public void delPicCartInFolder(PicCartHeader cartOld,
			List<PicCartDetail> delDetailsList) {
		if(cartOld == null){
			return;
			}
		if(delDetailsList == null || delDetailsList.isEmpty()){
			return;
			}
		
		// Per-type tallies: fileType 1 is image, 2 is video, 3 is music and anything else is
		// document; a null type counts as image, a null size as 0, and a row with a null fileNo is
		// skipped.
		int imageCount = 0, videoCount = 0, musicCount = 0, documentCount = 0;
		long imageSize = 0, videoSize = 0, musicSize = 0, documentSize = 0;
		for(PicCartDetail d : delDetailsList){
			if(d.getFileNo() == null){
				continue;
				}
			
			long fileSize = 0;
			if(d.getFileSize() != null){
				fileSize = d.getFileSize().longValue();
				}
			
			int fileType;
			if(d.getFileType() == null){
				fileType = 1;
			}else{
				fileType = d.getFileType();
			}
				
			if(fileType == 1){
				imageCount += 1;
				imageSize += fileSize;
				}else if(fileType == 2){
					videoCount += 1;
					videoSize += fileSize;
					}else if(fileType == 3){
						musicCount += 1;
						musicSize += fileSize;
						}else{
							documentCount += 1;
							documentSize += fileSize;
							}	
			}
				
		
		// The folder detail is found by the cart's account, folderLevel0, and the date string of
		// the cart's updateDate, which is compared with dateFlag.
		String get_cloud_folder_detail = "SELECT a.*\n"
				+ "FROM HomeCloudFolderDetail a\n"
				+ "WHERE a.homeAcctNo = " + cartOld.getHomeAcctNo() + "\n"
				+ "\tand a.folderLevel0 = ?\t\n"
				+ "\tand a.dateFlag = ?\t\n";
		String[] get_cloud_folder_detail_args = new String[] {
				"" + cartOld.getFolderLevel0(),
				"" + VoFormat.cvtDateStr(cartOld.getUpdateDate()) };
		
		/*get cloud folder detail begin */
		Cursor cursor = null;
		HomeCloudFolderDetail homeCloudFolderDetail = null;
			
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
					
		// Only the first matching folder detail is read; the loop breaks after mapping it.
		cursor = db.rawQuery(get_cloud_folder_detail, get_cloud_folder_detail_args);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (cursor.getCount() != cursor.getPosition()) {
				homeCloudFolderDetail = new HomeCloudFolderDetail();
				PhotoUtil.Result2HomeCloudFolderDetail(cursor, homeCloudFolderDetail);
				break;
				}
			}
		cursor.close();	
			
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
		/*get cloud folder detail end */
		if(homeCloudFolderDetail == null || homeCloudFolderDetail.getFileList() == null){
			return;
		}
		
		// Rebuilds the comma-separated file list without the deleted files. An entry is dropped
		// when it is a deleted fileNo, bare or as "fileNo^type". The rebuilt list starts with "0".
		String fileList = homeCloudFolderDetail.getFileList();
		String fileListNew = "0";
		String[] fl = fileList.split(",");
		for(int i = 0; i < fl.length; i++){
			String f = fl[i];
			boolean isDel = false;
			for(PicCartDetail d : delDetailsList){
				if(f.equals("" + d.getFileNo()) || f.startsWith(d.getFileNo() + "^")){
					isDel = true;
					break;
					}
				}
			if(!isDel){
				fileListNew += "," + f;
				}
			}
		
		// The counters are lowered with ifnull so a NULL column is treated as 0; deleting two
		// images of 100 and 200 bytes lowers imageCount by 2 and imageSize by 300, and hVersion
		// rises by 1.
		String UPDATE_FOLDER_DETAIL = 
		" UPDATE HomeCloudFolderDetail SET hVersion = hVersion + 1\n"
		+ " \t, fileList = ? \n"
		+ " \t, imageCount = ifnull(imageCount,0) -  " + imageCount + "\n"
		+ " \t, videoCount = ifnull(videoCount,0) -  " + videoCount + "\n"
		+ " \t, musicCount = ifnull(musicCount,0) -  " + musicCount + "\n"
		+ " \t, documentCount = ifnull(documentCount,0) -  " + documentCount + "\n"
		+ " \t, imageSize = ifnull(imageSize,0) -  " + imageSize + "\n"
		+ " \t, videoSize = ifnull(videoSize,0) -  " + videoSize + "\n"
		+ " \t, musicSize = ifnull(musicSize,0) -  " + musicSize + "\n"
		+ " \t, documentSize = ifnull(documentSize,0) -  " + documentSize + "\n"
		+ " WHERE homeAcctNo = " + homeCloudFolderDetail.getHomeAcctNo() + "\n"
		+ " \tAND folderLevel0 = ? \n"
		+ " \tAND catFlag = ? \n"
		+ " \tAND dateFlag = ? \n";		
		// The arguments follow the placeholder order: file list, folderLevel0, catFlag, dateFlag;
		// the date goes back to a string with VoFormat.cvtDateStr.
		Object[] updateFolderDetailArgs = new Object[] {
				(fileListNew == null ? "0" : fileListNew),
				(homeCloudFolderDetail.getFolderLevel0() == null ? null : "" + homeCloudFolderDetail.getFolderLevel0()),
				(homeCloudFolderDetail.getCatFlag() == null ? null : "" + homeCloudFolderDetail.getCatFlag()),
				(homeCloudFolderDetail.getDateFlag() == null ? null : "" + VoFormat.cvtDateStr(homeCloudFolderDetail.getDateFlag())) };
		
		// Applies the same subtractions to the parent cloud folder row, found by account and
		// folderLevel0, and raises its hVersion by 1.
		String GET_UPDATE_FOLDER = 
		" UPDATE HomeCloudFolder SET hVersion = ifnull(hVersion,0) + 1 \n"
		+ " \t, imageCount = ifnull(imageCount,0) -  " + imageCount + "\n"
		+ " \t, videoCount = ifnull(videoCount,0) -  " + videoCount + "\n"
		+ " \t, musicCount = ifnull(musicCount,0) -  " + musicCount + "\n"
		+ " \t, documentCount = ifnull(documentCount,0) -  " + documentCount + "\n"
		+ " \t, imageSize = ifnull(imageSize,0) -  " + imageSize + "\n"
		+ " \t, videoSize = ifnull(videoSize,0) -  " + videoSize + "\n"
		+ " \t, musicSize = ifnull(musicSize,0) -  " + musicSize + "\n"
		+ " \t, documentSize = ifnull(documentSize,0) -  " + documentSize + "\n"
		+" WHERE homeAcctNo = ? \n" + " \tAND folderLevel0 = ? \n";
		
		// Both updates share one writable handle with no transaction around them, so an
		// SQLException in the folder update leaves the detail update in place.
		try {
			db = helper.getWritableDatabase();
					
			db.execSQL(UPDATE_FOLDER_DETAIL, updateFolderDetailArgs);
			
			db.execSQL(GET_UPDATE_FOLDER, new Object[]{homeCloudFolderDetail.getHomeAcctNo(), homeCloudFolderDetail.getFolderLevel0()});
					
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
				
		
		}
	
	/**
	 * Removes each deleted line's cached file through PicCache, keyed by account, fileNo and
	 * fileType. It is called after the database rows and folder counters have been updated.
	 */
	public void deleteCartFiles(List<PicCartDetail> delDetailsList,
			long homeAcct) {
		if(delDetailsList == null || delDetailsList.isEmpty()){
			return;
		}
		
		for(PicCartDetail d : delDetailsList){
			// As in the folder update, a null fileNo skips the row and a null fileType counts as an
			// image (1).
			if (d.getFileNo() == null) continue;
			PicCache.deleteFile(homeAcct, d.getFileNo().longValue(), d.getFileType() == null ? 1 : d.getFileType().intValue());
		}
		}
	}
