/*
 * Keeps the HomeAccount schema as constants: column names, the CREATE TABLE statement, a unique
 * index and a drop statement. Run home_account_D, home_account_C and home_account_I1 in that order
 * to rebuild the table and its key.
 */
package com.teltazo.sqlite.schema.family;

public class HomeAccountHt {

    public final static String TABLE = "HomeAccount";

    /**
     * The first 22 names follow home_account_C's column order, but the last six put each id before
     * its date, while the CREATE statement puts each date first. From index 22 on, a COLUMN
     * position does not match the table's column position: COLUMN[22] is entryId, but the 23rd
     * declared column is entryDate.
     */
    public final static String[] COLUMN = {
            "homeAcctNo",
            "hVersion",
            "homeName",
            "locName",
            "streetAddress",
            "poBox",
            "city",
            "state",
            "zipCode",
            "country",
            "phoneNo",
            "primaryContact",
            "serviceTerr",
            "companyNo",
            "restricted",
            "discontinued",
            "password",
            "lng",
            "lat",
            "radius",
            "regionId",
            "headerImg",
            "entryId",
            "entryDate",
            "deleteId",
            "deleteDate",
            "updateId",
            "updateDate"
    };

    /**
     * lng and lat are declared as VARCHAR(64), so coordinates are stored as text rather than as
     * numbers.
     */
    public static final String home_account_C = " CREATE TABLE HomeAccount ( \n"
            + "\thomeAcctNo \tINT NOT NULL, \n"
            + "\thVersion\t\tINT \tNULL, \n"
            + "\thomeName\t\tVARCHAR(60) \tNULL, \n"
            + "\tlocName\t\tvarchar(60) \tNULL, \n"
            + "\tstreetAddress\tVARCHAR(160)\tNULL, \n"
            + "\tpoBox\t\t\tVARCHAR(60)\t\tNULL, \n"
            + "\tcity\t\t\tVARCHAR(60)\t\tNULL, \n"
            + "\tstate\t\t\tVARCHAR(60)\t\tNULL, \n"
            + "\tzipCode\t\tCHAR(10)\t\tNULL, \n"
            + "\tcountry\t\t\tCHAR(2)\t\t\tNULL, \n"
            + "\tphoneNo\t\tVARCHAR(14)\t\tNULL, \n"
            + "\tprimaryContact\t\tINT\t     \tNULL, \n"
            + "\tserviceTerr\t\tINT\t     \tNULL, \n"
            + "\tcompanyNo\t\t\tINT\t     \tNULL, \n"
            + "\trestricted\t\t\tCHAR(1)\t\tNULL, \n"
            + "\tdiscontinued\t\tCHAR(1)\t\tNULL, \n"
            + "\tpassword\t\tVARCHAR(32)\t\tNULL, \n"
            + "\tlng\t\t\t\tVARCHAR(64)\t\tNULL, \n"
            + "\tlat\t\t\t\tVARCHAR(64)\t\tNULL, \n"
            + "\tradius\t\t\tINT\t     \tNULL, \n"
            + "\tregionId\t\tINT\t     \tNULL, \n"
            + "\theaderImg\t\tINT\t     \tNULL, \n"
            + "\tentryDate\t\tDATETIME    NULL, \n"
            + "\tentryId\t\t\tINT\t     \tNULL, \n"
            + "\tdeleteDate\t\tDATETIME\tNULL, \n"
            + "\tdeleteId\t\t\tINT\t     \tNULL, \n"
            + "\tupdateDate\t\tDATETIME\tNULL, \n"
            + "\tupdateId\t\t\tINT\t     \tNULL \n"
            + " ) ";

    /**
     * Only homeAcctNo is keyed, so each account number can hold just one row.
     */
    public static final String home_account_I1 =
            " CREATE UNIQUE INDEX home_account_I1 ON HomeAccount(homeAcctNo) ";

    public static final String home_account_D = " DROP TABLE IF EXISTS HomeAccount ";
}
