/*
 * Holds one home account number, six "last changed" timestamps and two maximum cart ids. toMap
 * exposes them under their field names, and the object itself has no behaviour beyond that. All
 * fields start as null.
 */
package com.teltazo.cloud.vo.system;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SyncPingOdometer implements Serializable {

	private static final long serialVersionUID = 7530600003045159374L;
	
    private Long homeAcctNo = null;
    private Date securityUpdated = null;
    private Date contactUpdated = null;
    private Date picUpdated = null;
    private Date imUpdated = null;
    private Date transUpdated = null;
    private Date connectionAdded = null;
    private Long maxCartId4Home = null;
    private Long maxCartId4Family = null;
    
	/**
	 * 转换成Map
	 * @return
	 */
    public Map<String,Object> toMap(){
    	// A new HashMap is built on each call, so changing the map later does not touch this
    	// object. The Date values put in it are the same objects the fields hold.
    	Map<String, Object> param = new HashMap<String, Object>();

		// Every key goes in even when its value is null, because HashMap accepts null values, so
		// the map always has nine keys. Keys are hand-written literals, so renaming a field does
		// not rename its key.
		param.put("homeAcctNo", homeAcctNo);
		param.put("securityUpdated", securityUpdated);
		param.put("contactUpdated", contactUpdated);
		param.put("picUpdated", picUpdated);
		param.put("imUpdated", imUpdated);
		param.put("transUpdated", transUpdated);
		param.put("connectionAdded", connectionAdded);
		param.put("maxCartId4Home", maxCartId4Home);
		param.put("maxCartId4Family", maxCartId4Family);
		
    	return param;
    }
	public Long getHomeAcctNo() {
		return homeAcctNo;
	}
	public void setHomeAcctNo(Long homeAcctNo) {
		this.homeAcctNo = homeAcctNo;
	}
	/**
	 * Returns the stored Long unchanged; null means no value has been set.
	 */
	public Long getMaxCartId4Home() {
		return maxCartId4Home;
	}
	public void setMaxCartId4Home(Long maxCartId4Home) {
		this.maxCartId4Home = maxCartId4Home;
	}
	public Long getMaxCartId4Family() {
		return maxCartId4Family;
	}
	public void setMaxCartId4Family(Long maxCartId4Family) {
		this.maxCartId4Family = maxCartId4Family;
	}
	public Date getSecurityUpdated() {
		return securityUpdated;
	}
	public void setSecurityUpdated(Date securityUpdated) {
		this.securityUpdated = securityUpdated;
	}
	public Date getContactUpdated() {
		return contactUpdated;
	}
	public void setContactUpdated(Date contactUpdated) {
		this.contactUpdated = contactUpdated;
	}
	public Date getPicUpdated() {
		return picUpdated;
	}
	public void setPicUpdated(Date picUpdated) {
		this.picUpdated = picUpdated;
	}
	public Date getImUpdated() {
		return imUpdated;
	}
	public void setImUpdated(Date imUpdated) {
		this.imUpdated = imUpdated;
	}
	public Date getTransUpdated() {
		return transUpdated;
	}
	public void setTransUpdated(Date transUpdated) {
		this.transUpdated = transUpdated;
	}
	public Date getConnectionAdded() {
		return connectionAdded;
	}
	public void setConnectionAdded(Date connectionAdded) {
		this.connectionAdded = connectionAdded;
	}
	
}
