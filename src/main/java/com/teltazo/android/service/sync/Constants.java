/*
 * Shared sync constants: broadcast names, debug switches, and the integer states that the ping
 * task and pull service send through the local broadcaster, plus fragment tags and image actions
 * kept in the same namespace.
 */
package com.teltazo.android.service.sync;

/**
 * Constants for sync.
 */
public final class Constants {

	public static final String BROADCAST_ACTION = "com.teltazo.android.service.sync.BROADCAST";
	public static final String EXTENDED_DATA_STATUS = "com.teltazo.android.service.sync.STATUS";
	public static final String EXTENDED_STATUS_LOG = "com.teltazo.android.service.sync.LOG";

	public final static boolean LOGD = true;
	public final static boolean LOGV = false;
	
	public final static int TEST_STATE_ACTION_COMPLETE = -5;
	
	/**
	 * Ping progress states 0 to 4; SyncPingTimerTask broadcasts PING_STATE_ACTION_COMPLETE after
	 * an accepted ping.
	 */
	public final static int PING_STATE_ACTION_STARTED = 0;
	public final static int PING_STATE_ACTION_CONNECTING = 1;
	public final static int PING_STATE_ACTION_PARSING = 2;
	public final static int PING_STATE_ACTION_WRITING = 3;
	public final static int PING_STATE_ACTION_COMPLETE = 4;	
	/**
	 * Completion states 10 to 17 for the pull steps. CloudPullService sends the HOME, PIC, IM,
	 * SECURITY and ACTION_COMPLETE states, the last once per handled intent.
	 */
	public final static int SYNC_STATE_USER_COMPLETE = 10;	
	public final static int SYNC_STATE_HOME_COMPLETE = 11;
	public final static int SYNC_STATE_PIC_COMPLETE = 12;
	public final static int SYNC_STATE_IM_COMPLETE = 13;
	public final static int SYNC_STATE_ACTION_COMPLETE = 14;
	public final static int SYNC_STATE_SECURITY_COMPLETE = 15;	
	public final static int SYNC_STATE_PWD_CHANGED = 16;//密碼已改變
	public final static int SYNC_STATE_LIVE_CHANGED = 17;//生活中心點變動
	
	/**
	 * The negative, 100-range and 110-range values are separate codes; every state must stay
	 * distinct so receivers can tell them apart.
	 */
	public final static int STATE_LOG = -1;
	public final static int STATE_PIC_SYNC_COMPLETE = -10;
	public final static int STATE_PIC_REFRESH = 110;
	
	public final static int STATE_IM_REFRESH = 111;
	
	
	public final static int MOCKUP_STATE_GO = 100;
	public final static int MOCKUP_STATE_BACK = 101;
	
	public static final String PHOTO_FRAGMENT_TAG = "com.teltazo.android.service.photo.PHOTO_FRAGMENT_TAG";
	public static final String CONTACT_FRAGMENT_TAG = "com.teltazo.android.service.photo.CONTACT_FRAGMENT_TAG";
	public static final String IM_FRAGMENT_TAG = "com.teltazo.android.service.photo.IM_FRAGMENT_TAG";
	public static final String ACTION_VIEW_IMAGE = "com.teltazo.android.service.photo.ACTION_VIEW_IMAGE";
	public static final String ACTION_ZOOM_IMAGE = "com.teltazo.android.service.photo.ACTION_ZOOM_IMAGE";
	
	/**
	 * A single space as a CharSequence.
	 */
	public static final CharSequence BLANK = " ";

}
