/*
 * Holds the database file name, the message table name, the send_status values and, in the
 * package-private Messages class, the column names that the DAO and helper use when building SQL.
 */
package com.teltazo.android.cloud.im;

//私信数据库的库名、表名与字段名
//id - msgid
public class PrivateLetters {
	public final static String DBNAME = "im_hb.db";
	public final static String MESSAGETAB = "message";
	
	/**
	 * cursor2Letter substitutes SENT when a row's send_status is null.
	 */
	public final static String SENT = "sent";
	public final static String SENDING = "sending";
	public final static String SENTFAIL = "fail";
	static class Messages {
		/**
		 * Local row key assigned by SQLite. FIELD_MESSAGE_ID is the separate id column that the
		 * DAO matches against its server_id parameters.
		 */
		public final static String FIELD_MESSAGE_C_ID = "_cid";
		public final static String FIELD_MESSAGE_ID = "id";
		public final static String FIELD_FROM_HOME = "home_acct_from";
		public final static String FIELD_FROM_USER = "fromuser";
		public final static String FIELD_TO_HOME = "home_acct_to";
		public final static String FIELD_TO_USER = "touser";
		public final static String FIELD_CONTENT = "message";
		public final static String FIELD_MULTI_CONTENT = "multi_content";
		public final static String FIELD_TIME = "createtime";
		public final static String FIELD_SEND_STATUS = "send_status";
		public final static String FIELD_SEND_FORM = "send_from";
		public final static String FIELD_MESSAGE_TYPE = "message_type";
		public final static String FIELD_IMAGEURL = "imageUrl";
		public final static String FIELD_NEED_SHOW = "isshow";

		public final static String FIELD_VIEW_PLOT = "plot";
		public final static String FIELD_VIEW_STATUS = "status";
		public final static String FIELD_VIEW_LOGINID = "loginid";
	}
	
}
