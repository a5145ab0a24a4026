/*
 * Describes one file type record and turns it into two forms: a map keyed by field name, and
 * literal SQL INSERT and DELETE statements for the file_type table. Text values pass through
 * escape and are put in quotes, numbers are appended as they are, and the entry date is written as
 * the text VoFormat.cvtDateTimeStr returns.
 */
package com.teltazo.cloud.vo.pic;

import com.teltazo.cloud.vo.VoFormat;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FileType implements Serializable{
	
	private static final long serialVersionUID = -3517795895623460513L;
	
	private Integer fileType = null;

	private Integer hVersion = null;
	
	private String typeDesc = null;
	
	private String fileCat = null;
	
	private String fileFormat = null;
	
	private String fileSource = null;
	
	private Date entryDate = null;
	
	private Long entryId = null;

	
	/**
	 * Puts all eight fields into a new HashMap under their own names, nulls included, so key order
	 * is not fixed. The version is stored under the key hVersion, spelled as the field is, not as
	 * its getter.
	 */
	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<String, Object>();

		map.put("fileType", this.fileType);
		map.put("hVersion", this.hVersion);
		map.put("typeDesc", this.typeDesc);
		map.put("fileCat", this.fileCat);
		map.put("fileFormat", this.fileFormat);
		map.put("fileSource", this.fileSource);
		map.put("entryId", this.entryId);
		map.put("entryDate", this.entryDate);
		
		return map;
	}

	// doubles single quotes so the value can sit inside an SQL string literal
	private static String escape(String value) {
		// Null comes back as null. Otherwise each single quote is doubled, so it's becomes it''s.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Values follow the column order exactly. A null Integer or Long appends the text null, which
	 * SQL reads as NULL, and a set one appends its decimal digits. Text such as it's becomes
	 * 'it''s'.
	 */
	public String toInsertSql() {
		String str = "INSERT INTO file_type (file_type, h_version, type_desc, file_cat, file_format, file_source,   entry_id, entry_date ) VALUES (";
		
		str += fileType;
		str += ",";
		str += hVersion;
		str += ",";
		str += (typeDesc == null ? null : "'" + escape(typeDesc) + "'");
		str += ",";
		str += (fileCat == null ? null : "'" + escape(fileCat) + "'");
		str += ",";
		str += (fileFormat == null ? null : "'" + escape(fileFormat) + "'");
		str += ",";
		str += (fileSource == null ? null : "'" + escape(fileSource) + "'");
		str += ",";
		str += entryId;
		str += ",";
		// The formatted date is quoted but not escaped, so its text goes in as cvtDateTimeStr
		// returns it. A null date appends bare null.
		str += (entryDate != null ? "'" + VoFormat.cvtDateTimeStr(entryDate) + "'" : null);
		str += ")";

		return str;
	}
	
	/**
	 * Matches on file_type alone; for example, fileType 3 gives DELETE FROM file_type WHERE
	 * file_type = 3.
	 */
	public String toDeleteSql() {
		String str = "DELETE FROM file_type WHERE file_type = " + fileType;

		return str;
	}
	
	public Integer getFileType() {
		return fileType;
	}

	public void setFileType(Integer fileType) {
		this.fileType = fileType;
	}

	public Integer getHversion() {
		return hVersion;
	}

	public void setHversion(Integer hVersion) {
		this.hVersion = hVersion;
	}

	public String getTypeDesc() {
		return typeDesc;
	}
	public void setTypeDesc(String typeDesc) {
		this.typeDesc = typeDesc;
	}
	public String getFileCat() {
		return fileCat;
	}
	public void setFileCat(String fileCat) {
		this.fileCat = fileCat;
	}
	public String getFileFormat() {
		return fileFormat;
	}
	public void setFileFormat(String fileFormat) {
		this.fileFormat = fileFormat;
	}
	public String getFileSource() {
		return fileSource;
	}


	public void setFileSource(String fileSource) {
		this.fileSource = fileSource;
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

}
