/*
 * Reads one named column from a Cursor's current row as Integer, Long, String, Date or Double.
 * Each method returns null only when the cursor itself is null.
 */
package com.teltazo.sqlite.table;

import android.database.Cursor;

import com.teltazo.cloud.vo.VoFormat;

import java.util.Date;

public class ResultUtil {
    public static Integer getRsInt(Cursor rs, String postfix) {
        if (rs == null) return null;
        // The name is looked up on every call. The date variant reads the column as text and hands
        // it to VoFormat.cvtDate for parsing.
        int rsColumn = rs.getColumnIndex(postfix);
        return rs.getInt(rsColumn);
    }

    public static Long getRsLong(Cursor rs, String postfix) {
        if (rs == null) return null;
        int rsColumn = rs.getColumnIndex(postfix);
        return rs.getLong(rsColumn);
    }

    public static String getRsString(Cursor rs, String postfix) {
        if (rs == null) return null;
        int rsColumn = rs.getColumnIndex(postfix);
        return rs.getString(rsColumn);
    }

    public static Date getRsDate(Cursor rs, String postfix) {
        if (rs == null) return null;
        int rsColumn = rs.getColumnIndex(postfix);
        return VoFormat.cvtDate(rs.getString(rsColumn));
    }

    public static Double getRsDouble(Cursor rs, String postfix) {
        if (rs == null) return null;
        int rsColumn = rs.getColumnIndex(postfix);
        return rs.getDouble(rsColumn);
    }
}
