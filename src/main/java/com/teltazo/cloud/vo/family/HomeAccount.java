package com.teltazo.cloud.vo.family;

import com.teltazo.cloud.vo.Action;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A home account: its name, address, verification code (password) and header photo. hVersion and
 * the entry, delete and update fields are inherited from Action.
 */
public class HomeAccount extends Action implements Serializable {

	private static final long serialVersionUID = 4873170246571532019L;

	private Long homeAcctNo;
	private String homeName;
	private String locName;
	private String streetAddress;
	private String poBox;
	private String city;
	private String state;
	private String zipCode;
	private String country;
	private String phoneNo;
	private Integer primaryContact;
	private Integer serviceTerr;
	private Integer companyNo;
	private String restricted;
	private String discontinued;
	private String password;
	private String lng;
	private String lat;
	private Integer radius;
	private Integer regionId;
	private Long headerImg;

	/**
	 * Every column of HomeAccount is written, null values included; the keys are the column names.
	 */
	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("homeAcctNo", homeAcctNo);
		map.put("hVersion", hVersion);
		map.put("homeName", homeName);
		map.put("locName", locName);
		map.put("streetAddress", streetAddress);
		map.put("poBox", poBox);
		map.put("city", city);
		map.put("state", state);
		map.put("zipCode", zipCode);
		map.put("country", country);
		map.put("phoneNo", phoneNo);
		map.put("primaryContact", primaryContact);
		map.put("serviceTerr", serviceTerr);
		map.put("companyNo", companyNo);
		map.put("restricted", restricted);
		map.put("discontinued", discontinued);
		map.put("password", password);
		map.put("lng", lng);
		map.put("lat", lat);
		map.put("radius", radius);
		map.put("regionId", regionId);
		map.put("headerImg", headerImg);
		map.put("entryId", entryId);
		map.put("entryDate", entryDate);
		map.put("deleteId", deleteId);
		map.put("deleteDate", deleteDate);
		map.put("updateId", updateId);
		map.put("updateDate", updateDate);
		return map;
	}

	public Long getHomeAcctNo() {
		return homeAcctNo;
	}

	public void setHomeAcctNo(Long homeAcctNo) {
		this.homeAcctNo = homeAcctNo;
	}

	public String getHomeName() {
		return homeName;
	}

	public void setHomeName(String homeName) {
		this.homeName = homeName;
	}

	public String getLocName() {
		return locName;
	}

	public void setLocName(String locName) {
		this.locName = locName;
	}

	public String getStreetAddress() {
		return streetAddress;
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

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public Integer getPrimaryContact() {
		return primaryContact;
	}

	public void setPrimaryContact(Integer primaryContact) {
		this.primaryContact = primaryContact;
	}

	public Integer getServiceTerr() {
		return serviceTerr;
	}

	public void setServiceTerr(Integer serviceTerr) {
		this.serviceTerr = serviceTerr;
	}

	public void setCompanyNo(Integer companyNo) {
		this.companyNo = companyNo;
	}

	public String getRestricted() {
		return restricted;
	}

	public void setRestricted(String restricted) {
		this.restricted = restricted;
	}

	public void setDiscontinued(String discontinued) {
		this.discontinued = discontinued;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setRadius(Integer radius) {
		this.radius = radius;
	}

	public void setRegionId(Integer regionId) {
		this.regionId = regionId;
	}

	public Long getHeaderImg() {
		return headerImg;
	}

	public void setHeaderImg(Long headerImg) {
		this.headerImg = headerImg;
	}
}
