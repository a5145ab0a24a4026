/*
 * Carries one row of a private-message session list: the two home accounts, the sender's display
 * details, the latest message text, a selected-person value and a new-message count kept as a
 * string. It is a serializable bean with accessors only, except that it stamps createDateTime with
 * the current time when built. The two numeric getters turn an unset value into 0.
 */
package com.teltazo.cloud.vo.im;

import java.io.Serializable;
import java.util.Date;

public class PrivateLetterSessionEntity implements Serializable{

	private static final long serialVersionUID = -1032541668830425869L;

	private String entrydate;
	
	private String homeAcctFrom;
	
	private String homeAcctTo;
	
	private Long homeAcctNoFrom;
	
	private Long homeHeaderPhotoFrom;
	
	private String familyNameFrom;
	
	private String locNameFrom;
	
	private String nickName;
	
	private String msg;
	
	private String newMsgCount;
	
	private String selectPerson;
	
	private Date createDateTime;
	
	/**
	 * Every instance starts with createDateTime set to the moment of construction, so the field is
	 * non-null unless setCreateDateTime(null) is called later.
	 */
	public PrivateLetterSessionEntity() {
		createDateTime = new Date();
	}
	
	public String getEntrydate() {
		return entrydate;
	}
	public void setEntrydate(String entrydate) {
		this.entrydate = entrydate;
	}

	public String getHomeAcctFrom() {
		return homeAcctFrom;
	}

	public void setHomeAcctFrom(String homeAcctFrom) {
		this.homeAcctFrom = homeAcctFrom;
	}

	public String getHomeAcctTo() {
		return homeAcctTo;
	}

	public void setHomeAcctTo(String homeAcctTo) {
		this.homeAcctTo = homeAcctTo;
	}

	/**
	 * The field is a Long but the getter returns a primitive. An unset value maps to 0 instead of
	 * failing on unboxing.
	 */
	public long getHomeAcctNoFrom() {
		return homeAcctNoFrom == null ? 0L : homeAcctNoFrom;
	}

	/**
	 * Takes a primitive, so once a value is set through here the field can no longer hold null.
	 */
	public void setHomeAcctNoFrom(long homeAcctNoFrom) {
		this.homeAcctNoFrom = homeAcctNoFrom;
	}

	/**
	 * Same rule as getHomeAcctNoFrom: an unset photo number reads as 0.
	 */
	public long getHomeHeaderPhotoFrom() {
		return homeHeaderPhotoFrom == null ? 0L : homeHeaderPhotoFrom;
	}

	public void setHomeHeaderPhotoFrom(long homeHeaderPhotoFrom) {
		this.homeHeaderPhotoFrom = homeHeaderPhotoFrom;
	}

	public String getFamilyNameFrom() {
		return familyNameFrom;
	}

	public void setFamilyNameFrom(String familyNameFrom) {
		this.familyNameFrom = familyNameFrom;
	}

	public String getLocNameFrom() {
		return locNameFrom;
	}

	public void setLocNameFrom(String locNameFrom) {
		this.locNameFrom = locNameFrom;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getNewMsgCount() {
		return newMsgCount;
	}

	public void setNewMsgCount(String newMsgCount) {
		this.newMsgCount = newMsgCount;
	}

	public String getSelectPerson() {
		return selectPerson;
	}

	public void setSelectPerson(String selectPerson) {
		this.selectPerson = selectPerson;
	}

	public Date getCreateDateTime() {
		return createDateTime;
	}

	public void setCreateDateTime(Date createDateTime) {
		this.createDateTime = createDateTime;
	}
}
