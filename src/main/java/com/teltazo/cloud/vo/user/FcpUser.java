/*
 * Holds one user row as a serializable value object and flattens it with toMap into a map keyed by
 * column name, joining its own five fields with hVersion and the six audit fields it reads
 * straight from the inherited Action fields. Nothing is checked on set, so any field may be null,
 * and toMap then still puts the key with a null value, which HashMap allows.
 */
package com.teltazo.cloud.vo.user;

import com.teltazo.cloud.vo.Action;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A user: id, login and name. hVersion and the entry, delete and update fields are inherited from
 * Action.
 */
public class FcpUser extends Action implements Serializable {

	/**
	 * Changing this value makes FcpUser objects serialized before the change fail to deserialize.
	 */
	private static final long serialVersionUID = -5460143861617324306L;

	private Long userId = null;

	private Integer fromType = null;

	private String loginId = null;

	private String lastName = null;

	private String firstName = null;

	/**
	 * Every column of FcpUser, null values included; the keys are the column names.
	 */
	public Map<String, Object> toMap() {
		// A new map on each call, so a caller may change it without touching this object; its key
		// order is not kept.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		// Read directly from Action, which lies in another package, so these fields must stay at
		// least protected there.
		map.put("hVersion", hVersion);
		map.put("fromType", fromType);
		map.put("loginId", loginId);
		map.put("lastName", lastName);
		map.put("firstName", firstName);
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

	public Integer getFromType() {
		return fromType;
	}

	public void setFromType(Integer fromType) {
		this.fromType = fromType;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
}
