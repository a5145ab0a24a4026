/*
 * Gathers what one home-cloud card shows: the account, its members, the folder covers, per-folder
 * summaries, the albums and the photo wall. The gallery getters read only the first element of
 * picCarts, so the order of that list decides which album supplies the date, description, video
 * and voice. cloudFolder can be filled one entry at a time with appendHomeCloudFolder, then
 * searched by folder name, counted, or totalled into a display label.
 */
package com.teltazo.cloud.vo.pic;

import com.teltazo.cloud.vo.family.HomeAccount;
import com.teltazo.cloud.vo.family.HomePerson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 产品卡片-私有云
 * @ClassName: HomePicCard
 */
public class HomePicCard implements Serializable {

	private static final long serialVersionUID = 2501103201948102192L;
	private HomeAccount homeAccount;//当前用户账户信息
	private List<HomePerson> homePersonList;//家庭成员列表
	/**
	 * May stay null until a setter or appendHomeCloudFolder runs; the lookups below treat null and
	 * empty the same way.
	 */
	private List<HomeCloudFolder> cloudFolder;//家庭云文件夹主文件列表
    private List<HomeCloudFolderDetail> cloudFolderDetail;//明细汇总信息
    private List<PicCartHeader> picCarts;//家庭云相册信息
    private List<PicCartDetail> photoGallery;//家庭云照片墙

	public HomeAccount getHomeAccount() {
		return homeAccount;
	}
	public void setHomeAccount(HomeAccount homeAccount) {
		this.homeAccount = homeAccount;
	}
	public List<HomePerson> getHomePersonList() {
		return homePersonList;
	}
	public void setHomePersonList(List<HomePerson> homePersonList) {
		this.homePersonList = homePersonList;
	}
	public List<HomeCloudFolder> getCloudFolder() {
		return cloudFolder;
	}
	public void setCloudFolder(List<HomeCloudFolder> cloudFolder) {
		this.cloudFolder = cloudFolder;
	}
	public List<HomeCloudFolderDetail> getCloudFolderDetail() {
		return cloudFolderDetail;
	}
	public void setCloudFolderDetail(List<HomeCloudFolderDetail> cloudFolderDetail) {
		this.cloudFolderDetail = cloudFolderDetail;
	}
	public List<PicCartHeader> getPicCarts() {
		return picCarts;
	}
	public void setPicCarts(List<PicCartHeader> picCarts) {
		this.picCarts = picCarts;
	}
	public List<PicCartDetail> getPhotoGallery() {
		return photoGallery;
	}
	public void setPhotoGallery(List<PicCartDetail> photoGallery) {
		this.photoGallery = photoGallery;
	}
	
	/**
	 * 获得我的相册更新日期
	 * @Title: getPhotoGalleryUpdateDate
	 * @return Date
	 */
	public Date getPhotoGalleryUpdateDate() {
		// Only the first album counts. The result is null when there are no albums or when that
		// album has no update date.
		Date d = null;
		if (this.picCarts != null && !this.picCarts.isEmpty()) {
			d = this.picCarts.get(0).getUpdateDate();
		}
		return d;
	}
	
	/**
	 * 获得我的相册的描述信息
	 * @Title: getPhotoGalleryDesc
	 * @return String
	 */
	public String getPhotoGalleryDesc() {
		// The empty string is the result when there are no albums, but a first album with a null
		// comment still yields null.
		String desc = "";
		if (this.picCarts != null && !this.picCarts.isEmpty()) {
			desc = this.picCarts.get(0).getComment();
		}
		return desc;
	}
	
	/**
	 * 从相册中获得随拍影集视频
	 * @Title: getVideoFromGallery
	 * @return PicCartDetail
	 */
	public PicCartDetail getVideoFromGallery() {
		// Scans the first album's details in list order and returns the first with fileType 2, or
		// null if none matches. That album's detail list must be non-null, and each detail checked
		// before a match needs a non-null fileType, because == 2 unboxes the Integer.
		if (this.picCarts != null && !this.picCarts.isEmpty()) {
			PicCartDetail pd = null;
			for (PicCartDetail d : this.picCarts.get(0).getCartDetails()) {
				if (d.getFileType() == 2) {
					pd = d;
					break;
				}
			}
			return pd;
		} else {
			return null;
		}
	}
	
	/**
	 * 从相册中获得随拍影集语音
	 * @Title: getVoiceFromGallery
	 * @return PicCartDetail
	 */
	public PicCartDetail getVoiceFromGallery() {
		// Same scan as getVideoFromGallery but for fileType 3; the same non-null preconditions
		// apply.
		if (this.picCarts != null && !this.picCarts.isEmpty()) {
			PicCartDetail pd = null;
			for (PicCartDetail d : this.picCarts.get(0).getCartDetails()) {
				if (d.getFileType() == 3) {
					pd = d;
					break;
				}
			}
			return pd;
		} else {
			return null;
		}
	}
	
	/**
	 * 将一个封面信息添加到云相册队列中
	 * @Title: appendHomeCloudFolder
	 * @param folder
	 */
	public void appendHomeCloudFolder(HomeCloudFolder folder) {
		// Null folders are ignored. Duplicates are kept, so one folder added twice is counted
		// twice in the totals below.
		if (folder == null) return;
		if (this.cloudFolder == null) {
			this.cloudFolder = new ArrayList<>();
			this.cloudFolder.add(folder);
		} else {
			this.cloudFolder.add(folder);
		}
	}
	
	/**
	 * 根据文件夹名称获得云相册封面
	 * @Title: getCloudFolderByLevel0
	 * @param folderLevel0
	 * @return HomeCloudFolder
	 */
	public HomeCloudFolder getCloudFolderByLevel0(String folderLevel0) {
		// Linear search that returns the first entry whose name equals the argument, so later
		// entries with the same name are never returned. equals is called on each entry's name, so
		// entries checked before a match need a non-null folderLevel0.
		if (folderLevel0 == null || this.cloudFolder == null || this.cloudFolder.isEmpty()) return null;
		HomeCloudFolder hcf = null;
		for (HomeCloudFolder f : this.cloudFolder) {
			if (f.getFolderLevel0().equals(folderLevel0)) {
				hcf = f;
				break;
			}
		}
		return hcf;
	}
	
	/**
	 * 将封面的文件名称和分类解析出来
	 * @Title: getCloudFolderImageFile
	 * @param folderLevel0
	 * @return String
	 */
	public String getCloudFolderImageFile(String folderLevel0) {
		HomeCloudFolder hcf = this.getCloudFolderByLevel0(folderLevel0);
		// Needs a matched folder whose updateComment contains '^'; otherwise the result is null.
		if (hcf == null || hcf.getUpdateComment() == null || !hcf.getUpdateComment().contains("^")) return null;
		try {
			// Example: "1234^2abc" gives i = 4, number "1234" and type "2", and the method returns
			// "1234^2". Only one character after the first '^' is kept. If '^' is the last
			// character, substring throws and the catch returns null.
			int i = hcf.getUpdateComment().indexOf("^");
			String no = hcf.getUpdateComment().substring(0,i);
			String type = hcf.getUpdateComment().substring(i+1,i+2);
			return no+"^"+type;//文件编号^文件类型
		} catch(Exception e) {
			return null;
		}
	}
	
	/**
	 * 获得我的照片墙相册数量
	 * @Title: getFolderTotalCount
	 * @return int
	 */
	public int getFolderTotalCount() {
		// Counts entries, duplicates included.
		if (this.cloudFolder == null || this.cloudFolder.isEmpty()) return 0;
		return this.cloudFolder.size();
	}
	
	/**
	 * 获得我的照片墙所有相册的统计信息
	 * @Title: getFolderTotalDesc
	 * @return String
	 */
	public String getFolderTotalDesc() {
		String desc = "相片 0   视频 0";
		if (this.cloudFolder == null || this.cloudFolder.isEmpty()) return desc;

		// Null counts add zero. Example: folders with images 3 and null and videos 1 and 2 give 3
		// photos and 3 videos, in the same label format as the default. The sums are plain int
		// arithmetic and wrap on overflow.
		Integer cntPic = 0;
		Integer cntVideo = 0;
		for (HomeCloudFolder f : this.cloudFolder) {
			cntPic += f.getImageCount() == null ? 0 : f.getImageCount();//图片数量
			cntVideo += f.getVideoCount() == null ? 0 :  f.getVideoCount();//视频数量
		}
		desc = "相片 "+cntPic+"   视频 "+cntVideo;
		return desc;
	}
}
