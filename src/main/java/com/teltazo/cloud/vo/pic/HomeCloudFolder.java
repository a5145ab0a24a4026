/*
 * Holds the summary of one folder in a home cloud account: three folder level values and a name,
 * counts and size totals for images, videos, music and documents, and create, update and delete
 * details. It extends Action, which supplies hVersion and the update and delete dates and ids that
 * toMap reads. toMap is the only logic: it gathers the fields declared here and the inherited ones
 * into a map keyed by name. Everything else is a plain accessor.
 */
package com.teltazo.cloud.vo.pic;

import com.teltazo.cloud.vo.Action;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HomeCloudFolder extends Action implements Serializable{
	
	private static final long serialVersionUID = 45369160052866084L;

	/**
	 * Owning account number; toMap adds it first, though HashMap keeps no order.
	 */
	private Long homeAcctNo = null;
	
	/**
	 * The three level values are stored as separate strings, and folderName is kept apart from
	 * them.
	 */
	private String folderLevel0 = null;
	
	private String folderLevel1 = null;
	
	private String folderLevel2 = null;
	
	private String folderName = null;
	
	/**
	 * Counts for each media category are Integer while the matching sizes below are Long, so a
	 * size can pass 2147483647 but a count cannot.
	 */
	private Integer imageCount = null;
	
	private Integer videoCount = null;
	
	private Integer musicCount = null;
	
	private Integer documentCount = null;
	
	/**
	 * These have no explicit initializer, unlike the fields around them, but as object fields they
	 * still start as null.
	 */
	private Long imageSize;
	
	private Long videoSize;
	
	private Long musicSize;
	
	private Long documentSize;
	
	/**
	 * Only the create details are declared here. deleteDate, deleteId, updateDate and updateId are
	 * not declared in this class and come from Action.
	 */
	private String createComment = null;
	
	private Date createDate = null;
	
	private Long createId = null;
	
	private String deleteComment = null;
	
	private String updateComment = null;

	
	/**
	 * Gathers twenty-three entries: the eighteen fields declared here plus hVersion, deleteDate,
	 * deleteId, updateDate and updateId from Action. Each value is stored as found, so an unset
	 * count or size maps to null rather than 0. Keys follow field names, not getter names.
	 */
	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<String, Object>();

		map.put("homeAcctNo", this.homeAcctNo);
		map.put("folderLevel0", this.folderLevel0);
		map.put("folderLevel1", this.folderLevel1);
		map.put("folderLevel2", this.folderLevel2);
		// Reads the inherited field directly; this class declares no accessor for it.
		map.put("hVersion", this.hVersion);
		map.put("folderName", this.folderName);
		map.put("imageCount", this.imageCount);
		map.put("videoCount", this.videoCount);
		map.put("musicCount", this.musicCount);
		map.put("documentCount", this.documentCount);
		map.put("imageSize", this.imageSize);
		map.put("videoSize", this.videoSize);
		map.put("musicSize", this.musicSize);
		map.put("documentSize", this.documentSize);
		map.put("createComment", this.createComment);
		map.put("createDate", this.createDate);
		map.put("createId", this.createId);
		map.put("deleteComment", this.deleteComment);
		// The delete and update dates and ids sit under the same key names as their inherited
		// fields, so a field renamed in Action would need its key here changed to match.
		map.put("deleteDate", this.deleteDate);
		map.put("deleteId", this.deleteId);
		map.put("updateComment", this.updateComment);
		map.put("updateDate", this.updateDate);
		map.put("updateId", this.updateId);
		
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

	public String getFolderLevel1() {
		return folderLevel1;
	}

	public void setFolderLevel1(String folderLevel1) {
		this.folderLevel1 = folderLevel1;
	}

	public String getFolderLevel2() {
		return folderLevel2;
	}

	public void setFolderLevel2(String folderLevel2) {
		this.folderLevel2 = folderLevel2;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}
	
	public String getFolderName() {
		return folderName;
	}

	/**
	 * Returns null, not 0, when no count has been set.
	 */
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

	public String getCreateComment() {
		return createComment;
	}

	public void setCreateComment(String createComment) {
		this.createComment = createComment;
	}

	public Date getCreateDate() {
		return createDate;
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

	public String getDeleteComment() {
		return deleteComment;
	}

	public void setDeleteComment(String deleteComment) {
		this.deleteComment = deleteComment;
	}

	/**
	 * updateComment is the only update detail declared in this class; its date and id come from
	 * Action.
	 */
	public String getUpdateComment() {
		return updateComment;
	}

	public void setUpdateComment(String updateComment) {
		this.updateComment = updateComment;
	}
}
