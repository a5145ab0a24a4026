/*
 * Holds the FamilyDetail schema as constants with no methods or state: a column-name list, a
 * CREATE TABLE statement, a unique index and a drop statement. To rebuild, run family_detail_D,
 * then family_detail_C, then family_detail_I1. The index refers to the table, so it must come
 * after the create, and CREATE TABLE without IF NOT EXISTS fails if the table is still there.
 */
package com.teltazo.sqlite.schema.family;

public class FamilyDetailHt {

    /**
     * The DDL strings below spell out FamilyDetail themselves, so changing this value alone does
     * not rename the table they create.
     */
    public final static String TABLE = "FamilyDetail";

    /**
     * Nineteen names in the same order as the columns of family_detail_C, so a column added to one
     * must be added to the other.
     */
    public final static String[] COLUMN = {
            "homeAcctNo",
            "familyMember",
            "hVersion",
            "familyTypeTo",
            "type",
            "familyName",
            "roleName",
            "userId",
            "locNo",
            "contactNo",
            "nickName",
            "restricted",
            "discontinued",
            "entryId",
            "entryDate",
            "deleteId",
            "deleteDate",
            "updateId",
            "updateDate"
    };

    public static final String family_detail_C = " CREATE TABLE FamilyDetail ( \n"
            + "\thomeAcctNo\tINT NOT NULL, \n"
            + "\tfamilyMember\tINT NOT NULL, \n"
            + "\thVersion\t\tINT \tNULL, \n"
            + "\tfamilyTypeTo\t\tINT \tNULL, \n"
            + "\ttype\t\t\tCHAR(10) \tNULL, \n"
            + "\tfamilyName\tVARCHAR(60) NULL, \n"
            + "\troleName\tVARCHAR(60) NULL, \n"
            + "\tuserId\t\tINT  \t NULL, \n"
            + "\tlocNo\t\tINT\t\t\tNULL, \n"
            + "\tcontactNo\tINT\t\t\tNULL, \n"
            + "\tnickName\t\tVARCHAR(60) NULL, \n"
            + "\trestricted\t\tCHAR(1)\t\tNULL, \n"
            + "\tdiscontinued\tCHAR(1)\t\tNULL, \n"
            + "\tentryId\t\tINT    \t NULL, \n"
            + "\tentryDate\t \tDATETIME NULL, \n"
            + "\tdeleteId      \tINT \t NULL, \n"
            + "\tdeleteDate    \tDATETIME NULL, \n"
            + "\tupdateId      \tINT \t NULL, \n"
            + "\tupdateDate    \tDATETIME NULL \n"
            + " ) ";

    /**
     * Both key columns are NOT NULL, so each (homeAcctNo, familyMember) pair can appear only once;
     * a second row for account 5, member 2 is rejected.
     */
    public static final String family_detail_I1 =
            " CREATE UNIQUE INDEX family_detail_I1 ON FamilyDetail(homeAcctNo, familyMember) ";

    /**
     * IF EXISTS lets this run on a fresh database without raising an error.
     */
    public static final String family_detail_D = " DROP TABLE IF EXISTS FamilyDetail ";
}
