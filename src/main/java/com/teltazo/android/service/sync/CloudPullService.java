/*
 * Pulls cloud changes into local storage on an IntentService worker thread, handling one intent at
 * a time. SyncPingTimerTask starts it with a SyncPingInfo of change flags and the last ping time
 * under PING_TIME_ODOMETER. onHandleIntent then runs the security, added-connection, contact (with
 * photo and IM), and transaction steps in that order, each only when its flag is set. Every step
 * catches and logs its own failures, so one failed pull does not stop the later ones.
 * SYNC_STATE_ACTION_COMPLETE is broadcast at the end whatever happened.
 */
package com.teltazo.android.service.sync;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.PreferencesData;
import com.teltazo.android.cloud.im.ImService;
import com.teltazo.android.service.trans.TransService;
import com.teltazo.android.service.ws.HTTPService;
import com.teltazo.android.service.ws.JSONParse;
import com.teltazo.android.service.ws.URIs;
import com.teltazo.cloud.vo.account.SyncPingInfo;
import com.teltazo.cloud.vo.family.HomeAccount;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CloudPullService extends IntentService {
	public static final String TAG = "CloudPullService";

	public CloudPullService() {
		super("CloudPullService");
	}

	@Override
	protected void onHandleIntent(Intent workIntent) {

		Log.i(TAG, "Sync do >>>>>>>");
		// The intent must carry a SyncPingInfo extra; its flags alone decide which of the pulls
		// below run.
		SyncPingInfo syncPingInfo = (SyncPingInfo) workIntent
				.getSerializableExtra("syncPingInfo");
		// Defaults to 0 when no earlier ping time was recorded, and the pull methods then switch
		// from incremental queries to full or recent fetches.
		long storedModifiedDate = workIntent.getLongExtra(
				"PING_TIME_ODOMETER", 0);

		// 更新安全信息
		if(syncPingInfo.isSecurityUpdated()){
			syncSecurityInfo(storedModifiedDate);
		}
		
		//先同步 added
		if(syncPingInfo.isConnectionAdded()){
			 // Runs before the contact pull, because it also saves home and photo data taken from
			 // the same response.
			 getAddedConnectionInfo(storedModifiedDate,true);
		}
		
		if (syncPingInfo.isContactUpdated()) {
			// Inside this branch the home, photo and IM pulls do not broadcast on their own; a
			// single SYNC_STATE_HOME_COMPLETE goes out once the session has been reloaded with all
			// of them.
			syncHomeInfo(storedModifiedDate, false);
			if (syncPingInfo.isPicUpdated()) {
				syncPicInfo(storedModifiedDate, false);
			}
			if (syncPingInfo.isImUpdated()) {
				syncImInfo(storedModifiedDate, false);
			}
			// 更新完Contact的信息後，重新載來User Session
			AppHelper.loadHomePhotoIm2CloudSession();
			AppHelper.getLocalBroadcastor().broadcastIntentWithState(
					Constants.SYNC_STATE_HOME_COMPLETE);
		} else {
			// Without a contact change there is no shared reload, so the photo and IM pulls
			// broadcast their own completion states.
			if (syncPingInfo.isPicUpdated()) {
				syncPicInfo(storedModifiedDate, true);
			}
			if (syncPingInfo.isImUpdated()) {
				syncImInfo(storedModifiedDate, true);
			}
		}
		
		if(syncPingInfo.isTransUpdated()){
			syncTransInfo(storedModifiedDate);
		}
		
		// -----finished
		AppHelper.getLocalBroadcastor().broadcastIntentWithState(
					Constants.SYNC_STATE_ACTION_COMPLETE);
		Log.i(TAG, "Sync done <<<<<<<<<<<<<<<");
	}
	
	
	
	/**
	 * Fetches connections added since the given time and saves both the home part and the photo
	 * part of one response. When storedModifiedDate is 0 it queries from two minutes back: at a
	 * current time of 1,000,000 ms the sent value is 880,000.
	 */
	protected void getAddedConnectionInfo(long storedModifiedDate,boolean isBroadcast){
		
		long pingTime	= storedModifiedDate; 
		if(storedModifiedDate == 0){
			// 沒有上次同步時間時，從兩分鐘前開始查詢
			pingTime = System.currentTimeMillis() - (60000*2);
			
		}
		
		
		String url = URIs.baseUrls + URIs.CONNECTION_getAddedInfo;
		ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();
		NameValuePair timestamp = new BasicNameValuePair("PING_TIME_ODOMETER",""+pingTime);
		paramList.add(timestamp);	
		
		try {
			String result = HTTPService.doPost(url, paramList);

			if (JSONParse.checkMessage(result)) {
				
				String data = JSONParse.getDataString(result);
				
				// Home 
				Map<String, Object> homeInfo  = CloudPullHome.parseHomeInfo(data);
				
				CloudPullHome.saveHomeInfo(homeInfo);
				
				// Photo
				Map<String, Object> info  = CloudPullPhoto.parsePhotoInfo(data);
				CloudPullPhoto.savePhotoInfo(info);
				
				// The unchecked cast relies on parseHomeInfo storing a List of HomeAccount under
				// this key.
				List<HomeAccount> homeAccountList = (List<HomeAccount>) homeInfo.get("syncHomeAccountsInfo");
				
				if (homeAccountList != null && !homeAccountList.isEmpty()) {
					
					for( HomeAccount h:homeAccountList){
						
						// 不通知自已的新增帳戶
						if(AppHelper.getCloudSession()!= null && AppHelper.getCloudSession().isMyHome(h.getHomeAcctNo()))
							continue; 
							
						// Each new connection that is not one of the user's own homes is flagged
						// in preferences with 1, keyed by its account number as a string.
						PreferencesData.setConnectionAdded(""+h.getHomeAcctNo(), 1L);
					}
				}
				
				// Reached only after an accepted reply, so the reloaded session includes the
				// connections just saved.
				AppHelper.loadHomePhotoIm2CloudSession();
				
				if(isBroadcast)	AppHelper.getLocalBroadcastor().broadcastIntentWithState(Constants.SYNC_STATE_HOME_COMPLETE);
				
			}

		} catch (MalformedURLException e) {
			Log.wtf(TAG, "URL is malformed", e);
		} catch (IOException e) {
			// 連不上Server IOexception: java.net.ConnectException
			Log.e(TAG, "Error reading from network: " + e.toString());
		} catch (Exception e) {
			Log.e(TAG,"Error pull: " + e.toString() );
			e.printStackTrace();
		}

		Log.i(TAG, "getAddedConnectionInfo complete");
	
	}

	/**
	 * With a stored time it posts that time to the incremental home endpoint; with 0 it calls the
	 * full home endpoint with no parameters. Data is saved, and the optional broadcast sent, only
	 * when the parsed result is not empty.
	 */
	protected void syncHomeInfo(long storedModifiedDate, boolean isBroadcast) {
		String url;
		ArrayList<NameValuePair> paramList;

		if (storedModifiedDate > 0) {
			url = URIs.baseUrls + URIs.ACCT_syncHomeInfoUrl;
			paramList = new ArrayList<NameValuePair>();
			NameValuePair timestamp = new BasicNameValuePair(
					"PING_TIME_ODOMETER", "" + storedModifiedDate);
			paramList.add(timestamp);
		} else {
			url = URIs.baseUrls + URIs.FAMILY_getHomeInfoUrl;
			paramList = new ArrayList<NameValuePair>();
		}

		try {
			Map<String, Object> info = CloudPullHome.syncHomeInfo(url, paramList);

			if (!CloudPullHome.homeInfoIsEmpty(info)) {
				CloudPullHome.saveHomeInfo(info);
				if(isBroadcast)	AppHelper.getLocalBroadcastor().broadcastIntentWithState(Constants.SYNC_STATE_HOME_COMPLETE);
			}

		} catch (MalformedURLException e) {
			Log.wtf(TAG, "URL is malformed", e);
		} catch (IOException e) {
			// 連不上Server IOexception: java.net.ConnectException
			Log.e(TAG, "Error reading from network: " + e.toString());
		} catch (Exception e) {
			Log.e(TAG,"Error pull: " + e.toString() );
			e.printStackTrace();
		}

		Log.i(TAG, "syncHomeInfo complete");
	}

	/**
	 * Same split as syncHomeInfo: an incremental photo pull from the stored time, or the
	 * newest-photo endpoint when the time is 0. Nothing is saved or broadcast for an empty result.
	 */
	protected void syncPicInfo(long storedModifiedDate, boolean isBroadcast) {

		String url;
		ArrayList<NameValuePair> paramList;

		if (storedModifiedDate > 0) {
			url = URIs.baseUrls + URIs.ACCT_syncPicInfoUrl;
			paramList = new ArrayList<NameValuePair>();
			NameValuePair timestamp = new BasicNameValuePair(
					"PING_TIME_ODOMETER", "" + storedModifiedDate);
			paramList.add(timestamp);
		} else {
			url = URIs.baseUrls + URIs.ACCT_getPicInfoNewestUrl;
			paramList = new ArrayList<NameValuePair>();
		}

		try {

			Map<String, Object> info = CloudPullPhoto.syncPhotoInfo(url,
					paramList);

			if (!CloudPullPhoto.photoInfoIsEmpty(info)) {
				CloudPullPhoto.savePhotoInfo(info);

				if(isBroadcast)	AppHelper.getLocalBroadcastor().broadcastIntentWithState(Constants.SYNC_STATE_PIC_COMPLETE);
			}

		} catch (MalformedURLException e) {
			Log.wtf(TAG, "URL is malformed", e);
		} catch (IOException e) {
			Log.e(TAG, "Error reading from network: " + e.toString());
		} catch (Exception e) {
			Log.e(TAG,"Error pull: " + e.toString() );
			e.printStackTrace();
		}

		Log.i(TAG, "syncPicInfo complete");
	}

	protected void syncImInfo(long storedModifiedDate, boolean isBroadcast) {
		try {
			// The IM pull receives the broadcast flag as well; SYNC_STATE_IM_COMPLETE is sent here
			// only when it reports success and broadcasting is on.
			boolean isImSyncSuccess = ImService.syncImLetterOnTime(storedModifiedDate, isBroadcast);
			if (isImSyncSuccess && isBroadcast) {
				AppHelper.getLocalBroadcastor()
						.broadcastIntentWithState(Constants.SYNC_STATE_IM_COMPLETE);
			}
		} catch (MalformedURLException e) {
			Log.wtf(TAG, "syncImInfo URL is malformed", e);
		} catch (IOException e) {
			Log.e(TAG, "syncImInfo Error reading from network: " + e.toString());
		} catch (Exception e) {
			Log.e(TAG,"syncImInfo Error pull: " + e.toString() );
			e.printStackTrace();
		}

		Log.i(TAG, "syncImInfo complete");
	}
	
    /**
     * Broadcasts SYNC_STATE_SECURITY_COMPLETE, logging any failure instead of throwing it.
     */
    protected void syncSecurityInfo(long storedModifiedDate){
   
		try {

    		AppHelper.getLocalBroadcastor().broadcastIntentWithState(Constants.SYNC_STATE_SECURITY_COMPLETE);

		}catch (Exception e) {
			Log.e(TAG,"Error pull: " + e.toString() );
			e.printStackTrace();
		}

		Log.i(TAG, "syncSecurityInfo complete");
    	
    }
    
    protected void syncTransInfo(long storedModifiedDate) {
		// Stays 0 in the final log line when the pull throws, since cnt is assigned only on
		// success.
		int cnt = 0;
		try {
			cnt = TransService.syncTransOnTime(storedModifiedDate);
		} catch (MalformedURLException e) {
			Log.wtf(TAG, "syncImInfo URL is malformed", e);
		} catch (IOException e) {
			Log.e(TAG, "syncImInfo Error reading from network: " + e.toString());
		} catch (Exception e) {
			Log.e(TAG, "syncImInfo Error pull: " + e.toString());
			e.printStackTrace();
		}

		Log.i(TAG, ">>>>syncTransInfo complete <<<< cnt " + cnt);

	}
}
