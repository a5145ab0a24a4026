/*
 * A serializable holder for one company record: its number, name, location, parent, service
 * number, currency, country, active flag, two URLs, logo, and entry date and id. Every field
 * starts as null and stays null until its setter is called. Getters and setters read and write the
 * fields directly, with no checks. Getters return the stored reference itself, so changing a
 * returned Date also changes this object.
 */
package com.teltazo.cloud.vo.system;

import java.io.Serializable;
import java.util.Date;

public class CompanyInfo implements Serializable {
	/**
	 * A fixed id keeps serialized instances readable after recompiling; changing it makes older
	 * serialized data fail with InvalidClassException when read back.
	 */
	private static final long serialVersionUID = 9048455423695604346L;
	private Integer companyNo = null;
	private Integer hVersion = null;
	private String companyName = null;
	private Integer primaryLocation = null;
	private Integer parentCompany = null;
	private String serviceNo = null;
	private String currency = null;
	private String countryCode = null;
	private String activeflag = null;
	private String internetUrl = null;
	private String intranetUrl = null;
	private String companyLogo = null;
	private Date entryDate = null;
	private Integer entryId = null;
    
	public Integer getCompanyNo() {
		return companyNo;
	}

	public void setCompanyNo(Integer companyNo) {
		this.companyNo = companyNo;
	}

	/**
	 * The accessors are spelled getHversion/setHversion, so bean tools see a property named
	 * "hversion", not "hVersion"; anything that looks it up by name must use that spelling.
	 */
	public Integer getHversion() {
		return hVersion;
	}

	public void setHversion(Integer version) {
		hVersion = version;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public Integer getPrimaryLocation() {
		return primaryLocation;
	}

	public void setPrimaryLocation(Integer primaryLocation) {
		this.primaryLocation = primaryLocation;
	}

	public Integer getParentCompany() {
		return parentCompany;
	}

	public void setParentCompany(Integer parentCompany) {
		this.parentCompany = parentCompany;
	}

	public String getServiceNo() {
		return serviceNo;
	}

	public void setServiceNo(String serviceNo) {
		this.serviceNo = serviceNo;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getActiveflag() {
		return activeflag;
	}

	/**
	 * Stored as free text with no allowed set of values; any string, null included, is accepted.
	 */
	public void setActiveflag(String activeflag) {
		this.activeflag = activeflag;
	}

	public String getInternetUrl() {
		return internetUrl;
	}

	public void setInternetUrl(String internetUrl) {
		this.internetUrl = internetUrl;
	}

	public String getIntranetUrl() {
		return intranetUrl;
	}

	public void setIntranetUrl(String intranetUrl) {
		this.intranetUrl = intranetUrl;
	}

	public Date getEntryDate() {
		return entryDate;
	}

	public void setEntryDate(Date entryDate) {
		this.entryDate = entryDate;
	}

	public String getCompanyLogo() {
		return companyLogo;
	}

	public void setCompanyLogo(String companyLogo) {
		this.companyLogo = companyLogo;
	}

	public Integer getEntryId() {
		return entryId;
	}

	public void setEntryId(Integer entryId) {
		this.entryId = entryId;
	}

}
