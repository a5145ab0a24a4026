/*
 * Holds one address row of a user, keyed by userId and locNo, as a serializable value object that
 * toMap flattens into a map keyed by column name, adding hVersion and the audit fields inherited
 * from Action. Only the two key fields have getters; the type, name, primaryContact and address
 * parts are set here and read back only through toMap. No setter checks its input, so null values
 * pass into the map unchanged.
 */
package com.teltazo.cloud.vo.user;

import com.teltazo.cloud.vo.Action;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A location (address) of a user, keyed by userId and locNo. hVersion and the entry, delete and
 * update fields are inherited from Action.
 */
public class FcpUserLocation extends Action implements Serializable {

	/**
	 * Must stay the same for serialized FcpUserLocation objects to keep deserializing.
	 */
	private static final long serialVersionUID = 2950462143925367117L;

	private Long userId = null;

	private Integer locNo = null;

	private Integer locType = null;

	private String locName = null;

	private Integer primaryContact = null;

	private String streetAddress = null;

	private String poBox = null;

	private String city = null;

	private String state = null;

	private String zipCode = null;

	private String country = null;

	/**
	 * Every column of FcpUserLocation, null values included; the keys are the column names.
	 */
	public Map<String, Object> toMap() {
		// A fresh HashMap on each call, so changing the result leaves this object as it was.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("locNo", locNo);
		// hVersion and the audit values below are read straight from the fields inherited from
		// Action.
		map.put("hVersion", hVersion);
		map.put("locType", locType);
		map.put("locName", locName);
		// primaryContact is an Integer number here, unlike the String address parts that follow.
		map.put("primaryContact", primaryContact);
		map.put("streetAddress", streetAddress);
		map.put("poBox", poBox);
		map.put("city", city);
		map.put("state", state);
		map.put("zipCode", zipCode);
		map.put("country", country);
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

	public void setLocType(Integer locType) {
		this.locType = locType;
	}

	public void setLocName(String locName) {
		this.locName = locName;
	}

	public void setPrimaryContact(Integer primaryContact) {
		this.primaryContact = primaryContact;
	}

	public void setStreetAddress(String streetAddress) {
		this.streetAddress = streetAddress;
	}

	public void setPoBox(String poBox) {
		this.poBox = poBox;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public void setCountry(String country) {
		this.country = country;
	}
}
