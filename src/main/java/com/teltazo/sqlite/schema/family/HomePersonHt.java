/*
 * Supplies the HomePerson schema as constants: 21 column names, the CREATE TABLE statement, a
 * unique index and a drop statement. The index must be created after home_person_C runs, and
 * home_person_D removes the table first when rebuilding.
 */
package com.teltazo.sqlite.schema.family;

public class HomePersonHt {

    public final static String TABLE = "HomePerson";

    /**
     * Same order as the columns declared in home_person_C.
     */
    public final static String[] COLUMN = {
            "homeAcctNo",
            "personNo",
            "hVersion",
            "roleName",
            "userId",
            "locNo",
            "contactNo",
            "nickName",
            "restricted",
            "discontinued",
            "lastName",
            "firstName",
            "phoneNo",
            "isAdmin",
            "headerImg",
            "entryId",
            "entryDate",
            "deleteId",
            "deleteDate",
            "updateId",
            "updateDate"
    };

    /**
     * isAdmin is an INT rather than a boolean column, and like every column except the two keys it
     * accepts NULL.
     */
    public static final String home_person_C = " CREATE TABLE HomePerson ( \n"
            + "\thomeAcctNo\tINT NOT NULL, \n"
            + "\tpersonNo\t\tINT NOT NULL, \n"
            + "\thVersion\t\tINT \tNULL, \n"
            + "\troleName\tVARCHAR(60) \tNULL, \n"
            + "\tuserId\t\tINT    \t\tNULL, \n"
            + "\tlocNo\t\tINT\t    \t\tNULL, \n"
            + "\tcontactNo\tINT\t    \t\tNULL, \n"
            + "\tnickName\tVARCHAR(60)  \tNULL, \n"
            + "\trestricted\t\tCHAR(1)\t\tNULL, \n"
            + "\tdiscontinued\tCHAR(1)\t\tNULL, \n"
            + "\tlastName\t\tVARCHAR(32)\t\tNULL, \n"
            + "\tfirstName\t\tVARCHAR(32)\t\tNULL, \n"
            + "\tphoneNo\t\tVARCHAR(32)\t\tNULL, \n"
            + "\tisAdmin\t\tINT\t     \tNULL, \n"
            + "\theaderImg\t\tINT\t     \tNULL, \n"
            + "\tentryId\t\tINT    \t NULL, \n"
            + "\tentryDate\t \tDATETIME NULL, \n"
            + "\tdeleteId      \tINT \t NULL, \n"
            + "\tdeleteDate    \tDATETIME NULL, \n"
            + "\tupdateId      \tINT \t NULL, \n"
            + "\tupdateDate    \tDATETIME NULL\t \n"
            + " ) ";

    /**
     * The key pairs account with person, so person number 1 may recur under accounts 10 and 11,
     * but not twice under account 10.
     */
    public static final String home_person_I1 =
            " CREATE UNIQUE INDEX home_person_I1 ON HomePerson(homeAcctNo, personNo) ";

    public static final String home_person_D = " DROP TABLE IF EXISTS HomePerson ";
}
