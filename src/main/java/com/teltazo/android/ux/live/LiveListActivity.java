/*
 * Lists the live sessions held in LivePlusService.liveSessionList in a grid and lets the user join
 * one as audience or start their own room as anchor, both by launching JitsiLiveActivity. onCreate
 * loads the current account, person number and cached JWT from the cloud session, builds the rows,
 * and registers a local broadcast receiver that rebuilds them when a sync status of 17 arrives.
 * Joining or starting needs a JWT: with none cached, getJitsiJwtFromCloud requests one on a
 * background HttpTask, and handleMessage stores the returned token in the session and then
 * launches the conference.
 */
package com.teltazo.android.ux.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.FamilyActivity;
import com.teltazo.android.app.Utilities;
import com.teltazo.android.service.live.LivePlusService;
import com.teltazo.android.service.live.LiveService;
import com.teltazo.android.service.ws.HttpTask;
import com.teltazo.android.service.ws.JSONParse;
import com.teltazo.android.service.ws.URIs;
import com.teltazo.cloud.vo.family.HomeAccount;
import com.teltazo.cloud.vo.live.LivePlusSessionEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LiveListActivity extends FamilyActivity implements
		AdapterView.OnItemClickListener {

	private static final String TAG = "LiveListActivity";

	LiveListAdapter listAdapter;
	GridView listView;

	/**
	 * Shared with the adapter; it is cleared and refilled in place so the adapter keeps seeing the
	 * same list object.
	 */
	List<HashMap<String,Object>> listdata = new ArrayList<>();

	SyncPingStateReceiver mSyncPingStateReceiver;

	/**
	 * isAudience and roomId are set by onItemClick or toLiveAnchor before any launch, and
	 * handleMessage launches with whatever values they hold when the token arrives.
	 */
	private boolean isAudience = true;

	private String roomId;

	private String jwtJitsi;

	public Long curHomeAcct;
	public HomeAccount homeAccount;
	private int curPersonNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// Runs before the views are built, because the anchor room id and the JWT check depend on
		// these fields.
		getCurrentUserData();

		setTheme(R.style.AppTheme);
		setContentView(R.layout.live_plus_list);

		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backpage(false);
			}

		});

		TextView title = (TextView) findViewById(R.id.title);
		title.setText("视频+");

		TextView anchor =  (TextView) findViewById(R.id.select_live_plus_anchor);
		anchor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toLiveAnchor();
			}
		});

		listView = (GridView) findViewById(R.id.listView1);
		// Fills listdata before the adapter is created, so the first layout already has rows.
		getDataFromClient();

		listAdapter = new LiveListAdapter(LiveListActivity.this, listdata);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);

		TextView live_update_btn = (TextView) findViewById(R.id.live_update_btn);
		live_update_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getDataFromCloud();
			}
		});
		IntentFilter statusIntentFilter = new IntentFilter(
				"com.teltazo.android.service.sync.BROADCAST");
		statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		mSyncPingStateReceiver = new SyncPingStateReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mSyncPingStateReceiver, statusIntentFilter);

	}

	@Override
	public void onDestroy() {
		if (mSyncPingStateReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mSyncPingStateReceiver);
			mSyncPingStateReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only rows built from a session carry homeAcctFrom; the single row added for an empty
		// list lacks it, so tapping that row shows a toast instead of joining.
		if (listdata.get(position).get("homeAcctFrom") != null) {

			isAudience = true;
			roomId = listdata.get(position).get("roomId").toString();

			toLiveAudience();
		} else {
			Toast.makeText(this, "没有直播!", Toast.LENGTH_SHORT).show();
		}
	}

	public void backpage(Boolean isEdit) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backpage(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Passes the three extras that JitsiLiveActivity.handleIntent reads.
	 */
	private void toJitsiLive(){

		Toast.makeText(LiveListActivity.this, "连接...",Toast.LENGTH_LONG).show();
		Intent intent = new Intent(LiveListActivity.this,JitsiLiveActivity.class);
		intent.putExtra("isAudience", isAudience);
		intent.putExtra("jwtJitsi", jwtJitsi);
		intent.putExtra("roomId", roomId);
		startActivity(intent);

	}

	private void toLiveAnchor(){

		// Anchor mode uses the user's own account number as the room id, e.g. account 1234 gives
		// room "1234".
		isAudience = false;

		roomId = curHomeAcct+"";

		// With no cached token the launch is deferred: the token request ends in handleMessage,
		// which launches only if a non-empty token comes back.
		if(( jwtJitsi == null )||(jwtJitsi.isEmpty())) {
			getJitsiJwtFromCloud();
		}else{
			toJitsiLive();
		}

	}

	private void toLiveAudience(){
		if(( jwtJitsi == null )||(jwtJitsi.isEmpty())) {
			getJitsiJwtFromCloud();
		}else{
			toJitsiLive();
		}

	}

	private void getDataFromClient() {

		// Rebuilds the rows from scratch on each call, so repeated refreshes do not duplicate
		// entries.
		listdata.clear();

		if(LivePlusService.liveSessionList.isEmpty()){
			// An empty session list yields one informational row without roomId or homeAcctFrom.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("filecount", "");
			map.put("filename", "没有直播");

			listdata.add(map);

		}else{
			for(LivePlusSessionEntity ls : LivePlusService.liveSessionList){
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("filecount", ls.familyNameFrom);
				map.put("filename", ls.nickName);
				// Rows whose avatar URI resolves to null simply lack the imgpath key.
				Uri uri = new LiveService().getUserAvatarUri(ls.homeAcctFrom+"", ls.userFrom+"");

				if(uri != null){
					map.put("imgpath", uri);
				}

				// sessionId becomes the room id used when this row is tapped.
				map.put("roomId", ls.sessionId);
				map.put("homeAcctFrom", ls.homeAcctFrom+"");
				map.put("userFrom", ls.userFrom+"");

				listdata.add(map);
			}
		}
	}

	/**
	 * Rebuilds the rows from the local session list and refreshes the grid; no request is made
	 * here, and the success toast is shown every time.
	 */
	private void getDataFromCloud() {
		getDataFromClient();
		updateUX();
		Toast.makeText(this, "成功!", Toast.LENGTH_SHORT).show();
	}

	public void updateUX() {
		listAdapter.notifyDataSetChanged();
	}

	private class SyncPingStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing status extra defaults to 4; only 17 triggers a rebuild.
			int status = intent.getIntExtra("com.teltazo.android.service.sync.STATUS", 4);
			if(status == 17) {
				getDataFromClient();
				updateUX();
			}
		}
	}

	private void getCurrentUserData(){

		curHomeAcct = AppHelper.getCloudSession().getMyHomePicCard().getHomeAccount().getHomeAcctNo();
		curPersonNo = AppHelper.getCloudSession().getCurrentUserPersonNo();
		jwtJitsi = AppHelper.getCloudSession().getCurrentJwtJitsi();

	}

	private void getJitsiJwtFromCloud() {
		showLoadingDialogView(this, "验证... ");

		// The request posts homeAcctNo, personNo and a fixed loginType, and event 600 tags the
		// task so handleMessage can pick out its reply.
		httpTask = new HttpTask(URIs.httpsUrls
				+ URIs.ACCT_UserJwtCreateUrl, this);
		httpTask.setEvent(600);

		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("homeAcctNo", curHomeAcct+""));
		param.add(new BasicNameValuePair("personNo", curPersonNo+""));
		param.add(new BasicNameValuePair("loginType", "100"));

		httpTask.putParamList(param);

		// handleMessage expects this HttpTask as msg.obj, with what 50 for a result and 51 for a
		// failure.
		new Thread(httpTask).start();
	}

	@Override
	public void handleMessage(Message msg) {

		HttpTask task = (HttpTask) msg.obj;
		if (task == null)
			return;
		if (msg.what == 50) {
			String result = task.getResult();
			try {
				switch (task.getEvent()) {

					case 600:
						stopLoadingDialog();

						// The token is saved and used only when the reply passes checkMessage and
						// token is non-empty; otherwise the loading dialog is closed and nothing
						// is launched.
						if (JSONParse.checkMessage(this, result)) {

							String data = JSONParse.getDataString(result);
							String token = JSONParse.getStringByKey("token",data);
							if((token != null) && (!token.isEmpty())){
								jwtJitsi = token;
								//保存session
								AppHelper.getCloudSession().setCurrentJwtJitsi(token);
								toJitsiLive();
							}
						}
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "无法连接服务器, 再试一次", Toast.LENGTH_SHORT).show();
			}

		} else if (msg.what == 51) {
			// On failure the dialog's OK button closes this screen through backpage.
			stopLoadingDialog();
			Utilities.showSuccessWithOK(this,"无法连接服务器, 再试一次",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {
							backpage(false);
							return;
						}
					});
		}
	}

}
