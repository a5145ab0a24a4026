/*
 * Keeps a local SQLite copy of home accounts, the people in them, and the family links between
 * accounts. It writes lists with a delete-then-insert pair per item, reads rows back into value
 * objects, and runs targeted updates and deletes. Each public method except the constructor gets a
 * database from the shared helper, runs its statements without an explicit transaction, prints any
 * SQLException instead of rethrowing it, and hands the database back to helper.close in a finally
 * block. The private list overloads take an already opened database, so insertHomes and
 * insertFamilys write both lists through one connection. Several methods drop and recreate the
 * temporary table temp_acct, so it only holds account numbers from the current call.
 */
package com.teltazo.sqlite.service;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.teltazo.cloud.vo.family.ConnectionRequest;
import com.teltazo.cloud.vo.family.FamilyDetail;
import com.teltazo.cloud.vo.family.FamilyHeader;
import com.teltazo.cloud.vo.family.HomeAccount;
import com.teltazo.cloud.vo.family.HomePerson;
import com.teltazo.cloud.vo.pic.HomeCloudFile;
import com.teltazo.cloud.vo.pic.HomePicCard;
import com.teltazo.sqlite.FcpDatabase;
import com.teltazo.sqlite.table.FamilyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Family Service
 *
 */
public class FamilyService implements FamilySql {

	/**
	 * Shared by every method; each call opens its own database from it and passes that database
	 * back to helper.close when done.
	 */
	private FcpDatabase helper;

	/**
	 * constructor
	 *
	 * @param context
	 */
	public FamilyService(Context context) {
		helper = new FcpDatabase(context);
	}

	/**
	 * insert HomeAccount List
	 *
	 * @param homeAccountList
	 * @param db
	 */
	private void insertHomeAccounts(List<HomeAccount> homeAccountList,
			SQLiteDatabase db) {
		// The delete SQL for an item runs before its insert, so the insert replaces whatever row
		// that delete matched. An SQLException stops the loop, leaves earlier items written, and
		// reaches the caller's catch block.
		for (HomeAccount homeAccount : homeAccountList) {
			db.execSQL(FamilyUtil.toDeleteSql(homeAccount));
			db.execSQL(FamilyUtil.toInsertSql(homeAccount));
		}
	}

	/**
	 * insert HomeAccount List
	 *
	 * @param homeAccountList
	 */
	public void insertHomeAccounts(List<HomeAccount> homeAccountList) {
		// A null or empty list returns before any database is opened.
		if (homeAccountList == null || homeAccountList.isEmpty())
			return;
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			insertHomeAccounts(homeAccountList, db);
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		} finally {
			// Runs on success and on a caught SQLException alike; db is still null here if
			// getWritableDatabase itself threw.
			helper.close(db);
		}
	}

	/**
	 * insert HomePerson List
	 *
	 * @param homePersonList
	 * @param db
	 */
	private void insertHomePersons(List<HomePerson> homePersonList,
			SQLiteDatabase db) {
		// Same delete-then-insert pattern as the account loop: a failing statement leaves earlier
		// persons written and skips the rest.
		for (HomePerson homePerson : homePersonList) {
			db.execSQL(FamilyUtil.toDeleteSql(homePerson));
			db.execSQL(FamilyUtil.toInsertSql(homePerson));
		}
	}

	/**
	 * insert HomePerson List
	 *
	 * @param homePersonList
	 */
	public void insertHomePersons(List<HomePerson> homePersonList) {
		if (homePersonList == null || homePersonList.isEmpty())
			return;
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			insertHomePersons(homePersonList, db);
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
	}

	/**
	 * remove HomePerson List
	 *
	 * @param homePersonList
	 */
	public void removeHomePersons(List<HomePerson> homePersonList) {
		// Unlike insertHomePersons, only the delete statement runs, so matched rows are removed
		// and nothing is written back.
		if (homePersonList == null || homePersonList.isEmpty())
			return;
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			for (HomePerson homePerson : homePersonList) {
				db.execSQL(FamilyUtil.toDeleteSql(homePerson));
			}
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
	}

	/**
	 * insert HomeAccount & HomePerson
	 *
	 * @param homeAccountList
	 * @param homePersonList
	 */
	public void insertHomes(List<HomeAccount> homeAccountList,
			List<HomePerson> homePersonList) {
		// Both lists share one connection, and each null or empty list is skipped on its own.
		// Accounts are written first, so an SQLException among them means no persons are written.
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();

			if (homeAccountList != null && !homeAccountList.isEmpty()) {
				insertHomeAccounts(homeAccountList, db);
			}

			if (homePersonList != null && !homePersonList.isEmpty()) {
				insertHomePersons(homePersonList, db);
			}
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
	}

	/**
	 * insert FamilyHeader List
	 *
	 * @param familyHeaderList
	 * @param db
	 */
	private void insertFamilyHeaders(List<FamilyHeader> familyHeaderList,
			SQLiteDatabase db) {
		for (FamilyHeader familyHeader : familyHeaderList) {
			db.execSQL(FamilyUtil.toDeleteSql(familyHeader));
			db.execSQL(FamilyUtil.toInsertSql(familyHeader));
		}
	}

	/**
	 * insert FamilyHeader List
	 *
	 * @param familyHeaderList
	 */
	public void insertFamilyHeaders(List<FamilyHeader> familyHeaderList) {
		if (familyHeaderList == null || familyHeaderList.isEmpty())
			return;
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			insertFamilyHeaders(familyHeaderList, db);
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
	}

	/**
	 * insert FamilyDetail List
	 *
	 * @param familyDetailList
	 * @param db
	 */
	private void insertFamilyDetails(List<FamilyDetail> familyDetailList,
			SQLiteDatabase db) {
		for (FamilyDetail familyDetail : familyDetailList) {
			db.execSQL(FamilyUtil.toDeleteSql(familyDetail));
			db.execSQL(FamilyUtil.toInsertSql(familyDetail));
		}
	}

	/**
	 * insert FamilyDetail List
	 *
	 * @param familyDetailList
	 */
	public void insertFamilyDetails(List<FamilyDetail> familyDetailList) {
		if (familyDetailList == null || familyDetailList.isEmpty())
			return;

		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			insertFamilyDetails(familyDetailList, db);
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
	}

	/**
	 * get HomePicCard by homeAcctNo
	 *
	 * @param homeAcctNo
	 * @return
	 */
	public HomePicCard getHomeInfo(long homeAcctNo) {
		// Stays null when no HomeAccount row matches, so callers get null rather than an empty
		// card.
		HomePicCard result = null;

		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();

			List<HomeAccount> acctsList = new ArrayList<HomeAccount>();
			// The account number is bound as a string argument, for example 42 becomes "42".
			Cursor cursor = db.rawQuery("SELECT a.*\nFROM HomeAccount a\nWHERE a.homeAcctNo = ?\n",
					new String[] { "" + homeAcctNo });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				// After moveToNext on the last row, the position equals the count, which ends the
				// loop. The same idiom is used in every read loop below.
				while (cursor.getCount() != cursor.getPosition()) {
					HomeAccount homeAccount = new HomeAccount();
					FamilyUtil.Result2HomeAccount(cursor, homeAccount);
					acctsList.add(homeAccount);
					cursor.moveToNext();
				}
			}
			cursor.close();

			if (!acctsList.isEmpty()) {
				result = new HomePicCard();

				// Only the first matching account row is used, even if the query returns more than
				// one.
				result.setHomeAccount(acctsList.get(0));

				// Persons are only queried once an account exists; an account with no persons
				// still yields a card.
				List<HomePerson> personsList = new ArrayList<HomePerson>();
				cursor = db.rawQuery("SELECT a.*\nFROM HomePerson a\nWHERE a.homeAcctNo = ?\n",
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

				// The person list is only set when at least one row was found; otherwise the card
				// keeps its own default.
				if (!personsList.isEmpty()) {
					result.setHomePersonList(personsList);
				}
			}
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}

		return result;
	}

	/**
	 * save family to SQLite table
	 *
	 * @param familyHeaderList
	 * @param familyDetailList
	 */
	public void insertFamilys(List<FamilyHeader> familyHeaderList,
			List<FamilyDetail> familyDetailList) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();

			if (familyHeaderList != null && !familyHeaderList.isEmpty()) {
				insertFamilyHeaders(familyHeaderList, db);
			}

			if (familyDetailList != null && !familyDetailList.isEmpty()) {
				insertFamilyDetails(familyDetailList, db);
			}
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}

	}

	/**
	 * get family from SQLite table by user id
	 *
	 * @param userId
	 * @return
	 */
	public Map<String, Object> getFamilyInfoByUserId(long userId) {
		// The result always holds the keys familyHeadersList and familyDetailsList once the
		// queries start. Each list is put into the map before it is filled, so after a caught
		// SQLException the map returns whatever rows were read so far.
		Map<String, Object> info = new HashMap<String, Object>();

		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();

			// temp_acct is rebuilt here so it holds only this user's accounts: accounts where the
			// user is a HomePerson, plus accounts where the user has a FamilyDetail row. UNION
			// removes numbers that appear in both sources.
			db.execSQL("DROP TABLE IF EXISTS temp_acct");
			db.execSQL("CREATE TEMPORARY TABLE temp_acct(\thomeAcctNo INT NULL)");
			db.execSQL("INSERT INTO temp_acct(homeAcctNo)\n"
					+ " SELECT DISTINCT homeAcctNo\n" + " FROM HomePerson\n"
					+ " WHERE userId = ? \n" + " UNION\n"
					+ " SELECT DISTINCT homeAcctNo\n" + " FROM FamilyDetail\n"
					+ " WHERE userId = ?\n", new Object[] { userId, userId });

			// load FamilyHeader
			List<FamilyHeader> familyHeadersList = new ArrayList<FamilyHeader>();
			info.put("familyHeadersList", familyHeadersList);

			// Headers touching any account where the user is a HomePerson, from either end. A
			// header joins once per matching HomePerson row. For example, if the user belongs to
			// accounts 5 and 7, the header from 5 to 7 is added twice.
			Cursor cursor = db.rawQuery("SELECT a.*\n"
					+ "FROM FamilyHeader a, HomePerson t\n"
					+ "WHERE ((a.homeAcctFrom = t.homeAcctNo)\n" + " OR \n"
					+ " (a.homeAcctTo = t.homeAcctNo) )\n"
					+ " AND t.userId = ? \n", new String[] { "" + userId });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (cursor.getCount() != cursor.getPosition()) {
					FamilyHeader familyHeader = new FamilyHeader();
					FamilyUtil.Result2FamilyHeader(cursor, familyHeader);
					familyHeadersList.add(familyHeader);
					cursor.moveToNext();
				}
			}
			cursor.close();

			List<FamilyDetail> familyDetailsList = new ArrayList<FamilyDetail>();
			info.put("familyDetailsList", familyDetailsList);

			// load self FamilyDetail
			cursor = db.rawQuery("SELECT a.*\n"
					+ "FROM FamilyDetail a, temp_acct t\n"
					+ "WHERE a.homeAcctNo = t.homeAcctNo\n"
					+ "\tAND  a.userId = ? \n", new String[] { "" + userId });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (cursor.getCount() != cursor.getPosition()) {
					FamilyDetail familyDetail = new FamilyDetail();
					FamilyUtil.Result2FamilyDetail(cursor, familyDetail);
					familyDetailsList.add(familyDetail);
					cursor.moveToNext();
				}
			}
			cursor.close();

			// load familyDetail for related homeAccount
			cursor = db.rawQuery("SELECT a.*\n"
					+ "FROM FamilyDetail a, HomePerson t\n"
					+ "WHERE a.homeAcctNo = t.homeAcctNo\n"
					+ "\tAND  t.userId = ? \n", new String[] { "" + userId });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (cursor.getCount() != cursor.getPosition()) {
					FamilyDetail familyDetail = new FamilyDetail();
					FamilyUtil.Result2FamilyDetail(cursor, familyDetail);
					familyDetailsList.add(familyDetail);
					cursor.moveToNext();
				}
			}
			cursor.close();
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}

		return info;
	}

	/**
	 * clean all contact info from SQLite table by user id
	 *
	 * @param userId
	 */
	public void cleanContactInfoByUserId(long userId) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// temp_acct must be filled before the deletes below, because it is read from the
			// HomePerson and FamilyDetail rows they remove.
			db.execSQL("DROP TABLE IF EXISTS temp_acct");
			db.execSQL("CREATE TEMPORARY TABLE temp_acct(\thomeAcctNo INT NULL)");
			db.execSQL("INSERT INTO temp_acct(homeAcctNo)\n"
					+ " SELECT DISTINCT homeAcctNo\n" + " FROM HomePerson\n"
					+ " WHERE userId = ? \n" + " UNION\n"
					+ " SELECT DISTINCT homeAcctNo\n" + " FROM FamilyDetail\n"
					+ " WHERE userId = ?\n", new Object[] { userId, userId });
			// Removes the account rows and all their persons, not only the given user's person
			// rows, for every collected account.
			db.execSQL("DELETE FROM HomeAccount \nWHERE homeAcctNo in ( \n SELECT DISTINCT t.homeAcctNo \n FROM temp_acct t \n) \n");
			db.execSQL("DELETE FROM HomePerson \nWHERE homeAcctNo in ( \n SELECT DISTINCT t.homeAcctNo \n FROM temp_acct t \n) \n");
			// Detail rows are removed by userId alone, so the user's rows on accounts outside
			// temp_acct go too.
			db.execSQL("DELETE FROM FamilyDetail \nWHERE userId = ? \n", new Object[] { userId });
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
	}

	/**
	 * get HomeAcctNo by user id
	 *
	 * @param userId
	 * @return
	 */
	public List<Long> getHomeAcctNoByUserId(long userId) {
		List<Long> acctsList = new ArrayList<Long>();

		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();

			// DISTINCT yields each account number once, even when the user has several person rows
			// in one account. The result is an empty list when nothing matches or a SQLException
			// occurs.
			Cursor cursor = db.rawQuery(" SELECT DISTINCT homeAcctNo\n"
					+ " FROM HomePerson\n" + " WHERE userId = ? \n",
					new String[] { "" + userId });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (cursor.getCount() != cursor.getPosition()) {
					acctsList.add(cursor.getLong(cursor
							.getColumnIndex("homeAcctNo")));
					cursor.moveToNext();
				}
			}
			cursor.close();

		} catch (android.database.SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}

		return acctsList;
	}

	/**
	 * get FamilyAcctNo by user id
	 *
	 * @param userId
	 * @return
	 */
	public List<Long> getFamilyAcctByUserId(long userId) {
		List<Long> acctsList = new ArrayList<Long>();

		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();

			// Same as getHomeAcctNoByUserId, but reads account numbers from the user's
			// FamilyDetail rows instead of HomePerson.
			Cursor cursor = db.rawQuery(" SELECT DISTINCT homeAcctNo\n"
					+ " FROM FamilyDetail\n" + " WHERE userId = ?\n",
					new String[] { "" + userId });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (cursor.getCount() != cursor.getPosition()) {
					acctsList.add(cursor.getLong(cursor
							.getColumnIndex("homeAcctNo")));
					cursor.moveToNext();
				}
			}
			cursor.close();

		} catch (android.database.SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}

		return acctsList;
	}

	/**
	 * update headerImg to SQLite Table by HomeCloudFile
	 *
	 * @param file
	 */
	public void updateHeaderPhoto(HomeCloudFile file) {
		if (file == null)
			return;
		String UPDATE_HOME_PERSON = " UPDATE HomePerson SET  \n \t headerImg = ? \n"
				+ " WHERE homeAcctNo = ? \n" + " \tAND personNo = ? \n";
		String UPDATE_HOME_ACCT = " UPDATE HomeAccount SET \n \t headerImg = ?\n"
				+ " WHERE homeAcctNo = ? \n";
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();

			// A positive refNo names a person, so the file number goes to that person's headerImg.
			// Zero or a negative value updates the account's own headerImg instead. For example,
			// refNo 3 updates HomePerson where personNo = 3, while refNo 0 updates the HomeAccount
			// row.
			if (file.getRefNo() > 0) {
				db.execSQL(
						UPDATE_HOME_PERSON,
						new Object[] { file.getFileNo(), file.getHomeAcctNo(),
								file.getRefNo() });
			} else {
				db.execSQL(UPDATE_HOME_ACCT, new Object[] { file.getFileNo(),
						file.getHomeAcctNo() });
			}
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}

	}

	/**
	 * update HomeAccount
	 *
	 * @param homeAccount
	 */
	public void updateHomeAccount(HomeAccount homeAccount) {
		if (homeAccount == null)
			return;

		// Only these four columns change; every other column of the row keeps its stored value.
		String UPDATE_HOME_ACCT = " UPDATE HomeAccount SET \n"
				+ " \t locName = ?, phoneNo = ?, streetAddress = ?, password = ? \n"
				+ " WHERE homeAcctNo = ? \n";
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			db.execSQL(UPDATE_HOME_ACCT, new Object[] {
					homeAccount.getLocName(), homeAccount.getPhoneNo(),
					homeAccount.getStreetAddress(), homeAccount.getPassword(),
					homeAccount.getHomeAcctNo() });
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
	}

	/**
	 * update HomePerson
	 *
	 * @param homePerson
	 */
	public void updateHomePerson(HomePerson homePerson) {
		if (homePerson == null)
			return;

		// Only nickName and phoneNo change, on the row matched by both account number and person
		// number.
		String UPDATE_HOME_PERSON = " UPDATE HomePerson SET  \n"
				+ " \t nickName = ?, phoneNo = ?  \n"
				+ " WHERE homeAcctNo = ? \n" + " \tAND personNo = ? \n";
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			db.execSQL(UPDATE_HOME_PERSON, new Object[] {
					homePerson.getNickName(), homePerson.getPhoneNo(),
					homePerson.getHomeAcctNo(), homePerson.getPersonNo() });
		} catch (android.database.SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
	}

	/**
	 * get connection request list by homeAcctNo
	 *
	 * @param acctNo
	 * @param isAdd
	 * @return
	 */
	public List<ConnectionRequest> getConnectionList(long acctNo, boolean isAdd) {

		List<ConnectionRequest> crl = new ArrayList<ConnectionRequest>();
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();

			// insert the related homeAcctNo into temp_acct
			String acct_insert = isAdd ? "INSERT INTO temp_acct(homeAcctNo)\n"
					+ " SELECT DISTINCT homeAcctTo \n"
					+ " FROM FamilyHeader\n"
					+ " WHERE homeAcctFrom = ? \n" + " \tAND status is NULL \n"
					: "INSERT INTO temp_acct(homeAcctNo)\n"
					+ " SELECT DISTINCT homeAcctFrom \n"
					+ " FROM FamilyHeader\n"
					+ " WHERE homeAcctTo = ? \n" + " \tAND status is NULL \n";

			// The table is recreated before the insert so temp_acct holds only the accounts for
			// this request direction.
			db.execSQL("DROP TABLE IF EXISTS temp_acct");
			db.execSQL("CREATE TEMPORARY TABLE temp_acct(\thomeAcctNo INT NULL)");

			db.execSQL(acct_insert, new Object[] { acctNo });

			List<FamilyHeader> familyHeadersList = new ArrayList<FamilyHeader>();
			// find FamilyHeader from SQLite table by homeAcctNo
			String get_connection = isAdd ? " SELECT DISTINCT * \n"
					+ " FROM FamilyHeader\n" + " WHERE homeAcctFrom = ? \n"
					+ " \tAND status is NULL \n"
					: " SELECT DISTINCT * \n"
					+ " FROM FamilyHeader\n" + " WHERE homeAcctTo = ? \n"
					+ " \tAND status is NULL \n";
			Cursor cursor = db.rawQuery(get_connection, new String[] { "" + acctNo });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (cursor.getCount() != cursor.getPosition()) {
					FamilyHeader familyHeader = new FamilyHeader();
					FamilyUtil.Result2FamilyHeader(cursor, familyHeader);
					familyHeadersList.add(familyHeader);
					cursor.moveToNext();
				}
			}
			cursor.close();

			List<HomeAccount> acctsList = new ArrayList<HomeAccount>();
			// Loads the full HomeAccount rows for the collected account numbers; an empty query
			// argument array is passed because the statement has no placeholders.
			cursor = db.rawQuery("SELECT a.*\n"
					+ "FROM HomeAccount a, temp_acct t\n"
					+ "WHERE a.homeAcctNo = t.homeAcctNo\n", new String[] {});
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (cursor.getCount() != cursor.getPosition()) {
					HomeAccount homeAccount = new HomeAccount();
					FamilyUtil.Result2HomeAccount(cursor, homeAccount);
					acctsList.add(homeAccount);
					cursor.moveToNext();
				}
			}
			cursor.close();

			// Pairs each header with the account at its other end, compared as long values. If
			// several accounts match, the last one wins, and headers with no local account row are
			// left out of the result.
			for (FamilyHeader f : familyHeadersList) {
				ConnectionRequest cr = new ConnectionRequest();
				cr.setFamilyHeader(f);
				for (HomeAccount h : acctsList) {
					if (isAdd) {
						if (f.getHomeAcctTo().longValue() == h.getHomeAcctNo().longValue())
							cr.setHomeAccount(h);
					} else {
						if (f.getHomeAcctFrom().longValue() == h.getHomeAcctNo().longValue())
							cr.setHomeAccount(h);
					}
				}

				if (cr.getHomeAccount() != null) {
					crl.add(cr);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
		return crl;
	}

	/**
	 * delete FamilyHeader from SQLite
	 *
	 * @param homeAcctFrom
	 * @param homeAcctTo
	 */
	public void deleteConnection(long homeAcctFrom, long homeAcctTo) {
		// Removes the link in both directions. For example, accounts 5 and 7 lose both the header
		// from 5 to 7 and the one from 7 to 5.
		String DENY_CONNECTION = " DELETE FROM FamilyHeader \n"
				+ " WHERE (homeAcctFrom = ? \n" + " \tAND homeAcctTo = ? )\n"
				+ " or (homeAcctFrom = ? \n" + " \tAND homeAcctTo = ? )\n";
		// Removes detail rows on one account that belong to users who are persons of the other
		// account.
		String DEL_FAMILY_DETAIL = " DELETE FROM FamilyDetail  \n"
				+ " WHERE homeAcctNo = ? \n"
				+ " \tAND userId in ( \n"
				+ "\t\tSELECT distinct a.userId\n"
				+ "\t\tFROM HomePerson a\n"
				+ "\t\tWHERE a.homeAcctNo = ?\n" + " \t)\n";

		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			db.execSQL(DENY_CONNECTION, new Object[] { homeAcctFrom, homeAcctTo,
					homeAcctTo, homeAcctFrom });
			// Runs twice with swapped arguments so each side loses the other side's users. Reading
			// the persons of 7 removes their details on 5, then the persons of 5 lose their
			// details on 7.
			db.execSQL(DEL_FAMILY_DETAIL, new Object[] { homeAcctFrom,
					homeAcctTo });
			db.execSQL(DEL_FAMILY_DETAIL, new Object[] { homeAcctTo,
					homeAcctFrom });
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
	}

	/**
	 * mark HomeAccount as deleted and delete its HomePerson from SQLite
	 *
	 * @param homeAcctNo
	 */
	public void deleteHomeAccountFromLocal(long homeAcctNo) {
		// Marks the account deleted instead of removing it. hVersion is incremented, treating NULL
		// as 0, so a NULL version becomes 1. deleteId becomes 1, and deleteDate is set to the
		// local current time.
		String DENY_ACCT = " UPDATE HomeAccount SET hVersion = ifnull(hVersion,0) + 1, deleteId= 1 , deleteDate=datetime('now','localtime') \n"
				+ " WHERE homeAcctNo = ? \n";
		String DEL_PERSON = " DELETE FROM HomePerson  \n"
				+ " WHERE homeAcctNo = ? \n" + " \t\n";

		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			db.execSQL(DENY_ACCT, new Object[] { homeAcctNo });
			// Person rows of the account are removed outright, unlike the account row, which stays
			// with its delete markers.
			db.execSQL(DEL_PERSON, new Object[] { homeAcctNo });
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
	}
}
