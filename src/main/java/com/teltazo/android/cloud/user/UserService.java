/*
 * Reads a user's records from the local SQLite store and writes lists of user records back to it,
 * for the UserDao contract. Each public method gets its own database handle from the helper, does
 * its work, and releases the handle through helper.close in a finally block. The static cursor2*
 * methods turn the current cursor row into a value object, and every query method uses them. An
 * SQLException is printed and swallowed, so callers see null, an empty map or a partly filled
 * result instead of an exception. getUserInfoByUserId builds a map keyed by list names, and
 * cvtUserInfoMap2Object reads those same keys back, so the key strings in both must stay
 * identical.
 */
package com.teltazo.android.cloud.user;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.teltazo.android.cloud.FcpDatabase;
import com.teltazo.cloud.dao.user.UserDao;
import com.teltazo.cloud.vo.VoFormat;
import com.teltazo.cloud.vo.account.FcpUserInfo;
import com.teltazo.cloud.vo.user.FcpServiceRep;
import com.teltazo.cloud.vo.user.FcpUser;
import com.teltazo.cloud.vo.user.FcpUserContacts;
import com.teltazo.cloud.vo.user.FcpUserLocation;
import com.teltazo.cloud.vo.user.FcpUserLogin;
import com.teltazo.cloud.vo.user.FcpUserPref;
import com.teltazo.cloud.vo.user.FcpUserRight;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no state besides the database helper, so one instance can serve many calls. No call leaves
 * a handle open for a later call to reuse.
 */
public class UserService implements UserDao {

	/**
	 * Single source of every readable and writable handle used here, and the object each method
	 * hands its handle back to when it finishes.
	 */
	private FcpDatabase helper;

	/**
	 * Only builds the helper from the given context. No query runs here, so constructing the
	 * service does no database work.
	 */
	public UserService(Context context) {
		helper = new FcpDatabase(context);
	}

	/**
	 * The int id is joined straight into the SQL text, which is why the bind array is empty. Only
	 * the first row is mapped. The result is null when no row matches or the query throws.
	 */
	public FcpUser getUserByUserId(int userId) {
		FcpUser fcpUser = null;
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			String sql = "SELECT a.* FROM fcp_user a where a.user_id = " + userId;
			Cursor cursor = db.rawQuery(sql, new String[] {});
			// A new cursor sits before the first row, so moveToFirst must run before any column is
			// read. With zero rows this branch is skipped and the result stays null.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				fcpUser = new FcpUser();
				cursor2FcpUser(cursor, fcpUser);
			}
			// The cursor is closed before the finally block releases the database. If an exception
			// happens after rawQuery, this close is skipped.
			if (cursor != null) {
				cursor.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// Runs on both the normal path and the exception path, so the handle taken at the top
			// is always returned to the helper.
			helper.close(db);
		}
		return fcpUser;
	}

	@Override
	public FcpUser getUserByPerson(String homeAcctNo, String personNo) {
		FcpUser fcpUser = null;
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			String sql = "SELECT a.*\n" + "FROM fcp_user a, home_person b\n"
					+ "WHERE a.user_id = b.user_id\n" + " \tAND b.home_acct_no =? \n"
					+ " \tAND b.person_no =? \n";
			Cursor cursor = db.rawQuery(sql, new String[] { homeAcctNo, personNo });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				fcpUser = new FcpUser();
				cursor2FcpUser(cursor, fcpUser);
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
		return fcpUser;
	}

	/**
	 * Matches on login_id with the account bound as a parameter, not joined into the text. The
	 * first matching row becomes the result, or null if there is none.
	 */
	public FcpUser getUserByAcct(String acct) {
		FcpUser fcpUser = null;
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			String sql = "SELECT a.* FROM fcp_user a where a.login_id = ?";
			Cursor cursor = db.rawQuery(sql, new String[] { acct });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				fcpUser = new FcpUser();
				cursor2FcpUser(cursor, fcpUser);
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
		return fcpUser;
	}

	@Override
	public List<FcpUser> getUsersByLogin(String acct) {
		return null;
	}

	@Override
	public FcpUserLogin getUserLoginById(int userId) {
		FcpUserLogin fcpUserLogin = null;
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			String sql = "SELECT a.* FROM fcp_user_login a where a.user_id = " + userId;
			Cursor cursor = db.rawQuery(sql, new String[] {});
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				fcpUserLogin = new FcpUserLogin();
				cursor2FcpUserLogin(cursor, fcpUserLogin);
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
		return fcpUserLogin;
	}

	@Override
	public List<FcpServiceRep> getRepsByLogin(String acct) {
		return null;
	}

	@Override
	public FcpServiceRep getRepByLogin(String acct) {
		FcpServiceRep fcpServiceRep = null;
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			String sql = "SELECT b.* FROM fcp_user a, fcp_service_rep b"
					+ " where a.user_id = b.user_id and a.login_id = ?";
			Cursor cursor = db.rawQuery(sql, new String[] { acct });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				fcpServiceRep = new FcpServiceRep();
				cursor2FcpServiceRep(cursor, fcpServiceRep);
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
		return fcpServiceRep;
	}

	@Override
	public Map<String, Object> getUserInfoByUserId(int userId) {
		Map<String, Object> userInfo = new HashMap<String, Object>();
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			Cursor cursor = null;
			// 基本信息
			String sql;
			List<FcpUser> fcpUsersList = new ArrayList<FcpUser>();
			userInfo.put("fcpUsersList", fcpUsersList);
			FcpUser fcpUser = null;
			sql = "SELECT a.* FROM fcp_user a where a.user_id =  " + userId;
			cursor = db.rawQuery(sql, new String[] {});
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				// After moveToNext passes the last row, the position equals the count and the loop
				// ends. With 2 rows the positions are 0, 1, then 2, which matches the count of 2.
				while (cursor.getCount() != cursor.getPosition()) {
					fcpUser = new FcpUser();
					cursor2FcpUser(cursor, fcpUser);
					fcpUsersList.add(fcpUser);
					cursor.moveToNext();
				}
			}
			// Each cursor is closed before the variable is reused for the next query. Otherwise
			// the earlier cursor would stay open with no reference left to close it.
			cursor.close();

			// 登录信息
			List<FcpUserLogin> fcpUserLoginsList = new ArrayList<FcpUserLogin>();
			// This key is stored in the map, but cvtUserInfoMap2Object never reads it.
			userInfo.put("fcpUserLoginsList", fcpUserLoginsList);
			FcpUserLogin fcpUserLogin = null;
			sql = "SELECT a.* FROM fcp_user_login a where a.user_id =  " + userId;
			cursor = db.rawQuery(sql, new String[] {});
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (cursor.getCount() != cursor.getPosition()) {
					fcpUserLogin = new FcpUserLogin();
					cursor2FcpUserLogin(cursor, fcpUserLogin);
					fcpUserLoginsList.add(fcpUserLogin);
					cursor.moveToNext();
				}
			}
			cursor.close();

			// 权限信息
			List<FcpUserRight> fcpUserRightsList = new ArrayList<FcpUserRight>();
			// cvtUserInfoMap2Object keeps only the first entry of this list.
			userInfo.put("fcpUserRightsList", fcpUserRightsList);
			FcpUserRight fcpUserRight = null;
			sql = "SELECT a.* FROM fcp_user_right a where a.user_id =  " + userId;
			cursor = db.rawQuery(sql, new String[] {});
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (cursor.getCount() != cursor.getPosition()) {
					fcpUserRight = new FcpUserRight();
					cursor2FcpUserRight(cursor, fcpUserRight);
					fcpUserRightsList.add(fcpUserRight);
					cursor.moveToNext();
				}
			}
			cursor.close();

			// 设定信息
			List<FcpUserPref> fcpUserPrefsList = new ArrayList<FcpUserPref>();
			// As with rights, only the first preference row is kept when the map is converted.
			userInfo.put("fcpUserPrefsList", fcpUserPrefsList);
			FcpUserPref fcpUserPref = null;
			sql = "SELECT a.* FROM fcp_user_pref a where a.user_id =  " + userId;
			cursor = db.rawQuery(sql, new String[] {});
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (cursor.getCount() != cursor.getPosition()) {
					fcpUserPref = new FcpUserPref();
					cursor2FcpUserPref(cursor, fcpUserPref);
					fcpUserPrefsList.add(fcpUserPref);
					cursor.moveToNext();
				}
			}
			cursor.close();

			// 地址信息
			List<FcpUserLocation> fcpUserLocationsList = new ArrayList<FcpUserLocation>();
			// Locations are kept whole by the converter, in cursor order.
			userInfo.put("fcpUserLocationsList", fcpUserLocationsList);
			FcpUserLocation fcpUserLocation = null;
			sql = "SELECT a.* FROM fcp_user_location a where a.user_id =  " + userId;
			cursor = db.rawQuery(sql, new String[] {});
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (cursor.getCount() != cursor.getPosition()) {
					fcpUserLocation = new FcpUserLocation();
					cursor2FcpUserLocation(cursor, fcpUserLocation);
					fcpUserLocationsList.add(fcpUserLocation);
					cursor.moveToNext();
				}
			}
			cursor.close();

			// 联系信息
			List<FcpUserContacts> fcpUserContactsList = new ArrayList<FcpUserContacts>();
			// Contacts are also kept whole, and this is the last list added to the map.
			userInfo.put("fcpUserContactsList", fcpUserContactsList);
			FcpUserContacts fcpUserContact = null;
			sql = "SELECT a.* FROM fcp_user_contacts a where a.user_id =  " + userId;
			cursor = db.rawQuery(sql, new String[] {});
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (cursor.getCount() != cursor.getPosition()) {
					fcpUserContact = new FcpUserContacts();
					cursor2FcpUserContacts(cursor, fcpUserContact);
					fcpUserContactsList.add(fcpUserContact);
					cursor.moveToNext();
				}
			}
			cursor.close();

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
		return userInfo;
	}

	@Override
	public void insertFcpUsers(List<FcpUser> fcpUserList) {
		if (fcpUserList != null && !fcpUserList.isEmpty()) {
			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				// 去除重复插入
				for (FcpUser aFcpUser : fcpUserList) {
					// Records are deleted and inserted one by one, each pair in its own transaction.
					// An SQLException ends the loop, leaving earlier records written and later
					// ones untouched.
					replaceRow(db, aFcpUser.toDeleteSql(), aFcpUser.toInsertSql());
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				helper.close(db);
			}
		}
	}

	@Override
	public void insertFcpServiceReps(List<FcpServiceRep> fcpServiceRepList) {
		if (fcpServiceRepList != null && !fcpServiceRepList.isEmpty()) {
			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				for (FcpServiceRep anFcpServiceRep : fcpServiceRepList) {
					// Same delete-then-insert order as insertFcpUsers, each pair in its own
					// transaction; records before a failing one stay written.
					replaceRow(db, anFcpServiceRep.toDeleteSql(), anFcpServiceRep.toInsertSql());
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				helper.close(db);
			}
		}
	}

	@Override
	public void insertFcpUserLogins(List<FcpUserLogin> fcpUserLoginList) {
		if (fcpUserLoginList != null && !fcpUserLoginList.isEmpty()) {
			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				for (FcpUserLogin anFcpUserLogin : fcpUserLoginList) {
					// Same delete-then-insert order as insertFcpUsers, each pair in its own
					// transaction; records before a failing one stay written.
					replaceRow(db, anFcpUserLogin.toDeleteSql(), anFcpUserLogin.toInsertSql());
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				helper.close(db);
			}
		}
	}

	@Override
	public void insertFcpUserLocations(List<FcpUserLocation> fcpUserLocationList) {
		if (fcpUserLocationList != null && !fcpUserLocationList.isEmpty()) {
			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				for (FcpUserLocation anFcpUserLocation : fcpUserLocationList) {
					// Same delete-then-insert order as insertFcpUsers, each pair in its own
					// transaction; records before a failing one stay written.
					replaceRow(db, anFcpUserLocation.toDeleteSql(), anFcpUserLocation.toInsertSql());
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				helper.close(db);
			}
		}
	}

	@Override
	public void insertFcpUserContacts(List<FcpUserContacts> fcpUserContactsList) {
		if (fcpUserContactsList != null && !fcpUserContactsList.isEmpty()) {
			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				for (FcpUserContacts afcpUserContacts : fcpUserContactsList) {
					// Same delete-then-insert order as insertFcpUsers, each pair in its own
					// transaction; records before a failing one stay written.
					replaceRow(db, afcpUserContacts.toDeleteSql(), afcpUserContacts.toInsertSql());
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				helper.close(db);
			}
		}
	}

	@Override
	public void insertFcpUserRights(List<FcpUserRight> fcpUserRightList) {
		if (fcpUserRightList != null && !fcpUserRightList.isEmpty()) {
			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				for (FcpUserRight anFcpUserRight : fcpUserRightList) {
					// Same delete-then-insert order as insertFcpUsers, each pair in its own
					// transaction; records before a failing one stay written.
					replaceRow(db, anFcpUserRight.toDeleteSql(), anFcpUserRight.toInsertSql());
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				helper.close(db);
			}
		}
	}

	@Override
	public void insertFcpUserPrefs(List<FcpUserPref> fcpUserPrefList) {
		if (fcpUserPrefList != null && !fcpUserPrefList.isEmpty()) {
			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				for (FcpUserPref aFcpUserPref : fcpUserPrefList) {
					// Same delete-then-insert order as insertFcpUsers, each pair in its own
					// transaction; records before a failing one stay written.
					replaceRow(db, aFcpUserPref.toDeleteSql(), aFcpUserPref.toInsertSql());
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				helper.close(db);
			}
		}
	}

	/**
	 * 移除登录信息
	 */
	public void cleanFcpUserLogin(int userId) {
		// Only userId is set on this object before its toDeleteSql text is run. It runs as one
		// statement with no transaction. Any SQLException is printed and not passed on.
		FcpUserLogin fcpUserLogin = new FcpUserLogin();
		fcpUserLogin.setUserId(userId);
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			db.execSQL(fcpUserLogin.toDeleteSql());
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			helper.close(db);
		}
	}

	/**
	 * Reads the row the cursor currently points at, by column name, so the caller must position
	 * the cursor first and the query must return these fcp_user columns. If either argument is
	 * null, the target is left untouched. Date columns are read as strings and converted by
	 * VoFormat.cvtDate.
	 */
	public static void cursor2FcpUser(Cursor fcpUserCursor, FcpUser fcpUser) {
		if (fcpUserCursor != null && fcpUser != null) {
			fcpUser.setUserId(fcpUserCursor.getInt(fcpUserCursor.getColumnIndex("user_id")));
			fcpUser.sethVersion(fcpUserCursor.getInt(fcpUserCursor.getColumnIndex("h_version")));
			fcpUser.setFromType(fcpUserCursor.getInt(fcpUserCursor.getColumnIndex("from_type")));
			fcpUser.setLoginId(fcpUserCursor.getString(fcpUserCursor.getColumnIndex("login_id")));
			fcpUser.setLastName(fcpUserCursor.getString(fcpUserCursor.getColumnIndex("last_name")));
			fcpUser.setFirstName(fcpUserCursor.getString(fcpUserCursor.getColumnIndex("first_name")));
			fcpUser.setEntryId(fcpUserCursor.getInt(fcpUserCursor.getColumnIndex("entry_id")));
			fcpUser.setEntryDate(VoFormat.cvtDate(fcpUserCursor.getString(fcpUserCursor.getColumnIndex("entry_date"))));
			fcpUser.setDeleteId(fcpUserCursor.getInt(fcpUserCursor.getColumnIndex("delete_id")));
			fcpUser.setDeleteDate(VoFormat.cvtDate(fcpUserCursor.getString(fcpUserCursor.getColumnIndex("delete_date"))));
			fcpUser.setUpdateId(fcpUserCursor.getInt(fcpUserCursor.getColumnIndex("update_id")));
			fcpUser.setUpdateDate(VoFormat.cvtDate(fcpUserCursor.getString(fcpUserCursor.getColumnIndex("update_date"))));
		}
	}

	/**
	 * Same contract as cursor2FcpUser for fcp_user_login columns. Five date columns go through
	 * VoFormat.cvtDate, and flags and counters are read as ints.
	 */
	public static void cursor2FcpUserLogin(Cursor fcpUserLoginCursor, FcpUserLogin fcpUserLogin) {
		if (fcpUserLoginCursor != null && fcpUserLogin != null) {
			fcpUserLogin.setUserId(fcpUserLoginCursor.getInt(fcpUserLoginCursor.getColumnIndex("user_id")));
			fcpUserLogin.setActive(fcpUserLoginCursor.getInt(fcpUserLoginCursor.getColumnIndex("active")));
			fcpUserLogin.setPassword(fcpUserLoginCursor.getString(fcpUserLoginCursor.getColumnIndex("password")));
			fcpUserLogin.setLastLoginDate(VoFormat.cvtDate(fcpUserLoginCursor.getString(fcpUserLoginCursor.getColumnIndex("last_login_date"))));
			fcpUserLogin.setLastFailDate(VoFormat.cvtDate(fcpUserLoginCursor.getString(fcpUserLoginCursor.getColumnIndex("last_fail_date"))));
			fcpUserLogin.setLastPwdDate(VoFormat.cvtDate(fcpUserLoginCursor.getString(fcpUserLoginCursor.getColumnIndex("last_pwd_date"))));
			fcpUserLogin.setFailureCount(
					fcpUserLoginCursor.getInt(fcpUserLoginCursor.getColumnIndex("failure_count")));
			fcpUserLogin.setStatusDatetime(VoFormat
					.cvtDate(fcpUserLoginCursor.getString(fcpUserLoginCursor.getColumnIndex("status_datetime"))));
			fcpUserLogin.setStatusUpdateId(
					fcpUserLoginCursor.getInt(fcpUserLoginCursor.getColumnIndex("status_update_id")));
			fcpUserLogin.setIsTempPwdLogin(
					fcpUserLoginCursor.getInt(fcpUserLoginCursor.getColumnIndex("is_temp_pwd_login")));
			fcpUserLogin
					.setRemindMail(fcpUserLoginCursor.getInt(fcpUserLoginCursor.getColumnIndex("remind_mail")));
		}
	}

	/**
	 * Reads fcp_service_rep columns from the current row. getRepByLogin depends on these names not
	 * clashing with joined fcp_user columns.
	 */
	public static void cursor2FcpServiceRep(Cursor fcpServiceRepCursor, FcpServiceRep fcpServiceRep) {
		if (fcpServiceRepCursor != null && fcpServiceRep != null) {
			fcpServiceRep.setRepId(fcpServiceRepCursor.getInt(fcpServiceRepCursor.getColumnIndex("rep_id")));
			fcpServiceRep.sethVersion(
					fcpServiceRepCursor.getInt(fcpServiceRepCursor.getColumnIndex("h_version")));
			fcpServiceRep.setUserId(fcpServiceRepCursor.getInt(fcpServiceRepCursor.getColumnIndex("user_id")));
			fcpServiceRep.setTitle(fcpServiceRepCursor.getString(fcpServiceRepCursor.getColumnIndex("title")));
			fcpServiceRep
					.setPhoneNo(fcpServiceRepCursor.getString(fcpServiceRepCursor.getColumnIndex("phone_no")));
			fcpServiceRep
					.setNickName(fcpServiceRepCursor.getString(fcpServiceRepCursor.getColumnIndex("nick_name")));
			fcpServiceRep
					.setCompanyNo(fcpServiceRepCursor.getInt(fcpServiceRepCursor.getColumnIndex("company_no")));
			fcpServiceRep.setUserLoc(fcpServiceRepCursor.getInt(fcpServiceRepCursor.getColumnIndex("user_loc")));
			fcpServiceRep.setBlackout(fcpServiceRepCursor.getString(fcpServiceRepCursor.getColumnIndex("blackout")));
			fcpServiceRep
					.setEntryId(fcpServiceRepCursor.getInt(fcpServiceRepCursor.getColumnIndex("entry_id")));
			fcpServiceRep.setEntryDate(
					VoFormat.cvtDate(fcpServiceRepCursor.getString(fcpServiceRepCursor.getColumnIndex("entry_date"))));
			fcpServiceRep
					.setDeleteId(fcpServiceRepCursor.getInt(fcpServiceRepCursor.getColumnIndex("delete_id")));
			fcpServiceRep.setDeleteDate(VoFormat
					.cvtDate(fcpServiceRepCursor.getString(fcpServiceRepCursor.getColumnIndex("delete_date"))));
			fcpServiceRep
					.setUpdateId(fcpServiceRepCursor.getInt(fcpServiceRepCursor.getColumnIndex("update_id")));
			fcpServiceRep.setUpdateDate(VoFormat
					.cvtDate(fcpServiceRepCursor.getString(fcpServiceRepCursor.getColumnIndex("update_date"))));
		}
	}

	/**
	 * Maps one fcp_user_location row. Address fields are strings, and type and primary flags are
	 * ints.
	 */
	public static void cursor2FcpUserLocation(Cursor fcpUserLocationCursor, FcpUserLocation fcpUserLocation) {
		if (fcpUserLocationCursor != null && fcpUserLocation != null) {
			fcpUserLocation.setUserId(
					fcpUserLocationCursor.getInt(fcpUserLocationCursor.getColumnIndex("user_id")));
			fcpUserLocation.setLocNo(
					fcpUserLocationCursor.getInt(fcpUserLocationCursor.getColumnIndex("loc_no")));
			fcpUserLocation.sethVersion(
					fcpUserLocationCursor.getInt(fcpUserLocationCursor.getColumnIndex("h_version")));
			fcpUserLocation.setLocType(
					fcpUserLocationCursor.getInt(fcpUserLocationCursor.getColumnIndex("loc_type")));
			fcpUserLocation.setLocName(
					fcpUserLocationCursor.getString(fcpUserLocationCursor.getColumnIndex("loc_name")));
			fcpUserLocation.setPrimaryContact(
					fcpUserLocationCursor.getInt(fcpUserLocationCursor.getColumnIndex("primary_contact")));
			fcpUserLocation.setStreetAddress(fcpUserLocationCursor
					.getString(fcpUserLocationCursor.getColumnIndex("street_address")));
			fcpUserLocation.setPoBox(
					fcpUserLocationCursor.getString(fcpUserLocationCursor.getColumnIndex("po_box")));
			fcpUserLocation.setCity(fcpUserLocationCursor.getString(fcpUserLocationCursor.getColumnIndex("city")));
			fcpUserLocation.setState(fcpUserLocationCursor.getString(fcpUserLocationCursor.getColumnIndex("state")));
			fcpUserLocation
					.setZipCode(fcpUserLocationCursor.getString(fcpUserLocationCursor.getColumnIndex("zip_code")));
			fcpUserLocation
					.setCountry(fcpUserLocationCursor.getString(fcpUserLocationCursor.getColumnIndex("country")));
			fcpUserLocation.setEntryId(
					fcpUserLocationCursor.getInt(fcpUserLocationCursor.getColumnIndex("entry_id")));
			fcpUserLocation.setEntryDate(VoFormat.cvtDate(
					fcpUserLocationCursor.getString(fcpUserLocationCursor.getColumnIndex("entry_date"))));
			fcpUserLocation.setDeleteId(
					fcpUserLocationCursor.getInt(fcpUserLocationCursor.getColumnIndex("delete_id")));
			fcpUserLocation.setDeleteDate(VoFormat.cvtDate(
					fcpUserLocationCursor.getString(fcpUserLocationCursor.getColumnIndex("delete_date"))));
			fcpUserLocation.setUpdateId(
					fcpUserLocationCursor.getInt(fcpUserLocationCursor.getColumnIndex("update_id")));
			fcpUserLocation.setUpdateDate(VoFormat.cvtDate(
					fcpUserLocationCursor.getString(fcpUserLocationCursor.getColumnIndex("update_date"))));
		}
	}

	/**
	 * Maps one fcp_user_contacts row. user_id, loc_no and contact_no are read as ints, and name,
	 * email, phone and fax as strings.
	 */
	public static void cursor2FcpUserContacts(Cursor fcpUserContactsCursor, FcpUserContacts fcpUserContact) {
		if (fcpUserContactsCursor != null && fcpUserContact != null) {
			fcpUserContact.setUserId(
					fcpUserContactsCursor.getInt(fcpUserContactsCursor.getColumnIndex("user_id")));
			fcpUserContact.setLocNo(
					fcpUserContactsCursor.getInt(fcpUserContactsCursor.getColumnIndex("loc_no")));
			fcpUserContact.setContactNo(
					fcpUserContactsCursor.getInt(fcpUserContactsCursor.getColumnIndex("contact_no")));

			fcpUserContact.sethVersion(
					fcpUserContactsCursor.getInt(fcpUserContactsCursor.getColumnIndex("h_version")));
			fcpUserContact.setContactType(
					fcpUserContactsCursor.getInt(fcpUserContactsCursor.getColumnIndex("contact_type")));
			fcpUserContact
					.setTitle(fcpUserContactsCursor.getString(fcpUserContactsCursor.getColumnIndex("title")));
			fcpUserContact.setContactName(
					fcpUserContactsCursor.getString(fcpUserContactsCursor.getColumnIndex("contact_name")));
			fcpUserContact.setEmailAddress(
					fcpUserContactsCursor.getString(fcpUserContactsCursor.getColumnIndex("email_address")));
			fcpUserContact.setPhoneNo(
					fcpUserContactsCursor.getString(fcpUserContactsCursor.getColumnIndex("phone_no")));
			fcpUserContact
					.setFaxNo(fcpUserContactsCursor.getString(fcpUserContactsCursor.getColumnIndex("fax_no")));
			fcpUserContact.setEntryId(
					fcpUserContactsCursor.getInt(fcpUserContactsCursor.getColumnIndex("entry_id")));
			fcpUserContact.setEntryDate(VoFormat.cvtDate(
					fcpUserContactsCursor.getString(fcpUserContactsCursor.getColumnIndex("entry_date"))));
			fcpUserContact.setDeleteId(
					fcpUserContactsCursor.getInt(fcpUserContactsCursor.getColumnIndex("delete_id")));
			fcpUserContact.setDeleteDate(VoFormat.cvtDate(
					fcpUserContactsCursor.getString(fcpUserContactsCursor.getColumnIndex("delete_date"))));
			fcpUserContact.setUpdateId(
					fcpUserContactsCursor.getInt(fcpUserContactsCursor.getColumnIndex("update_id")));
			fcpUserContact.setUpdateDate(VoFormat.cvtDate(
					fcpUserContactsCursor.getString(fcpUserContactsCursor.getColumnIndex("update_date"))));
		}
	}

	/**
	 * Maps one fcp_user_right row. is_admin is read as an int plus the audit id and date columns.
	 */
	public static void cursor2FcpUserRight(Cursor fcpUserRightCursor, FcpUserRight fcpUserRight) {
		if (fcpUserRightCursor != null && fcpUserRight != null) {
			fcpUserRight
					.setUserId(fcpUserRightCursor.getInt(fcpUserRightCursor.getColumnIndex("user_id")));
			fcpUserRight
					.setIsAdmin(fcpUserRightCursor.getInt(fcpUserRightCursor.getColumnIndex("is_admin")));
			fcpUserRight
					.setEntryId(fcpUserRightCursor.getInt(fcpUserRightCursor.getColumnIndex("entry_id")));
			fcpUserRight.setEntryDate(
					VoFormat.cvtDate(fcpUserRightCursor.getString(fcpUserRightCursor.getColumnIndex("entry_date"))));
			fcpUserRight
					.setDeleteId(fcpUserRightCursor.getInt(fcpUserRightCursor.getColumnIndex("delete_id")));
			fcpUserRight.setDeleteDate(VoFormat
					.cvtDate(fcpUserRightCursor.getString(fcpUserRightCursor.getColumnIndex("delete_date"))));
			fcpUserRight
					.setUpdateId(fcpUserRightCursor.getInt(fcpUserRightCursor.getColumnIndex("update_id")));
			fcpUserRight.setUpdateDate(VoFormat
					.cvtDate(fcpUserRightCursor.getString(fcpUserRightCursor.getColumnIndex("update_date"))));
		}
	}

	/**
	 * Maps one fcp_user_pref row. Only four columns are read, and update_date is the one date
	 * converted.
	 */
	public static void cursor2FcpUserPref(Cursor fcpUserPrefCursor, FcpUserPref fcpUserPref) {
		if (fcpUserPrefCursor != null && fcpUserPref != null) {
			fcpUserPref.setUserId(fcpUserPrefCursor.getInt(fcpUserPrefCursor.getColumnIndex("user_id")));
			fcpUserPref
					.setPrefType(fcpUserPrefCursor.getString(fcpUserPrefCursor.getColumnIndex("pref_type")));
			fcpUserPref.setPref(fcpUserPrefCursor.getString(fcpUserPrefCursor.getColumnIndex("pref")));
			fcpUserPref.setUpdateDate(
					VoFormat.cvtDate(fcpUserPrefCursor.getString(fcpUserPrefCursor.getColumnIndex("update_date"))));
		}

	}

	/**
	 * Returns null when the map is null or holds no users. Otherwise it is built from the first
	 * user and takes the first right and first preference, plus the whole locations and contacts
	 * lists. For example, a map with 2 preference rows yields an object holding only the first.
	 * The casts are unchecked and depend on getUserInfoByUserId storing lists of these exact types
	 * under these keys.
	 */
	public static FcpUserInfo cvtUserInfoMap2Object(Map<String, Object> userInfoMap) {
		if (userInfoMap == null) {
			return null;
		}
		FcpUserInfo userInfo = null;
		List<FcpUser> fcpUserList = (List<FcpUser>) userInfoMap.get("fcpUsersList");
		// A missing or empty user list means there is nothing to build on, so the right,
		// preference, location and contact lists are ignored.
		if (fcpUserList == null || fcpUserList.isEmpty()) {
			return userInfo;
		}
		FcpUser fcpUser = fcpUserList.get(0);
		userInfo = new FcpUserInfo(fcpUser);

		List<FcpUserRight> fcpUserRightsList = (List<FcpUserRight>) userInfoMap.get("fcpUserRightsList");
		if (fcpUserRightsList != null && !fcpUserRightsList.isEmpty()) {
			FcpUserRight fcpUserRight = fcpUserRightsList.get(0);
			userInfo.setUserRight(fcpUserRight);
		}

		List<FcpUserPref> fcpUserPrefsList = (List<FcpUserPref>) userInfoMap.get("fcpUserPrefsList");
		if (fcpUserPrefsList != null && !fcpUserPrefsList.isEmpty()) {
			FcpUserPref fcpUserPref = fcpUserPrefsList.get(0);
			userInfo.setUserPref(fcpUserPref);
		}

		List<FcpUserLocation> fcpUserLocationsList = (List<FcpUserLocation>) userInfoMap.get("fcpUserLocationsList");
		// An empty list is not passed to the setter, so whatever FcpUserInfo holds by default for
		// locations stays in place.
		if (fcpUserLocationsList != null && !fcpUserLocationsList.isEmpty()) {
			userInfo.setUserLocationsList(fcpUserLocationsList);
		}
		List<FcpUserContacts> fcpUserContactsList = (List<FcpUserContacts>) userInfoMap.get("fcpUserContactsList");
		if (fcpUserContactsList != null && !fcpUserContactsList.isEmpty()) {
			userInfo.setUserContactsList(fcpUserContactsList);
		}
		return userInfo;
	}

	/**
	 * Runs a row's delete and insert in one transaction, so an insert that fails leaves the old
	 * row in place.
	 */
	private static void replaceRow(SQLiteDatabase db, String sDelete, String sInsert) {
		// The transaction covers only this one record's delete and insert, so each record commits
		// independently of the others.
		db.beginTransaction();
		try {
			db.execSQL(sDelete);
			db.execSQL(sInsert);
			// Marked successful only after both statements succeed, so endTransaction commits. If
			// either statement throws, this line is skipped and the pair is rolled back. The
			// exception is not caught here, so it reaches the caller's catch, which stops the loop
			// over the rest of the list.
			db.setTransactionSuccessful();
		} finally {
			// Runs in finally so the transaction is always ended, committing or rolling back,
			// before the caller goes on or the handle is closed.
			db.endTransaction();
		}
	}
}
