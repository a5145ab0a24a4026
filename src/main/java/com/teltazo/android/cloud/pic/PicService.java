/*
 * Keeps a local SQLite copy of carts (a header row with detail lines), cloud folders with per-date
 * folder details, and file types, and builds the value objects read from them. Write methods get a
 * writable database from the FcpDatabase helper, run each value object's delete statement and then
 * its insert statement, and pass the handle to helper.close in a finally block. Private overloads
 * take a database that is already open, so the combined methods write both lists through one
 * handle. Readers run SQL, map each row with the static cursor2 methods, then attach detail lines
 * to their headers through addDetail2Header4Cart. Several readers first rebuild the temporary
 * tables temp_acct and temp_cart. deleteCart calls getPicCart, deletes rows, adjusts folder
 * counters in delPicCartInFolder and then removes cached files in deleteCartFiles, in that order.
 */
package com.teltazo.android.cloud.pic;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.teltazo.android.cloud.FcpDatabase;
import com.teltazo.android.cloud.contact.FamilyService;
import com.teltazo.android.service.cache.PicCache;
import com.teltazo.cloud.dao.pic.PicDao;
import com.teltazo.cloud.vo.VoFormat;
import com.teltazo.cloud.vo.family.HomeAccount;
import com.teltazo.cloud.vo.family.HomePerson;
import com.teltazo.cloud.vo.pic.FileType;
import com.teltazo.cloud.vo.pic.HomeCloudFolder;
import com.teltazo.cloud.vo.pic.HomeCloudFolderDetail;
import com.teltazo.cloud.vo.pic.HomePicCard;
import com.teltazo.cloud.vo.pic.PicCartDetail;
import com.teltazo.cloud.vo.pic.PicCartHeader;
import com.teltazo.cloud.vo.transaction.TransactionPush;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each public method gets its own handle from helper and hands it to helper.close before it
 * returns, so no database handle is kept in a field between calls; SQLExceptions are printed and
 * swallowed, so callers only see empty or partial results.
 */
public class PicService implements PicDao {
	/**
	 * The only state of the service, created once in the constructor and shared by every method.
	 */
	private FcpDatabase helper;

	/**
	 * Builds the helper from the given context; no database is opened until a method asks for one.
	 */
	public PicService(Context context) {
		helper = new FcpDatabase(context);
	}

	/**
	 * A null or empty list returns before any database is opened; an SQLException stops the loop
	 * and is only printed, so the headers written before the failing statement stay stored.
	 */
	public void insertPicCartHeaders(List<PicCartHeader> picCartHeaderList) {
		if (picCartHeaderList == null || picCartHeaderList.isEmpty())
			return;
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			insertPicCartHeaders(picCartHeaderList, db);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
	}

	/**
	 * Each header's delete statement runs before its insert, so the pair acts as a replace when
	 * both address the same row; the caller owns opening and closing db.
	 */
	private void insertPicCartHeaders(List<PicCartHeader> picCartHeaderList,
			SQLiteDatabase db) {
		for (PicCartHeader picCartHeader : picCartHeaderList) {
			db.execSQL(picCartHeader.toDeleteSql());
			db.execSQL(picCartHeader.toInsertSql());
		}
	}

	/**
	 * Same delete-then-insert order as for headers, one detail line at a time, on the caller's
	 * open database.
	 */
	private void insertPicCartDetails(List<PicCartDetail> picCartDetailList,
			SQLiteDatabase db) {
		for (PicCartDetail picCartDetail : picCartDetailList) {
			db.execSQL(picCartDetail.toDeleteSql());
			db.execSQL(picCartDetail.toInsertSql());
		}
	}

	/**
	 * Guards null and empty input before opening the database, then delegates to the private
	 * overload; errors are printed, not thrown.
	 */
	public void insertPicCartDetails(List<PicCartDetail> picCartDetailList) {
		if (picCartDetailList == null || picCartDetailList.isEmpty())
			return;
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			insertPicCartDetails(picCartDetailList, db);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
	}

	/**
	 * Each list is checked on its own, so either may be null or empty; headers are written before
	 * details, and the database is opened even when both lists are empty.
	 */
	public void insertPicCarts(List<PicCartHeader> picCartHeaderList,
			List<PicCartDetail> picCartDetailList) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			if (picCartHeaderList != null && !picCartHeaderList.isEmpty()) {
				insertPicCartHeaders(picCartHeaderList, db);
			}
			if (picCartDetailList != null && !picCartDetailList.isEmpty()) {
				insertPicCartDetails(picCartDetailList, db);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
	}

	/**
	 * Delete-then-insert for each folder, using the statements the folder object generates, on a
	 * database the caller opened.
	 */
	private void insertHomeCloudFolders(
			List<HomeCloudFolder> homeCloudFolderList, SQLiteDatabase db) {
		for (HomeCloudFolder homeCloudFolder : homeCloudFolderList) {
			db.execSQL(homeCloudFolder.toDeleteSql());
			db.execSQL(homeCloudFolder.toInsertSql());
		}
	}

	/**
	 * Returns at once for null or empty input, otherwise writes all folders through one writable
	 * handle and swallows SQLExceptions.
	 */
	public void insertHomeCloudFolders(
			List<HomeCloudFolder> homeCloudFolderList) {
		if (homeCloudFolderList == null || homeCloudFolderList.isEmpty())
			return;
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			insertHomeCloudFolders(homeCloudFolderList, db);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
	}

	/**
	 * Replaces each folder detail row by running its delete statement before its insert on the
	 * caller's database.
	 */
	private void insertHomeCloudFolderDetails(
			List<HomeCloudFolderDetail> homeCloudFolderDetailList,
			SQLiteDatabase db) {
		for (HomeCloudFolderDetail homeCloudFolderDetail : homeCloudFolderDetailList) {
			db.execSQL(homeCloudFolderDetail.toDeleteSql());
			db.execSQL(homeCloudFolderDetail.toInsertSql());
		}
	}

	/**
	 * Null or empty input returns without opening the database; a failing statement ends the loop
	 * early with earlier rows kept.
	 */
	public void insertHomeCloudFolderDetails(
			List<HomeCloudFolderDetail> homeCloudFolderDetailList) {
		if (homeCloudFolderDetailList == null
				|| homeCloudFolderDetailList.isEmpty())
			return;
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			insertHomeCloudFolderDetails(homeCloudFolderDetailList, db);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
	}

	/**
	 * Folders are written before folder details, each list skipped when null or empty, all through
	 * a single writable handle.
	 */
	public void insertFolders(List<HomeCloudFolder> homeCloudFolderList,
			List<HomeCloudFolderDetail> homeCloudFolderDetailList) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			if (homeCloudFolderList != null && !homeCloudFolderList.isEmpty()) {
				insertHomeCloudFolders(homeCloudFolderList, db);
			}
			if (homeCloudFolderDetailList != null
					&& !homeCloudFolderDetailList.isEmpty()) {
				insertHomeCloudFolderDetails(homeCloudFolderDetailList, db);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
	}

	/**
	 * Copies the cursor's current row into the header without moving the cursor; the caller
	 * positions it. Columns are found by name, so the query must return these column names, and
	 * date columns are read as text and converted by VoFormat.cvtDate. A null cursor or target
	 * leaves everything unchanged.
	 */
	public static void cursor2PicCartHeader(Cursor cursor,
			PicCartHeader picCartHeader) {
		if (cursor == null || picCartHeader == null)
			return;
		picCartHeader.setCartId(cursor.getInt(cursor
				.getColumnIndex("cart_id")));
		picCartHeader.sethVersion(cursor.getInt(cursor
				.getColumnIndex("h_version")));
		picCartHeader.setHomeAcctNo(cursor.getInt(cursor
				.getColumnIndex("home_acct_no")));
		picCartHeader.setCartNo(cursor.getString(cursor
				.getColumnIndex("cart_no")));
		picCartHeader.setServiceTerr(cursor.getInt(cursor
				.getColumnIndex("service_terr")));
		picCartHeader.setCartStatus(cursor.getString(cursor
				.getColumnIndex("cart_status")));
		picCartHeader.setCartDate(VoFormat.cvtDate(cursor.getString(cursor
				.getColumnIndex("cart_date"))));
		picCartHeader.setCartTotalFile(cursor.getInt(cursor
				.getColumnIndex("cart_total_file")));
		picCartHeader.setCartTotalSize(cursor.getDouble(cursor
				.getColumnIndex("cart_total_size")));
		picCartHeader.setCartFromType(cursor.getInt(cursor
				.getColumnIndex("cart_from_type")));
		picCartHeader.setComment(cursor.getString(cursor
				.getColumnIndex("comment")));
		picCartHeader.setFolderLevel0(cursor.getString(cursor
				.getColumnIndex("folder_level0")));
		picCartHeader.setFolderLevel1(cursor.getString(cursor
				.getColumnIndex("folder_level1")));
		picCartHeader.setFolderLevel2(cursor.getString(cursor
				.getColumnIndex("folder_level2")));
		picCartHeader.setUploadFlag(cursor.getString(cursor
				.getColumnIndex("upload_flag")));
		picCartHeader.setUploadDate(VoFormat.cvtDate(cursor.getString(cursor
				.getColumnIndex("upload_date"))));
		picCartHeader.setUploadUser(cursor.getInt(cursor
				.getColumnIndex("upload_user")));
		picCartHeader.setCartModel(cursor.getInt(cursor
				.getColumnIndex("cart_model")));
		picCartHeader.setToAcctNo(cursor.getInt(cursor
				.getColumnIndex("to_acct_no")));
		picCartHeader.setToUserId(cursor.getInt(cursor
				.getColumnIndex("to_user_id")));
		picCartHeader.setEntryId(cursor.getInt(cursor
				.getColumnIndex("entry_id")));
		picCartHeader.setEntryDate(VoFormat.cvtDate(cursor.getString(cursor
				.getColumnIndex("entry_date"))));
		picCartHeader.setDeleteId(cursor.getInt(cursor
				.getColumnIndex("delete_id")));
		picCartHeader.setDeleteDate(VoFormat.cvtDate(cursor.getString(cursor
				.getColumnIndex("delete_date"))));
		picCartHeader.setUpdateId(cursor.getInt(cursor
				.getColumnIndex("update_id")));
		picCartHeader.setUpdateDate(VoFormat.cvtDate(cursor.getString(cursor
				.getColumnIndex("update_date"))));
	}

	/**
	 * Fills a detail line from the current cursor row by column name; the cursor is not advanced,
	 * and a null argument makes it return without changes.
	 */
	public static void cursor2PicCartDetail(Cursor cursor,
			PicCartDetail picCartDetail) {
		if (cursor == null || picCartDetail == null)
			return;
		picCartDetail.setCartId(cursor.getInt(cursor.getColumnIndex("cart_id")));
		picCartDetail.setCartLineNo(cursor.getInt(cursor
				.getColumnIndex("cart_line_no")));
		picCartDetail.sethVersion(cursor.getInt(cursor
				.getColumnIndex("h_version")));
		picCartDetail.setLineStatus(cursor.getString(cursor
				.getColumnIndex("line_status")));
		picCartDetail.setFileNo(cursor.getInt(cursor
				.getColumnIndex("file_no")));
		picCartDetail.setFileType(cursor.getInt(cursor
				.getColumnIndex("file_type")));
		picCartDetail.setFileName(cursor.getString(cursor
				.getColumnIndex("file_name")));
		picCartDetail.setLocation(cursor.getString(cursor
				.getColumnIndex("location")));
		picCartDetail.setComment(cursor.getString(cursor
				.getColumnIndex("comment")));
		picCartDetail.setCreateDate(VoFormat.cvtDate(cursor.getString(cursor
				.getColumnIndex("create_date"))));
		picCartDetail.setComment(cursor.getString(cursor
				.getColumnIndex("comment")));
		picCartDetail.setFileSize(cursor.getDouble(cursor
				.getColumnIndex("file_size")));
		picCartDetail.setVoiceFile(cursor.getString(cursor
				.getColumnIndex("voice_file")));
		picCartDetail.setRefNo(cursor
				.getInt(cursor.getColumnIndex("ref_no")));
		picCartDetail.setRefType(cursor.getInt(cursor
				.getColumnIndex("ref_type")));
		picCartDetail.setEntryId(cursor
				.getInt(cursor.getColumnIndex("entry_id")));
		picCartDetail.setEntryDate(VoFormat.cvtDate(cursor.getString(cursor
				.getColumnIndex("entry_date"))));
		picCartDetail.setDeleteId(cursor.getInt(cursor
				.getColumnIndex("delete_id")));
		picCartDetail.setDeleteDate(VoFormat.cvtDate(cursor.getString(cursor
				.getColumnIndex("delete_date"))));
		picCartDetail.setUpdateId(cursor.getInt(cursor
				.getColumnIndex("update_id")));
		picCartDetail.setUpdateDate(VoFormat.cvtDate(cursor.getString(cursor
				.getColumnIndex("update_date"))));
	}

	/**
	 * Maps the current home_cloud_folder row, including the per-kind counts and sizes later
	 * decremented by delPicCartInFolder.
	 */
	public static void cursor2HomeCloudFolder(Cursor cursor,
			HomeCloudFolder homeCloudFolder) {
		if (cursor == null || homeCloudFolder == null)
			return;
		homeCloudFolder.setHomeAcctNo(cursor.getInt(cursor
				.getColumnIndex("home_acct_no")));
		homeCloudFolder.setFolderLevel0(cursor.getString(cursor
				.getColumnIndex("folder_level0")));
		homeCloudFolder.setFolderLevel1(cursor.getString(cursor
				.getColumnIndex("folder_level1")));
		homeCloudFolder.setFolderLevel2(cursor.getString(cursor
				.getColumnIndex("folder_level2")));
		homeCloudFolder.sethVersion(cursor.getInt(cursor
				.getColumnIndex("h_version")));
		homeCloudFolder.setFolderName(cursor.getString(cursor
				.getColumnIndex("folder_name")));
		homeCloudFolder.setImageCount(cursor.getInt(cursor
				.getColumnIndex("image_count")));
		homeCloudFolder.setVideoCount(cursor.getInt(cursor
				.getColumnIndex("video_count")));
		homeCloudFolder.setMusicCount(cursor.getInt(cursor
				.getColumnIndex("music_count")));
		homeCloudFolder.setDocumentCount(cursor.getInt(cursor
				.getColumnIndex("document_count")));
		// The size columns are read with getInt, so the folder object receives int values for
		// them.
		homeCloudFolder.setImageSize(cursor.getInt(cursor
				.getColumnIndex("image_size")));
		homeCloudFolder.setVideoSize(cursor.getInt(cursor
				.getColumnIndex("video_size")));
		homeCloudFolder.setMusicSize(cursor.getInt(cursor
				.getColumnIndex("music_size")));
		homeCloudFolder.setDocumentSize(cursor.getInt(cursor
				.getColumnIndex("document_size")));
		homeCloudFolder.setCreateComment(cursor.getString(cursor
				.getColumnIndex("create_comment")));
		homeCloudFolder.setUpdateComment(cursor.getString(cursor
				.getColumnIndex("update_comment")));
		homeCloudFolder.setDeleteComment(cursor.getString(cursor
				.getColumnIndex("delete_comment")));
		homeCloudFolder.setCreateId(cursor.getInt(cursor
				.getColumnIndex("create_id")));
		homeCloudFolder.setCreateDate(VoFormat.cvtDate(cursor.getString(cursor
				.getColumnIndex("create_date"))));
		homeCloudFolder.setDeleteId(cursor.getInt(cursor
				.getColumnIndex("delete_id")));
		homeCloudFolder.setDeleteDate(VoFormat.cvtDate(cursor.getString(cursor
				.getColumnIndex("delete_date"))));
		homeCloudFolder.setUpdateId(cursor.getInt(cursor
				.getColumnIndex("update_id")));
		homeCloudFolder.setUpdateDate(VoFormat.cvtDate(cursor.getString(cursor
				.getColumnIndex("update_date"))));
	}

	/**
	 * Maps a folder detail row; date_flag becomes a date through VoFormat.cvtDate, while file_list
	 * stays as the comma-separated text that delPicCartInFolder splits.
	 */
	public static void cursor2HomeCloudFolderDetail(Cursor cursor,
			HomeCloudFolderDetail homeCloudFolderDetail) {
		if (cursor == null || homeCloudFolderDetail == null)
			return;
		homeCloudFolderDetail.setHomeAcctNo(cursor.getInt(cursor
				.getColumnIndex("home_acct_no")));
		homeCloudFolderDetail.setFolderLevel0(cursor.getString(cursor
				.getColumnIndex("folder_level0")));
		homeCloudFolderDetail.setDateFlag(VoFormat.cvtDate(cursor
				.getString(cursor.getColumnIndex("date_flag"))));
		homeCloudFolderDetail.setCatFlag(cursor.getString(cursor
				.getColumnIndex("cat_flag")));
		homeCloudFolderDetail.sethVersion(cursor.getInt(cursor
				.getColumnIndex("h_version")));
		homeCloudFolderDetail.setFileList(cursor.getString(cursor
				.getColumnIndex("file_list")));
		homeCloudFolderDetail.setImageCount(cursor.getInt(cursor
				.getColumnIndex("image_count")));
		homeCloudFolderDetail.setVideoCount(cursor.getInt(cursor
				.getColumnIndex("video_count")));
		homeCloudFolderDetail.setMusicCount(cursor.getInt(cursor
				.getColumnIndex("music_count")));
		homeCloudFolderDetail.setDocumentCount(cursor.getInt(cursor
				.getColumnIndex("document_count")));
		homeCloudFolderDetail.setImageSize(cursor.getInt(cursor
				.getColumnIndex("image_size")));
		homeCloudFolderDetail.setVideoSize(cursor.getInt(cursor
				.getColumnIndex("video_size")));
		homeCloudFolderDetail.setMusicSize(cursor.getInt(cursor
				.getColumnIndex("music_size")));
		homeCloudFolderDetail.setDocumentSize(cursor.getInt(cursor
				.getColumnIndex("document_size")));
		homeCloudFolderDetail.setUpdateComment(cursor.getString(cursor
				.getColumnIndex("update_comment")));
		homeCloudFolderDetail.setUpdateId(cursor.getInt(cursor
				.getColumnIndex("update_id")));
		homeCloudFolderDetail.setUpdateDate(VoFormat.cvtDate(cursor.getString(cursor
				.getColumnIndex("update_date"))));
	}

	/**
	 * Maps a file type row from the current cursor position; null cursor or target returns without
	 * changes.
	 */
	public static void cursor2FileType(Cursor cursor, FileType fileType) {
		if (cursor == null || fileType == null)
			return;
		fileType.setFileType(cursor.getInt(cursor
				.getColumnIndex("file_type")));
		fileType.sethVersion(cursor.getInt(cursor
				.getColumnIndex("h_version")));
		fileType.setTypeDesc(cursor.getString(cursor
				.getColumnIndex("type_desc")));
		fileType.setFileCat(cursor.getString(cursor
				.getColumnIndex("file_cat")));
		fileType.setFileFormat(cursor.getString(cursor
				.getColumnIndex("file_format")));
		fileType.setFileSource(cursor.getString(cursor
				.getColumnIndex("file_source")));
		fileType.setEntryId(cursor.getInt(cursor
				.getColumnIndex("entry_id")));
		fileType.setEntryDate(VoFormat.cvtDate(cursor.getString(cursor
				.getColumnIndex("entry_date"))));
	}

	/**
	 * Reads all cards on one readable handle; accounts without a home_account row add no card, and
	 * the result keeps the input order. After an SQLException the cards gathered so far are
	 * returned.
	 */
	public List<HomePicCard> getFamilyPicCardList(List<Integer> familyAcctNos) {
		List<HomePicCard> familyHomePicCards = null;

		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			familyHomePicCards = new ArrayList<HomePicCard>();
			for (int acct : familyAcctNos) {
				HomePicCard card = getHomePicCard(acct, db);
				if (card != null)
					familyHomePicCards.add(card);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
		return familyHomePicCards;
	}

	/**
	 * Single-account form that opens and releases its own readable handle; returns null when the
	 * account row is missing or a query fails.
	 */
	public HomePicCard getHomePicCard(int homeAcctNo) {
		HomePicCard card = null;
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			card = getHomePicCard(homeAcctNo, db);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
		return card;
	}

	/**
	 * Runs three queries by account number on the caller's database: the account, its persons and
	 * its cloud folders. Returns null when no home_account row exists, and the person and folder
	 * queries then do not run.
	 */
	private HomePicCard getHomePicCard(int homeAcctNo, SQLiteDatabase db) {
		HomePicCard card = null;
		Cursor cursor = null;

		String GET_HOME_ACCOUNT = "SELECT a.*\n" +
				"FROM home_account a\n" +
				"WHERE a.home_acct_no = ?\n";
		List<HomeAccount> acctsList = new ArrayList<HomeAccount>();
		// The account number is bound as its decimal text because rawQuery only takes string
		// arguments.
		cursor = db.rawQuery(
				GET_HOME_ACCOUNT,
				new String[] { new StringBuilder(String.valueOf(homeAcctNo))
						.toString() });
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			// moveToNext past the last row leaves the position equal to the count, which ends the
			// loop; the same pattern is used by every reader in this class.
			while (cursor.getCount() != cursor.getPosition()) {
				HomeAccount homeAccount = new HomeAccount();
				FamilyService.cursor2HomeAccount(cursor, homeAccount);
				acctsList.add(homeAccount);
				cursor.moveToNext();
			}
		}
		cursor.close();
		// Only the first account row becomes the card's account, even if the query returns more.
		if (!acctsList.isEmpty()) {
			card = new HomePicCard();
			card.setHomeAccount(acctsList.get(0));
			
			List<HomePerson> personsList = new ArrayList<HomePerson>();
			cursor = db.rawQuery(
					"SELECT a.*\n"
							+ "FROM home_person a\n"
							+ "WHERE a.home_acct_no = ?\n",
					new String[] { new StringBuilder(String.valueOf(homeAcctNo))
							.toString() });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (cursor.getCount() != cursor.getPosition()) {
					HomePerson homePerson = new HomePerson();
					FamilyService.cursor2HomePerson(cursor, homePerson);
					personsList.add(homePerson);
					cursor.moveToNext();
				}
			}
			cursor.close();
			// The person list is set only when non-empty, so an account with no persons leaves the
			// card's person list as the card had it.
			if (!personsList.isEmpty()) {
				card.setHomePersonList(personsList);
			}
			
			List<HomeCloudFolder> cloudFoldersList = new ArrayList<HomeCloudFolder>();
			cursor = db.rawQuery(
					"SELECT a.*\n"
							+ "FROM home_cloud_folder a\n"
							+ "WHERE a.home_acct_no = ?\n",
					new String[] { new StringBuilder(String.valueOf(homeAcctNo))
							.toString() });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (cursor.getCount() != cursor.getPosition()) {
					HomeCloudFolder homeCloudFolder = new HomeCloudFolder();
					PicService.cursor2HomeCloudFolder(cursor, homeCloudFolder);
					
					cloudFoldersList.add(homeCloudFolder);
					cursor.moveToNext();
				}
			}
			cursor.close();
			// Folders are attached only when at least one was found, mirroring the person list
			// above.
			if (!cloudFoldersList.isEmpty()) {
				card.setCloudFolder(cloudFoldersList);
			}
		}
		return card;
	}

	/**
	 * Groups the cloud folders of every account the user belongs to, keyed by the account number
	 * as decimal text, for example account 15 under "15".
	 */
	public Map<String, List<HomeCloudFolder>> getCloudFoldersByUserId(int userId) {
		Map<String, List<HomeCloudFolder>> info = new HashMap<String, List<HomeCloudFolder>>();

		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			// Dropping first lets the temporary table be created again when an earlier call on the
			// same connection left it in place.
			db.execSQL("DROP TABLE IF EXISTS temp_acct");
			db.execSQL("CREATE TEMPORARY TABLE temp_acct("
					+ "	home_acct_no INT NULL" + ")");
			// Collects accounts where the user appears in home_person or in family_detail; UNION
			// removes duplicates, and the same userId is bound to both placeholders.
			db.execSQL("INSERT INTO temp_acct(home_acct_no)\n"
					+ " SELECT DISTINCT home_acct_no\n"
					+ " FROM home_person\n" + " WHERE USER_ID = ? \n" + " UNION\n"
					+ " SELECT DISTINCT home_acct_no\n" + " FROM family_detail\n"
					+ " WHERE USER_ID = ?\n", new Object[] { userId, userId });

			Cursor cursor = null;
			// Joining with temp_acct limits folders to the collected accounts, and the ORDER BY is
			// what the grouping loop below depends on.
			String GET_CLOUD_DETAIL = "SELECT a.*\n"
					+ "FROM home_cloud_folder a, temp_acct t\n"
					+ "WHERE a.home_acct_no = t.home_acct_no\n"
					+ "	ORDER BY a.home_acct_no  	";
			cursor = db.rawQuery(GET_CLOUD_DETAIL, new String[] {});
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				int acctNo = 0;
				List<HomeCloudFolder> cloudFoldersList = null;
				// rows are ordered by account, so a new list starts whenever the account changes
				while (cursor.getCount() != cursor.getPosition()) {
					HomeCloudFolder homeCloudFolder = new HomeCloudFolder();
					cursor2HomeCloudFolder(cursor, homeCloudFolder);
					if (homeCloudFolder.getHomeAcctNo() != acctNo) {
						acctNo = homeCloudFolder.getHomeAcctNo();
						cloudFoldersList = new ArrayList<HomeCloudFolder>();
						info.put(new StringBuilder(String.valueOf(acctNo))
								.toString(), cloudFoldersList);
					}
					cloudFoldersList.add(homeCloudFolder);
					cursor.moveToNext();
				}
			}
			cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
		return info;
	}

	/**
	 * Builds the WHERE clause step by step and adds each bound value to args in the same order as
	 * its placeholder.
	 */
	public List<HomeCloudFolderDetail> getFolderDetailList(Integer homeAcctNo,
			String folderFlag, String startTime, String endTime) {
		List<HomeCloudFolderDetail> cloudFolderDetailsList = new ArrayList<HomeCloudFolderDetail>();

		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();

			List<String> args = new ArrayList<String>();
			args.add("" + homeAcctNo);
			String strAnd = "	and a.date_flag >= ?	\n";
			// Only the first ten characters of startTime are compared with date_flag; a null or
			// shorter value throws an exception that is not an SQLException, so it reaches the
			// caller after the finally block runs.
			args.add(startTime.substring(0, 10));
			// The upper bound is exclusive and optional; without endTime every row from startTime
			// on is returned.
			if (endTime != null) {
				strAnd += "	and a.date_flag < ?	" + "\n";
				args.add(endTime.substring(0, 10));
			}
			// A null folderFlag selects rows whose folder_level0 is NULL, since comparing with =
			// would never match a null column in SQL.
			if (folderFlag != null) {
				strAnd += "	and ( a.folder_level0 = ?)	" + "\n";
				args.add(folderFlag);
			} else {
				strAnd += "	and (a.folder_level0 IS NULL )	\n";
			}

			Cursor cursor = null;
			String GET_CLOUD_DETAIL = "SELECT a.*\n"
					+ "FROM home_cloud_folder_detail a\n"
					+ "WHERE a.home_acct_no = ? \n" + strAnd;
			// For account 7 with both times and flag "A" the arguments are "7", the start prefix,
			// the end prefix and "A", matching the four placeholders in order.
			cursor = db.rawQuery(GET_CLOUD_DETAIL,
					args.toArray(new String[args.size()]));
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (cursor.getCount() != cursor.getPosition()) {
					HomeCloudFolderDetail homeCloudFolderDetail = new HomeCloudFolderDetail();
					cursor2HomeCloudFolderDetail(cursor, homeCloudFolderDetail);
					cloudFolderDetailsList.add(homeCloudFolderDetail);
					cursor.moveToNext();
				}
			}
			cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
		return cloudFolderDetailsList;

	}

	/**
	 * Returns carts of one account updated in the range, each with its detail lines; headers with
	 * no detail lines are left out.
	 */
	public List<PicCartHeader> getFamilyPicCart(int homeAcctNo,
			String startTime, String endTime) {
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(homeAcctNo));
		String strAnd = "	and a.update_date >= ?	\n";
		// String.valueOf turns a null startTime into the text "null", which is bound like any
		// other value.
		args.add(String.valueOf(startTime));
		if (endTime != null) {
			strAnd += "	and a.update_date < ?	" + "\n";
			args.add(endTime);
		}
		// The same clause, ORDER BY included, is appended to both queries, so the detail query
		// filters on header dates and sorts by the header's cart_id.
		strAnd += "ORDER BY a.cart_id";
		// One argument array serves both queries because their placeholders appear in the same
		// order.
		String[] queryArgs = args.toArray(new String[args.size()]);

		String GET_CART_HEADER = "SELECT a.*\n" + "FROM pic_cart_header a\n"
				+ "WHERE a.home_acct_no = ? \n" + strAnd;
		String GET_CART_DETAIL = "SELECT b.*\n"
				+ "FROM pic_cart_header a, pic_cart_detail b\n"
				+ "WHERE a.home_acct_no = ? \n" + "	and a.cart_id = b.cart_id	"
				+ strAnd;
		List<PicCartHeader> cartHeadersList = new ArrayList<PicCartHeader>();
		List<PicCartDetail> cartDetailsList = new ArrayList<PicCartDetail>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			cursor = db.rawQuery(GET_CART_HEADER, queryArgs);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (cursor.getCount() != cursor.getPosition()) {
					PicCartHeader picCartHeader = new PicCartHeader();
					cursor2PicCartHeader(cursor, picCartHeader);
					cartHeadersList.add(picCartHeader);
					cursor.moveToNext();
				}
			}
			cursor.close();
			cursor = db.rawQuery(GET_CART_DETAIL, queryArgs);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (cursor.getCount() != cursor.getPosition()) {
					PicCartDetail picCartDetail = new PicCartDetail();
					cursor2PicCartDetail(cursor, picCartDetail);
					cartDetailsList.add(picCartDetail);
					cursor.moveToNext();
				}
			}
			cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
		// carts without any detail line are dropped from the result
		List<PicCartHeader> blankCartsList = new ArrayList<PicCartHeader>();
		// Every header gets a fresh list of its detail lines, matched by cart id; for example
		// header 9 collects every detail whose cart id is 9.
		for (PicCartHeader h : cartHeadersList) {
			List<PicCartDetail> cartDetails = new ArrayList<PicCartDetail>();
			h.setCartDetails(cartDetails);
			if (cartDetailsList != null && !cartDetailsList.isEmpty()) {
				for (PicCartDetail d : cartDetailsList) {
					if (h.getCartId().intValue() == d.getCartId().intValue())
						cartDetails.add(d);
				}
			}
			if (cartDetails.isEmpty())
				blankCartsList.add(h);
		}

		if (!blankCartsList.isEmpty())
			cartHeadersList.removeAll(blankCartsList);
		return cartHeadersList;
	}

	/**
	 * Finds, for each account linked to the user, the newest finished cart with files, then loads
	 * its header and detail lines.
	 */
	public List<PicCartHeader> getPicCartNewestByUserId(int userId,
			String startTime) {
		List<PicCartHeader> cartHeadersList = new ArrayList<PicCartHeader>();
		List<PicCartDetail> cartDetailsList = new ArrayList<PicCartDetail>();

		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			db.execSQL("DROP TABLE IF EXISTS temp_acct");
			db.execSQL("CREATE TEMPORARY TABLE temp_acct("
					+ "	home_acct_no INT NULL" + ")");
			// The home_person placeholder is bound to 0 and only the family_detail placeholder to
			// userId, so accounts come from family_detail rows of the user plus home_person rows
			// whose user id is 0.
			db.execSQL("INSERT INTO temp_acct(home_acct_no)\n"
					+ " SELECT DISTINCT home_acct_no\n"
					+ " FROM home_person\n" + " WHERE USER_ID = ? \n" + " UNION\n"
					+ " SELECT DISTINCT home_acct_no\n" + " FROM family_detail\n"
					+ " WHERE USER_ID = ?\n", new Object[] { 0, userId });
			db.execSQL("DROP TABLE IF EXISTS temp_cart");
			db.execSQL("CREATE TEMPORARY TABLE temp_cart("
					+ "	  home_acct_no INT NULL\n" + "	, cart_id INT NULL\n"
					+ ")");
			// For each account keeps the highest cart_id among carts with status '_done', at least
			// one file, update_date not before startTime, and a matching home_cloud_folder row at
			// top level (folder_level1 null or '0'). MAX picks the largest id, not the latest
			// date.
			db.execSQL(" INSERT INTO temp_cart( home_acct_no, cart_id )\n"
					+ " SELECT a.home_acct_no, MAX(cart_id) as cart_id \n"
					+ " FROM pic_cart_header a, temp_acct t, home_cloud_folder f \n"
					+ " WHERE a.home_acct_no = t.home_acct_no \n"
					+ "	AND a.cart_status = '_done'	\n"
					+ " 	AND a.cart_total_file > 0 \n"
					+ " 	AND a.update_date >= ? \n"
					+ " 	AND a.home_acct_no = f.home_acct_no \n"
					+ " 	AND a.folder_level0 = f.folder_level0 \n"
					+ " 	AND (f.folder_level1 is null OR f.folder_level1='0')  \n"
					+ " 	GROUP BY  a.home_acct_no \n",
					new Object[] { startTime });

			Cursor cursor = null;
			// Headers of the selected carts come back newest update_date first.
			String GET_CART_HEADER = "SELECT b.*\n"
					+ "FROM temp_cart a, pic_cart_header b \n"
					+ "WHERE a.cart_id = b.cart_id \n"
					+ " ORDER BY update_date DESC \n";
			cursor = db.rawQuery(GET_CART_HEADER, new String[] {});

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (cursor.getCount() != cursor.getPosition()) {
					PicCartHeader picCartHeader = new PicCartHeader();
					cursor2PicCartHeader(cursor, picCartHeader);
					cartHeadersList.add(picCartHeader);
					cursor.moveToNext();
				}
			}
			cursor.close();
			
			// Detail lines are limited to the carts kept in temp_cart, so they line up with the
			// headers read above.
			String GET_CART_DETAIL = "SELECT b.*\n"
					+ "FROM temp_cart a, pic_cart_detail b \n"
					+ "WHERE a.cart_id = b.cart_id \n";
			cursor = db.rawQuery(GET_CART_DETAIL, new String[] {});
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (cursor.getCount() != cursor.getPosition()) {
					PicCartDetail picCartDetail = new PicCartDetail();
					cursor2PicCartDetail(cursor, picCartDetail);
					cartDetailsList.add(picCartDetail);
					cursor.moveToNext();
				}
			}
			cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
		// When no detail lines were read the headers are returned without lists being set by this
		// method.
		addDetail2Header4Cart(cartDetailsList, cartHeadersList);
		return cartHeadersList;
	}

	/**
	 * Same newest-cart search as getPicCartNewestByUserId but with no date or folder condition;
	 * here home_person is matched on userId and family_detail on 0.
	 */
	public List<PicCartHeader> getPicCartNewest4MyHome(int userId) {
		List<PicCartHeader> cartHeadersList = new ArrayList<PicCartHeader>();
		List<PicCartDetail> cartDetailsList = new ArrayList<PicCartDetail>();

		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			db.execSQL("DROP TABLE IF EXISTS temp_acct");
			db.execSQL("CREATE TEMPORARY TABLE temp_acct("
					+ "	home_acct_no INT NULL" + ")");
			db.execSQL("INSERT INTO temp_acct(home_acct_no)\n"
					+ " SELECT DISTINCT home_acct_no\n"
					+ " FROM home_person\n" + " WHERE USER_ID = ? \n" + " UNION\n"
					+ " SELECT DISTINCT home_acct_no\n" + " FROM family_detail\n"
					+ " WHERE USER_ID = ?\n", new Object[] { userId, 0 });
			db.execSQL("DROP TABLE IF EXISTS temp_cart");
			db.execSQL("CREATE TEMPORARY TABLE temp_cart("
					+ "	  home_acct_no INT NULL\n" + "	, cart_id INT NULL\n"
					+ ")");
			db.execSQL(" INSERT INTO temp_cart( home_acct_no, cart_id )\n"
					+ " SELECT a.home_acct_no, MAX(cart_id) as cart_id \n"
					+ " FROM pic_cart_header a, temp_acct t\n"
					+ " WHERE a.home_acct_no = t.home_acct_no \n"
					+ "	AND a.cart_status = '_done'	\n"
					+ " 	AND a.cart_total_file > 0 \n"
					+ " 	GROUP BY  a.home_acct_no \n", new Object[] {});

			Cursor cursor = null;
			String GET_CART_HEADER = "SELECT b.*\n"
					+ "FROM temp_cart a, pic_cart_header b \n"
					+ "WHERE a.cart_id = b.cart_id \n"
					+ " ORDER BY update_date DESC \n";
			cursor = db.rawQuery(GET_CART_HEADER, new String[] {});

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (cursor.getCount() != cursor.getPosition()) {
					PicCartHeader picCartHeader = new PicCartHeader();
					cursor2PicCartHeader(cursor, picCartHeader);
					cartHeadersList.add(picCartHeader);
					cursor.moveToNext();
				}
			}
			cursor.close();
			
			String GET_CART_DETAIL = "SELECT b.*\n"
					+ "FROM temp_cart a, pic_cart_detail b \n"
					+ "WHERE a.cart_id = b.cart_id \n";
			cursor = db.rawQuery(GET_CART_DETAIL, new String[] {});
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (cursor.getCount() != cursor.getPosition()) {
					PicCartDetail picCartDetail = new PicCartDetail();
					cursor2PicCartDetail(cursor, picCartDetail);
					cartDetailsList.add(picCartDetail);
					cursor.moveToNext();
				}
			}
			cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
		addDetail2Header4Cart(cartDetailsList, cartHeadersList);
		return cartHeadersList;
	}

	/**
	 * Single-account variant: temp_acct gets just the given account through SELECT ?, so the
	 * result holds at most one cart.
	 */
	public List<PicCartHeader> getPicCartNewest4Home(int homeAcctNo) {
		List<PicCartHeader> cartHeadersList = new ArrayList<PicCartHeader>();
		List<PicCartDetail> cartDetailsList = new ArrayList<PicCartDetail>();

		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			db.execSQL("DROP TABLE IF EXISTS temp_acct");
			db.execSQL("CREATE TEMPORARY TABLE temp_acct("
					+ "	home_acct_no INT NULL" + ")");
			db.execSQL("INSERT INTO temp_acct(home_acct_no)\n"
					+ " SELECT ? \n", new Object[] { homeAcctNo });
			db.execSQL("DROP TABLE IF EXISTS temp_cart");
			db.execSQL("CREATE TEMPORARY TABLE temp_cart("
					+ "	  home_acct_no INT NULL\n" + "	, cart_id INT NULL\n"
					+ ")");
			db.execSQL(" INSERT INTO temp_cart( home_acct_no, cart_id )\n"
					+ " SELECT a.home_acct_no, MAX(cart_id) as cart_id \n"
					+ " FROM pic_cart_header a, temp_acct t\n"
					+ " WHERE a.home_acct_no = t.home_acct_no \n"
					+ "	AND a.cart_status = '_done'	\n"
					+ " 	AND a.cart_total_file > 0 \n"
					+ " 	GROUP BY  a.home_acct_no \n", new Object[] {});

			Cursor cursor = null;
			String GET_CART_HEADER = "SELECT b.*\n"
					+ "FROM temp_cart a, pic_cart_header b \n"
					+ "WHERE a.cart_id = b.cart_id \n"
					+ " ORDER BY update_date DESC \n";
			cursor = db.rawQuery(GET_CART_HEADER, new String[] {});

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (cursor.getCount() != cursor.getPosition()) {
					PicCartHeader picCartHeader = new PicCartHeader();
					cursor2PicCartHeader(cursor, picCartHeader);
					cartHeadersList.add(picCartHeader);
					cursor.moveToNext();
				}
			}
			cursor.close();

			String GET_CART_DETAIL = "SELECT b.*\n"
					+ "FROM temp_cart a, pic_cart_detail b \n"
					+ "WHERE a.cart_id = b.cart_id \n";
			cursor = db.rawQuery(GET_CART_DETAIL, new String[] {});
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (cursor.getCount() != cursor.getPosition()) {
					PicCartDetail picCartDetail = new PicCartDetail();
					cursor2PicCartDetail(cursor, picCartDetail);
					cartDetailsList.add(picCartDetail);
					cursor.moveToNext();
				}
			}
			cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
		addDetail2Header4Cart(cartDetailsList, cartHeadersList);
		return cartHeadersList;
	}

	/**
	 * Loads one cart with its lines sorted by cart_line_no; returns null when the header row is
	 * missing or the header query fails.
	 */
	public PicCartHeader getPicCart(int cartId) {
		Cursor cursor = null;
		String get_cart_header = "SELECT a.*\n"
				+ "FROM pic_cart_header a\n" + "WHERE a.cart_id = ? \n";
		String get_cart_detail = "SELECT b.*\n"
				+ "FROM  pic_cart_detail b\n" + "WHERE b.cart_id = ? \n"
				+ "	ORDER BY cart_line_no  	";
		List<PicCartHeader> cartHeadersList = new ArrayList<PicCartHeader>();
		List<PicCartDetail> cartDetailsList = new ArrayList<PicCartDetail>();
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			cursor = db.rawQuery(
					get_cart_header,
					new String[] { new StringBuilder(String.valueOf(cartId))
							.toString() });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (cursor.getCount() != cursor.getPosition()) {
					PicCartHeader picCartHeader = new PicCartHeader();
					cursor2PicCartHeader(cursor, picCartHeader);
					cartHeadersList.add(picCartHeader);
					cursor.moveToNext();
				}
			}
			cursor.close();
			cursor = db.rawQuery(
					get_cart_detail,
					new String[] { new StringBuilder(String.valueOf(cartId))
							.toString() });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (cursor.getCount() != cursor.getPosition()) {
					PicCartDetail picCartDetail = new PicCartDetail();
					cursor2PicCartDetail(cursor, picCartDetail);
					cartDetailsList.add(picCartDetail);
					cursor.moveToNext();
				}
			}
			cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
		addDetail2Header4Cart(cartDetailsList, cartHeadersList);
		// Only the first header is returned; cart_id is the only filter, so more rows would come
		// only from duplicate ids.
		return cartHeadersList.isEmpty() ? null : cartHeadersList.get(0);
	}

	/**
	 * Attaches detail lines to headers by equal cart id, in the order the details are listed; each
	 * header's list is replaced with a new one.
	 */
	public void addDetail2Header4Cart(List<PicCartDetail> cartDetailsList,
			List<PicCartHeader> cartHeadersList) {
		// An empty list is treated like null, so the matching below runs only when both lists hold
		// items.
		if (cartDetailsList == null || cartDetailsList.isEmpty())
			cartDetailsList = null;
		if (cartHeadersList == null || cartHeadersList.isEmpty())
			cartHeadersList = null;
		// If either list is empty, headers keep whatever detail list they had; for example
		// getPicCart on a cart without lines returns a header with no list set here.
		if (cartDetailsList != null && cartHeadersList != null) {
			for (PicCartHeader h : cartHeadersList) {
				List<PicCartDetail> cartDetails = new ArrayList<PicCartDetail>();
				h.setCartDetails(cartDetails);
				if (cartDetailsList != null && !cartDetailsList.isEmpty()) {
					for (PicCartDetail d : cartDetailsList) {
						if (h.getCartId().intValue() == d.getCartId().intValue())
							cartDetails.add(d);
					}
				}
			}
		}
	}

	/**
	 * Gives the latest update_date among finished carts with files for one account.
	 */
	public Date getPicCartNewestDate(int homeAcct) {
		Date newestDate = null;

		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			Cursor cursor = null;
			String GET_CART_DATE = " SELECT MAX(update_date) as update_date \n"
					+ " FROM pic_cart_header a \n"
					+ " WHERE a.home_acct_no = ? \n"
					+ "	AND a.cart_status = '_done'	\n"
					+ " 	AND a.cart_total_file > 0 \n";
			cursor = db.rawQuery(
					GET_CART_DATE,
					new String[] { new StringBuilder(String.valueOf(homeAcct))
							.toString() });
			// MAX without GROUP BY always yields one row, so this branch runs even with no
			// matching cart, and the value passed to cvtDate is then null.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				newestDate = VoFormat.cvtDate(cursor.getString(cursor
						.getColumnIndex("update_date")));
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
	 * Deletes whole carts or chosen lines named in a transaction, then updates folder counters and
	 * removes cached files; the return value is 0 on every path that does not throw.
	 */
	public int deleteCart(TransactionPush trans) throws Exception {
		if (trans == null || trans.getTransDetail() == null) {
			throw new Exception("无效的命令!");
		}
		int homeAcct = trans.getHomeAcctNo();
		List<Integer> lineNos = new ArrayList<Integer>();
		int cartId = 0;

		// trans detail: cart id followed by the line numbers to delete, 0 meaning all lines
		String[] s = trans.getTransDetail().split(",");
		// Non-numeric parts raise NumberFormatException, which leaves the method through its
		// throws clause.
		cartId = Integer.parseInt(s[0]);
		for (int i = 1; i < s.length; i++) {
			lineNos.add(Integer.parseInt(s[i]));
		}
		// The cart is reloaded from the database so that counts and file numbers come from the
		// stored lines, not from the transaction.
		PicCartHeader cart = getPicCart(cartId);
		if (cart == null || cart.getCartDetails() == null
				|| cart.getCartDetails().isEmpty())
			return 0;
		// Starts from the stored line count and is reduced once per selected line to give the new
		// cart_total_file.
		int newLnCnt = cart.getCartDetails().size();
		List<PicCartDetail> cartDetailsList = new ArrayList<PicCartDetail>();
		// At least one number must follow the cart id; a leading 0, as in "42,0", selects every
		// line and sets the remaining count to 0.
		if (lineNos.get(0) == 0) {
			cartDetailsList.addAll(cart.getCartDetails());
			newLnCnt = 0;
		} else {
			for (PicCartDetail d : cart.getCartDetails()) {
				int ln = d.getCartLineNo();
				for (int i : lineNos) {
					if (ln == i) {
						cartDetailsList.add(d);
						newLnCnt -= 1;
					}
				}
			}
		}

		if (!cartDetailsList.isEmpty()) {
			// The IN list is built as "0" plus each selected line, for example "0,3,5".
			String lns = "0";
			for (PicCartDetail d : cartDetailsList) {
				int ln = d.getCartLineNo();
				lns += "," + ln;
			}
			// The new count and the cart id are ints and are written straight into the SQL text.
			String UPDATE_CART_H = " UPDATE pic_cart_header SET cart_total_file = "
					+ newLnCnt
					+ "\n"
					+ " WHERE cart_id = "
					+ cartId
					+ "\n";
			String DEL_CART_D = " DELETE FROM pic_cart_detail \n"
					+ " WHERE cart_id = " + cartId + "\n"
					+ " 	and  cart_line_no in ( " + lns + ") \n";

			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				// Detail rows are removed before the header total is rewritten; if either
				// statement fails the method returns 0 before the folder and cache steps.
				db.execSQL(DEL_CART_D);
				db.execSQL(UPDATE_CART_H);
			} catch (SQLException e) {
				e.printStackTrace();
				return 0;
			} finally {
				helper.close(db);
			}
			// The folder is located through the header loaded before the deletion, and only the
			// removed lines are passed on.
			delPicCartInFolder(cart, cartDetailsList);
			deleteCartFiles(cartDetailsList, homeAcct);
		}
		return 0;
	}

	/**
	 * Subtracts the removed lines from the folder detail row that matches the cart's account, top
	 * folder and update date, and from the home_cloud_folder rows of that account and top folder.
	 */
	public void delPicCartInFolder(PicCartHeader cartOld,
			List<PicCartDetail> delDetailsList) {
		if (cartOld == null || delDetailsList == null
				|| delDetailsList.isEmpty())
			return;
		int imageCount = 0;
		int videoCount = 0;
		int musicCount = 0;
		int documentCount = 0;
		long imageSize = 0;
		long videoSize = 0;
		long musicSize = 0;
		long documentSize = 0;
		// Type 1 counts as image, 2 as video, 3 as music and any other value as document; a null
		// type counts as image, and lines without a file number are not counted.
		for (PicCartDetail d : delDetailsList) {
			if (d.getFileNo() != null) {
				long fileSize = 0;
				if (d.getFileSize() != null)
					fileSize = d.getFileSize().longValue();
				int fileType = d.getFileType() == null ? 1 : d.getFileType();

				if (fileType == 1) {
					imageCount += 1;
					imageSize += fileSize;
				} else if (fileType == 2) {
					videoCount += 1;
					videoSize += fileSize;
				} else if (fileType == 3) {
					musicCount += 1;
					musicSize += fileSize;
				} else {
					documentCount += 1;
					documentSize += fileSize;
				}
			}
		}

		// The folder detail is found by account, folder_level0 and a date_flag equal to the cart's
		// update date formatted by VoFormat.cvtDateStr.
		String get_cloud_folder_detail = "SELECT a.*\n"
				+ "FROM home_cloud_folder_detail a\n"
				+ "WHERE a.home_acct_no = ?\n"
				+ "	and a.folder_level0 = ?	\n"
				+ "	and a.date_flag = ?	\n";
		Cursor cursor = null;
		SQLiteDatabase db = null;
		HomeCloudFolderDetail homeCloudFolderDetail = null;
		try {
			db = helper.getReadableDatabase();
			cursor = db.rawQuery(get_cloud_folder_detail, new String[] {
					String.valueOf(cartOld.getHomeAcctNo()),
					String.valueOf(cartOld.getFolderLevel0()),
					String.valueOf(VoFormat.cvtDateStr(cartOld.getUpdateDate())) });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (cursor.getCount() != cursor.getPosition()) {
					homeCloudFolderDetail = new HomeCloudFolderDetail();
					cursor2HomeCloudFolderDetail(cursor, homeCloudFolderDetail);
					// The break keeps only the first matching row.
					break;
				}
			}
			cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
		// Without a matching row or a file list nothing is adjusted, so neither counts nor folder
		// totals change.
		if (homeCloudFolderDetail == null
				|| homeCloudFolderDetail.getFileList() == null)
			return;
		
		// keep only the files of the folder list that were not deleted
		String fileList = homeCloudFolderDetail.getFileList();
		// Kept entries are appended after a leading "0"; a list "11,12^2,13" with file 12 deleted
		// becomes "0,11,13".
		String fileListNew = "0";
		String[] fl = fileList.split(",");
		for (int i = 0; i < fl.length; i++) {
			String f = fl[i];
			boolean isDel = false;
			for (PicCartDetail d : delDetailsList) {
				// An entry is a deleted file number, bare or as "fileNo^type".
				if (f.equals("" + d.getFileNo()) || f.startsWith(d.getFileNo() + "^")) {
					isDel = true;
					break;
				}
			}
			if (!isDel) {
				fileListNew += "," + f;
			}
		}
		
		// Counts and sizes are subtracted with null treated as 0 by ifnull, and h_version is
		// raised by one; the row is matched on cat_flag as well as the lookup keys.
		String updateSql = " UPDATE home_cloud_folder_detail SET h_version = h_version + 1\n"
				+ " 	, file_list =  ?"
				+ "\n"
				+ " 	, image_count = ifnull(image_count,0) -  "
				+ imageCount
				+ "\n"
				+ " 	, video_count = ifnull(video_count,0) -  "
				+ videoCount
				+ "\n"
				+ " 	, music_count = ifnull(music_count,0) -  "
				+ musicCount
				+ "\n"
				+ " 	, document_count = ifnull(document_count,0) -  "
				+ documentCount
				+ "\n"
				+ " 	, image_size = ifnull(image_size,0) -  "
				+ imageSize
				+ "\n"
				+ " 	, video_size = ifnull(video_size,0) -  "
				+ videoSize
				+ "\n"
				+ " 	, music_size = ifnull(music_size,0) -  "
				+ musicSize
				+ "\n"
				+ " 	, document_size = ifnull(document_size,0) -  "
				+ documentSize
				+ "\n"
				+ " WHERE home_acct_no = ?"
				+ "\n"
				+ " 	AND folder_level0 = ?"
				+ "\n"
				+ " 	AND cat_flag = ?"
				+ "\n"
				+ " 	AND date_flag = ?" + "\n";

		// This update touches every home_cloud_folder row with the account and folder_level0,
		// whatever its lower folder levels.
		String GET_UPDATE_FOLDER = " UPDATE home_cloud_folder SET h_version = ifnull(h_version,0) + 1 \n"
				+ " 	, image_count = ifnull(image_count,0) -  "
				+ imageCount
				+ "\n"
				+ " 	, video_count = ifnull(video_count,0) -  "
				+ videoCount
				+ "\n"
				+ " 	, music_count = ifnull(music_count,0) -  "
				+ musicCount
				+ "\n"
				+ " 	, document_count = ifnull(document_count,0) -  "
				+ documentCount
				+ "\n"
				+ " 	, image_size = ifnull(image_size,0) -  "
				+ imageSize
				+ "\n"
				+ " 	, video_size = ifnull(video_size,0) -  "
				+ videoSize
				+ "\n"
				+ " 	, music_size = ifnull(music_size,0) -  "
				+ musicSize
				+ "\n"
				+ " 	, document_size = ifnull(document_size,0) -  "
				+ documentSize
				+ "\n"
				+ " WHERE home_acct_no = ? \n"
				+ " 	AND folder_level0 = ? \n";

		try {
			// The handle from the lookup was already passed to helper.close, so a new writable one
			// is taken for the two updates.
			db = helper.getWritableDatabase();
			// Bound values follow the placeholders: new file list, account, folder_level0,
			// cat_flag and date_flag text; a null date_flag is bound as null, which = never
			// matches.
			db.execSQL(updateSql, new Object[] {
					fileListNew == null ? "0" : fileListNew,
					homeCloudFolderDetail.getHomeAcctNo(),
					homeCloudFolderDetail.getFolderLevel0(),
					homeCloudFolderDetail.getCatFlag(),
					homeCloudFolderDetail.getDateFlag() == null ? null
							: VoFormat.cvtDateStr(homeCloudFolderDetail.getDateFlag()) });
			db.execSQL(GET_UPDATE_FOLDER, new Object[] {
					homeCloudFolderDetail.getHomeAcctNo(),
					homeCloudFolderDetail.getFolderLevel0() });
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
	}

	/**
	 * For each removed line asks PicCache to delete the file identified by account, file number
	 * and file type; a null or empty list does nothing.
	 */
	public void deleteCartFiles(List<PicCartDetail> delDetailsList, int homeAcct) {
		if (delDetailsList == null || delDetailsList.isEmpty())
			return;
		for (PicCartDetail d : delDetailsList) {
			PicCache.deleteFile(homeAcct, d.getFileNo().intValue(), d.getFileType().intValue());
		}

	}
}
