/*
 * Holds the HomeCloudFolder schema constants: 23 column names, the CREATE TABLE statement, a
 * unique index and a drop statement. Besides the key and three folder-level columns, each row
 * carries eight INT count and size columns and three groups of comment, date and id columns.
 */
package com.teltazo.sqlite.schema.photo;

public class HomeCloudFolderHt {

    public final static String TABLE = "HomeCloudFolder";

    /**
     * COLUMN lists folderLevel1 and folderLevel2 before hVersion, while home_cloud_folder_C
     * declares hVersion third, so positions 2 to 4 do not match the table's column order.
     */
    public final static String[] COLUMN = {
            "homeAcctNo",
            "folderLevel0",
            "folderLevel1",
            "folderLevel2",
            "hVersion",
            "folderName",
            "imageCount", "videoCount", "musicCount", "documentCount",
            "imageSize", "videoSize", "musicSize", "documentSize",
            "createComment", "createDate", "createId",
            "deleteComment", "deleteDate", "deleteId",
            "updateComment", "updateDate", "updateId"
    };

    public static final String home_cloud_folder_C = " CREATE TABLE HomeCloudFolder ( \n"
            + "\thomeAcctNo\tINT NOT NULL, \n"
            + "\tfolderLevel0\tVARCHAR(8) NOT NULL, \n"
            + "\thVersion\t\tINT \t\t  NULL, \n"
            + "\tfolderLevel1\tVARCHAR(8)  NULL, \n"
            + "\tfolderLevel2 \tVARCHAR(8)  NULL, \n"
            + "\tfolderName \tVARCHAR(128)  NULL, \n"
            + "\timageCount\t\tINT NULL, \n"
            + "\tvideoCount\t\tINT NULL, \n"
            + "\tmusicCount\t\tINT NULL, \n"
            + "\tdocumentCount\tINT NULL, \n"
            + "\timageSize\t\tINT NULL, \n"
            + "\tvideoSize\t\tINT NULL, \n"
            + "\tmusicSize\t\tINT NULL, \n"
            + "\tdocumentSize\tINT NULL, \n"
            + "    createComment  VARCHAR(128)  \tNULL, \n"
            + "    createDate     DATETIME \t\tNULL, \n"
            + "    createId       INT \t\t\tNULL, \n"
            + "    deleteComment  VARCHAR(128)  \tNULL, \n"
            + "    deleteDate     DATETIME \t\tNULL, \n"
            + "    deleteId       INT \t\t\tNULL, \n"
            + "    updateComment  VARCHAR(128)  \tNULL, \n"
            + "    updateDate     DATETIME \t\tNULL, \n"
            + "    updateId       INT \t\t\tNULL \n"
            + " ) ";

    /**
     * Only homeAcctNo and folderLevel0 form the key. folderLevel1 and folderLevel2 are not part of
     * it, so two rows with the same account and folderLevel0 but different lower levels conflict.
     */
    public static final String home_cloud_folder_I1 =
            " CREATE UNIQUE INDEX home_cloud_folder_I1 ON HomeCloudFolder(homeAcctNo, folderLevel0) ";

    public static final String home_cloud_folder_D = " DROP TABLE IF EXISTS HomeCloudFolder ";
}
