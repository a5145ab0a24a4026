package com.teltazo.cloud.vo;

import java.io.Serializable;
import java.util.Date;

/**
 * Base of the stored value objects: the row version and the entry, delete and update audit
 * fields. The field names are the JSON keys and the table column names; subclasses read them
 * directly in their toMap().
 */
public class Action implements Serializable {

	private static final long serialVersionUID = -2184320178964503171L;

	protected Integer hVersion = null;

	protected Long entryId = null;

	protected Date entryDate = null;

	protected Long deleteId = null;

	protected Date deleteDate = null;

	protected Long updateId = null;

	protected Date updateDate = null;

	public Integer getHversion() {
		return hVersion;
	}

	public void setHversion(Integer hVersion) {
		this.hVersion = hVersion;
	}

	public Long getEntryId() {
		return entryId;
	}

	public void setEntryId(Long entryId) {
		this.entryId = entryId;
	}

	public Date getEntryDate() {
		return entryDate;
	}

	public void setEntryDate(Date entryDate) {
		this.entryDate = entryDate;
	}

	public Long getDeleteId() {
		return deleteId;
	}

	public void setDeleteId(Long deleteId) {
		this.deleteId = deleteId;
	}

	public Date getDeleteDate() {
		return deleteDate;
	}

	public void setDeleteDate(Date deleteDate) {
		this.deleteDate = deleteDate;
	}

	public Long getUpdateId() {
		return updateId;
	}

	public void setUpdateId(Long updateId) {
		this.updateId = updateId;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}
}
