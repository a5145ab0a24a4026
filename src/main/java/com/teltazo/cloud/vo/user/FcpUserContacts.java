/*
 * Holds one contact row, keyed by userId, locNo and contactNo together, as a serializable value
 * object that toMap flattens into a column-name map with hVersion and the audit fields from
 * Action. Only the three key fields have getters; contactType, title, contactName, emailAddress,
 * phoneNo and faxNo can be set but are read back only through toMap. Fields are never checked, so
 * null values reach the map as they are.
 */
package com.teltazo.cloud.vo.user;

import com.teltazo.cloud.vo.Action;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A contact of a user at one of the user's locations, keyed by userId, locNo and contactNo.
 * hVersion and the entry, delete and update fields are inherited from Action.
 */
public class FcpUserContacts extends Action implements Serializable {

	/**
	 * Must stay the same for serialized FcpUserContacts objects to keep deserializing.
	 */
	private static final long serialVersionUID = -1706913410623359186L;

	private Long userId = null;

	private Integer locNo = null;

	private Integer contactNo = null;

	private Integer contactType = null;

	private String title = null;

	private String contactName = null;

	private String emailAddress = null;

	private String phoneNo = null;

	private String faxNo = null;

	/**
	 * Every column of FcpUserContacts, null values included; the keys are the column names.
	 */
	public Map<String, Object> toMap() {
		// Built fresh on each call; a HashMap keeps no key order, so the order of the puts below
		// carries no meaning.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("locNo", locNo);
		map.put("contactNo", contactNo);
		// hVersion and the six audit keys come from fields declared in Action, not in this class.
		map.put("hVersion", hVersion);
		map.put("contactType", contactType);
		map.put("title", title);
		map.put("contactName", contactName);
		map.put("emailAddress", emailAddress);
		map.put("phoneNo", phoneNo);
		map.put("faxNo", faxNo);
		// Each audit key is put even when its field is null, so a consumer can tell an empty
		// column from an unknown one only by the value.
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

	public Integer getLocNo() {
		return locNo;
	}

	public void setLocNo(Integer locNo) {
		this.locNo = locNo;
	}

	public Integer getContactNo() {
		return contactNo;
	}

	public void setContactNo(Integer contactNo) {
		this.contactNo = contactNo;
	}

	public void setContactType(Integer contactType) {
		this.contactType = contactType;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public void setFaxNo(String faxNo) {
		this.faxNo = faxNo;
	}
}
