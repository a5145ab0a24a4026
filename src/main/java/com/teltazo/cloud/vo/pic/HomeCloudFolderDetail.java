/*
 * Holds one summary row for a home account's folder: counts and sizes for images, videos, audio
 * and documents, plus a file list, a last file and update details. A new instance starts with
 * catFlag set to "D" and every other field null. Callers fill it through the setters, then call
 * toMap to get a map of the stored values keyed by field name.
 */
package com.teltazo.cloud.vo.pic;

import com.teltazo.cloud.vo.VoFormat;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 家庭云用户文件汇总对象
 * @ClassName: HomeCloudFolderDetail
 */
public class HomeCloudFolderDetail implements Serializable {

	/**
	 * Fixed serialization id; if it changes, instances serialized earlier can no longer be read
	 * back into this class.
	 */
	private static final long serialVersionUID = -6078430764671040387L;
	private Long homeAcctNo = null;//家庭账户号
	private String folderLevel0 = null;//文件夹名称
	private Date dateFlag = null;//汇总日期
	private String catFlag = null;//文件类型
	/**
	 * The accessor pair is getHversion/setHversion, so bean introspection exposes a property named
	 * "hversion", while toMap writes the key "hVersion".
	 */
	private Integer hVersion = null;//版本号
	private String fileList = null;//文件清单
	private String updateComment = null;//更新说明
	private Date updateDate = null;//更新日期
	private Long updateId = null;//更新人
	private Integer imageCount = null;//图片数量
	private Integer videoCount = null;//视频数量
	private Integer musicCount = null;//音频数量
	private Integer documentCount = null;//文档数量
	/**
	 * Sizes are Long and counts are Integer, and all of them start as null rather than zero, so
	 * anyone summing them must treat null as absent.
	 */
	private Long imageSize = null;//图片大小
	private Long videoSize = null;//视频大小
	private Long musicSize = null;//音频大小
	private Long documentSize = null;//文档大小
	/**
	 * fileLast is reachable only through its getter and setter; toMap does not write it.
	 */
	private String fileLast = null;//最后一个文件
	
	public HomeCloudFolderDetail() {
		// The default category is set only by this constructor; setCatFlag can replace it with any
		// value, including null.
		this.catFlag = "D";//默认为D类数据
	}

	/**
	 * 将对象字段转为Map
	 * @Title: toMap
	 * @return Map<String,Object>
	 */
	public Map<String, Object> toMap() {
		// Builds a fresh HashMap on every call, so edits to the returned map never reach this
		// object. Seventeen keys are written, each named after its field. A null field still
		// produces its key with a null value, so containsKey is true for every key listed.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("homeAcctNo", this.homeAcctNo);
		// dateFlag is the only value passed through VoFormat.cvtDateStr; updateDate goes in as the
		// raw Date, so the two date keys carry different value types.
		map.put("dateFlag", VoFormat.cvtDateStr(this.dateFlag));
		map.put("catFlag", this.catFlag);
		map.put("folderLevel0", this.folderLevel0);
		// The key follows the field's spelling "hVersion", not the getter's "Hversion" casing.
		map.put("hVersion", this.hVersion);
		map.put("fileList", this.fileList);
		map.put("updateComment", this.updateComment);
		map.put("updateDate", this.updateDate);
		map.put("updateId", this.updateId);
		map.put("imageCount", this.imageCount);
		map.put("videoCount", this.videoCount);
		map.put("musicCount", this.musicCount);
		map.put("documentCount", this.documentCount);
		map.put("imageSize", this.imageSize);
		map.put("videoSize", this.videoSize);
		map.put("musicSize", this.musicSize);
		map.put("documentSize", this.documentSize);
		return map;
	}
	public Long getHomeAcctNo() {
		return homeAcctNo;
	}

	public void setHomeAcctNo(Long homeAcctNo) {
		this.homeAcctNo = homeAcctNo;
	}

	public String getFolderLevel0() {
		return folderLevel0;
	}

	public void setFolderLevel0(String folderLevel0) {
		this.folderLevel0 = folderLevel0;
	}

	public Date getDateFlag() {
		return dateFlag;
	}

	public String getCatFlag() {
		return catFlag;
	}

	public void setCatFlag(String catFlag) {
		this.catFlag = catFlag;
	}

	public void setDateFlag(Date dateFlag) {
		this.dateFlag = dateFlag;
	}

	public Integer getHversion() {
		return hVersion;
	}

	public void setHversion(Integer hVersion) {
		this.hVersion = hVersion;
	}

	public String getFileList() {
		return fileList;
	}

	public void setFileList(String fileList) {
		this.fileList = fileList;
	}

	public String getUpdateComment() {
		return updateComment;
	}

	public void setUpdateComment(String updateComment) {
		this.updateComment = updateComment;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public Long getUpdateId() {
		return updateId;
	}

	public void setUpdateId(Long updateId) {
		this.updateId = updateId;
	}

	public Integer getImageCount() {
		return imageCount;
	}

	public void setImageCount(Integer imageCount) {
		this.imageCount = imageCount;
	}

	public Integer getVideoCount() {
		return videoCount;
	}

	public void setVideoCount(Integer videoCount) {
		this.videoCount = videoCount;
	}

	public Integer getMusicCount() {
		return musicCount;
	}

	public void setMusicCount(Integer musicCount) {
		this.musicCount = musicCount;
	}

	public Integer getDocumentCount() {
		return documentCount;
	}

	public void setDocumentCount(Integer documentCount) {
		this.documentCount = documentCount;
	}

	public Long getImageSize() {
		return imageSize;
	}

	public void setImageSize(Long imageSize) {
		this.imageSize = imageSize;
	}

	public Long getVideoSize() {
		return videoSize;
	}

	public void setVideoSize(Long videoSize) {
		this.videoSize = videoSize;
	}

	public Long getMusicSize() {
		return musicSize;
	}

	public void setMusicSize(Long musicSize) {
		this.musicSize = musicSize;
	}

	public Long getDocumentSize() {
		return documentSize;
	}

	public void setDocumentSize(Long documentSize) {
		this.documentSize = documentSize;
	}

	public String getFileLast() {
		return fileLast;
	}

	public void setFileLast(String fileLast) {
		this.fileLast = fileLast;
	}
}
