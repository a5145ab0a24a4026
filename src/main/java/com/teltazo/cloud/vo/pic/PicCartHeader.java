/*
 * Describes one album header: owner account, ids, status, dates, totals, source type, comment,
 * three folder levels, upload state, creation mode, share target and the list of the album's
 * files. toMap exports the header fields plus the version and audit fields inherited from Action,
 * while cartDetails carries the PicCartDetail rows. HomePicCard uses the first header in its list
 * to supply the gallery date and description and the video and voice details.
 */
package com.teltazo.cloud.vo.pic;

import com.teltazo.cloud.vo.Action;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册封面对象
 * @ClassName: PicCartHeader
 */
public class PicCartHeader extends Action implements Serializable {

	private static final long serialVersionUID = 7752305110387536528L;
	
	/**
	 * Values for cartStatus. That field is a plain String and nothing in this class limits it to
	 * these constants, so comparisons must use equals with the exact text, leading underscore
	 * included.
	 */
	public static final String STATUS_UPLOAD = "_upload";//上传中
	public static final String STATUS_EDIT = "_edit";//可编辑
	public static final String STATUS_DONE = "_done";//已完成
	public static final String STATUS_FAILED = "_failed";//处理失败
	public static final String STATUS_CANCEL = "_cancel";//已取消
	
	private Long homeAcctNo = null;//客户账户号（家庭账户号）
	private Long cartId = null;//相册ID
	private String cartNo = null;//相册编号
	private Integer serviceTerr = null;//业务工号
	private String cartStatus = null;//相册状态
	private Date cartDate = null;//相册拍摄日期或创建日期
	/**
	 * cartTotalFile and cartTotalSize are stored as given; nothing here recomputes them from
	 * cartDetails, so they can differ from the list's size and its summed file sizes.
	 */
	private Integer cartTotalFile = null;//文件总数量
	private Double cartTotalSize = null;//文件总大小
	private Integer cartFromType = null;//子文件类型（平台类型）
	private String comment = null;//初始评论
	private String folderLevel0 = null;//相册文件夹
	private String folderLevel1 = null;//相册类型
	private String folderLevel2 = null;//拍摄心情
	private String uploadFlag = null;//上传完成标识
	private Date uploadDate = null;//上传完成日期
	private Integer uploadUser = null;//上传用户
	private Integer cartModel = null;//创建方式
	/**
	 * toAcctNo and toUserId are independent; either, both or neither may be set.
	 */
	private Long toAcctNo = null;//目的家庭账户（共享）
	private Long toUserId = null;//目的个人（共享）
	/**
	 * Not written by toMap and null until setCartDetails runs. HomePicCard's video and voice
	 * lookups iterate it directly, so a header used there needs a non-null list.
	 */
	private List<PicCartDetail> cartDetails;//相册文件块

	public Map<String, Object> toMap() {
		// Builds a new map of twenty-six keys on every call, writing each key even when its value
		// is null. Dates go in as raw Date objects.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("homeAcctNo", this.homeAcctNo);
		map.put("cartId", this.cartId);
		// hVersion and the audit fields from entryId onward are inherited from Action.
		map.put("hVersion", this.hVersion);
		map.put("cartNo", this.cartNo);
		map.put("serviceTerr", this.serviceTerr);
		map.put("cartStatus", this.cartStatus);
		map.put("cartDate", this.cartDate);
		map.put("cartTotalFile", this.cartTotalFile);
		map.put("cartTotalSize", this.cartTotalSize);
		map.put("cartFromType", this.cartFromType);
		map.put("comment", this.comment);
		map.put("folderLevel0", this.folderLevel0);
		map.put("folderLevel1", this.folderLevel1);
		map.put("folderLevel2", this.folderLevel2);
		map.put("uploadFlag", this.uploadFlag);
		map.put("uploadDate", this.uploadDate);
		map.put("uploadUser", this.uploadUser);
		map.put("cartModel", this.cartModel);
		map.put("toAcctNo", this.toAcctNo);
		map.put("toUserId", this.toUserId);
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
	public Long getHomeAcctNo() {
		return homeAcctNo;
	}
	public void setHomeAcctNo(Long homeAcctNo) {
		this.homeAcctNo = homeAcctNo;
	}
	public String getCartNo() {
		return cartNo;
	}
	public void setCartNo(String cartNo) {
		this.cartNo = cartNo;
	}
	public Integer getServiceTerr() {
		return serviceTerr;
	}
	public void setServiceTerr(Integer serviceTerr) {
		this.serviceTerr = serviceTerr;
	}
	public String getCartStatus() {
		return cartStatus;
	}
	public void setCartStatus(String cartStatus) {
		this.cartStatus = cartStatus;
	}
	public Date getCartDate() {
		return cartDate;
	}
	public void setCartDate(Date cartDate) {
		this.cartDate = cartDate;
	}
	public Integer getCartTotalFile() {
		return cartTotalFile;
	}
	public void setCartTotalFile(Integer cartTotalFile) {
		this.cartTotalFile = cartTotalFile;
	}
	public Double getCartTotalSize() {
		return cartTotalSize;
	}
	public void setCartTotalSize(Double cartTotalSize) {
		this.cartTotalSize = cartTotalSize;
	}
	public Integer getCartFromType() {
		return cartFromType;
	}
	public void setCartFromType(Integer cartFromType) {
		this.cartFromType = cartFromType;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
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
	public String getUploadFlag() {
		return uploadFlag;
	}
	public void setUploadFlag(String uploadFlag) {
		this.uploadFlag = uploadFlag;
	}
	public Date getUploadDate() {
		return uploadDate;
	}
	public void setUploadDate(Date uploadDate) {
		this.uploadDate = uploadDate;
	}
	public Integer getUploadUser() {
		return uploadUser;
	}
	public void setUploadUser(Integer uploadUser) {
		this.uploadUser = uploadUser;
	}
	public Integer getCartModel() {
		return cartModel;
	}
	public void setCartModel(Integer cartModel) {
		this.cartModel = cartModel;
	}
	public Long getToAcctNo() {
		return toAcctNo;
	}
	public void setToAcctNo(Long toAcctNo) {
		this.toAcctNo = toAcctNo;
	}
	public Long getToUserId() {
		return toUserId;
	}
	public void setToUserId(Long toUserId) {
		this.toUserId = toUserId;
	}

	public List<PicCartDetail> getCartDetails() {
		// Returns the stored list itself, not a copy, so changes made through it show up in later
		// calls and in HomePicCard.
		return cartDetails;
	}
	public void setCartDetails(List<PicCartDetail> cartDetails) {
		this.cartDetails = cartDetails;
	}
}
