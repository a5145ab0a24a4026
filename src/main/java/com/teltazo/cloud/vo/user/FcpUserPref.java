package com.teltazo.cloud.vo.user;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * One preference of a user, keyed by userId and prefType.
 */
public class FcpUserPref implements Serializable {

	private static final long serialVersionUID = -7301457962258409426L;

	private Long userId = null;

	private String prefType = null;

	private String pref = null;

	private Date updateDate = null;

	/**
	 * Every column of FcpUserPref, null values included; the keys are the column names.
	 */
	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("prefType", prefType);
		map.put("pref", pref);
		map.put("updateDate", updateDate);
		return map;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getPrefType() {
		return prefType;
	}

	public void setPrefType(String prefType) {
		this.prefType = prefType;
	}

	public void setPref(String pref) {
		this.pref = pref;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}
}
