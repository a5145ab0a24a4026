/*
 * Defines PicCartDetail as constants: 21 column names, the CREATE TABLE statement, a unique key
 * index, a second non-unique index and a drop statement. Rows share homeAcctNo and cartId with
 * PicCartHeader's key and add cartLineNo, and the file columns repeat HomeCloudFile's, with
 * fileSize as a decimal. Both index statements run after pic_cart_detail_C, and dropping the table
 * drops its indexes with it.
 */
package com.teltazo.sqlite.schema.photo;

public class PicCartDetailHt {

    public final static String TABLE = "PicCartDetail";

    /**
     * Same order as the columns of pic_cart_detail_C.
     */
    public final static String[] COLUMN = {
            "homeAcctNo",
            "cartId",
            "cartLineNo",
            "hVersion",
            "lineStatus",
            "fileNo",
            "fileType",
            "fileName", "location", "comment", "createDate",
            "fileSize", "voiceFile", "refNo", "refType",
            "entryId",
            "entryDate",
            "deleteId",
            "deleteDate",
            "updateId",
            "updateDate"
    };

    public static final String pic_cart_detail_C = " CREATE TABLE PicCartDetail ( \n"
            + "\thomeAcctNo\tINT\t\tNOT\tNULL, \n"
            + "\tcartId\t\tINT \tNOT\tNULL, \n"
            + "\tcartLineNo\tINT \tNOT\tNULL, \n"
            + "\thVersion\tINT\t\tNULL, \n"
            + "\tlineStatus\t\tVARCHAR(10)\tNULL, \n"
            + "    fileNo         INT  \t\tNULL, \n"
            + "    fileType       INT  \t\tNULL, \n"
            + "    fileName       VARCHAR(128) NULL, \n"
            + "    location        VARCHAR(128) NULL, \n"
            + "    comment         VARCHAR(128) NULL, \n"
            + "    createDate \tDATETIME \t NULL, \n"
            + "    fileSize\t    DECIMAL(10, 2) NULL, \n"
            + "    voiceFile      VARCHAR(128) NULL, \n"
            + "    refNo\t        INT \t\t NULL, \n"
            + "    refType\t    INT \t\t NULL, \n"
            + "\tentryId\t\tINT    \t NULL, \n"
            + "\tentryDate\t \tDATETIME NULL, \n"
            + "\tdeleteId      \tINT \t NULL, \n"
            + "\tdeleteDate    \tDATETIME NULL, \n"
            + "\tupdateId      \tINT \t NULL, \n"
            + "\tupdateDate    \tDATETIME NULL \n"
            + " ) ";

    /**
     * Because homeAcctNo and cartId lead this key, it also serves lookups of every line of one
     * cart.
     */
    public static final String pic_cart_detail_I1 =
            " CREATE UNIQUE INDEX pic_cart_detail_I1 ON PicCartDetail(homeAcctNo, cartId, cartLineNo) ";

    /**
     * updateDate leads, so this index helps queries that filter on updateDate, or on updateDate
     * and lineStatus, but not on lineStatus alone.
     */
    public static final String pic_cart_detail_I2 =
            " CREATE INDEX pic_cart_detail_I2 ON PicCartDetail(updateDate, lineStatus) ";

    public static final String pic_cart_detail_D = " DROP TABLE IF EXISTS PicCartDetail ";
}
