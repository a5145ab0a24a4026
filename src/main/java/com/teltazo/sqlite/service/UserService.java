/*
 * Reads and writes a user's rows in the local SQLite database: single-row lookups by id, login or
 * household person, assembly of a full profile, and bulk saves that replace rows. Each method that
 * touches the database opens a handle from the shared FcpDatabase helper, runs its statements, and
 * passes the handle to helper.close in a finally block, so no handle is kept between calls. Reads
 * map cursor rows into value objects through UserUtil's Result2 converters. Writes send every
 * object through replaceRow, which runs the delete and insert SQL generated for that object in one
 * transaction. Where SQLException is caught it is only printed, so callers get null or a partial
 * result instead of an exception.
 */
package com.teltazo.sqlite.service;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.teltazo.cloud.vo.account.FcpUserInfo;
import com.teltazo.cloud.vo.user.FcpServiceRep;
import com.teltazo.cloud.vo.user.FcpUser;
import com.teltazo.cloud.vo.user.FcpUserContacts;
import com.teltazo.cloud.vo.user.FcpUserLocation;
import com.teltazo.cloud.vo.user.FcpUserLogin;
import com.teltazo.cloud.vo.user.FcpUserPref;
import com.teltazo.cloud.vo.user.FcpUserRight;
import com.teltazo.sqlite.FcpDatabase;
import com.teltazo.sqlite.table.UserUtil;

import java.util.ArrayList;
import java.util.List;

public class UserService implements UserSql {

    /**
     * Supplies every database handle this class uses, and gets each handle back through close(db)
     * once the call is done.
     */
    private FcpDatabase helper;

    /**
     * Builds its own FcpDatabase from the given context, so each UserService instance has a
     * separate helper.
     */
    public UserService(Context context) {
        helper = new FcpDatabase(context);
    }

    /**
     * Writes the numeric id directly into the query text and returns the first matching FcpUser
     * row. The result is null when no row matches or when the query throws SQLException.
     */
    public FcpUser getUserByUserId(long userId) {
        FcpUser mFcpUser = null;
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT a.* " +
                    "FROM FcpUser a " +
                    "where a.userId = " + userId, new String[]{});
            // A new cursor sits before the first row, so moveToFirst must run before UserUtil
            // reads any column.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                mFcpUser = new FcpUser();
                UserUtil.Result2FcpUser(cursor, mFcpUser);
            }
            cursor.close();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            helper.close(db);
        }
        return mFcpUser;
    }

    /**
     * Finds the user joined to a HomePerson record. The two arguments bind in order to the
     * home-account-number and person-number placeholders of get_user_by_person.
     */
    public FcpUser getUserByPerson(String fcpHomeAcctNo, String fcpPersonNo) {
        FcpUser mFcpUser = null;
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
            Cursor cursor = db.rawQuery(UserSql.get_user_by_person, new String[]{fcpHomeAcctNo, fcpPersonNo});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                mFcpUser = new FcpUser();
                UserUtil.Result2FcpUser(cursor, mFcpUser);
            }
            cursor.close();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            helper.close(db);
        }
        return mFcpUser;
    }

    /**
     * Deletes stored login data by passing UserUtil a login object that carries only the userId.
     * Which rows the generated delete matches depends on that object's fields. No insert follows,
     * unlike replaceRow.
     */
    public void cleanFcpUserLogin(long userId) {
        FcpUserLogin logins = new FcpUserLogin();
        logins.setUserId(userId);
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
            db.execSQL(UserUtil.toDeleteSql(logins));
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            helper.close(db);
        }
    }

    /**
     * Matches the loginId column against the bound account string and returns the first row, or
     * null.
     */
    public FcpUser getUserByAcct(String shacct) {
        FcpUser mFcpUser = null;
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT a.* " +
                    "FROM FcpUser a " +
                    "where a.loginId = ?", new String[]{shacct});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                mFcpUser = new FcpUser();
                UserUtil.Result2FcpUser(cursor, mFcpUser);
            }
            cursor.close();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            helper.close(db);
        }
        return mFcpUser;
    }

    public List<FcpUser> getUsersByLogin(String likeLogin) {
        return null;
    }

    /**
     * Uses the same single-row pattern as getUserByUserId, but reads fcpUserLogin and maps the row
     * with Result2FcpUserLogin.
     */
    public FcpUserLogin getUserLoginById(long userId) {
        FcpUserLogin mFcpUserLogin = null;
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT a.* " +
                    "FROM fcpUserLogin a " +
                    "where a.userId = " + userId, new String[]{});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                mFcpUserLogin = new FcpUserLogin();
                UserUtil.Result2FcpUserLogin(cursor, mFcpUserLogin);
            }
            cursor.close();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            helper.close(db);
        }
        return mFcpUserLogin;
    }

    public List<FcpServiceRep> getRepsByLogin(String likeLogin) {
        return null;
    }

    /**
     * Joins FcpUser to fcp_service_rep on userId and filters by loginId. Only the rep table's
     * columns are selected (b.*), so the cursor holds exactly what Result2FcpServiceRep reads.
     * When several reps share one login, the first row returned is used.
     */
    public FcpServiceRep getRepByLogin(String login) {
        FcpServiceRep mFcpServiceRep = null;
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT b.* " +
                    "FROM FcpUser a, fcp_service_rep b " +
                    "where a.userId = b.userId " +
                    "and a.loginId = ?", new String[]{login});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                mFcpServiceRep = new FcpServiceRep();
                UserUtil.Result2FcpServiceRep(cursor, mFcpServiceRep);
            }
            cursor.close();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            helper.close(db);
        }
        return mFcpServiceRep;
    }

    /**
     * Stores a full profile in this order: the user row, then login, right and pref when they are
     * present, then each location and each contact. Every object gets its own replaceRow
     * transaction. An SQLException partway through therefore leaves the earlier objects saved and
     * skips the rest. A null argument returns before any database is opened.
     */
    public void saveUserInfo(FcpUserInfo fcp) {
        if (null == fcp) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            List<FcpUser> fcpUsers = new ArrayList<>();
            // fcp goes in as an FcpUser, so the loop variable's static type selects UserUtil's
            // FcpUser overloads for the user-table SQL.
            fcpUsers.add(fcp);
            for (FcpUser sp : fcpUsers) {
                String sDelete = UserUtil.toDeleteSql(sp);
                String sInsert = UserUtil.toInsertSql(sp);
                replaceRow(db, sDelete, sInsert);
            }
            // The single-valued children are each wrapped in a one-element list and replaced like
            // a list entry.
            if (fcp.getUserLogin() != null) {
                List<FcpUserLogin> logins = new ArrayList<>();
                logins.add(fcp.getUserLogin());
                for (FcpUserLogin ac : logins) {
                    replaceRow(db, UserUtil.toDeleteSql(ac), UserUtil.toInsertSql(ac));
                }
            }
            if (fcp.getUserRight() != null) {
                List<FcpUserRight> list = new ArrayList<>();
                list.add(fcp.getUserRight());
                for (FcpUserRight ac : list) {
                    replaceRow(db, UserUtil.toDeleteSql(ac), UserUtil.toInsertSql(ac));
                }
            }
            if (fcp.getUserPref() != null) {
                List<FcpUserPref> list = new ArrayList<>();
                list.add(fcp.getUserPref());
                for (FcpUserPref ac : list) {
                    replaceRow(db, UserUtil.toDeleteSql(ac), UserUtil.toInsertSql(ac));
                }
            }
            // Writes lists element by element. A null list is skipped and an empty list writes
            // nothing.
            if (fcp.getUserLocationsList() != null) {
                for (FcpUserLocation ac : fcp.getUserLocationsList()) {
                    replaceRow(db, UserUtil.toDeleteSql(ac), UserUtil.toInsertSql(ac));
                }
            }
            if (fcp.getUserContactsList() != null) {
                for (FcpUserContacts ac : fcp.getUserContactsList()) {
                    replaceRow(db, UserUtil.toDeleteSql(ac), UserUtil.toInsertSql(ac));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            helper.close(db);
        }
    }

    /**
     * Rebuilds the profile that saveUserInfo writes, querying six tables for the id one after
     * another on one open handle. Returns null when no FcpUser row exists. Otherwise a child table
     * with no rows leaves that part of the profile unset.
     */
    public FcpUserInfo getUserInfoByUserId(long id) {
        FcpUserInfo mFcpUserInfo = null;
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
            List<FcpUser> mFcpUserList = new ArrayList<>();

            Cursor cursor = db.rawQuery("SELECT a.* " +
                    "FROM FcpUser a " +
                    "where a.userId =  " + id, new String[]{});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Reads every row. A moveToNext past the last row sets the position equal to the
                // count, which ends the loop. With 2 rows, positions 0 and 1 are read, then
                // position 2 equals count 2.
                while (cursor.getCount() != cursor.getPosition()) {
                    FcpUser mFcpUser = new FcpUser();
                    UserUtil.Result2FcpUser(cursor, mFcpUser);
                    mFcpUserList.add(mFcpUser);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            if (mFcpUserList == null || mFcpUserList.isEmpty()) {
                // This early return still runs the finally block, so the handle is closed.
                return null;
            }
            // Only the first user row seeds the profile, even if the query returns more than one.
            mFcpUserInfo = new FcpUserInfo(mFcpUserList.get(0));
            List<FcpUserLogin> mFcpUserLoginList = new ArrayList<>();
            cursor = db.rawQuery("SELECT a.* " +
                    "FROM fcpUserLogin a " +
                    "where a.userId =  " + id, new String[]{});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (cursor.getCount() != cursor.getPosition()) {
                    FcpUserLogin mFcpUserLogin = new FcpUserLogin();
                    UserUtil.Result2FcpUserLogin(cursor, mFcpUserLogin);
                    mFcpUserLoginList.add(mFcpUserLogin);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            if (mFcpUserLoginList == null || mFcpUserLoginList.isEmpty()) {
            } else {
                // Only the first login row is attached. The same holds for the right and pref rows
                // below.
                mFcpUserInfo.setUserLogin(mFcpUserLoginList.get(0));
            }
            List<FcpUserRight> mFcpUserRightList = new ArrayList<>();
            cursor = db.rawQuery("SELECT a.* " +
                    "FROM FcpUserRight a " +
                    "where a.userId =  " + id, new String[]{});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (cursor.getCount() != cursor.getPosition()) {
                    FcpUserRight mFcpUserRight = new FcpUserRight();
                    UserUtil.Result2FcpUserRight(cursor, mFcpUserRight);
                    mFcpUserRightList.add(mFcpUserRight);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            if (mFcpUserRightList == null || mFcpUserRightList.isEmpty()) {
            } else {
                mFcpUserInfo.setUserRight(mFcpUserRightList.get(0));
            }
            List<FcpUserPref> mFcpUserPrefList = new ArrayList<>();
            cursor = db.rawQuery("SELECT a.* " +
                    "FROM FcpUserPref a " +
                    "where a.userId =  " + id, new String[]{});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (cursor.getCount() != cursor.getPosition()) {
                    FcpUserPref mFcpUserPref = new FcpUserPref();
                    UserUtil.Result2FcpUserPref(cursor, mFcpUserPref);
                    mFcpUserPrefList.add(mFcpUserPref);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            if (mFcpUserPrefList == null || mFcpUserPrefList.isEmpty()) {
            } else {
                mFcpUserInfo.setUserPref(mFcpUserPrefList.get(0));
            }
            List<FcpUserLocation> mFcpUserLocationList = new ArrayList<>();
            cursor = db.rawQuery("SELECT a.* " +
                    "FROM FcpUserLocation a " +
                    "where a.userId =  " + id, new String[]{});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (cursor.getCount() != cursor.getPosition()) {
                    FcpUserLocation mFcpUserLocation = new FcpUserLocation();
                    UserUtil.Result2FcpUserLocation(cursor, mFcpUserLocation);
                    mFcpUserLocationList.add(mFcpUserLocation);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            if (mFcpUserLocationList == null || mFcpUserLocationList.isEmpty()) {
            } else {
                // Locations and contacts keep every matching row, unlike the single-valued login,
                // right and pref.
                mFcpUserInfo.setUserLocationsList(mFcpUserLocationList);
            }
            List<FcpUserContacts> mFcpUserContactList = new ArrayList<>();
            cursor = db.rawQuery("SELECT a.* " +
                    "FROM FcpUserContacts a " +
                    "where a.userId =  " + id, new String[]{});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (cursor.getCount() != cursor.getPosition()) {
                    FcpUserContacts mFcpUserContact = new FcpUserContacts();
                    UserUtil.Result2FcpUserContacts(cursor, mFcpUserContact);
                    mFcpUserContactList.add(mFcpUserContact);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            if (mFcpUserContactList == null || mFcpUserContactList.isEmpty()) {
            } else {
                mFcpUserInfo.setUserContactsList(mFcpUserContactList);
            }
        } catch (SQLException e) {
            // An SQLException after the user row was read returns the partly filled profile, not
            // null.
            e.printStackTrace();
        } finally {
            helper.close(db);
        }
        return mFcpUserInfo;
    }

    /**
     * Replaces each user row in list order. A null or empty list returns before a database is
     * opened. A failure stops the loop, but rows already replaced stay, because each row commits
     * on its own.
     */
    public void insertFcpUsers(List<FcpUser> fcpUserList) {
        if (null == fcpUserList || fcpUserList.isEmpty()) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            for (FcpUser sp : fcpUserList) {
                String sDelete = UserUtil.toDeleteSql(sp);
                String sInsert = UserUtil.toInsertSql(sp);
                replaceRow(db, sDelete, sInsert);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            helper.close(db);
        }
    }

    public void insertFcpServiceReps(List<FcpServiceRep> fcpServiceReps) {
        if (null == fcpServiceReps || fcpServiceReps.isEmpty()) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            for (FcpServiceRep sp : fcpServiceReps) {
                // Service reps build their own delete and insert SQL instead of going through
                // UserUtil.
                String sDelete = sp.toDeleteSql();
                String sInsert = sp.toInsertSql();
                replaceRow(db, sDelete, sInsert);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            helper.close(db);
        }
    }

    /**
     * Applies the same per-row replace as insertFcpUsers to login rows. The methods below repeat
     * it for locations, contacts, rights and prefs.
     */
    public void insertFcpUserLogins(List<FcpUserLogin> fcpLogins) {
        if (null == fcpLogins || fcpLogins.isEmpty()) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            for (FcpUserLogin sp : fcpLogins) {
                String sDelete = UserUtil.toDeleteSql(sp);
                String sInsert = UserUtil.toInsertSql(sp);
                replaceRow(db, sDelete, sInsert);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            helper.close(db);
        }
    }

    public void insertFcpUserLocations(List<FcpUserLocation> fcpLocations) {
        if (null == fcpLocations || fcpLocations.isEmpty()) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            for (FcpUserLocation sp : fcpLocations) {
                String sDelete = UserUtil.toDeleteSql(sp);
                String sInsert = UserUtil.toInsertSql(sp);
                replaceRow(db, sDelete, sInsert);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            helper.close(db);
        }
    }

    public void insertFcpUserContacts(List<FcpUserContacts> fcpContacts) {
        if (null == fcpContacts || fcpContacts.isEmpty()) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            for (FcpUserContacts sp : fcpContacts) {
                String sDelete = UserUtil.toDeleteSql(sp);
                String sInsert = UserUtil.toInsertSql(sp);
                replaceRow(db, sDelete, sInsert);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            helper.close(db);
        }
    }

    public void insertFcpUserRights(List<FcpUserRight> fcpRights) {
        if (null == fcpRights || fcpRights.isEmpty()) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            for (FcpUserRight sp : fcpRights) {
                String sDelete = UserUtil.toDeleteSql(sp);
                String sInsert = UserUtil.toInsertSql(sp);
                replaceRow(db, sDelete, sInsert);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            helper.close(db);
        }
    }

    public void insertFcpUserPrefs(List<FcpUserPref> fcpUserPrefs) {
        if (null == fcpUserPrefs || fcpUserPrefs.isEmpty()) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            for (FcpUserPref sp : fcpUserPrefs) {
                String sDelete = UserUtil.toDeleteSql(sp);
                String sInsert = UserUtil.toInsertSql(sp);
                replaceRow(db, sDelete, sInsert);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            helper.close(db);
        }
    }

    /**
     * Runs a row's delete and insert in one transaction, so an insert that fails leaves the old
     * row in place.
     */
    private static void replaceRow(SQLiteDatabase db, String sDelete, String sInsert) {
        db.beginTransaction();
        try {
            db.execSQL(sDelete);
            db.execSQL(sInsert);
            // If either execSQL throws, this line is skipped, so endTransaction rolls back and the
            // exception goes on to the caller's catch block.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
