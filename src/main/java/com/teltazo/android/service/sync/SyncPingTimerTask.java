/*
 * Timer job that asks the cloud whether anything changed since this user's last ping and, if so,
 * hands the work to CloudPullService. It returns quietly when no user is logged in, the session is
 * not ready, there is no network, or the last ping was under 30 seconds ago. After an accepted
 * reply it starts the service with the old ping time, then stores the current time as this user's
 * next ping time and broadcasts PING_STATE_ACTION_COMPLETE.
 */
package com.teltazo.android.service.sync;

import android.content.Intent;
import android.util.Log;

import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.FamilyApplication;
import com.teltazo.android.cloud.SyncPingTimeDao;
import com.teltazo.android.cloud.SyncPingTimeVo;
import com.teltazo.android.service.ws.HTTPService;
import com.teltazo.android.service.ws.JSONParse;
import com.teltazo.android.service.ws.URIs;
import com.teltazo.cloud.vo.account.FcpUserInfo;
import com.teltazo.cloud.vo.account.SyncPingInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SyncPingTimerTask extends TimerTask {
	public static final String TAG = "SyncPingTimerTask";

	@Override
	public void run() {

		// The Timer runs this on its own thread; background priority keeps it from competing with
		// UI work.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		FcpUserInfo userInfo = AppHelper.getCloudSession().getCurrentUserInfo();

		// 沒有userInfo代表還沒開始登入
		if (userInfo == null) {
			Log.i(TAG, " do nothing........... user Null xxxx");
			return;
		}

		if (!AppHelper.getCloudSession().isSessionReady()) {
			Log.i(TAG, " do nothing.......Session not Ready ...");
			return;
		}

		// 日期切換後繼續ping
		if (AppHelper.refreshWhenDayShift()) {
			Log.i(TAG, " done for refreshWhenDayShift ....... !!!");
		}

		if (!AppHelper.isConnected) {
			Log.i(TAG, " do nothing.......no network !!!");
			return;
		}

		Log.i(TAG, "Ping >>>>>>>>>>>>>");

		long storedModifiedDate = 0;
		try {
			SyncPingTimeDao pingDao = new SyncPingTimeDao(FamilyApplication.getInstance());
			SyncPingTimeVo pingVo = pingDao.getUserPing(userInfo.getUserId());
			if (pingVo != null)
				storedModifiedDate = pingVo.getDownloadTime();

			// 避免過密整
			long interval = System.currentTimeMillis() - storedModifiedDate;
			// 間隔30秒以上可以執行
			if (interval < (1000 * 30)) {
				Log.i(TAG, "Ping interval is short then 30s: " + interval);
				return;
			}

			NameValuePair timestamp = new BasicNameValuePair("PING_TIME_ODOMETER", "" + storedModifiedDate);

			String url = URIs.baseUrls + URIs.ACCT_CHECK_SYNC_URL;

			ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();
			paramList.add(timestamp);

			String result = HTTPService.doPost(url, paramList);

			if (JSONParse.checkMessage(result)) {

				String data = JSONParse.getDataString(result);
				Log.i(TAG, "Ping data : " + data);

				GsonBuilder gsonb = new GsonBuilder();
				Gson gson = gsonb.create();

				SyncPingInfo syncPingInfo = gson.fromJson(JSONParse.getStringByKey("syncPingInfo", data), SyncPingInfo.class);
				// 每次都同步IM
				syncPingInfo.setImUpdated(true);
				
				// Start service to finish work asynchronously in a background
				// thread
				Intent mServiceIntent = new Intent(FamilyApplication.getInstance(), CloudPullService.class)
						.putExtra("syncPingInfo", syncPingInfo).putExtra("PING_TIME_ODOMETER", storedModifiedDate);

				// The service receives the time from before this ping, so its pulls cover
				// everything since the previous one.
				FamilyApplication.getInstance().startService(mServiceIntent);

				long nextPingTime = new Date().getTime();
				// A zero time means no stored record was read, so a new row keyed by user id is
				// inserted; otherwise the existing row is updated.
				if (storedModifiedDate == 0) {
					pingVo = new SyncPingTimeVo();
					pingVo.setId(userInfo.getUserId());
					pingVo.setDownloadTime(nextPingTime);
					pingDao.insert(pingVo);
				} else {
					pingVo.setDownloadTime(nextPingTime);
					pingDao.update(pingVo);
				}
				AppHelper.getLocalBroadcastor().broadcastIntentWithState(Constants.PING_STATE_ACTION_COMPLETE);

			} else {
				Log.i(TAG, "Ping Server error : " + result);
			}

		} catch (MalformedURLException e) {
			Log.wtf(TAG, "Ping URL is malformed", e);
			return;
		} catch (IOException e) {
			// 連不上Server IOexception: java.net.ConnectException
			Log.e(TAG, "Ping Error reading from network: " + e.toString());
			return;
		} catch (Exception e) {
			Log.e(TAG, "Ping Error Ping : " + e.toString());
			e.printStackTrace();
			return;
		}

		Log.i(TAG, "Ping complete <<<<<<<<<<<<<<<<<");
	}
}
