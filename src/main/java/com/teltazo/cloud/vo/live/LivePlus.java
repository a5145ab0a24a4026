package com.teltazo.cloud.vo.live;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A live room event of a member: the room (sessionId) and its status ("begin", "end", "kill").
 * It travels as "LivePlus" + JSON inside a transaction's transDetail.
 */
public class LivePlus implements Serializable {

	private static final long serialVersionUID = 1986742016375520473L;

	private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	public Long id;

	public Long homeAcctFrom;

	public Long userFrom;

	public String toType;

	public String toValue;

	public String sessionId;

	public Date beginDatetime;

	public Date endDatetime;

	public String statusFlag;

	public Date updateDatetime;

	public Integer version;

	public String desc;

	public String comment;

	/**
	 * The keys are the field names. Dates are written as "yyyy-MM-dd HH:mm:ss" text, the format
	 * the receiving side parses them back with.
	 */
	public Map<String, Object> toMap() {
		SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_PATTERN, Locale.US);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		map.put("homeAcctFrom", homeAcctFrom);
		map.put("userFrom", userFrom);
		map.put("toType", toType);
		map.put("toValue", toValue);
		map.put("sessionId", sessionId);
		map.put("beginDatetime", beginDatetime == null ? null : format.format(beginDatetime));
		map.put("endDatetime", endDatetime == null ? null : format.format(endDatetime));
		map.put("statusFlag", statusFlag);
		map.put("updateDatetime", updateDatetime == null ? null : format.format(updateDatetime));
		map.put("version", version);
		map.put("desc", desc);
		map.put("comment", comment);
		return map;
	}
}
