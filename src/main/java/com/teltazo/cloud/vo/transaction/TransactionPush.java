package com.teltazo.cloud.vo.transaction;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A transaction pushed through the cloud to the homes concerned. transType tells what to do with
 * transDetail: 1 delete cart lines ("cartId,line,line..."), 2 delete a letter (its id), 3 delete
 * a family connection (the other homeAcctNo), 10 home password changed, 11 user password changed
 * (the userId), 20 live info ("LivePlus" + JSON).
 */
public class TransactionPush implements Serializable {

	private static final long serialVersionUID = 5138225463096011394L;

	private Long id = null;

	private Integer hVersion = null;

	private Long homeAcctNo = null;

	private Integer transType = null;

	private String transDesc = null;

	private String transDetail = null;

	private Date createDate = null;

	private Long createId = null;

	/**
	 * Every column of TransactionPush, null values included; the keys are the column names.
	 */
	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		map.put("hVersion", hVersion);
		map.put("homeAcctNo", homeAcctNo);
		map.put("transType", transType);
		map.put("transDesc", transDesc);
		map.put("transDetail", transDetail);
		map.put("createDate", createDate);
		map.put("createId", createId);
		return map;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setHversion(Integer hVersion) {
		this.hVersion = hVersion;
	}

	public Long getHomeAcctNo() {
		return homeAcctNo;
	}

	public void setHomeAcctNo(Long homeAcctNo) {
		this.homeAcctNo = homeAcctNo;
	}

	public Integer getTransType() {
		return transType;
	}

	public void setTransType(Integer transType) {
		this.transType = transType;
	}

	public String getTransDesc() {
		return transDesc;
	}

	public void setTransDesc(String transDesc) {
		this.transDesc = transDesc;
	}

	public String getTransDetail() {
		return transDetail;
	}

	public void setTransDetail(String transDetail) {
		this.transDetail = transDetail;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Long getCreateId() {
		return createId;
	}

	public void setCreateId(Long createId) {
		this.createId = createId;
	}
}
