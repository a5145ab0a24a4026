/*
 * Defines the FamilyHeader table as string constants: its column names, CREATE TABLE text, a
 * unique index on the account pair and a drop statement. Run them in the order drop, create,
 * index, because the index refers to the table and neither create statement tolerates an existing
 * object.
 */
package com.teltazo.sqlite.schema.family;

public class FamilyHeaderHt {

    public final static String TABLE = "FamilyHeader";

    /**
     * Eighteen names listed in the same order that family_header_C declares them.
     */
    public final static String[] COLUMN = {
            "homeAcctFrom",
            "homeAcctTo",
            "hVersion",
            "homeRoleFrom",
            "familyTypeTo",
            "homeRoleApprove",
            "familyTypeApprove",
            "type",
            "status",
            "requestRef",
            "requestDate",
            "requestId",
            "approveRef",
            "approveDate",
            "approveId",
            "denyRef",
            "denyDate",
            "denyId"
    };

    public static final String family_header_C = " CREATE TABLE FamilyHeader ( \n"
            + "\thomeAcctFrom\tINT NOT NULL, \n"
            + "\thomeAcctTo\tINT NOT NULL, \n"
            + "\thVersion\t\tINT \tNULL, \n"
            + "\thomeRoleFrom\t\tCHAR(60) \tNULL, \n"
            + "\tfamilyTypeTo\t\tINT \tNULL, \n"
            + "\thomeRoleApprove\tCHAR(60) \tNULL, \n"
            + "\tfamilyTypeApprove\tINT \tNULL, \n"
            + "\ttype\t\t\tCHAR(10) \tNULL, \n"
            + "\tstatus\t\t\tCHAR(1)\t\tNULL, \n"
            + "\trequestRef\t\tVARCHAR(80)\tNULL, \n"
            + "\trequestDate\tDATETIME   \tNULL, \n"
            + "\trequestId\t\tINT\t     \tNULL, \n"
            + "\tapproveRef\t\tVARCHAR(80)\tNULL, \n"
            + "\tapproveDate\tDATETIME\tNULL, \n"
            + "\tapproveId\t\tINT\t     \tNULL, \n"
            + "\tdenyRef\t\tVARCHAR(80)\tNULL, \n"
            + "\tdenyDate\t\tDATETIME\tNULL, \n"
            + "\tdenyId\t\t\tINT\t     \tNULL \n"
            + " ) ";

    /**
     * The key is ordered, so rows (homeAcctFrom 1, homeAcctTo 2) and (2, 1) are distinct and may
     * both exist, while a second (1, 2) row is rejected.
     */
    public static final String family_header_I1 =
            " CREATE UNIQUE INDEX family_header_I1 ON FamilyHeader(homeAcctFrom, homeAcctTo) ";

    public static final String family_header_D = " DROP TABLE IF EXISTS FamilyHeader ";
}
