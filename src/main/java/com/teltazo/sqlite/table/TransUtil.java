/*
 * Builds SQLite INSERT and DELETE statement text for TransactionPush rows and fills a
 * TransactionPush from the current row of a Cursor, following the same pattern as the photo
 * tables.
 */
package com.teltazo.sqlite.table;

import android.database.Cursor;

import com.teltazo.cloud.vo.transaction.TransactionPush;

import java.util.List;

public class TransUtil {
    /**
     * 取得Insert档语法
     */
    public static String toInsertSql(TransactionPush trans) {
        if (trans == null) return null;

        // Null-valued fields are left out, and every value is quoted and has its single quotes
        // doubled.
        List<String> cvList = PutValueUtil.ToColumnValuePair(trans.toMap());

        if (cvList == null)
            return null;

        StringBuffer result = new StringBuffer();

        result.append("INSERT INTO ");
        result.append("TransactionPush");
        result.append("( ");
        result.append(cvList.get(0));
        result.append(")  ");
        result.append("VALUES (");
        result.append(cvList.get(1));
        result.append(")  ");

        return result.toString();
    }

    /**
     * 取得Delete档语法<br>
     */
    public static String toDeleteSql(TransactionPush trans) {
        if (trans == null) return null;

        StringBuffer result = new StringBuffer();

        result.append("DELETE FROM  ");
        result.append("TransactionPush");
        // Rows are identified by id alone, which is appended without quotes.
        result.append(" WHERE id = ");
        result.append(trans.getId());
        result.append(" \n");
        return result.toString();
    }

    /**
     * ResultSet2TransPush
     */
    public static void rs2Trans(Cursor rs, TransactionPush trans) {
        // Does nothing if either argument is null. The cursor must already be on a row, and
        // createDate is parsed from the column's text.
        if (rs == null || trans == null)
            return;
        trans.setId(ResultUtil.getRsLong(rs,"id"));
        trans.setHversion(ResultUtil.getRsInt(rs,"hVersion"));
        trans.setHomeAcctNo(ResultUtil.getRsLong(rs,"homeAcctNo"));
        trans.setTransType(ResultUtil.getRsInt(rs,"transType"));
        trans.setTransDesc(ResultUtil.getRsString(rs,"transDesc"));
        trans.setTransDetail(ResultUtil.getRsString(rs,"transDetail"));
        trans.setCreateDate(ResultUtil.getRsDate(rs,"createDate"));
        trans.setCreateId(ResultUtil.getRsLong(rs,"createId"));
    }
}
