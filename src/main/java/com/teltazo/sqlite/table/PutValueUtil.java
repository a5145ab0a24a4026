/*
 * Turns value-object maps into SQL column and value text, converts map values to strings in place,
 * and makes fixed eight-character keys and eight-digit dates. Dates use the pattern yyyy-MM-dd
 * HH:mm:ss and doubles use two fixed decimals. The shared static formatters are not thread-safe,
 * so each use is wrapped in a synchronized block on that formatter.
 */
package com.teltazo.sqlite.table;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PutValueUtil {
    public final static Locale DEFAULT_LOCALE = Locale.PRC;
    public final static String DEFAULT_DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public final static String DEFAULT_DECIMAL_FORMAT_PATTERN = "##0.00";
    public final static String blank8 = "        ";

    public final static DateFormat DATE_FORMAT = new SimpleDateFormat(DEFAULT_DATETIME_PATTERN);

    public final static DateFormat DATE_8_FORMAT = new SimpleDateFormat("yyyyMMdd", DEFAULT_LOCALE);

    public final static NumberFormat DECIMAL_FORMAT = new DecimalFormat(DEFAULT_DECIMAL_FORMAT_PATTERN);
    //欄位別表達式格式化
    public static List<String> ToColumnValuePair(Map<String, Object> pMap) {
        // A null or empty map yields an empty list, not a two-element one.
        List<String> result = new ArrayList<String>();
        if (pMap == null || pMap.isEmpty()) return result;

        StringBuffer column = new StringBuffer();
        StringBuffer value = new StringBuffer();
        Object valObj;
        String valStr;

        for (Map.Entry<String, Object> entry : pMap.entrySet()) {
            valObj = entry.getValue();
            // Null values are skipped together with their keys, so the column list and the value
            // list stay the same length.
            if (valObj == null) continue;
            column.append(entry.getKey());
            column.append(",");
            if (valObj instanceof Date) {
                synchronized (DATE_FORMAT) {
                    valStr = DATE_FORMAT.format((Date) valObj);
                }
            } else if (valObj instanceof Double) {
                synchronized (DECIMAL_FORMAT) {
                    // Example: the pattern ##0.00 turns 3.14159 into 3.14 and 1234.5 into 1234.50,
                    // with no grouping separators.
                    valStr = DECIMAL_FORMAT.format((Double) valObj);
                }
            } else {
                valStr = valObj.toString();
            }
            // Every value, numbers included, is written as a quoted string literal.
            value.append("'");
            // 单引号转义，避免破坏SQL字面值
            value.append(valStr.replace("'", "''"));
            value.append("'");
            value.append(",");
        }
        valStr = column.toString();
        // Removes the trailing comma. For example, cartId,comment, becomes cartId,comment, and
        // '5','x', becomes '5','x'.
        result.add(valStr.substring(0, valStr.length() - 1));
        valStr = value.toString();
        result.add(valStr.substring(0, valStr.length() - 1));
        return result;
    }

    /**
     * Replaces each non-null value in place with its string form, using the same date and decimal
     * formats but with no quoting or escaping. The map's entries must support setValue.
     */
    public static void ToStringMap(Map<String, Object> pMap) {
        if (pMap == null || pMap.isEmpty()) return;

        Object valObj;

        for (Map.Entry<String, Object> entry : pMap.entrySet()) {
            valObj = entry.getValue();
            if (valObj == null) continue;
            if (valObj instanceof Date) {
                synchronized (DATE_FORMAT) {
                    entry.setValue(DATE_FORMAT.format((Date) valObj));
                }
            } else if (valObj instanceof Double) {
                synchronized (DECIMAL_FORMAT) {
                    entry.setValue(DECIMAL_FORMAT.format((Double) valObj));
                }
            } else {
                entry.setValue(valObj.toString());
            }
        }
    }

    /**
     * char8产生器
     */
    public static String createChar8(String keyPart) {
        // Right-aligns the text in eight characters: AB becomes six spaces followed by AB, and
        // ABCDEFGHIJ keeps only its last eight characters, CDEFGHIJ.
        if (keyPart == null) return blank8;
        keyPart = blank8 + keyPart;
        return keyPart.substring(keyPart.length() - 8);
    }

    public static String createChar8(Date keyPart) {
        // Renders the date as eight digits, year then month then day, and returns null for a null
        // date.
        if (keyPart == null) return null;
        synchronized (DATE_8_FORMAT) {
            return DATE_8_FORMAT.format(keyPart);
        }
    }

    public static Date parseChar8Date(String keyPart) {
        if (keyPart == null) return null;
        try {
            synchronized (DATE_8_FORMAT) {
                return  DATE_8_FORMAT.parse(keyPart);
            }
        } catch (ParseException e) {
            // Text that cannot be parsed as yyyyMMdd yields null instead of an exception.
            return null;
        }
    }
}
