/*
 * Holds one user's login state: an active flag, a password field, dates of the last login, last
 * failure and last password change, a failure count, status-change time and user, and two Integer
 * flags. toMap copies all eleven fields into a map keyed by field name. All fields start as null.
 */
package com.teltazo.cloud.vo.user;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FcpUserLogin implements Serializable {

	private static final long serialVersionUID = 3161086190952067059L;

	private Long userId = null;
	
	/**
	 * An Integer rather than a boolean, so null stays possible; no value range is enforced here.
	 */
	private Integer active = null;
	
	private String password = null;
	
	private Date lastLoginDate = null;
	
	private Date lastFailDate = null;
	
	private Date lastPwdDate = null;
	
	/**
	 * This is an Integer, so null means not set. Unboxing it to int while it is null throws
	 * NullPointerException, so callers that count must check for null first.
	 */
	private Integer failureCount = null;
	
	private Date statusDatetime = null;
	
	private Long statusUpdateId = null;
	
	/**
	 * With the getter named getIsTempPwdLogin, bean tools see a property called "isTempPwdLogin",
	 * which matches the map key used in toMap.
	 */
	private Integer isTempPwdLogin = null;
	
	private Integer remindMail = null;

    /**
     * 转换成Map
     * @return
     */
    public Map<String,Object> toMap(){
        // A new HashMap is built on each call. All eleven keys are always present, and any field
        // not yet set maps to null.
        Map<String, Object> param = new HashMap<String, Object>();

        param.put("userId", userId);
        param.put("active", active);
        param.put("password", password);
        param.put("lastLoginDate", lastLoginDate);
        param.put("lastFailDate", lastFailDate);
        param.put("lastPwdDate", lastPwdDate);
        param.put("failureCount", failureCount);
        param.put("statusDatetime", statusDatetime);
        param.put("statusUpdateId", statusUpdateId);
        param.put("isTempPwdLogin", isTempPwdLogin);
        param.put("remindMail", remindMail);
        
        return param;
    }
	
	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Integer getActive() {
		return active;
	}

	public void setActive(Integer active) {
		this.active = active;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Date getLastLoginDate() {
		return lastLoginDate;
	}

	public void setLastLoginDate(Date lastLoginDate) {
		this.lastLoginDate = lastLoginDate;
	}

	public Date getLastFailDate() {
		return lastFailDate;
	}

	public void setLastFailDate(Date lastFailDate) {
		this.lastFailDate = lastFailDate;
	}

	public Date getLastPwdDate() {
		return lastPwdDate;
	}

	public void setLastPwdDate(Date lastPwdDate) {
		this.lastPwdDate = lastPwdDate;
	}

	public Integer getFailureCount() {
		return failureCount;
	}

	public void setFailureCount(Integer failureCount) {
		this.failureCount = failureCount;
	}

	public Date getStatusDatetime() {
		return statusDatetime;
	}

	public void setStatusDatetime(Date statusDatetime) {
		this.statusDatetime = statusDatetime;
	}

	public Long getStatusUpdateId() {
		return statusUpdateId;
	}

	public void setStatusUpdateId(Long statusUpdateId) {
		this.statusUpdateId = statusUpdateId;
	}

	public Integer getIsTempPwdLogin() {
		return isTempPwdLogin;
	}

	public void setIsTempPwdLogin(Integer isTempPwdLogin) {
		this.isTempPwdLogin = isTempPwdLogin;
	}

	public Integer getRemindMail() {
		return remindMail;
	}

	public void setRemindMail(Integer remindMail) {
		this.remindMail = remindMail;
	}
	
}
