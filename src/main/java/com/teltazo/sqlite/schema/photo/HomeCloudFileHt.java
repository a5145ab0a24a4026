/*
 * Holds the CREATE TABLE, unique index and drop statements for the HomeCloudFile table, with no
 * column-name array. The index statement depends on the table that home_cloud_file_C creates, so
 * it must run second.
 */
package com.teltazo.sqlite.schema.photo;

public class HomeCloudFileHt {

    public final static String TABLE = "HomeCloudFile";

    /**
     * No update columns are declared here, only entry and delete stamps plus delComment.
     */
    public static final String home_cloud_file_C = " CREATE TABLE HomeCloudFile ( \n"
            + "    fileNo                 INT NOT NULL, \n"
            + "    hVersion               INT \tNULL, \n"
            + "    fileType       INT \t\t\t NULL, \n"
            + "    fileName       VARCHAR(128)  NULL, \n"
            + "    homeAcctNo    INT \t\t  NULL, \n"
            + "    location        VARCHAR(128) \t NULL, \n"
            + "    comment         VARCHAR(128)  \t NULL, \n"
            + "    createDate \tDATETIME \t\t NULL, \n"
            + "    size\t        INT \tNULL, \n"
            + "    refNo\t        INT \tNULL, \n"
            + "    refType\t    INT  \tNULL, \n"
            + "    entryDate\t\tDATETIME \tNULL, \n"
            + "    entryId    \tINT \t\tNULL, \n"
            + "    delComment \tVARCHAR(64) NULL, \n"
            + "    deleteDate \tDATETIME \tNULL, \n"
            + "    deleteId   \tINT \t\tNULL \n"
            + " ) ";

    /**
     * fileNo alone is the key, so file numbers are unique across all accounts, not per homeAcctNo.
     */
    public static final String home_cloud_file_I1 =
            " CREATE UNIQUE INDEX home_cloud_file_I1 ON HomeCloudFile(fileNo) ";

    public static final String home_cloud_file_D = " DROP TABLE IF EXISTS HomeCloudFile ";
}
