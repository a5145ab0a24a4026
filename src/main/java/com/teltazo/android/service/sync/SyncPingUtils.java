/*
 * Starts CloudPullService with a SyncPingInfo that flags what changed, plus a last-download time
 * under the "PING_TIME_ODOMETER" extra. PING_TIME_ODOMETER reads that time from the current user's
 * stored ping row through SyncPingTimeDao. It falls back to 0 when there is no cloud session, no
 * current user, no row, or an exception. InitUserPingTime writes the current clock time through
 * the same DAO. Both need a session with a current user, or they return 0 without touching
 * storage.
 */
package com.teltazo.android.service.sync;

import android.content.Context;
import android.content.Intent;

import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.FamilyApplication;
import com.teltazo.android.cloud.SyncPingTimeDao;
import com.teltazo.android.cloud.SyncPingTimeVo;
import com.teltazo.cloud.vo.account.SyncPingInfo;

import java.util.Date;

public class SyncPingUtils {

	public static long TIGGER_TIME_ODOMETER = 0;

	/**
	 * Flags only a connection change and always sends the stored download time; it returns without
	 * starting the service when the application instance is null.
	 */
	public static void TriggerRefreshConnection() {
		
		Context context = FamilyApplication.getInstance();
		if (context == null) {
			return;
		}
		
		SyncPingInfo syncPingInfo = new SyncPingInfo();
		syncPingInfo.setConnectionAdded(true);
		
		long storedModifiedDate = PING_TIME_ODOMETER();
		
		Intent mServiceIntent = new Intent(context, CloudPullService.class);
		mServiceIntent.putExtra("syncPingInfo", syncPingInfo);
		mServiceIntent.putExtra("PING_TIME_ODOMETER", storedModifiedDate);
		context.startService(mServiceIntent);
		
	}
	
	/**
	 * Flags contact, picture and IM updates together; isSync chooses whether the stored time or 0
	 * is sent.
	 */
	public static void TriggerRefresh(boolean isSync) {

		Context context = FamilyApplication.getInstance();

		SyncPingInfo syncPingInfo = new SyncPingInfo();
		syncPingInfo.setContactUpdated(true);
		syncPingInfo.setPicUpdated(true);
		syncPingInfo.setImUpdated(true);

		// The extra is always attached, so the service receives the key with 0 when no stored time
		// is read.
		long storedModifiedDate = 0;
		if(isSync)
			storedModifiedDate = PING_TIME_ODOMETER();

		Intent mServiceIntent = new Intent(context, CloudPullService.class);
		mServiceIntent.putExtra("syncPingInfo", syncPingInfo);
		mServiceIntent.putExtra("PING_TIME_ODOMETER", storedModifiedDate);
		context.startService(mServiceIntent);

	}
	
	public static void TriggerRefreshPhotoIm(boolean includePhoto, boolean includeIm, boolean sync) {
		// Returns before starting anything when neither flag is set; for example (true, false,
		// false) sends only the picture flag with time 0.
		if (!includePhoto && !includeIm)
			return;
		Context context = FamilyApplication.getInstance();
		SyncPingInfo syncPingInfo = new SyncPingInfo();
		syncPingInfo.setPicUpdated(includePhoto);
		syncPingInfo.setImUpdated(includeIm);

		long storedModifiedDate = 0;
		if(sync)
			storedModifiedDate = PING_TIME_ODOMETER();
		
		Intent mServiceIntent = new Intent(context, CloudPullService.class);
		mServiceIntent.putExtra("syncPingInfo", syncPingInfo);
		mServiceIntent.putExtra("PING_TIME_ODOMETER", storedModifiedDate);
		context.startService(mServiceIntent);
	}

	/**
	 * Writes the given userId rather than the session's user, but only while a session user
	 * exists. It returns what setUserPingTime returns, or 0 if the write throws.
	 */
	public static int InitUserPingTime(long userId) {
		int ret = 0;
		if (AppHelper.getCloudSession() == null
				|| AppHelper.getCloudSession().getCurrentUserInfo() == null) {
			return ret;
		}
		
		try {
			SyncPingTimeDao pingDao = new SyncPingTimeDao(FamilyApplication.getInstance());
			// Current wall-clock milliseconds become the user's initial ping time.
			long initPingTime = (new Date()).getTime();
			ret = pingDao.setUserPingTime(userId, initPingTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public static long PING_TIME_ODOMETER() {
		long storedModifiedDate = 0;
		if (AppHelper.getCloudSession() == null
				|| AppHelper.getCloudSession().getCurrentUserInfo() == null) {
			return storedModifiedDate;
		}
		
		try {
			SyncPingTimeDao pingDao = new SyncPingTimeDao(FamilyApplication.getInstance());
			// The row is keyed by the session's current user id, so the value follows whoever is
			// logged in.
			SyncPingTimeVo pingVo = pingDao.getUserPing(AppHelper.getCloudSession().getCurrentUserInfo().getUserId());
			// A missing row leaves the result at 0, the same value callers get with no session.
			if(pingVo != null)
				storedModifiedDate = pingVo.getDownloadTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return storedModifiedDate;
	}
	
}
