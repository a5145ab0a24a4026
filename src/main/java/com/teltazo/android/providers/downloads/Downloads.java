package com.teltazo.android.providers.downloads;

import android.net.Uri;

/**
 * Contract of the app's own download provider: its content URI and the columns of its table.
 * Status values follow the platform download manager: 1 pending, 2 running, 4 paused,
 * 8 successful, 16 failed.
 */
public final class Downloads {

	public static final String AUTHORITY = "com.teltazo.android.downloads";

	/**
	 * One row per download; a single download is CONTENT_URI/&lt;id&gt;.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/my_downloads");

	public static final String _ID = "_id";
	/** 下载地址 */
	public static final String COLUMN_URI = "uri";
	/** 本地文件的绝对路径 */
	public static final String COLUMN_DATA = "_data";
	/** 请求头, 每行 "名称: 值" */
	public static final String COLUMN_HEADERS = "headers";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_MIME_TYPE = "mimetype";
	/** 1: 在下载列表中显示, 0: 不显示 */
	public static final String COLUMN_VISIBLE = "visible";
	/** 接收下载完成广播的包名 */
	public static final String COLUMN_PACKAGE = "notificationpackage";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_CURRENT_BYTES = "current_bytes";
	/** -1 表示未知 */
	public static final String COLUMN_TOTAL_BYTES = "total_bytes";

	public static final int STATUS_PENDING = 1;
	public static final int STATUS_RUNNING = 2;
	public static final int STATUS_PAUSED = 4;
	public static final int STATUS_SUCCESSFUL = 8;
	public static final int STATUS_FAILED = 16;

	/**
	 * Sent when a download ends, successful or failed, with the row id in EXTRA_DOWNLOAD_ID.
	 */
	public static final String ACTION_DOWNLOAD_COMPLETE = "android.intent.action.DOWNLOAD_COMPLETE";
	public static final String EXTRA_DOWNLOAD_ID = "extra_download_id";

	private Downloads() {
	}
}
