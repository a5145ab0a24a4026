/*
 * Builds SQLite statement strings for the user-related tables and copies query rows back into the
 * matching value objects. Each entity type has an insert builder and a delete builder. The insert
 * builder takes its column and value text from PutValueUtil, applied to the object's toMap()
 * result. The delete builder keys its WHERE clause on userId, plus one or two more key columns for
 * some tables. The Result2 methods go the other way: they read named columns from a Cursor through
 * ResultUtil and pass each value to the object's setter. Every method is static and no state is
 * shared; the builders return null on null input, so callers must check for a null statement
 * before executing it.
 */
package com.teltazo.sqlite.table;

import android.database.Cursor;

import com.teltazo.cloud.vo.user.FcpServiceRep;
import com.teltazo.cloud.vo.user.FcpUser;
import com.teltazo.cloud.vo.user.FcpUserContacts;
import com.teltazo.cloud.vo.user.FcpUserLocation;
import com.teltazo.cloud.vo.user.FcpUserLogin;
import com.teltazo.cloud.vo.user.FcpUserPref;
import com.teltazo.cloud.vo.user.FcpUserRight;

import java.util.List;

/**
 * User 相关表的SQL组装和执行结果提取工具
 * 
 */
public class UserUtil {
	// --------------------------------------------------------------------------
	//                  SQL 组装
	// --------------------------------------------------------------------------
    public static String toInsertSql(FcpUser user){
        // A null user gives a null statement rather than an exception, so the caller has to test
        // the result before running it.
        if(null == user ){
            return null;
        }
        // Element 0 of the list is used as the column-name text and element 1 as the value text,
        // so both must list their items in the same order; a null list also gives a null
        // statement.
        List<String> columns = PutValueUtil.ToColumnValuePair(user.toMap());
        if(null == columns ){
            return null;
        }
        // The result has the shape INSERT INTO FcpUser ( cols) VALUES (vals); nothing is quoted or
        // escaped here, so the value text must already be valid SQL literals.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("INSERT INTO ");
        stringBuffer.append("FcpUser");
        stringBuffer.append(" ( ");
        stringBuffer.append(columns.get(0));
        stringBuffer.append(") ");
        stringBuffer.append("VALUES (");
        stringBuffer.append(columns.get(1));
        stringBuffer.append(")");
        return stringBuffer.toString();
    }


    /**
     * Deletes by userId alone, so every FcpUser row with that id matches.
     */
    public static String toDeleteSql(FcpUser user){
        if(null == user ){
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("DELETE FROM ");
        stringBuffer.append(" ");
        stringBuffer.append("FcpUser");
        stringBuffer.append(" WHERE ");
        stringBuffer.append("userId= ");
        // The id is appended without quotes; for userId 42 the statement reads DELETE FROM
        // FcpUser WHERE userId= 42 followed by a space and newline, and the doubled space and
        // trailing whitespace do not change its meaning.
        stringBuffer.append(user.getUserId());
        stringBuffer.append(" \n");
        return stringBuffer.toString();
    }


    /**
     * Follows the same null checks and column/value layout as the FcpUser insert, only with the
     * FcpUserLogin table name.
     */
    public static String toInsertSql(FcpUserLogin userLogin){
        if(null == userLogin ){
            return null;
        }
        List<String> columns = PutValueUtil.ToColumnValuePair(userLogin.toMap());
        if(null == columns ){
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("INSERT INTO ");
        stringBuffer.append("FcpUserLogin");
        stringBuffer.append("( ");
        stringBuffer.append(columns.get(0));
        stringBuffer.append(")  ");
        stringBuffer.append("VALUES (");
        stringBuffer.append(columns.get(1));
        // The extra trailing spaces differ from the FcpUser builder but are ignored by SQLite.
        stringBuffer.append(")  ");

        return stringBuffer.toString();
    }


    /**
     * Only userId is in the WHERE clause, so all login rows for that user are removed together.
     */
    public static String toDeleteSql(FcpUserLogin userLogin){
        if(null == userLogin ){
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("DELETE FROM ");
        stringBuffer.append(" ");
        stringBuffer.append("FcpUserLogin");
        stringBuffer.append(" WHERE ");
        stringBuffer.append("userId= ");
        stringBuffer.append(userLogin.getUserId());
        stringBuffer.append(" \n");
        return stringBuffer.toString();
    }


    /**
     * Follows the same pattern for FcpUserPref; element 0 and element 1 of the PutValueUtil list
     * again supply columns and values.
     */
    public static String toInsertSql(FcpUserPref userPref){
        if(null == userPref ){
            return null;
        }
        List<String> columns = PutValueUtil.ToColumnValuePair(userPref.toMap());
        if(null == columns ){
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("INSERT INTO ");
        stringBuffer.append("FcpUserPref");
        stringBuffer.append("( ");
        stringBuffer.append(columns.get(0));
        stringBuffer.append(")  ");
        stringBuffer.append("VALUES (");
        stringBuffer.append(columns.get(1));
        stringBuffer.append(")  ");

        return stringBuffer.toString();
    }

    /**
     * Pref rows are matched on the pair userId and prefType, so only the one preference type named
     * by the object is removed, not the user's other preferences.
     */
    public static String toDeleteSql(FcpUserPref userPref){
        if(null == userPref ){
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("DELETE FROM ");
        stringBuffer.append(" ");
        stringBuffer.append("FcpUserPref");
        stringBuffer.append(" WHERE ");
        stringBuffer.append("userId= ");
        stringBuffer.append(userPref.getUserId());
        // The tab and space only separate the userId condition from the AND clause.
        stringBuffer.append("\t ");
        stringBuffer.append(" and prefType = '");
        // escape single quotes so the value cannot break out of the SQL literal
        String prefType = userPref.getPrefType();
        // Doubling each quote keeps the literal closed, so a prefType of it's is written as
        // 'it''s'. A null prefType is joined by string concatenation as the word null, giving
        // prefType = 'null'.
        stringBuffer.append((prefType == null ? null : prefType.replace("'", "''"))+"'");
        stringBuffer.append(" \n");
        return stringBuffer.toString();
    }

    /**
     * Builds the FcpUserRight insert from the same two-element column/value list.
     */
    public static String toInsertSql(FcpUserRight userRight){
        if(null == userRight ){
            return null;
        }
        List<String> columns = PutValueUtil.ToColumnValuePair(userRight.toMap());
        if(null == columns ){
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("INSERT INTO ");
        stringBuffer.append("FcpUserRight");
        stringBuffer.append("( ");
        stringBuffer.append(columns.get(0));
        stringBuffer.append(")  ");
        stringBuffer.append("VALUES (");
        stringBuffer.append(columns.get(1));
        stringBuffer.append(")  ");

        return stringBuffer.toString();
    }
    /**
     * Rights rows are matched on userId alone.
     */
    public static String toDeleteSql(FcpUserRight userRight){
        if(null == userRight ){
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("DELETE FROM ");
        stringBuffer.append(" ");
        stringBuffer.append("FcpUserRight");
        stringBuffer.append(" WHERE ");
        stringBuffer.append("userId= ");
        stringBuffer.append(userRight.getUserId());
        stringBuffer.append(" \n");
        return stringBuffer.toString();
    }

    /**
     * Builds the FcpUserLocation insert the same way.
     */
    public static String toInsertSql(FcpUserLocation location){
        if(null == location ){
            return null;
        }
        List<String> columns = PutValueUtil.ToColumnValuePair(location.toMap());
        if(null == columns ){
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("INSERT INTO ");
        stringBuffer.append("FcpUserLocation");
        stringBuffer.append("( ");
        stringBuffer.append(columns.get(0));
        stringBuffer.append(")  ");
        stringBuffer.append("VALUES (");
        stringBuffer.append(columns.get(1));
        stringBuffer.append(")  ");

        return stringBuffer.toString();
    }
    /**
     * Location rows need two keys, userId and locNo.
     */
    public static String toDeleteSql(FcpUserLocation location){
        if(null == location ){
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("DELETE FROM ");
        stringBuffer.append(" ");
        stringBuffer.append("FcpUserLocation");
        stringBuffer.append(" WHERE ");
        stringBuffer.append("userId= ");
        stringBuffer.append(location.getUserId());
        stringBuffer.append("\t ");
        stringBuffer.append(" and locNo = '");
        // The location number is written inside quotes. For userId 7 and locNo 2 the condition
        // becomes userId= 7, then a tab and spaces, then and locNo = '2'.
        stringBuffer.append(location.getLocNo() + "'");
        stringBuffer.append(" \n");
        return stringBuffer.toString();
    }


    /**
     * Builds the FcpUserContacts insert the same way; its closing parenthesis has no trailing
     * spaces.
     */
    public static String toInsertSql(FcpUserContacts contact){
        if(null == contact ){
            return null;
        }
        List<String> columns = PutValueUtil.ToColumnValuePair(contact.toMap());
        if(null == columns ){
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("INSERT INTO ");
        stringBuffer.append("FcpUserContacts");
        stringBuffer.append("( ");
        stringBuffer.append(columns.get(0));
        stringBuffer.append(")  ");
        stringBuffer.append("VALUES (");
        stringBuffer.append(columns.get(1));
        stringBuffer.append(")");
        return stringBuffer.toString();
    }

    /**
     * Contacts need three keys: userId, locNo and contactNo.
     */
    public static String toDeleteSql(FcpUserContacts contact){
        if(null == contact ){
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("DELETE FROM ");
        stringBuffer.append(" ");
        stringBuffer.append("FcpUserContacts");
        stringBuffer.append(" WHERE ");
        stringBuffer.append("userId= ");
        stringBuffer.append(contact.getUserId());
        stringBuffer.append("\t ");
        stringBuffer.append(" and locNo = '");
        stringBuffer.append(contact.getLocNo() + "'");
        stringBuffer.append("\t ");
        stringBuffer.append(" and contactNo = '");
        // For userId 7, locNo 2 and contactNo 1 the clause is userId= 7 and locNo = '2' and
        // contactNo = '1'. Tabs separate the conditions, and the last two numbers are quoted.
        stringBuffer.append(contact.getContactNo() + "'");
        stringBuffer.append(" \n");
        return stringBuffer.toString();
    }

	// --------------------------------------------------------------------------
	//                  SelectResult -> Model
	// --------------------------------------------------------------------------
    public static void Result2FcpUser(Cursor rs, FcpUser user){
        // A null cursor or target returns at once and leaves the object untouched.
        if(null == rs || null == user){
            return;
        }
        // The cursor is never moved here, so the caller must already have placed it on a row, for
        // example with moveToFirst or moveToNext. Each field is then overwritten from that row by
        // column name.
        user.setUserId(ResultUtil.getRsLong(rs,"userId"));
        // The column string is hVersion while the setter is setHversion; only the string has to
        // match the table's column name.
        user.setHversion(ResultUtil.getRsInt(rs, "hVersion"));
        user.setFromType(ResultUtil.getRsInt(rs, "fromType"));
        user.setLoginId(ResultUtil.getRsString(rs, "loginId"));
        user.setLastName(ResultUtil.getRsString(rs, "lastName"));
        user.setFirstName(ResultUtil.getRsString(rs, "firstName"));
        user.setEntryId(ResultUtil.getRsLong(rs,"entryId"));
        // The three audit pairs are read in the same order in each reader: entry, delete, then
        // update, each as an id read with getRsLong and a date read with getRsDate.
        user.setEntryDate(ResultUtil.getRsDate(rs,"entryDate"));
        user.setDeleteId(ResultUtil.getRsLong(rs,"deleteId"));
        user.setDeleteDate(ResultUtil.getRsDate(rs,"deleteDate"));
        user.setUpdateId(ResultUtil.getRsLong(rs,"updateId"));
        user.setUpdateDate(ResultUtil.getRsDate(rs,"updateDate"));
    }

    /**
     * Reads the current row into a login object and returns early on a null cursor or target, like
     * the other readers.
     */
    public static void Result2FcpUserLogin(Cursor rs, FcpUserLogin userLogin){
        if(null == rs || null == userLogin){
            return;
        }
        userLogin.setUserId(ResultUtil.getRsLong(rs,"userId"));
        // The active, isTempPwdLogin and remindMail flags are read as ints, so the object holds
        // them as numbers rather than booleans.
        userLogin.setActive(ResultUtil.getRsInt(rs, "active"));
        userLogin.setPassword(ResultUtil.getRsString(rs, "password"));
        userLogin.setLastLoginDate(ResultUtil.getRsDate(rs,"lastLoginDate"));
        userLogin.setLastFailDate(ResultUtil.getRsDate(rs,"lastFailDate"));
        userLogin.setLastPwdDate(ResultUtil.getRsDate(rs,"lastPwdDate"));
        // failureCount comes back as an int from the failureCount column.
        userLogin.setFailureCount(ResultUtil.getRsInt(rs,"failureCount"));
        userLogin.setStatusDatetime(ResultUtil.getRsDate(rs,"statusDatetime"));
        userLogin.setStatusUpdateId(ResultUtil.getRsLong(rs,"statusUpdateId"));
        userLogin.setIsTempPwdLogin(ResultUtil.getRsInt(rs,"isTempPwdLogin"));
        userLogin.setRemindMail(ResultUtil.getRsInt(rs,"remindMail"));
    }

    /**
     * Has no matching SQL builder here; it only maps a row that the caller has already queried.
     */
    public static void Result2FcpServiceRep(Cursor rs, FcpServiceRep rep){
        if(null == rs || null == rep){
            return;
        }
        // repId and companyNo are read as ints while userId is read as a long, so the key types
        // differ between the rep and the user it points to.
        rep.setRepId(ResultUtil.getRsInt(rs, "repId"));
        rep.setHversion(ResultUtil.getRsInt(rs, "hVersion"));
        rep.setUserId(ResultUtil.getRsLong(rs,"userId"));
        rep.setTitle(ResultUtil.getRsString(rs, "title"));
        rep.setPhoneNo(ResultUtil.getRsString(rs, "phoneNo"));
        rep.setNickName(ResultUtil.getRsString(rs, "nickName"));
        rep.setCompanyNo(ResultUtil.getRsInt(rs,"companyNo"));
        rep.setUserLoc(ResultUtil.getRsInt(rs,"userLoc"));
        // blackout is stored and read as a string.
        rep.setBlackout(ResultUtil.getRsString(rs,"blackout"));
        rep.setEntryId(ResultUtil.getRsLong(rs, "entryId"));
        rep.setEntryDate(ResultUtil.getRsDate(rs, "entryDate"));
        rep.setDeleteId(ResultUtil.getRsLong(rs, "deleteId"));
        rep.setDeleteDate(ResultUtil.getRsDate(rs, "deleteDate"));
        rep.setUpdateId(ResultUtil.getRsLong(rs, "updateId"));
        rep.setUpdateDate(ResultUtil.getRsDate(rs, "updateDate"));
    }

    /**
     * Fills a location from the current row; the caller positions the cursor.
     */
    public static void Result2FcpUserLocation(Cursor rs, FcpUserLocation fcpUserLocation){
        if(null == rs || null == fcpUserLocation){
            return;
        }
        fcpUserLocation.setUserId(ResultUtil.getRsLong(rs, "userId"));
        // locNo is read back as an int, although the delete builder writes it inside quotes.
        fcpUserLocation.setLocNo(ResultUtil.getRsInt(rs, "locNo"));
        fcpUserLocation.setHversion(ResultUtil.getRsInt(rs, "hVersion"));
        fcpUserLocation.setLocType(ResultUtil.getRsInt(rs, "locType"));
        fcpUserLocation.setLocName(ResultUtil.getRsString(rs, "locName"));
        fcpUserLocation.setPrimaryContact(ResultUtil.getRsInt(rs, "primaryContact"));
        fcpUserLocation.setStreetAddress(ResultUtil.getRsString(rs, "streetAddress"));
        fcpUserLocation.setPoBox(ResultUtil.getRsString(rs, "poBox"));
        fcpUserLocation.setCity(ResultUtil.getRsString(rs, "city"));
        fcpUserLocation.setState(ResultUtil.getRsString(rs, "state"));
        fcpUserLocation.setZipCode(ResultUtil.getRsString(rs, "zipCode"));
        fcpUserLocation.setCountry(ResultUtil.getRsString(rs, "country"));
        fcpUserLocation.setEntryId(ResultUtil.getRsLong(rs, "entryId"));
        fcpUserLocation.setEntryDate(ResultUtil.getRsDate(rs, "entryDate"));
        fcpUserLocation.setDeleteId(ResultUtil.getRsLong(rs, "deleteId"));
        fcpUserLocation.setDeleteDate(ResultUtil.getRsDate(rs, "deleteDate"));
        fcpUserLocation.setUpdateId(ResultUtil.getRsLong(rs, "updateId"));
        fcpUserLocation.setUpdateDate(ResultUtil.getRsDate(rs, "updateDate"));
    }

    /**
     * Fills a contact from the current row, including the three columns the contact delete uses as
     * keys.
     */
    public static void Result2FcpUserContacts(Cursor rs, FcpUserContacts fcpUserContact){
        if(null == rs || null == fcpUserContact){
            return;
        }
        fcpUserContact.setUserId(ResultUtil.getRsLong(rs, "userId"));
        fcpUserContact.setLocNo(ResultUtil.getRsInt(rs, "locNo"));
        // contactNo and locNo are both read as ints and, with userId, identify the row.
        fcpUserContact.setContactNo(ResultUtil.getRsInt(rs, "contactNo"));
        fcpUserContact.setHversion(ResultUtil.getRsInt(rs, "hVersion"));
        fcpUserContact.setContactType(ResultUtil.getRsInt(rs, "contactType"));
        fcpUserContact.setTitle(ResultUtil.getRsString(rs, "title"));
        fcpUserContact.setContactName(ResultUtil.getRsString(rs, "contactName"));
        fcpUserContact.setEmailAddress(ResultUtil.getRsString(rs, "emailAddress"));
        fcpUserContact.setPhoneNo(ResultUtil.getRsString(rs, "phoneNo"));
        fcpUserContact.setFaxNo(ResultUtil.getRsString(rs, "faxNo"));
        fcpUserContact.setEntryId(ResultUtil.getRsLong(rs, "entryId"));
        fcpUserContact.setEntryDate(ResultUtil.getRsDate(rs, "entryDate"));
        fcpUserContact.setDeleteId(ResultUtil.getRsLong(rs, "deleteId"));
        fcpUserContact.setDeleteDate(ResultUtil.getRsDate(rs, "deleteDate"));
        fcpUserContact.setUpdateId(ResultUtil.getRsLong(rs, "updateId"));
        fcpUserContact.setUpdateDate(ResultUtil.getRsDate(rs, "updateDate"));
    }

    /**
     * Fills the rights object: an isAdmin int plus the audit columns.
     */
    public static void Result2FcpUserRight(Cursor rs, FcpUserRight fcpUserRight){
        if(null == rs || null == fcpUserRight){
            return;
        }
        fcpUserRight.setUserId(ResultUtil.getRsLong(rs, "userId"));
        fcpUserRight.setIsAdmin(ResultUtil.getRsInt(rs, "isAdmin"));
        fcpUserRight.setEntryId(ResultUtil.getRsLong(rs, "entryId"));
        fcpUserRight.setEntryDate(ResultUtil.getRsDate(rs, "entryDate"));
        fcpUserRight.setDeleteId(ResultUtil.getRsLong(rs, "deleteId"));
        fcpUserRight.setDeleteDate(ResultUtil.getRsDate(rs, "deleteDate"));
        fcpUserRight.setUpdateId(ResultUtil.getRsLong(rs, "updateId"));
        fcpUserRight.setUpdateDate(ResultUtil.getRsDate(rs, "updateDate"));
    }

    /**
     * Pref rows carry only updateDate among the audit columns, so the entry and delete fields are
     * not read here.
     */
    public static void Result2FcpUserPref(Cursor rs, FcpUserPref fcpUserPref){
        if(null == rs || null == fcpUserPref){
            return;
        }
        fcpUserPref.setUserId(ResultUtil.getRsLong(rs, "userId"));
        // prefType is read back as a plain string; the quote doubling in the delete builder
        // affects only the SQL text, not the stored value.
        fcpUserPref.setPrefType(ResultUtil.getRsString(rs, "prefType"));
        fcpUserPref.setPref(ResultUtil.getRsString(rs, "pref"));
        fcpUserPref.setUpdateDate(ResultUtil.getRsDate(rs, "updateDate"));
    }
}
