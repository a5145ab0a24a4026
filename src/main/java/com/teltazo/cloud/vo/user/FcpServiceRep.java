/*
 * A serializable holder for one fcp_service_rep row. It can be turned into a name-to-value map, a
 * literal INSERT statement, or a DELETE statement keyed on rep_id. Each SQL statement is built as
 * one string from the current field values, so set the fields before calling toInsertSql or
 * toDeleteSql.
 */
package com.teltazo.cloud.vo.user;

import com.teltazo.cloud.vo.VoFormat;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FcpServiceRep implements Serializable {
	private static final long serialVersionUID = -87016432764300462L;
    private Integer repId = null;
    private Integer hVersion = null;
    private Long userId = null;
    private String title = null;
    private String phoneNo = null;
    private String nickName = null;
    private Integer companyNo = null;
    private Integer userLoc = null;
    private String blackout = null;
    private Long entryId = null;
    private Date entryDate = null;
    private Long deleteId = null;
    private Date deleteDate = null;
    private Long updateId = null;
    private Date updateDate = null;
	/**
	 * 转换成Map
	 * @return
	 */
    public Map<String,Object> toMap(){
    	// The version is keyed "hVersion" here, while its accessors are getHversion/setHversion;
    	// each of the fifteen fields is present even when null.
    	Map<String, Object> param = new HashMap<String, Object>();

    	param.put("repId", repId);
    	param.put("hVersion", hVersion);
    	param.put("userId", userId);
    	param.put("title", title);
    	param.put("phoneNo", phoneNo);
    	param.put("nickName", nickName);
    	param.put("companyNo", companyNo);
    	param.put("userLoc", userLoc);
    	param.put("blackout", blackout);
    	param.put("entryId", entryId);
    	param.put("entryDate", entryDate);
    	param.put("deleteId", deleteId);
    	param.put("deleteDate", deleteDate);
    	param.put("updateId", updateId);
    	param.put("updateDate", updateDate);
		
    	return param;
    }
    public String toInsertSql(){
    	// Values are appended below in the same order as this column list, so any column added or
    	// moved must change in both places.
    	String sql = "INSERT INTO fcp_service_rep (rep_id, h_version, user_id, title, phone_no, nick_name, company_no, user_loc, blackout, entry_id, entry_date, delete_id, delete_date, update_id, update_date) VALUES (";
		// Numbers are joined as text, and a null Integer or Long becomes the word null, which SQL
		// reads as NULL. For example, repId 7 and a null hVersion give "7,null,".
		sql += repId;sql+=",";
		sql += hVersion;sql+=",";
		sql += userId;sql+=",";
		// string values have embedded quotes doubled so they stay inside the SQL literal
		sql += (title==null?null:"'"+title.replace("'","''")+"'");sql+=",";
		sql += (phoneNo==null?null:"'"+phoneNo.replace("'","''")+"'");sql+=",";
		sql += (nickName==null?null:"'"+nickName.replace("'","''")+"'");sql+=",";
		sql += companyNo;sql+=",";
		sql += userLoc;sql+=",";
		sql += (blackout==null?null:"'"+blackout.replace("'","''")+"'");sql+=",";
		sql += entryId;sql+=",";
		// Date text comes from VoFormat.cvtDateTimeStr and is wrapped in single quotes, and a null
		// date goes in as NULL.
		sql += (entryDate==null?null:"'"+VoFormat.cvtDateTimeStr(entryDate)+"'");sql+=",";
		sql += deleteId;sql+=",";
		sql += (deleteDate==null?null:"'"+VoFormat.cvtDateTimeStr(deleteDate)+"'");sql+=",";
		sql += updateId;sql+=",";
		// The last value has no trailing comma, and the next line closes the VALUES list.
		sql += (updateDate==null?null:"'"+VoFormat.cvtDateTimeStr(updateDate)+"'");
		sql+=")";
		
    	return sql;
    }

    public String toDeleteSql(){
    	// With a null repId this becomes "rep_id = null", and in SQL a comparison with NULL is
    	// never true, so no rows match.
    	String sql = "DELETE FROM fcp_service_rep WHERE rep_id = "+repId;
    	return sql;
    }
	public Integer getRepId() {
		return repId;
	}
	public void setRepId(Integer repId) {
		this.repId = repId;
	}
	/**
	 * Bean tools see this as a property named "hversion", which differs from the "hVersion" key
	 * used in toMap.
	 */
	public Integer getHversion() {
		return hVersion;
	}
	public void setHversion(Integer hVersion) {
		this.hVersion = hVersion;
	}
	public Long getUserId() {
		return userId;
	}
	public void setUserId(Long userId) {
		this.userId = userId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPhoneNo() {
		return phoneNo;
	}
	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public Integer getCompanyNo() {
		return companyNo;
	}
	public void setCompanyNo(Integer companyNo) {
		this.companyNo = companyNo;
	}
	public Integer getUserLoc() {
		return userLoc;
	}
	public void setUserLoc(Integer userLoc) {
		this.userLoc = userLoc;
	}
	public String getBlackout() {
		return blackout;
	}
	public void setBlackout(String blackout) {
		this.blackout = blackout;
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
