/*
 * Keeps a local SQLite copy of home accounts, the people in each home, links between homes
 * (family_header) and per-user family entries (family_detail), and reads it back for a user or an
 * account. Each instance method that touches the database opens one through the FcpDatabase
 * helper, runs plain SQL on it, and hands it to helper.close in a finally block. A SQLException is
 * printed and swallowed, so writers return normally and readers return whatever they had collected
 * so far. Bulk writers delegate to private overloads that take an already open database, which
 * lets insertHomes and insertFamilys write two lists over one connection. Several reads and one
 * cleanup share a temporary table temp_acct, which each of them drops and rebuilds before use, and
 * the static cursor2* methods map the current cursor row onto a value object by column name.
 */
package com.teltazo.android.cloud.contact;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.teltazo.android.cloud.FcpDatabase;
import com.teltazo.cloud.dao.family.FamilyDao;
import com.teltazo.cloud.vo.VoFormat;
import com.teltazo.cloud.vo.family.ConnectionRequest;
import com.teltazo.cloud.vo.family.FamilyDetail;
import com.teltazo.cloud.vo.family.FamilyHeader;
import com.teltazo.cloud.vo.family.HomeAccount;
import com.teltazo.cloud.vo.family.HomePerson;
import com.teltazo.cloud.vo.pic.HomeCloudFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FamilyService implements FamilyDao {
	/**
	 * Shared by every instance method; each call opens a database from it and passes that database
	 * back to helper.close before returning.
	 */
	private FcpDatabase helper;

	/**
	 * Only creates the helper; no database is opened until a method runs.
	 */
	public FamilyService(Context context) {
		helper = new FcpDatabase(context);
	}

	/**
	 * A null or empty list returns at once without opening the database. Otherwise all accounts
	 * are written over one writable database with no surrounding transaction, so a SQLException
	 * partway leaves the earlier accounts written and skips the rest.
	 */
	@Override
	public void insertHomeAccounts(List<HomeAccount> homeAccountList) {
		if (homeAccountList != null && (!homeAccountList.isEmpty())) {
			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				insertHomeAccounts(homeAccountList, db);
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				// Also runs when getWritableDatabase itself threw, in which case db is still null
				// here.
				helper.close(db);
			}
		}
	}

	/**
	 * Runs each account's delete SQL before its insert SQL, so an account that is already stored
	 * can be sent again without the insert clashing, as long as both statements name the same row.
	 * The caller owns db and closes it.
	 */
	private void insertHomeAccounts(List<HomeAccount> homeAccountList,
			SQLiteDatabase db) {
		for (HomeAccount homeAccount : homeAccountList) {
			db.execSQL(homeAccount.toDeleteSql());
			db.execSQL(homeAccount.toInsertSql());
		}
	}

	/**
	 * Same null/empty guard, single connection and error handling as insertHomeAccounts, applied
	 * to persons.
	 */
	public void insertHomePersons(List<HomePerson> homePersonList) {
		if (homePersonList != null && (!homePersonList.isEmpty())) {
			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				insertHomePersons(homePersonList, db);
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				helper.close(db);
			}
		}
	}

	/**
	 * Runs only each person's delete SQL; nothing is inserted. Persons before a failing statement
	 * stay deleted.
	 */
	public void removeHomePersons(List<HomePerson> homePersonList) {
		if (homePersonList != null && (!homePersonList.isEmpty())) {
			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				for (HomePerson homePerson : homePersonList) {
					db.execSQL(homePerson.toDeleteSql());
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				helper.close(db);
			}
		}
	}

	/**
	 * Delete-then-insert per person, as for accounts; the caller supplies and closes db.
	 */
	private void insertHomePersons(List<HomePerson> homePersonList,
			SQLiteDatabase db) {
		for (HomePerson homePerson : homePersonList) {
			db.execSQL(homePerson.toDeleteSql());
			db.execSQL(homePerson.toInsertSql());
		}
	}

	/**
	 * Unlike the single-list methods, this opens the database even when both lists are null or
	 * empty. Accounts are written before persons on the same connection, so a SQLException while
	 * writing accounts means no persons are written.
	 */
	@Override
	public void insertHomes(List<HomeAccount> homeAccountList,
			List<HomePerson> homePersonList) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			if (homeAccountList != null && (!homeAccountList.isEmpty())) {
				insertHomeAccounts(homeAccountList, db);
			}
			if (homePersonList != null && (!homePersonList.isEmpty())) {
				insertHomePersons(homePersonList, db);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}

	}

	/**
	 * Null or empty list: returns without opening the database; otherwise one connection for all
	 * headers.
	 */
	@Override
	public void insertFamilyHeaders(List<FamilyHeader> familyHeaderList) {
		if (familyHeaderList != null && (!familyHeaderList.isEmpty())) {
			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				insertFamilyHeaders(familyHeaderList, db);
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				helper.close(db);
			}
		}
	}

	/**
	 * Delete-then-insert per header on a database the caller owns.
	 */
	private void insertFamilyHeaders(List<FamilyHeader> familyHeaderList,
			SQLiteDatabase db) {
		for (FamilyHeader familyHeader : familyHeaderList) {
			db.execSQL(familyHeader.toDeleteSql());
			db.execSQL(familyHeader.toInsertSql());
		}
	}

	/**
	 * Same guard and error handling as insertFamilyHeaders, for detail rows.
	 */
	@Override
	public void insertFamilyDetails(List<FamilyDetail> familyDetailList) {
		if (familyDetailList != null && (!familyDetailList.isEmpty())) {
			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				insertFamilyDetails(familyDetailList, db);
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				helper.close(db);
			}
		}
	}

	/**
	 * Delete-then-insert per detail row on a database the caller owns.
	 */
	private void insertFamilyDetails(List<FamilyDetail> familyDetailList,
			SQLiteDatabase db) {

		for (FamilyDetail familyDetail : familyDetailList) {
			db.execSQL(familyDetail.toDeleteSql());
			db.execSQL(familyDetail.toInsertSql());
		}
	}

	/**
	 * Opens the database unconditionally, then writes headers before details; a failure among the
	 * headers leaves every detail row unwritten.
	 */
	@Override
	public void insertFamilys(List<FamilyHeader> familyHeaderList,
			List<FamilyDetail> familyDetailList) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			if (familyHeaderList != null && (!familyHeaderList.isEmpty())) {
				insertFamilyHeaders(familyHeaderList, db);
			}
			if (familyDetailList != null && (!familyDetailList.isEmpty())) {
				insertFamilyDetails(familyDetailList, db);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
	}

	/**
	 * Returns a map with two keys: familyHeadersList, the links touching any home the user is a
	 * person in, and familyDetailsList, the rows of two detail queries appended in turn. Both
	 * lists go into the map before they are filled, so on a SQLException the caller still gets
	 * both keys holding whatever rows were read by then.
	 */
	@Override
	public Map<String, Object> getFamilyInfoByUserId(int userId) {
		Map<String, Object> info = new HashMap<String, Object>();

		SQLiteDatabase db = null;

		try {
			db = helper.getReadableDatabase();
			// Dropping first lets the CREATE succeed when temp_acct is still there from an earlier
			// call on this connection.
			db.execSQL("DROP TABLE IF EXISTS temp_acct");
			// A temporary table exists only on the connection that created it, so it must be built
			// and read through this same db.
			db.execSQL("CREATE TEMPORARY TABLE temp_acct(\thome_acct_no INT NULL)");

			// Collects every account the user appears in, either as a home person or in
			// family_detail; UNION removes numbers found in both sources. Example: user 4 is a
			// person in account 10 and has detail rows under 10 and 12, so temp_acct ends up
			// holding 10 and 12.
			db.execSQL("INSERT INTO temp_acct(home_acct_no)\n"
					+ " SELECT DISTINCT home_acct_no\n" + " FROM home_person\n"
					+ " WHERE USER_ID = ? \n" + " UNION\n"
					+ " SELECT DISTINCT home_acct_no\n"
					+ " FROM family_detail\n" + " WHERE USER_ID = ?\n",
					new Object[] { userId, userId });

			List<FamilyHeader> familyHeadersList = new ArrayList<FamilyHeader>();
			info.put("familyHeadersList", familyHeadersList);

			// A header matches when either end is one of the user's home_person accounts; with
			// user 4 in account 10, headers 10→20 and 30→10 both come back. Accounts reached only
			// through family_detail are not used here.
			String sql = "SELECT a.*\n" + "FROM family_header a, home_person t\n"
					+ "WHERE ((a.home_acct_from = t.home_acct_no)\n"
					+ " OR \n (a.home_acct_to = t.home_acct_no) )\n"
					+ " AND t.USER_ID = ? \n";

			// rawQuery only takes String arguments, hence userId + "".
			Cursor cursor = db
					.rawQuery(sql, new String[] { userId + "" });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				// moveToNext past the last row leaves the position equal to getCount(), which ends
				// the loop.
				while (cursor.getCount() != cursor.getPosition()) {
					FamilyHeader familyHeader = new FamilyHeader();
					cursor2FamilyHeader(cursor, familyHeader);
					familyHeadersList.add(familyHeader);
					cursor.moveToNext();
				}

			}
			cursor.close();

			List<FamilyDetail> familyDetailsList = new ArrayList<FamilyDetail>();
			info.put("familyDetailsList", familyDetailsList);

			// The user's own detail rows under any account in temp_acct; in the example, the
			// user's rows under 10 and 12.
			sql = "SELECT a.*\n" + "FROM family_detail a, temp_acct t\n"
					+ "WHERE a.home_acct_no = t.home_acct_no\n"
					+ "\tAND  a.USER_ID = ? \n";
			cursor = db.rawQuery(sql, new String[] { userId + "" });

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (cursor.getCount() != cursor.getPosition()) {
					FamilyDetail familyDetail = new FamilyDetail();
					cursor2FamilyDetail(cursor, familyDetail);
					familyDetailsList.add(familyDetail);
					cursor.moveToNext();
				}

			}
			cursor.close();

			// Detail rows of any user under accounts where this user is a home person. They are
			// appended after the previous query's rows with no duplicate check, so a row matching
			// both queries is listed twice.
			sql = "SELECT a.*\n"
					+ "FROM family_detail a, home_person t\n"
					+ "WHERE a.home_acct_no = t.home_acct_no\n"
					+ "\tAND  t.USER_ID = ? \n";
			cursor = db.rawQuery(sql, new String[] { userId + "" });

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (cursor.getCount() != cursor.getPosition()) {
					FamilyDetail familyDetail = new FamilyDetail();
					cursor2FamilyDetail(cursor, familyDetail);
					familyDetailsList.add(familyDetail);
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
	 * Removes the user's local family data: every home account in temp_acct with all of its
	 * persons, then the user's own family_detail rows.
	 */
	public void cleanContactInfoByUserId(int userId) {
		SQLiteDatabase db = null;

		try {
			db = helper.getWritableDatabase();
			db.execSQL("DROP TABLE IF EXISTS temp_acct");
			db.execSQL("CREATE TEMPORARY TABLE temp_acct(\thome_acct_no INT NULL)");

			// temp_acct is filled before any delete, so the account set is a snapshot; deleting
			// from home_person below can no longer shrink it. Example: user 4 in account 10 with
			// detail rows under 12 gives {10, 12}, and both accounts are removed.
			db.execSQL("INSERT INTO temp_acct(home_acct_no)\n"
					+ " SELECT DISTINCT home_acct_no\n" + " FROM home_person\n"
					+ " WHERE USER_ID = ? \n" + " UNION\n"
					+ " SELECT DISTINCT home_acct_no\n"
					+ " FROM family_detail\n" + " WHERE USER_ID = ?\n",
					new Object[] { userId, userId });

			// delete home account
			String sql = "DELETE FROM home_account \n" + "WHERE home_acct_no in ( \n"
					+ " SELECT DISTINCT t.home_acct_no \n"
					+ " FROM temp_acct t \n" + ") \n";

			// Accounts the user reached only through family_detail are deleted too, not just the
			// homes the user belongs to.
			db.execSQL(sql);

			// delete home person
			sql = "DELETE FROM home_person \n"
					+ "WHERE home_acct_no in ( \n"
					+ " SELECT DISTINCT t.home_acct_no \n"
					+ " FROM temp_acct t \n" + ") \n";

			// Removes every person of those accounts, other users included.
			db.execSQL(sql);

			// delete family detail
			sql = "DELETE FROM family_detail \n"
					+ "WHERE USER_ID = ? \n";

			// Keyed on the user alone, so other users' detail rows under these same accounts are
			// kept.
			db.execSQL(sql, new Object[]{userId});

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}

	}

	/**
	 * Copies the current row into homeAccount by column name; a null cursor or a null target
	 * leaves everything untouched. The cursor must already sit on a row and carry every column
	 * read here, as SELECT a.* on home_account does. The audit dates come from the *_datetime
	 * columns, unlike the other mappings, and pass through VoFormat.cvtDate.
	 */
	public static void cursor2HomeAccount(Cursor cursor, HomeAccount homeAccount) {
		if (cursor != null && homeAccount != null) {
			homeAccount.setHomeAcctNo(cursor.getInt(cursor
					.getColumnIndex("home_acct_no")));
			homeAccount.sethVersion(cursor.getInt(cursor
					.getColumnIndex("h_version")));
			homeAccount.setHomeName(cursor.getString(cursor
					.getColumnIndex("home_name")));
			homeAccount.setLocName(cursor.getString(cursor
					.getColumnIndex("loc_name")));
			homeAccount.setStreetAddress(cursor.getString(cursor
					.getColumnIndex("street_address")));
			homeAccount.setPoBox(cursor.getString(cursor
					.getColumnIndex("po_box")));
			homeAccount.setCity(cursor.getString(cursor.getColumnIndex("city")));
			homeAccount.setState(cursor.getString(cursor
					.getColumnIndex("state")));
			homeAccount.setZipCode(cursor.getString(cursor
					.getColumnIndex("zip_code")));
			homeAccount.setCountry(cursor.getString(cursor
					.getColumnIndex("country")));
			homeAccount.setPhoneNo(cursor.getString(cursor
					.getColumnIndex("phone_no")));
			homeAccount.setPrimaryContact(cursor.getInt(cursor
					.getColumnIndex("primary_contact")));
			homeAccount.setServiceTerr(cursor.getInt(cursor
					.getColumnIndex("service_terr")));
			homeAccount.setCompanyNo(cursor.getInt(cursor
					.getColumnIndex("company_no")));
			homeAccount.setRestricted(cursor.getString(cursor
					.getColumnIndex("restricted")));
			homeAccount.setDiscontinued(cursor.getString(cursor
					.getColumnIndex("discontinued")));
			homeAccount.setPassword(cursor.getString(cursor
					.getColumnIndex("password")));
			homeAccount.setLng(cursor.getString(cursor.getColumnIndex("lng")));

			homeAccount.setLat(cursor.getString(cursor.getColumnIndex("lat")));
			homeAccount.setRadius(cursor.getInt(cursor.getColumnIndex("radius")));
			homeAccount.setRegionId(cursor.getInt(cursor
					.getColumnIndex("region_id")));
			homeAccount.setHeaderImg(cursor.getInt(cursor.getColumnIndex("header_img")));
			
			homeAccount.setEntryId(cursor.getInt(cursor
					.getColumnIndex("entry_id")));
			homeAccount.setEntryDate(VoFormat.cvtDate(cursor.getString(cursor
					.getColumnIndex("entry_datetime"))));
			homeAccount.setDeleteId(cursor.getInt(cursor
					.getColumnIndex("delete_id")));
			homeAccount.setDeleteDate(VoFormat.cvtDate(cursor.getString(cursor
					.getColumnIndex("delete_datetime"))));
			homeAccount.setUpdateId(cursor.getInt(cursor
					.getColumnIndex("update_id")));
			homeAccount.setUpdateDate(VoFormat.cvtDate(cursor.getString(cursor
					.getColumnIndex("update_datetime"))));
		}
	}

	/**
	 * Same contract for a home_person row; here the audit columns are entry_date, delete_date and
	 * update_date.
	 */
	public static void cursor2HomePerson(Cursor cursor, HomePerson homePerson) {
		if (cursor != null && homePerson != null) {
			homePerson.setHomeAcctNo(cursor.getInt(cursor
					.getColumnIndex("home_acct_no")));
			homePerson.setPersonNo(cursor.getInt(cursor
					.getColumnIndex("person_no")));
			homePerson.sethVersion(cursor.getInt(cursor
					.getColumnIndex("h_version")));

			homePerson.setRoleName(cursor.getString(cursor
					.getColumnIndex("role_name")));
			homePerson.setNickName(cursor.getString(cursor
					.getColumnIndex("nick_name")));
			homePerson.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
			homePerson.setContactNo(cursor.getInt(cursor
					.getColumnIndex("contact_no")));
			homePerson.setLocNo(cursor.getInt(cursor.getColumnIndex("loc_no")));
			homePerson.setRestricted(cursor.getString(cursor
					.getColumnIndex("restricted")));
			homePerson.setDiscontinued(cursor.getString(cursor
					.getColumnIndex("discontinued")));
			homePerson.setLastName(cursor.getString(cursor
					.getColumnIndex("last_name")));
			homePerson.setFirstName(cursor.getString(cursor
					.getColumnIndex("first_name")));
			homePerson.setPhoneNo(cursor.getString(cursor
					.getColumnIndex("phone_no")));

			homePerson.setIsAdmin(cursor.getInt(cursor.getColumnIndex("is_admin")));
			homePerson.setHeaderImg(cursor.getInt(cursor.getColumnIndex("header_img")));
			homePerson.setEntryId(cursor.getInt(cursor
					.getColumnIndex("entry_id")));
			homePerson.setEntryDate(VoFormat.cvtDate(cursor.getString(cursor
					.getColumnIndex("entry_date"))));
			homePerson.setDeleteId(cursor.getInt(cursor
					.getColumnIndex("delete_id")));
			homePerson.setDeleteDate(VoFormat.cvtDate(cursor.getString(cursor
					.getColumnIndex("delete_date"))));
			homePerson.setUpdateId(cursor.getInt(cursor
					.getColumnIndex("update_id")));
			homePerson.setUpdateDate(VoFormat.cvtDate(cursor.getString(cursor
					.getColumnIndex("update_date"))));
		}
	}

	/**
	 * Maps a family_header row: the from and to account numbers plus the request, approve and deny
	 * stages, each with a ref string, a date passed through VoFormat.cvtDate and an integer id.
	 * getFamilyInfoByUserId and getConnectionList both build their headers with it.
	 */
	public static void cursor2FamilyHeader(Cursor cursor,
			FamilyHeader familyHeader) {
		if (cursor != null && familyHeader != null) {
			familyHeader.setHomeAcctFrom(cursor.getInt(cursor
					.getColumnIndex("home_acct_from")));
			familyHeader.setHomeAcctTo(cursor.getInt(cursor
					.getColumnIndex("home_acct_to")));
			familyHeader.sethVersion(cursor.getInt(cursor
					.getColumnIndex("h_version")));

			familyHeader.setHomeRoleFrom(cursor.getString(cursor
					.getColumnIndex("home_role_from")));
			familyHeader.setFamilyTypeTo(cursor.getInt(cursor
					.getColumnIndex("family_type_to")));
			familyHeader.setHomeRoleApprove(cursor.getString(cursor
					.getColumnIndex("home_role_approve")));

			familyHeader.setFamilyTypeApprove(cursor.getInt(cursor
					.getColumnIndex("family_type_approve")));
			familyHeader.setType(cursor.getString(cursor.getColumnIndex("type")));
			familyHeader.setStatus(cursor.getString(cursor
					.getColumnIndex("status")));

			familyHeader.setRequestRef(cursor.getString(cursor
					.getColumnIndex("request_ref")));
			familyHeader.setRequestDate(VoFormat.cvtDate(cursor.getString(cursor
					.getColumnIndex("request_date"))));
			familyHeader
					.setRequestId(cursor.getInt(cursor.getColumnIndex("request_id")));
			familyHeader.setApproveRef(cursor.getString(cursor
					.getColumnIndex("approve_ref")));
			familyHeader.setApproveDate(VoFormat.cvtDate(cursor.getString(cursor
					.getColumnIndex("approve_date"))));
			familyHeader.setApproveId(cursor.getInt(cursor
					.getColumnIndex("approve_id")));
			familyHeader.setDenyRef(cursor.getString(cursor
					.getColumnIndex("deny_ref")));
			familyHeader.setDenyDate(VoFormat.cvtDate(cursor.getString(cursor
					.getColumnIndex("deny_date"))));
			familyHeader.setDenyId(cursor.getInt(cursor.getColumnIndex("deny_id")));
		}
	}

	/**
	 * Maps a family_detail row, keyed by home_acct_no and family_member, with the same null guard
	 * and date conversion as the other mappings.
	 */
	public static void cursor2FamilyDetail(Cursor cursor,
			FamilyDetail familyDetail) {
		if (cursor != null && familyDetail != null) {
			familyDetail.setHomeAcctNo(cursor.getInt(cursor
					.getColumnIndex("home_acct_no")));
			familyDetail.setFamilyMember(cursor.getInt(cursor
					.getColumnIndex("family_member")));
			familyDetail.sethVersion(cursor.getInt(cursor
					.getColumnIndex("h_version")));

			familyDetail.setFamilyTypeTo(cursor.getInt(cursor
					.getColumnIndex("family_type_to")));
			familyDetail.setType(cursor.getString(cursor.getColumnIndex("type")));
			familyDetail.setFamilyName(cursor.getString(cursor
					.getColumnIndex("family_name")));

			familyDetail.setRoleName(cursor.getString(cursor
					.getColumnIndex("role_name")));
			familyDetail.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
			familyDetail.setContactNo(cursor.getInt(cursor
					.getColumnIndex("contact_no")));
			familyDetail.setLocNo(cursor.getInt(cursor.getColumnIndex("loc_no")));
			familyDetail
					.setNickName(cursor.getString(cursor.getColumnIndex("nick_name")));
			familyDetail.setRestricted(cursor.getString(cursor
					.getColumnIndex("restricted")));
			familyDetail.setDiscontinued(cursor.getString(cursor
					.getColumnIndex("discontinued")));
			familyDetail
					.setEntryId(cursor.getInt(cursor.getColumnIndex("entry_id")));
			familyDetail.setEntryDate(VoFormat.cvtDate(cursor.getString(cursor
					.getColumnIndex("entry_date"))));
			familyDetail
					.setDeleteId(cursor.getInt(cursor.getColumnIndex("delete_id")));
			familyDetail.setDeleteDate(VoFormat.cvtDate(cursor.getString(cursor
					.getColumnIndex("delete_date"))));
			familyDetail
					.setUpdateId(cursor.getInt(cursor.getColumnIndex("update_id")));
			familyDetail.setUpdateDate(VoFormat.cvtDate(cursor.getString(cursor
					.getColumnIndex("update_date"))));
		}
	}

	/**
	 * Distinct accounts in which the user is a home person; the list is empty when there are none
	 * or when the query fails. SQLite column names ignore case, so USER_ID matches user_id.
	 */
	@Override
	public List<Integer> getHomeAcctNoByUserId(int userId) {
		List<Integer> acctsList = new ArrayList<Integer>();

		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			String sql = " SELECT DISTINCT home_acct_no\n"
					+ " FROM home_person\n" + " WHERE USER_ID = ? \n";

			Cursor cursor = db.rawQuery(sql, new String[] { userId + "" });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (cursor.getCount() != cursor.getPosition()) {
					acctsList.add(cursor.getInt(cursor
							.getColumnIndex("home_acct_no")));
					cursor.moveToNext();
				}

			}
			cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
		return acctsList;
	}

	/**
	 * Same as getHomeAcctNoByUserId but taken from family_detail rows, so it yields the accounts
	 * where the user has family entries.
	 */
	@Override
	public List<Integer> getFamilyAcctByUserId(int userId) {
		List<Integer> acctsList = new ArrayList<Integer>();

		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			String sql = " SELECT DISTINCT home_acct_no\n"
					+ " FROM family_detail\n" + " WHERE USER_ID = ?\n";

			Cursor cursor = db.rawQuery(sql, new String[] { userId + "" });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (cursor.getCount() != cursor.getPosition()) {
					acctsList.add(cursor.getInt(cursor
							.getColumnIndex("home_acct_no")));
					cursor.moveToNext();
				}

			}
			cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
		return acctsList;
	}

	/**
	 * A positive refNo is taken as a person number and sets that person's header_img within the
	 * account; zero or a negative refNo sets the account's own header_img. Example: fileNo 55,
	 * account 10, refNo 3 sets person 3 of account 10 to 55, while refNo 0 sets account 10 to 55.
	 * A null file returns before the database is opened.
	 */
	@Override
	public void updateHeaderPhoto(HomeCloudFile homeCloudFile) {
		if(homeCloudFile == null)
			return;
		String UPDATE_HOME_PERSON = " UPDATE home_person SET  \n"
				+ " \t header_img = ? \n"
				+ " WHERE home_acct_no = ? \n" + " \tAND person_no = ? \n";
		
		String UPDATE_HOME_ACCT = " UPDATE home_account SET \n"
				+ " \t header_img = ?\n"
				+ " WHERE home_acct_no = ? \n";

		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			if(homeCloudFile.getRefNo() > 0)
				db.execSQL(UPDATE_HOME_PERSON, new Object[] { homeCloudFile.getFileNo(), homeCloudFile.getHomeAcctNo(), homeCloudFile.getRefNo()});
			else
				db.execSQL(UPDATE_HOME_ACCT, new Object[] { homeCloudFile.getFileNo(), homeCloudFile.getHomeAcctNo()});
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
	}

	/**
	 * Writes only loc_name, phone_no, street_address and password; all other columns, h_version
	 * included, keep their stored values. Nothing changes when no row has that account number.
	 */
	@Override
	public void updateHomeAccount(HomeAccount homeAccount) {
		if(homeAccount == null)
			return;
		String UPDATE_HOME_ACCT = " UPDATE home_account SET \n"
				+ " \t loc_name = ?, phone_no = ?, street_address = ?, password = ? \n"
				+ " WHERE home_acct_no = ? \n";

		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			db.execSQL(UPDATE_HOME_ACCT,
					new Object[] { homeAccount.getLocName(),
					homeAccount.getPhoneNo(), homeAccount.getStreetAddress(),
					homeAccount.getPassword(), homeAccount.getHomeAcctNo() });
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
	
	}

	/**
	 * Only nick_name and phone_no change; the row is chosen by account number and person number
	 * together.
	 */
	@Override
	public void updateHomePerson(HomePerson homePerson) {
		if(homePerson == null)
			return;
		String UPDATE_HOME_PERSON = " UPDATE home_person SET  \n"
				+ " \t nick_name = ?, phone_no = ?  \n"
				+ " WHERE home_acct_no = ? \n" + " \tAND person_no = ? \n";

		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			db.execSQL(UPDATE_HOME_PERSON, new Object[] {homePerson.getNickName(), homePerson.getPhoneNo(), homePerson.getHomeAcctNo(),  homePerson.getPersonNo()});
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
	
	}

	/**
	 * Lists pending links (status NULL) of acctNo, each paired with the locally stored account at
	 * the other end. With isAdd true it takes links sent from acctNo and pairs each with its
	 * home_acct_to account; with false it takes links sent to acctNo and pairs each with its
	 * home_acct_from account.
	 */
	@Override
	public List<ConnectionRequest> getConnectionList(int acctNo,
			boolean isAdd) {
		List<ConnectionRequest> crl = new ArrayList<ConnectionRequest>();

		SQLiteDatabase db = null;

		try {
			db = helper.getReadableDatabase();
			String acct_insert = null;
			if(isAdd)
				acct_insert = "INSERT INTO temp_acct(home_acct_no)\n"
						+ " SELECT DISTINCT home_acct_to \n"
						+ " FROM family_header\n"
						+ " WHERE home_acct_from = ? \n" 
						+ " \tAND status is NULL \n";
			else
				acct_insert = "INSERT INTO temp_acct(home_acct_no)\n"
						+ " SELECT DISTINCT home_acct_from \n"
						+ " FROM family_header\n"
						+ " WHERE home_acct_to = ? \n"
						+ " \tAND status is NULL \n";
			
			// Dropped and rebuilt so that no account numbers from an earlier use of temp_acct
			// remain in it.
			db.execSQL("DROP TABLE IF EXISTS temp_acct");
			db.execSQL("CREATE TEMPORARY TABLE temp_acct(\thome_acct_no INT NULL)");
			db.execSQL(acct_insert, new Object[]{acctNo});

			// get all connection
			List<FamilyHeader> familyHeadersList = new ArrayList<FamilyHeader>();
			String get_connection = null;
			// Uses the same filter as the temp_acct insert above, so the headers read here and the
			// accounts collected in temp_acct describe the same links; DISTINCT * drops only fully
			// identical rows.
			if(isAdd)
				get_connection = " SELECT DISTINCT * \n"
						+ " FROM family_header\n"
						+ " WHERE home_acct_from = ? \n" 
						+ " \tAND status is NULL \n";
			else
				get_connection = " SELECT DISTINCT * \n"
						+ " FROM family_header\n"
						+ " WHERE home_acct_to = ? \n"
						+ " \tAND status is NULL \n";
		
			Cursor cursor = db.rawQuery(get_connection,
					new String[] { acctNo + "" });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (cursor.getCount() != cursor.getPosition()) {
					FamilyHeader familyHeader = new FamilyHeader();
					cursor2FamilyHeader(cursor, familyHeader);
					familyHeadersList.add(familyHeader);
					cursor.moveToNext();
				}
			}
			cursor.close();

			// get all home account
			List<HomeAccount> acctsList = new ArrayList<HomeAccount>();
			String sql = "SELECT a.*\n"
					+ "FROM home_account a, temp_acct t\n"
					+ "WHERE a.home_acct_no = t.home_acct_no\n";
			// Takes no arguments because the account set comes entirely from temp_acct.
			cursor = db.rawQuery(sql, new String[] {});
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (cursor.getCount() != cursor.getPosition()) {
					HomeAccount homeAccount = new HomeAccount();
					cursor2HomeAccount(cursor, homeAccount);
					acctsList.add(homeAccount);
					cursor.moveToNext();
				}
			}
			cursor.close();
			
			// match connection and account.
			for (FamilyHeader f : familyHeadersList) {
				ConnectionRequest cr = new ConnectionRequest();
				cr.setFamilyHeader(f);
				for (HomeAccount h : acctsList) {
					if(isAdd){
						if(f.getHomeAcctTo() == h.getHomeAcctNo())
							cr.setHomeAccount(h);
					}
					else{
						if(f.getHomeAcctFrom() == h.getHomeAcctNo())
							cr.setHomeAccount(h);
					}
				}
				if(cr.getHomeAccount() != null)
					crl.add(cr);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
		return crl;
	
	}

	/**
	 * Removes the link between two accounts in both directions, then each side's family_detail
	 * rows that name a user of the other side. Example: from 3 and to 8 deletes headers 3→8 and
	 * 8→3, then detail rows under account 3 whose user_id is a person of account 8, and rows under
	 * 8 for persons of 3.
	 */
	@Override
	public void deleteConnection(int homeAcctFrom, int homeAcctTo) {
		String DENY_CONNECTION = " DELETE FROM family_header \n"
				+ " WHERE (home_acct_from = ? \n" + " \tAND home_acct_to = ? )\n"
				+ " or (home_acct_from = ? \n" + " \tAND home_acct_to = ? )\n";
		String DEL_FAMILY_DETAIL = " DELETE FROM family_detail  \n"
				+ " WHERE home_acct_no = ? \n" + " \tAND user_id in ( \n"
				+ "\t\tSELECT distinct a.user_id\n" + "\t\tFROM home_person a\n"
				+ "\t\tWHERE a.home_acct_no = ?\n" + " \t)\n";

		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			db.execSQL(DENY_CONNECTION, new Object[] { homeAcctFrom, homeAcctTo,
					homeAcctTo, homeAcctFrom });
			// Called twice with the arguments swapped so both sides are cleaned; the binding order
			// is the account whose detail rows go, then the account whose persons are matched.
			db.execSQL(DEL_FAMILY_DETAIL, new Object[] { homeAcctFrom, homeAcctTo });
			db.execSQL(DEL_FAMILY_DETAIL, new Object[] { homeAcctTo, homeAcctFrom });
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
	
	}

	/**
	 * Marks the account deleted instead of removing its row, while its persons are deleted
	 * outright. h_version goes up by one with NULL counted as 0 (NULL becomes 1, 4 becomes 5),
	 * delete_id becomes 1 and delete_datetime takes SQLite's current local time.
	 */
	@Override
	public void deleteHomeAccountFromLocal(int homeAcctNo) {
		String DENY_ACCT = " UPDATE home_account SET h_version = ifnull(h_version,0) + 1, delete_id= 1 , delete_datetime=datetime('now','localtime') \n"
				+ " WHERE home_acct_no = ? \n";
		String DEL_PERSON = " DELETE FROM home_person  \n"
				+ " WHERE home_acct_no = ? \n" + " \t\n";

		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			db.execSQL(DENY_ACCT, new Object[] { homeAcctNo });
			db.execSQL(DEL_PERSON, new Object[] { homeAcctNo });
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
	}

}
