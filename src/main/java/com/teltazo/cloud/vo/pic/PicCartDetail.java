/*
 * Describes one file inside an album: owning account and album id, its position, status, file
 * number and type, name, place, comment, capture date, size, and optional voice and reference
 * files. It inherits version and audit fields from Action, and toMap exports its own fields
 * together with those inherited ones under their field names. HomePicCard reads these objects from
 * an album's detail list and picks among them by fileType.
 */
package com.teltazo.cloud.vo.pic;

import com.teltazo.cloud.vo.Action;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 相册文件详情对象
 * @ClassName: PicCartDetail
 */
public class PicCartDetail extends Action implements Serializable {

	private static final long serialVersionUID = -4934254151865547686L;
	private Long homeAcctNo = null;//家庭账户号
	private Long cartId = null;//相册ID
	/**
	 * Nothing here keeps cartLineNo unique or in step with the object's position in
	 * PicCartHeader.cartDetails.
	 */
	private Integer cartLineNo = null;//相片序号
	private String lineStatus = null;//相片状态
	private Long fileNo = null;//文件编号
	/**
	 * May be null. HomePicCard takes the first detail with 2 as the album's video and the first
	 * with 3 as its voice, unboxing this value when it compares.
	 */
	private Integer fileType = null;//文件分类
	private String fileName = null;//文件名称
	private String location = null;//拍摄地点
	private String comment = null;//拍摄心情
	private Date createDate = null;//拍摄日期
	/**
	 * Stored as Double, unlike the Long sizes in HomeCloudFolderDetail.
	 */
	private Double fileSize = null;//照片大小
	private String voiceFile = null;//语音信息
	/**
	 * refNo and refType are separate fields; nothing here checks that both are set together.
	 */
	private Long refNo = null;//参考文件编号
	private Integer refType = null;//参考文件类型

	public Map<String, Object> toMap() {
		// Builds a new map on every call and writes every key, null values included. createDate
		// and the audit dates go in as raw Date objects, with no string conversion.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("homeAcctNo", this.homeAcctNo);
		map.put("cartId", this.cartId);
		map.put("cartLineNo", this.cartLineNo);
		// hVersion, and the entry, delete and update fields further down, are inherited from
		// Action rather than declared here.
		map.put("hVersion", this.hVersion);
		map.put("lineStatus", this.lineStatus);
		map.put("fileNo", this.fileNo);
		map.put("fileType", this.fileType);
		map.put("fileName", this.fileName);
		map.put("location", this.location);
		map.put("createDate", this.createDate);
		map.put("comment", this.comment);
		map.put("fileSize", this.fileSize);
		map.put("voiceFile", this.voiceFile);
		map.put("refNo", this.refNo);
		map.put("refType", this.refType);
		map.put("entryId", this.entryId);
		map.put("entryDate", this.entryDate);
		map.put("deleteId", this.deleteId);
		map.put("deleteDate", this.deleteDate);
		map.put("updateId", this.updateId);
		map.put("updateDate", this.updateDate);
		return map;
	}
	public Long getCartId() {
		return cartId;
	}
	public void setCartId(Long cartId) {
		this.cartId = cartId;
	}
	public Integer getCartLineNo() {
		return cartLineNo;
	}
	public void setCartLineNo(Integer cartLineNo) {
		this.cartLineNo = cartLineNo;
	}
	public String getLineStatus() {
		return lineStatus;
	}
	public void setLineStatus(String lineStatus) {
		this.lineStatus = lineStatus;
	}
	public Long getFileNo() {
		return fileNo;
	}
	public void setFileNo(Long fileNo) {
		this.fileNo = fileNo;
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
	public Double getFileSize() {
		return fileSize;
	}
	public void setFileSize(Double fileSize) {
		this.fileSize = fileSize;
	}
	public String getVoiceFile() {
		return voiceFile;
	}
	public void setVoiceFile(String voiceFile) {
		this.voiceFile = voiceFile;
	}
	public Long getRefNo() {
		return refNo;
	}
	public void setRefNo(Long refNo) {
		this.refNo = refNo;
	}
	public Integer getRefType() {
		return refType;
	}
	public void setRefType(Integer refType) {
		this.refType = refType;
	}
	public Long getHomeAcctNo() {
		return homeAcctNo;
	}
	public void setHomeAcctNo(Long homeAcctNo) {
		this.homeAcctNo = homeAcctNo;
	}

}
