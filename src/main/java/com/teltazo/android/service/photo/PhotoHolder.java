package com.teltazo.android.service.photo;

import android.graphics.Bitmap;
import android.net.Uri;

import com.teltazo.cloud.vo.pic.HomeCloudFile;

/**
 * One picture of a pager or grid: the loaded bitmap, the cloud file it comes from, or a local
 * file path, and its position.
 */
public class PhotoHolder {

	private Bitmap bigPic;
	private HomeCloudFile cFile;
	private String filePath;
	private int refNo;
	private Uri uri;

	public Bitmap getBigPic() {
		return bigPic;
	}

	public void setBigPic(Bitmap bigPic) {
		this.bigPic = bigPic;
	}

	public HomeCloudFile getcFile() {
		return cFile;
	}

	public void setcFile(HomeCloudFile cFile) {
		this.cFile = cFile;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getRefNo() {
		return refNo;
	}

	public void setRefNo(int refNo) {
		this.refNo = refNo;
	}

	public Uri getUri() {
		return uri;
	}
}
