package com.teltazo.cloud.vo.user;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The rights of a user (isAdmin), one row per userId. Its table has the audit columns but no
 * hVersion, so this class does not extend Action.
 */
public class FcpUserRight implements Serializable {

	private static final long serialVersionUID = 6412879035342183548L;

	private Long userId = null;

	private Integer isAdmin = null;

	private Long entryId = null;

	private Date entryDate = null;

	private Long deleteId = null;

	private Date deleteDate = null;

	private Long updateId = null;

	private Date updateDate = null;

	/**
	 * Every column of FcpUserRight, null values included; the keys are the column names.
	 */
	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("isAdmin", isAdmin);
		map.put("entryId", entryId);
		map.put("entryDate", entryDate);
		map.put("deleteId", deleteId);
		map.put("deleteDate", deleteDate);
		map.put("updateId", updateId);
		map.put("updateDate", updateDate);
		return map;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public void setIsAdmin(Integer isAdmin) {
		this.isAdmin = isAdmin;
	}

	public void setEntryId(Long entryId) {
		this.entryId = entryId;
	}

	public void setEntryDate(Date entryDate) {
		this.entryDate = entryDate;
	}

	public void setDeleteId(Long deleteId) {
		this.deleteId = deleteId;
	}

	public void setDeleteDate(Date deleteDate) {
		this.deleteDate = deleteDate;
	}

	public void setUpdateId(Long updateId) {
		this.updateId = updateId;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}
}
