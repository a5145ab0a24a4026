/*
 * Names the FileType table and lists its eight columns as constants, with no SQL statements of its
 * own.
 */
package com.teltazo.sqlite.schema.photo;

public class FileTypeHt {

    public final static String TABLE = "FileType";

    public final static String[] COLUMN = {
            "fileType",
            "hVersion",
            "typeDesc",
            "fileCat",
            "fileFormat",
            "fileSource",
            "entryId",
            "entryDate"
    };
}
