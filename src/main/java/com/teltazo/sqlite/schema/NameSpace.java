/*
 * Column-name constants matching the updateDate and hVersion columns that Creator defines.
 */
package com.teltazo.sqlite.schema;

public class NameSpace {
    public static final String COLUMN_UPDATE_DATE = "updateDate";
    public static final String HBASE_VERSION = "hVersion";
}
