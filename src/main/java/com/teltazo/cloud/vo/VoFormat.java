/*
 * Converts between Date values and display strings in the PRC locale, builds midnight-anchored day
 * and month markers from the current clock, and edits a "~"-separated list of "nick@personNo"
 * entries. Parsing and formatting go through shared static SimpleDateFormat instances, and every
 * method that touches them is static synchronized on the class. formatDisplayTime and the *Flag
 * methods create their own formatters or calendars and are not synchronized. cvtDateStrAuto chains
 * the two kinds: a date is formatted with the date-time pattern and then reparsed by
 * formatDisplayTime to pick a relative label.
 */
package com.teltazo.cloud.vo;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * SimpleDateFormat keeps internal state, so the methods that use the shared formatters below
 * are synchronized, one thread at a time.
 */
public class VoFormat implements Serializable {
    private static final long serialVersionUID = -6358186068089353774L;
    public static final String  DATE_PATTERN = "yyyy-MM-dd";
    public static final String  DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final String  DATE_PATTERN_LONG = "MM月dd日 HH:mm";
    public static final String  DATE_PATTERN_TODAY = "HH:mm";
    public static final String  DATE_PATTERN_WEEK= "E HH:mm";
    public static final String  DATE_PATTERN_MONTH= "dd日 HH点mm分";
    public static final String  DATE_PATTERN_YEAR= "yyyy年MM月dd日";

    /**
     * Locale used by every formatter here; it governs the weekday name produced by the "E"
     * pattern.
     */
    public static final Locale  DEFAULT_LOCALE = Locale.PRC;
    private static SimpleDateFormat fcpDateFormatToday = new SimpleDateFormat(DATE_PATTERN_TODAY, DEFAULT_LOCALE);
    private static SimpleDateFormat fcpDateFormatWeek = new SimpleDateFormat(DATE_PATTERN_WEEK, DEFAULT_LOCALE);
    private static SimpleDateFormat fcpDateFormatMonth = new SimpleDateFormat(DATE_PATTERN_MONTH, DEFAULT_LOCALE);
    private static SimpleDateFormat fcpDateFormatYear = new SimpleDateFormat(DATE_PATTERN_YEAR, DEFAULT_LOCALE);
    private static SimpleDateFormat fcpDateFormatLong = new SimpleDateFormat(DATE_PATTERN_LONG, DEFAULT_LOCALE);
    private static SimpleDateFormat fcpDateTimeFormat = new SimpleDateFormat(DATE_TIME_PATTERN, DEFAULT_LOCALE);
    private static SimpleDateFormat fcpDateFormat = new SimpleDateFormat(DATE_PATTERN, DEFAULT_LOCALE);

    public static synchronized Date cvtDate(String ds) {
        if (ds == null) return null;

        Date d = null;
        try {
            // Strings longer than 10 characters are parsed as "yyyy-MM-dd HH:mm:ss"; a
            // 10-character "yyyy-MM-dd" value or anything shorter uses the date-only pattern,
            // giving midnight. A ParseException leaves d null, so bad input returns null instead
            // of throwing.
            if (ds.length() > 10) {
                d = fcpDateTimeFormat.parse(ds);
            } else {
                d = fcpDateFormat.parse(ds);
            }
        } catch (ParseException ex) {
        }
        return d;
    }
    public static synchronized String cvtDateTimeStr(Date d) {
        if (d == null) return null;
        return fcpDateTimeFormat.format(d);
    }
    /**
     * t is milliseconds since the epoch; unlike the Date overloads, this one has no null case.
     */
    public static synchronized String cvtDateTimeStr(long t) {
        return fcpDateTimeFormat.format(new Date(t));
    }
    public static synchronized String cvtDateStr(Date d) {
        if (d == null) return null;
        return fcpDateFormat.format(d);
    }
    public static synchronized String cvtDateStrToday(Date d) {
        if (d == null) return null;
        return fcpDateFormatToday.format(d);
    }
    public static synchronized String cvtDateStrWeek(Date d) {
        if (d == null) return null;
        return fcpDateFormatWeek.format(d);
    }
    public static synchronized String cvtDateStrMonth(Date d) {
        if (d == null) return null;
        return fcpDateFormatMonth.format(d);
    }
    public static synchronized String cvtDateStrYear(Date d) {
        if (d == null) return null;
        return fcpDateFormatYear.format(d);
    }
    public static synchronized String cvtDateStrLong(Date d) {
        if (d == null) return null;
        return fcpDateFormatLong.format(d);
    }
    /**
     * Returns null when the string is null or fails to parse; otherwise it hands off to the Date
     * overload.
     */
    public static String cvtDateStrAuto(String ds) {
    	Date d = cvtDate(ds);
    	if (d == null) {
    		return null;
    	} else {
    		return cvtDateStrAuto(d);
    	}
    }
    public static synchronized String cvtDateStrAuto(Date d) {
        if (d == null) return null;
        // Formatting to the date-time pattern and reparsing drops milliseconds; the relative label
        // is decided against the clock at call time.
        String s = formatDisplayTime(fcpDateTimeFormat.format(d), DATE_TIME_PATTERN);
		return s;
    }
    
	/**
	 * 和当前时间进行比较，显示不同的时间格式
	 * 
	 * @return 例如 "今天 11:30"
	 */
	public static String formatDisplayTime(String yourTime, String pattern) {

		// Stays empty and is returned as is for null input, or when any parse throws after the
		// stack trace is printed.
		String display = "";
		long tMin = 60 * 1000; // 1分钟
		long tHour = 60 * 60 * 1000; // 1小时
		long tDay = 24 * 60 * 60 * 1000; // 24小时

		if (yourTime != null) {
			try {
				Date tDate = new SimpleDateFormat(pattern, DEFAULT_LOCALE)
						.parse(yourTime);
				Date today = new Date();
				// January 1 of the current year at midnight, obtained by formatting now as "yyyy"
				// and parsing it back.
				Date thisYear = new Date(new SimpleDateFormat("yyyy", DEFAULT_LOCALE)
				.parse(new SimpleDateFormat("yyyy", DEFAULT_LOCALE).format(today)).getTime());

				// Holds midnight at the start of the current day, from formatting now as
				// yyyy-MM-dd and parsing it back; beforeYes is 24 hours before that.
				Date yesterday = new Date(new SimpleDateFormat(
						"yyyy-MM-dd", DEFAULT_LOCALE).parse(
						new SimpleDateFormat("yyyy-MM-dd", DEFAULT_LOCALE).format(today)).getTime());
				Date beforeYes = new Date(yesterday.getTime() - tDay);

				if (tDate != null) {
					long dTime = today.getTime() - tDate.getTime();
					// Branch order matters. Times from an earlier year show the full date. A time
					// from this year within the last hour, or later than today's midnight, shows
					// "今天 HH:mm". One in the 24 hours before today's midnight shows "昨天", and
					// anything else shows "MM-dd HH:mm". Example: at 08:00, a time of 23:00 the
					// previous evening gives a dTime of 9 hours but is not after today's midnight,
					// so it falls through to "昨天 23:00". A future time in this year gives a
					// negative dTime and is labelled "今天".
					if(tDate.before(thisYear)) {
						display = new SimpleDateFormat("yyyy-MM-dd", DEFAULT_LOCALE).format(tDate);
					} else if (dTime < tMin) {
						// 小于1分钟
						display = "今天 " + new SimpleDateFormat("HH:mm", DEFAULT_LOCALE).format(tDate);
					} else if (dTime < tHour) {
						// 小于1小时
						display = "今天 " + new SimpleDateFormat("HH:mm", DEFAULT_LOCALE).format(tDate);
					} else if (dTime < tDay && tDate.after(yesterday)) {
						// 小于1天
						display = "今天 " + new SimpleDateFormat("HH:mm", DEFAULT_LOCALE).format(tDate);
					} else if (tDate.after(beforeYes) && tDate.before(yesterday)) {
						display = "昨天 " + new SimpleDateFormat("HH:mm", DEFAULT_LOCALE).format(tDate);
					} else {
						display = new SimpleDateFormat("MM-dd HH:mm", DEFAULT_LOCALE).format(tDate);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return display;
	}
	public static synchronized String getNowStr() {
        Calendar rightNow = Calendar.getInstance();
        return  fcpDateTimeFormat.format(rightNow.getTime());
    }
	
    /**
     * Formats midnight of today shifted by dayOffset days; clear() first removes the time of day,
     * so dayOffset -1 yields the previous day with "00:00:00" as its time part. Calendar.add rolls
     * across month and year boundaries.
     */
    public static synchronized String getDayStr(int dayOffset) {
        Calendar rightNow = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        today.clear();
        today.set(rightNow.get(Calendar.YEAR), rightNow.get(Calendar.MONTH), rightNow.get(Calendar.DAY_OF_MONTH));
        if (dayOffset != 0) {
            today.add(Calendar.DAY_OF_YEAR, dayOffset); // 偏移 dayOffset 天
        }
        return  fcpDateTimeFormat.format(today.getTime());
    }

    /**
     * Formats midnight on the first day of the current month shifted by monthOffset months; for
     * example, -1 gives the first of the previous month at 00:00:00.
     */
    public static synchronized String getMonthStr(int monthOffset) {
        Calendar rightNow = Calendar.getInstance();
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(rightNow.get(Calendar.YEAR), rightNow.get(Calendar.MONTH), 1);
        if (monthOffset != 0) {
            month.add(Calendar.MONTH, monthOffset);
        }
        return  fcpDateTimeFormat.format(month.getTime());
    }

    /**
     * Same midnight instant as getDayStr(0), but returned as a Date; it uses no shared formatter,
     * so it is not synchronized.
     */
    public static Date getTodayFlag() {
        Calendar rightNow = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        today.clear();
        today.set(rightNow.get(Calendar.YEAR), rightNow.get(Calendar.MONTH), rightNow.get(Calendar.DAY_OF_MONTH));
        return  today.getTime();
    }

    public static Date getMonthFlag() {
        Calendar rightNow = Calendar.getInstance();
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(rightNow.get(Calendar.YEAR), rightNow.get(Calendar.MONTH), 1);
        return  month.getTime();
    }

    public static Date getMonthFlag(int monthOffset) {
        Calendar rightNow = Calendar.getInstance();
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(rightNow.get(Calendar.YEAR), rightNow.get(Calendar.MONTH), 1);
        month.add(Calendar.MONTH, monthOffset);
        return  month.getTime();
    }

    /**
     * Start of the month of the given date rather than of now; the day of month and the time of
     * day are discarded.
     */
    public static Date getMonthFlag(Date dateFlag) {
        Calendar flag = Calendar.getInstance();
        flag.setTime(dateFlag);
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(flag.get(Calendar.YEAR), flag.get(Calendar.MONTH), 1);
        return  month.getTime();
    }

    // 从 nick1@70~nick1_70~nick2@69~nick2_69~nick3_20 中提取 nick
    public static String getNickNameByPersonNo(String nickNames, int personNo) {
    	String nick = null;
    	
    	if (nickNames == null) return nick;
    	if (personNo <= 0) return nick;
    	// Matches entries ending in "@" + personNo, so with personNo 70, "nick1@70" yields "nick1"
    	// while "nick1_70" and "nick1@170" do not match. The first match wins. The result is null
    	// when none matches, when nickNames is null or when personNo is not positive.
    	String personTag = "@" + personNo;
    	String[] nicks = nickNames.split("~");
    	for (int i = 0; i < nicks.length; i++) {
    		if (nicks[i].endsWith(personTag)) {
    			nick = nicks[i].substring(0, nicks[i].lastIndexOf(personTag));
    			break;
    		}
    	}
    	return nick;
    }
    public static String getNickNameByPersonNo(String nickNames, int personNo, String defaultNick) {
    	String nick = getNickNameByPersonNo(nickNames, personNo);
    	if (nick == null) {
    		return defaultNick;
    	} else {
    		return nick;
    	}
    }
    // 在 nick1@70~nick1_70~nick2@69~nick2_69~nick3_20 中修改 nick
    // 如果没有则加到最后
    public static String updateNickNamesByPersonNick(String nickNames, int personNo, String nick) {
    	// A null nick or a personNo below 1 returns null rather than the unchanged list.
    	if (nick == null) return null;
    	if (personNo < 1) return null;
    	String personTag = "@" + personNo;
    	String newNick = nick + personTag;
    	String newNickNames;
    	if (nickNames != null) {
    		String[] nicks = nickNames.split("~");
    		boolean isUpdatd = false;
    		// The first entry ending in the tag is replaced and any later duplicates are blanked,
    		// so only one entry per person survives.
    		for (int i = 0; i < nicks.length; i++) {
    			if (nicks[i].endsWith(personTag)) {
    				if (! isUpdatd) {
        				nicks[i] = newNick;
        				isUpdatd = true;
    				} else {
    					nicks[i] = "";
    				}
    			}
    		}
    		// Example: "nick1@70~nick1_70~nick2@69" with personNo 70 and nick "bob" gives
    		// "~bob@70~nick2@69"; with personNo 5 the person is absent and is appended, giving
    		// "~nick1@70~nick2@69~bob@5".
    		newNickNames = "";
    		for (int i = 0; i < nicks.length; i++) {
        		// 只保留带 @ 的昵称项
    			if (nicks[i].indexOf("@") >= 0) {
    				newNickNames = newNickNames + "~" + nicks[i];
    			}
    		}
    		if (! isUpdatd) {
				newNickNames = newNickNames + "~" + newNick;
			}
    	} else {
    		// With no existing list, the result is just "~" plus the new entry.
    		newNickNames = "~" + newNick;
    	}
    	return newNickNames;
	}
    
    public static String TrimAsEmpty(String str) {
		// The "null" text check applies to the untrimmed string, so exactly "null" becomes empty
		// while " null " comes back as "null"; other non-blank input is returned trimmed.
		if (null == str || str.trim().length() <= 0 || "null".equals(str)) {
			return "";
		} else {
			return str.trim();
		}
	}
}
