/*
 * Models one file stored in a home cloud account: its number, type, name, owning account,
 * location, size, a reference number and type, and entry and deletion details. Like FileType, it
 * offers toMap for access by field name, plus toInsertSql and toDeleteSql, which write literal SQL
 * for the home_cloud_file table. Strings are escaped and quoted, numbers are appended unquoted,
 * and the three dates go through VoFormat.cvtDateTimeStr. Rows are matched by file_no when
 * deleting.
 */
package com.teltazo.cloud.vo.pic;

import com.teltazo.cloud.vo.VoFormat;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HomeCloudFile implements Serializable{
	
	private static final long serialVersionUID = 7038513606727743764L;

	/**
	 * Column toDeleteSql matches on, and the first value toInsertSql writes.
	 */
	private Long fileNo = null;

	private Integer hVersion = null;
	
	private Integer fileType = null;
	
	private String fileName = null;
	
	private Long homeAcctNo = null;
	
	private String location = null;
	
	private String comment = null;
	
	private Date createDate = null;
	
	private Integer size = null;
	
	private Long refNo = null;	

	private Integer refType = null;	
	
	private Date entryDate = null;
	
	private Long entryId = null;

	/**
	 * The deletion fields are written by the same insert as the rest. When they are unset, they go
	 * in as NULL.
	 */
	private String delComment = null;
	
	private Date deleteDate = null;
	
	private Long deleteId = null;

	
	/**
	 * Ends with sixteen keys, one for each field, under the field's own name, with the version
	 * stored as hVersion. Null fields are stored as null values, not left out, so every key is
	 * always present.
	 */
	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<String, Object>();

		map.put("fileNo", this.fileNo);
		map.put("hVersion", this.hVersion);
		map.put("fileType", this.fileType);
		map.put("fileName", this.fileName);
		map.put("homeAcctNo", this.homeAcctNo);
		map.put("location", this.location);
		map.put("comment", this.comment);
		map.put("createDate", this.createDate);
		map.put("comment", this.comment);
		map.put("size", this.size);
		map.put("refNo", this.refNo);
		map.put("refType", this.refType);
		map.put("entryId", this.entryId);
		map.put("entryDate", this.entryDate);
		map.put("delComment", this.delComment);
		map.put("deleteId", this.deleteId);
		map.put("deleteDate", this.deleteDate);
		
		return map;
	}

	// doubles single quotes so the value can sit inside an SQL string literal
	private static String escape(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Writes all sixteen columns, and the values must stay in column order. entry_id comes before
	 * entry_date in both lists, although the fields are declared the other way round.
	 */
	public String toInsertSql() {
		String str = "INSERT INTO home_cloud_file (file_no, h_version, file_type, file_name, home_acct_no, location, comment, create_date, size, ref_no, ref_type,  entry_id, entry_date, del_comment, delete_id, delete_date ) VALUES (";
		
		// Numeric fields go in unquoted. For example, fileNo 42 appends 42, and a null appends
		// null, which SQL takes as NULL.
		str += fileNo;
		str += ",";
		str += hVersion;
		str += ",";
		str += fileType;
		str += ",";
		// escape doubles any single quote before the value is wrapped, so the file name it's
		// becomes 'it''s'.
		str += (fileName == null ? null : "'" + escape(fileName) + "'");
		str += ",";
		str += homeAcctNo;
		str += ",";
		str += (location == null ? null : "'" + escape(location) + "'");
		str += ",";
		str += (comment == null ? null : "'" + escape(comment) + "'");
		str += ",";
		// Dates are quoted but not escaped, so the text from cvtDateTimeStr goes in unchanged. A
		// null date appends bare null.
		str += (createDate == null ? null : "'" + VoFormat.cvtDateTimeStr(createDate) + "'");
		str += ",";
		str += size;
		str += ",";
		str += refNo;
		str += ",";
		str += refType;
		str += ",";
		str += entryId;
		str += ",";
		str += (entryDate == null ? null : "'" + VoFormat.cvtDateTimeStr(entryDate) + "'");
		str += ",";
		str += (delComment == null ? null : "'" + escape(delComment) + "'");
		str += ",";
		str += deleteId;
		str += ",";
		// The test is written the other way round from createDate and entryDate, but the result is
		// the same: a quoted formatted date, or bare null.
		str += (deleteDate != null ? "'" + VoFormat.cvtDateTimeStr(deleteDate) + "'" : null);
		str += ")";

		return str;
	}
	
	/**
	 * Builds a delete matched on file_no alone; for example, fileNo 42 gives DELETE FROM
	 * home_cloud_file WHERE file_no = 42.
	 */
	public String toDeleteSql() {
		String str = "DELETE FROM home_cloud_file WHERE file_no = " + fileNo;
				
		return str;
	}

	public Long getFileNo() {
		return fileNo;
	}

	public void setFileNo(Long fileNo) {
		this.fileNo = fileNo;
	}

	public Integer getHversion() {
		return hVersion;
	}

	public void setHversion(Integer hVersion) {
		this.hVersion = hVersion;
	}

	public Integer getFileType() {
		return fileType;
	}

	public void setFileType(Integer fileType) {
		this.fileType = fileType;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Long getHomeAcctNo() {
		return homeAcctNo;
	}

	public void setHomeAcctNo(Long homeAcctNo) {
		this.homeAcctNo = homeAcctNo;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Integer getSize() {
		return size;
	}

	public void setSize(Integer size) {
		this.size = size;
	}

	public Integer getRefType() {
		return refType;
	}

	public void setRefType(Integer refType) {
		this.refType = refType;
	}

	public Long getRefNo() {
		return refNo;
	}

	public void setRefNo(Long refNo) {
		this.refNo = refNo;
	}

	public Date getEntryDate() {
		return entryDate;
	}

	public void setEntryDate(Date entryDate) {
		this.entryDate = entryDate;
	}

	public Long getEntryId() {
		return entryId;
	}

	public void setEntryId(Long entryId) {
		this.entryId = entryId;
	}

	public String getDelComment() {
		return delComment;
	}

	public void setDelComment(String delComment) {
		this.delComment = delComment;
	}

	public Date getDeleteDate() {
		return deleteDate;
	}

	public void setDeleteDate(Date deleteDate) {
		this.deleteDate = deleteDate;
	}

	public Long getDeleteId() {
		return deleteId;
	}

	public void setDeleteId(Long deleteId) {
		this.deleteId = deleteId;
	}

}
