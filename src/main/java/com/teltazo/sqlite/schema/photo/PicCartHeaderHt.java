/*
 * Keeps the PicCartHeader schema as constants: 26 column names, the CREATE TABLE statement, a
 * unique key index, a second non-unique index and a drop statement. Its (homeAcctNo, cartId) key
 * matches the first two columns of PicCartDetail's key, so line rows can be matched to a header on
 * those two columns. Create the table before either index, and drop it first to rebuild.
 */
package com.teltazo.sqlite.schema.photo;

public class PicCartHeaderHt {

    public final static String TABLE = "PicCartHeader";

    /**
     * Same order as the columns of pic_cart_header_C.
     */
    public final static String[] COLUMN = {
            "homeAcctNo",
            "cartId",
            "hVersion",
            "cartNo",
            "serviceTerr",
            "cartStatus",
            "cartDate",
            "cartTotalFile",
            "cartTotalSize",
            "cartFromType",
            "comment",
            "folderLevel0",
            "folderLevel1",
            "folderLevel2",
            "uploadFlag",
            "uploadDate",
            "uploadUser",
            "cartModel",
            "toAcctNo",
            "toUserId",
            "entryId",
            "entryDate",
            "deleteId",
            "deleteDate",
            "updateId",
            "updateDate"
    };

    /**
     * cartId is the INT key, while cartNo is a separate VARCHAR(30) that no index constrains, so
     * two carts may share a cartNo. folderLevel0 to folderLevel2 use the same VARCHAR(8) width as
     * in HomeCloudFolder.
     */
    public static final String pic_cart_header_C = " CREATE TABLE PicCartHeader ( \n"
            + "\thomeAcctNo\tINT\t\tNOT\tNULL, \n"
            + "\tcartId\t\tINT\t    NOT\tNULL, \n"
            + "\thVersion\tINT\t     \tNULL, \n"
            + "\tcartNo\t\t\tVARCHAR(30)\tNULL, \n"
            + "\tserviceTerr\tINT\t     \tNULL, \n"
            + "\tcartStatus\t\tVARCHAR(10)\tNULL, \n"
            + "\tcartDate\t\tDATETIME    NULL, \n"
            + "\tcartTotalFile\t\tINT\t   \tNULL, \n"
            + "\tcartTotalSize\t\tDECIMAL(10, 2) \tNULL, \n"
            + "\tcartFromType\t\tINT\t     \t\tNULL, \n"
            + "\tcomment\t\t\t\tVARCHAR(120) \tNULL, \n"
            + "\tfolderLevel0\t\tVARCHAR(8) \t\tNULL, \n"
            + "\tfolderLevel1\t\tVARCHAR(8) \t\tNULL, \n"
            + "\tfolderLevel2 \t\tVARCHAR(8) \t\tNULL, \n"
            + "\tuploadFlag\t\t\tVARCHAR(2)\t\tNULL, \n"
            + "\tuploadDate\t\t\tDATETIME\tNULL, \n"
            + "\tuploadUser\t\t\tINT\t     \tNULL, \n"
            + "\tcartModel\t\t\tINT\t     \tNULL, \n"
            + "\ttoAcctNo\t\t\tINT\t     \tNULL, \n"
            + "\ttoUserId\t\t\tINT\t     \tNULL, \n"
            + "\tentryId\t\tINT    \t NULL, \n"
            + "\tentryDate\t \tDATETIME NULL, \n"
            + "\tdeleteId      \tINT \t NULL, \n"
            + "\tdeleteDate    \tDATETIME NULL, \n"
            + "\tupdateId      \tINT \t NULL, \n"
            + "\tupdateDate    \tDATETIME NULL \n"
            + " ) ";

    public static final String pic_cart_header_I1 =
            " CREATE UNIQUE INDEX pic_cart_header_I1 ON PicCartHeader(homeAcctNo, cartId) ";

    /**
     * With homeAcctNo leading, this index serves per-account queries that filter or sort by
     * updateDate.
     */
    public static final String pic_cart_header_I2 =
            " CREATE INDEX pic_cart_header_I2 ON PicCartHeader(homeAcctNo, updateDate) ";

    public static final String pic_cart_header_D = " DROP TABLE IF EXISTS PicCartHeader ";
}
