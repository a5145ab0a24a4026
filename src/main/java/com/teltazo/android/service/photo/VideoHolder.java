package com.teltazo.android.service.photo;

import android.net.Uri;

/**
 * A file uploaded in blocks of 64 KB (UploadCartVideoTask.readVideoBlock): its source, length and
 * block count, and the block being sent.
 */
public class VideoHolder {

	private static final int BLOCK_SIZE = 64 * 1024;

	private Uri uri;
	private int fileLength;
	private int totalBlocks;
	private int curBlock;
	private long lastModified;
	private double latitude;
	private double longitude;
	private String filePath;

	public VideoHolder() {
	}

	public VideoHolder(Uri uri) {
		this.uri = uri;
	}

	/**
	 * The number of blocks a file of fileLength bytes takes; the last block may be short.
	 */
	public static int calcBlock(int fileLength) {
		return (fileLength + BLOCK_SIZE - 1) / BLOCK_SIZE;
	}

	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}

	public int getFileLength() {
		return fileLength;
	}

	public void setFileLength(int fileLength) {
		this.fileLength = fileLength;
	}

	public int getTotalBlocks() {
		return totalBlocks;
	}

	public void setTotalBlocks(int totalBlocks) {
		this.totalBlocks = totalBlocks;
	}

	public void setCurBlock(int curBlock) {
		this.curBlock = curBlock;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
