/*
 * Describes the HomeCloudFolderDetail table as constants: its column list, CREATE TABLE text, a
 * four-column unique index and a drop statement. It repeats HomeCloudFolder's homeAcctNo and
 * folderLevel0 key columns and its eight count and size columns, and adds a date and a
 * one-character flag to the key.
 */
package com.teltazo.sqlite.schema.photo;

public class HomeCloudFolderDetailHt {

    public final static String TABLE = "HomeCloudFolderDetail";

    /**
     * COLUMN puts dateFlag and catFlag before folderLevel0, but the CREATE statement declares
     * folderLevel0 second, so positions 1 to 3 differ from the table's column order.
     */
    public final static String[] COLUMN = {
            "homeAcctNo",
            "dateFlag",
            "catFlag",
            "folderLevel0",
            "hVersion",
            "fileList",
            "updateComment",
            "updateDate",
            "updateId",
            "imageCount", "videoCount", "musicCount", "documentCount",
            "imageSize", "videoSize", "musicSize", "documentSize"
    };

    public static final String home_cloud_folder_detail_C = " CREATE TABLE HomeCloudFolderDetail ( \n"
            + "\thomeAcctNo\tINT NOT NULL, \n"
            + "\tfolderLevel0\tVARCHAR(8) NOT NULL, \n"
            + "\tdateFlag       DATE NOT NULL, \n"
            + "\tcatFlag        CHAR(1) NOT NULL, \n"
            + "\thVersion\t\tINT \t NULL, \n"
            + "\tfileList\t\tVARCHAR(2048)  NULL, \n"
            + "    updateComment  VARCHAR(128)\tNULL, \n"
            + "    updateDate     DATETIME \t\tNULL, \n"
            + "    updateId       INT \t\t\tNULL, \n"
            + "\timageCount\t\tINT NULL, \n"
            + "\tvideoCount\t\tINT NULL, \n"
            + "\tmusicCount\t\tINT NULL, \n"
            + "\tdocumentCount\tINT NULL, \n"
            + "\timageSize\t\tINT NULL, \n"
            + "\tvideoSize\t\tINT NULL, \n"
            + "\tmusicSize\t\tINT NULL, \n"
            + "\tdocumentSize\tINT NULL \n"
            + " ) ";

    /**
     * Allows one row per account, folder, date and flag, so the same folder on two dateFlag values
     * gives two rows.
     */
    public static final String home_cloud_folder_detail_I1 =
            " CREATE UNIQUE INDEX home_cloud_folder_detail_I1 ON HomeCloudFolderDetail(homeAcctNo, folderLevel0,  dateFlag, catFlag) ";

    public static final String home_cloud_folder_detail_D = " DROP TABLE IF EXISTS HomeCloudFolderDetail ";
}
