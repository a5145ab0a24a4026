/*
 * Extends LivePlus with the sender's family name, header photo number, nickname remark and a
 * creation time, each a public field with matching accessors. The copying constructor turns a
 * plain LivePlus into this richer form, and the extra fields are filled in afterwards.
 */
package com.teltazo.cloud.vo.live;

import java.util.Date;

public class LivePlusSessionEntity extends LivePlus {

	private static final long serialVersionUID = -8459006700143547393L;
	
	//家庭姓
	public String familyNameFrom;
		
	//家庭头像
	public Long homeHeaderPhotoFrom;
	
	//昵称备注
	public String nickName;
	
	public Date createDateTime;
	
	/**
	 * Assigns nothing, so createDateTime and the other fields declared here stay null until set.
	 */
	public LivePlusSessionEntity() {}
	
	/**
	 * Assigns thirteen inherited fields from livePlus one by one and leaves the four fields
	 * declared here null. Any inherited field not listed keeps the value super() gave it, and a
	 * null argument throws NullPointerException.
	 */
	public LivePlusSessionEntity(LivePlus livePlus) {
		super();
		super.homeAcctFrom = livePlus.homeAcctFrom;
		super.userFrom = livePlus.userFrom;
		super.id = livePlus.id;
		super.toType = livePlus.toType;
		super.toValue = livePlus.toValue;
		super.sessionId = livePlus.sessionId;
		super.beginDatetime = livePlus.beginDatetime;
		super.endDatetime = livePlus.endDatetime;
		super.statusFlag = livePlus.statusFlag;
		super.updateDatetime = livePlus.updateDatetime;
		super.version = livePlus.version;
		super.desc = livePlus.desc;
		super.comment = livePlus.comment;
	}
	
	public String getFamilyNameFrom() {
		return familyNameFrom;
	}
	public void setFamilyNameFrom(String familyNameFrom) {
		this.familyNameFrom = familyNameFrom;
	}
	public Long getHomeHeaderPhotoFrom() {
		return homeHeaderPhotoFrom;
	}
	public void setHomeHeaderPhotoFrom(Long homeHeaderPhotoFrom) {
		this.homeHeaderPhotoFrom = homeHeaderPhotoFrom;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public Date getCreateDateTime() {
		return createDateTime;
	}

	public void setCreateDateTime(Date createDateTime) {
		this.createDateTime = createDateTime;
	}
}
