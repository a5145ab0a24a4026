/*
 * Shows the current home's pending family connection requests in two lists: requests this home
 * sent ("add" rows) and requests it received ("approve" rows). Both lists live in static fields of
 * ConnectionManager. onCreate loads them from local storage and draws them at once, then asks the
 * server for fresh ones. Each server call runs an HttpTask on its own thread, tagged with an event
 * code from 1010 to 1014, and handleMessage dispatches on that code to refresh the lists and
 * redraw the rows. Approving takes two round trips (1012, then 1013), and leaving through backPage
 * reports the counts and clears the static lists.
 */
package com.teltazo.android.ux.contact;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.FamilyActivity;
import com.teltazo.android.app.Utilities;
import com.teltazo.android.cloud.im.ImService;
import com.teltazo.android.service.contact.ConnectionManager;
import com.teltazo.android.service.contact.FamilyManager;
import com.teltazo.android.service.sync.SyncPingUtils;
import com.teltazo.android.service.ws.HttpTask;
import com.teltazo.android.service.ws.JSONParse;
import com.teltazo.android.service.ws.URIs;
import com.teltazo.cloud.CloudSession;
import com.teltazo.cloud.vo.VoFormat;
import com.teltazo.cloud.vo.family.ConnectionRequest;
import com.teltazo.cloud.vo.family.FamilyModel;
import com.teltazo.cloud.vo.family.HomeAccount;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FamilyConnectionActivity extends FamilyActivity {
	private static final String TAG = "FamilyConnectionActivity";
	/**
	 * Shorthand for the row layout params: each request row fills the parent's width and wraps its
	 * height.
	 */
	private static final int FP = LayoutParams.FILL_PARENT;
	private static final int WC = LayoutParams.WRAP_CONTENT;

	/**
	 * Root view of the screen; initMainView and updateUX do nothing while it is null.
	 */
	private View mMainView;
	private TextView connectionAddCnt;
	private TextView connectionApproveCnt;
	private CloudSession cs;
	/**
	 * Account number of the signed-in user's home; it stays 0 when no cloud session exists, and
	 * addRequest sends it as homeAcctFrom.
	 */
	private long homeAcctNo = 0;
	/**
	 * Popup for composing a new request; a successful 1011 response dismisses it.
	 */
	private FamilyConnectionRequest addConnectionRequestPop;

	/**
	 * Points at ConnectionManager's static list and is re-pointed after every accepted response;
	 * null is treated as an empty list in counts and rendering.
	 */
	private List<ConnectionRequest> connectionAddList = null;

	private List<ConnectionRequest> connectionApproveList = null;
	private LinearLayout llAddHomeList;
	private LinearLayout llHomeList;

	/**
	 * Counts accepted approve (1013) and deny (1014) responses; any nonzero value makes backPage
	 * clear the creating-home pre-status.
	 */
	private int approvedCnt = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMainView = getLayoutInflater().inflate(R.layout.family_connection,null);
		setContentView(mMainView);
		
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				backPage();
			}
		});
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("新的家园");
   
		TextView familyConnectionRequest = (TextView)findViewById(R.id.familyConnectionRequest);
		// dm is not declared in this class, so it comes from FamilyActivity.
		addConnectionRequestPop = new FamilyConnectionRequest(this, dm);
		familyConnectionRequest.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				addConnectionRequestPop.showWindow();
			}
		
		});
		
		cs = AppHelper.getCloudSession();
		// Without a session the method stops here, so no lists are loaded, no rows are built and
		// nothing is fetched; backPage still works because it treats null lists as empty.
		if (cs == null) {
			return;
		}
		homeAcctNo = cs.getMyHomePicCard()
				.getHomeAccount().getHomeAcctNo();
		// This fills ConnectionManager's static lists, which are read on the next two lines, so
		// the load must come first.
		ConnectionManager.getConnectionListFromLocal(homeAcctNo);

		connectionAddList = ConnectionManager.connectionAddList;
		connectionApproveList = ConnectionManager.connectionApproveList;

		// display tips
		connectionAddCnt = (TextView) findViewById(R.id.connection_add_cnt);
		connectionAddCnt
				.setText("新加  "
						+ (connectionAddList == null ? 0 : connectionAddList
								.size()));

		connectionApproveCnt = (TextView) findViewById(R.id.connection_approve_cnt);
		connectionApproveCnt
				.setText("邀请  "
						+ (connectionApproveList == null ? 0
								: connectionApproveList.size()));

		// Cached rows are drawn before the server call, so the screen is populated while the
		// request is in flight; the response later rebuilds the rows through updateUX.
		initMainView();
		// fetch newest data from server
		getRequestListFromCloud(homeAcctNo);
	}

	private void initMainView() {
		if (mMainView == null)
			return;
		
		LayoutInflater inflater = getLayoutInflater();
		// One params object is shared by every row: full width, wrapped height and a 25-pixel top
		// margin.
		LayoutParams params = new LayoutParams(FP, WC);
		params.topMargin = 25;
		
		llAddHomeList = (LinearLayout) mMainView
				.findViewById(R.id.connection_add_list);

		// Rows are appended without clearing the container, which relies on this running once from
		// onCreate.
		if (connectionAddList != null) {
			for (ConnectionRequest cr : connectionAddList) {
				View addHomeView = inflater.inflate(R.layout.family_request_add_item,
						null);
				inflateRequestAdd(addHomeView, cr);
				llAddHomeList.addView(addHomeView, params);
			}
		}
		
		llHomeList = (LinearLayout) mMainView.findViewById(R.id.connection_approve_list);

		if (connectionApproveList != null) {
			for (ConnectionRequest cr : connectionApproveList) {
				View homeView = inflater.inflate(R.layout.family_request_item, null);
				inflateRequestApprove(homeView, cr);
				llHomeList.addView(homeView, params);
			}
		}
	}

	private void updateUX() {
		// The container checks make this a no-op when onCreate returned early and initMainView
		// never ran.
		if (mMainView == null || llAddHomeList == null || llHomeList == null)
			return;
		
		connectionAddCnt
		.setText("新加  "
				+ (connectionAddList == null ? 0 : connectionAddList
						.size()));
		
		connectionApproveCnt
		.setText("邀请  "
				+ (connectionApproveList == null ? 0
						: connectionApproveList.size()));
		
		LayoutInflater inflater = getLayoutInflater();
		LayoutParams params = new LayoutParams(FP, WC);
		params.topMargin = 25;
		
		// Clearing before rebuilding keeps repeated responses from stacking duplicate rows.
		llAddHomeList.removeAllViews();

		if (connectionAddList != null) {
			for (ConnectionRequest cr : connectionAddList) {
				View addHomeView = inflater.inflate(R.layout.family_request_add_item,
						null);
				inflateRequestAdd(addHomeView, cr);
				llAddHomeList.addView(addHomeView, params);
			}
		}
		
		llHomeList.removeAllViews();

		if (connectionApproveList != null) {
			for (ConnectionRequest cr : connectionApproveList) {
				View homeView = inflater.inflate(R.layout.family_request_item, null);
				inflateRequestApprove(homeView, cr);
				llHomeList.addView(homeView, params);
			}
		}
	}
	

	private void inflateRequestAdd(View homeView, ConnectionRequest cr) {
		if (cr == null)
			return;
		HomeAccount homeAccount = cr.getHomeAccount();
		// The target family type together with the current user's role selects a set of display
		// labels.
		int familyType = cr.getFamilyHeader().getFamilyTypeTo();

		String[] familyTypes = FamilyModel.getRoleFamilyTypes(
				cs.getCurrentUserRole(), familyType);

		// When fewer than four labels come back, the row is left unfilled, yet the caller still
		// adds the inflated view to the list.
		if (familyTypes == null || familyTypes.length < 4)
			return;

		ImageView headerPhoto = (ImageView) homeView
				.findViewById(R.id.home_acct_pic);
		headerPhoto.setScaleType(ScaleType.CENTER_INSIDE);
		TextView tv = (TextView) homeView.findViewById(R.id.home_loc_name);
		tv.setText(familyTypes[0] + " - " + homeAccount.getLocName());
		tv = (TextView) homeView.findViewById(R.id.home_addr);
		// Sent-request rows always show a placeholder address and phone, whatever the account
		// holds.
		tv.setText("地  址  ：" + "--");
		tv = (TextView) homeView.findViewById(R.id.home_tel);
		tv.setText("电  话  ：" + "00");
		tv = (TextView) homeView.findViewById(R.id.home_acct_no);
		tv.setText("帐  号  ：" + homeAccount.getHomeAcctNo());

		// show friendShip tips
		TextView friend = (TextView) homeView.findViewById(R.id.is_friend_ship);
		// The friendship badge shows only when the session reports a friendship with this home's
		// account number.
		friend.setVisibility(cs.isFriendShip(homeAccount.getHomeAcctNo()) ? View.VISIBLE
				: View.GONE);

		ImageView iv = (ImageView) homeView.findViewById(R.id.home_call_phone);
		// On sent-request rows the call icon shows a toast and never dials.
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(FamilyConnectionActivity.this, "电话保密, 不能拨打！", Toast.LENGTH_SHORT).show();
			}
		});

		// The header's from and to accounts are captured as finals so the cancel listener can send
		// them as a deny for this same pair.
		final long homeAcctFrom = cr.getFamilyHeader().getHomeAcctFrom();
		final long homeAcctTo = cr.getFamilyHeader().getHomeAcctTo();
		
		View v = homeView.findViewById(R.id.request_cancel);
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteRequest(homeAcctFrom, homeAcctTo);
			}
		});
		
		TextView tv2 = (TextView) homeView.findViewById(R.id.connection_desc);
		String createDate = VoFormat.cvtDateStrAuto(cr.getFamilyHeader().getRequestDate());
		tv2.setText("关注时间 \n" + createDate);
	}

	/**
	 * Builds a received-request row: it uses label index 2 where sent rows use 0, shows the real
	 * address and phone, and wires three buttons (call, deny and approve).
	 */
	private void inflateRequestApprove(View homeView, ConnectionRequest cr) {
		if (cr == null)
			return;
		final HomeAccount homeAccount = cr.getHomeAccount();
		
		int familyType = cr.getFamilyHeader().getFamilyTypeTo();

		String[] familyTypes = FamilyModel.getRoleFamilyTypes(
				cs.getCurrentUserRole(), familyType);

		if (familyTypes == null || familyTypes.length < 4)
			return;

		ImageView headerPhoto = (ImageView) homeView
				.findViewById(R.id.home_acct_pic);
		headerPhoto.setScaleType(ScaleType.CENTER_INSIDE);
		TextView tv = (TextView) homeView.findViewById(R.id.home_loc_name);
		tv.setText(familyTypes[2] + " - " + homeAccount.getLocName());

		tv = (TextView) homeView.findViewById(R.id.home_addr);
		// A null street address is shown as "--".
		tv.setText("地  址  ：" + (homeAccount.getStreetAddress() == null ? "--" : homeAccount.getStreetAddress()));
		
		tv = (TextView) homeView.findViewById(R.id.home_tel);
		tv.setText("电  话  ：" + homeAccount.getPhoneNo());

		tv = (TextView) homeView.findViewById(R.id.home_acct_no);
		tv.setText("帐  号  ：" + homeAccount.getHomeAcctNo());
		
		// show friendShip tips
		TextView friend = (TextView) homeView.findViewById(R.id.is_friend_ship);
		friend.setVisibility(cs.isFriendShip(homeAccount.getHomeAcctNo()) ? View.VISIBLE
				: View.GONE);

		ImageView iv = (ImageView) homeView.findViewById(R.id.home_call_phone);
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dials the requesting home's phone number through ImService.
				ImService.callPhone(FamilyConnectionActivity.this, homeAccount.getPhoneNo());
			}
		});

		final long homeAcctFrom = cr.getFamilyHeader().getHomeAcctFrom();
		final long homeAcctTo = cr.getFamilyHeader().getHomeAcctTo();
		
		View vi = homeView.findViewById(R.id.request_cancel);
		vi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				denyRequest(homeAcctFrom, homeAcctTo);
			}
		});

		// Approval uses the request's HomeAccount number, not the header's accounts, because the
		// first approval step fetches that home from the server.
		final long homeAcctNoFrom = homeAccount.getHomeAcctNo();
		View v = homeView.findViewById(R.id.request_approve);
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				approveRequest(homeAcctNoFrom);
			}
		});
		
		TextView tv2 = (TextView) homeView.findViewById(R.id.connection_desc);
		String createDate = VoFormat.cvtDateStrAuto(cr.getFamilyHeader().getRequestDate());
		tv2.setText("邀请时间 \n" + createDate);
	}

	public void backPage() {
        // After any accepted approve or deny, the locally stored creating-home pre-status is
        // cleared.
        if (approvedCnt > 0)
        FamilyManager.cleanCreatingHomeLocalPreStatus();

		int addCnt = connectionAddList == null ? 0 : connectionAddList.size();
		int approveCnt = connectionApproveList == null ? 0
				: connectionApproveList.size();
		// The counts must be taken before the static lists are nulled just below; a null list
		// counts as 0.
		ConnectionManager.getInstance().updateConnectionInfo(addCnt,
				approveCnt);

		ConnectionManager.connectionAddList = null;
		ConnectionManager.connectionApproveList = null;
		Intent intent = new Intent();
		// Returns result code 2104 with an empty intent to the caller.
		setResult(2104, intent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through backPage so the same cleanup runs, and returning true consumes
		// the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backPage();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Event 1010 tags the task so handleMessage can tell this response apart; the work runs on a
	 * new thread, and the response arrives as a message whose obj is this task.
	 */
	private void getRequestListFromCloud(long homeAcctNo) {
		httpTask = new HttpTask(URIs.httpsUrls
				+ URIs.CONNECTION_REQUEST_LIST, this);
		httpTask.setEvent(1010);
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("homeAcctNo", "" + homeAcctNo));

		httpTask.putParamList(param);
		new Thread(httpTask).start();
	}

	/**
	 * Sends a new request from this home; familyTypeTo is the sum of homeType and homePosition, so
	 * 10 and 2 are sent as "12", and the home title from FamilyManager goes out as requestRef.
	 */
	public void addRequest(int homeType, int homePosition, String homeAcctNoTo) {
		FamilyConnectionActivity.this.showLoadingDialogView(
				FamilyConnectionActivity.this, "处理中... ");

		String title = FamilyManager.getHomeTitle(homeType, homePosition);
		// add connection request
		httpTask = new HttpTask(URIs.httpsUrls
				+ URIs.CONNECTION_REQUEST_ADD, this);

		httpTask.setEvent(1011);

		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();

		param.add(new BasicNameValuePair("homeAcctFrom", "" + homeAcctNo));

		// The target account number is sent exactly as the caller passed it.
		param.add(new BasicNameValuePair("homeAcctTo", homeAcctNoTo));
		// homeType + homePosition
		param.add(new BasicNameValuePair("familyTypeTo", ""
				+ (homeType + homePosition)));
		param.add(new BasicNameValuePair("homeRoleFrom", cs.getCurrentUserRole()));
		param.add(new BasicNameValuePair("requestId", ""
				+ cs.getCurrentUserInfo().getUserId()));

		param.add(new BasicNameValuePair("requestRef", title));
		httpTask.putParamList(param);
		new Thread(httpTask).start();
	}

	/**
	 * First approval step: it fetches the requesting home (event 1012), and handleMessage then
	 * builds the approval payload from that reply and calls approveRequestDo.
	 */
	private void approveRequest(long homeAcctNoFrom) {
		FamilyConnectionActivity.this.showLoadingDialogView(
				FamilyConnectionActivity.this, "处理中... ");
		httpTask = new HttpTask(URIs.httpsUrls + URIs.FAMILY_GET_HOME, this);
		httpTask.setEvent(1012);
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("homeAcctNo", "" + homeAcctNoFrom));
		httpTask.putParamList(param);
		new Thread(httpTask).start();
	}

	/**
	 * Second approval step; family[0] is sent as the header JSON and family[1] as the detail JSON.
	 * The loading dialog is shown again because handleMessage stopped it on the 1012 reply.
	 */
	private void approveRequestDo(String[] family) {
		FamilyConnectionActivity.this.showLoadingDialogView(
				FamilyConnectionActivity.this, "处理中... ");

		// approve connection request
		httpTask = new HttpTask(URIs.httpsUrls
				+ URIs.CONNECTION_REQUEST_APPROVE, this);
		httpTask.setEvent(1013);
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("approve_json_family_header",
				family[0]));
		param.add(new BasicNameValuePair("approve_json_family_detail",
				family[1]));
		httpTask.putParamList(param);
		new Thread(httpTask).start();
	}

	/**
	 * Serves both cancelling a sent request and denying a received one; the server gets the same
	 * pair of accounts either way, plus a fixed denyRef.
	 */
	private void denyRequestDo(long homeAcctFrom, long homeAcctTo) {
		FamilyConnectionActivity.this.showLoadingDialogView(
				FamilyConnectionActivity.this, "处理中... ");

		// deny connection request
		httpTask = new HttpTask(URIs.httpsUrls
				+ URIs.CONNECTION_REQUEST_DENY, this);
		httpTask.setEvent(1014);

		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("homeAcctFrom", "" + homeAcctFrom));
		param.add(new BasicNameValuePair("homeAcctTo", "" + homeAcctTo));
		param.add(new BasicNameValuePair("denyRef", "test"));

		httpTask.putParamList(param);
		new Thread(httpTask).start();
	}

	@Override
	public void handleMessage(Message msg) {
		// The loading dialog is stopped first for every message, whether the call succeeded,
		// failed or is ignored.
		stopLoadingDialog();

		HttpTask task = (HttpTask) msg.obj;
		// Messages without a task are ignored.
		if (task == null)
			return;
		// 50: server response received, 51: connection failed
		if (msg.what == 50) {
			String result = task.getResult();
			Log.i(TAG, "result = " + result);
			System.out.print(TAG + "result = " + result);

			// Any exception from parsing or rebuilding the view is printed and an error is shown,
			// and the screen keeps its last state.
			try {
				switch (task.getEvent()) {
				case 1010: // request list
					// The lists and rows change only when JSONParse.checkMessage accepts the
					// response.
					if (JSONParse.checkMessage(this, result)) {
						// The list response is parsed into ConnectionManager's statics, and then
						// both fields are re-pointed at the new lists.
						ConnectionManager.getConnectionListFromCloud(result);
						connectionAddList = ConnectionManager.connectionAddList;
						connectionApproveList = ConnectionManager.connectionApproveList;
						Log.d(TAG, "connectionRequestApproveList = " + connectionApproveList.size());
						updateUX();
					}
					break;
				case 1011: // add request
					if (JSONParse.checkMessage(this, result)) {
						addConnectionRequestPop.dismissPopWindow();
						ConnectionManager.getConnectionListFromCloud(result);
						connectionAddList = ConnectionManager.connectionAddList;
						Log.d(TAG, "connectionAddList = " + connectionAddList.size());
						connectionApproveList = ConnectionManager.connectionApproveList;
						// The rows and counters are redrawn only when the user confirms the
						// success dialog, even though the lists have already been replaced.
						Utilities.showSuccessWithOK(this, "成功!", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								updateUX();
							}
						});
					}
					break;
				case 1012: // get home account
					if (JSONParse.checkMessage(this, result)) {
						// ConnectionManager turns the fetched home into the header and detail
						// strings for approval; a null result shows a generic error and ends the
						// chain.
						String[] family = ConnectionManager.getApproveInfo(result);
						if (family != null) {
							approveRequestDo(family);
						} else {
							Utilities.showErr(this, "error");
						}
					}
					break;
				case 1013: // approve request
					if (JSONParse.checkMessage(this, result)) {
						// Counted here so backPage knows an approval changed things.
						approvedCnt ++;
						ConnectionManager.getConnectionListFromCloud(result);
						connectionAddList = ConnectionManager.connectionAddList;
						connectionApproveList = ConnectionManager.connectionApproveList;
						Log.d(TAG, "connectionRequestApproveList = " + connectionApproveList.size());
						Utilities.showSuccessWithOK(this, "成功!", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								updateUX();
							}
						});
						// The connection refresh is triggered right away, not when the success
						// dialog is confirmed.
						SyncPingUtils.TriggerRefreshConnection();
					}
					break;
				case 1014: // deny request
					if (JSONParse.checkMessage(this, result)) {
						// A deny is counted the same way as an approval, so backPage also runs its
						// cleanup after a deny.
						approvedCnt ++;
						ConnectionManager.getConnectionListFromCloud(result);
						connectionAddList = ConnectionManager.connectionAddList;
						connectionApproveList = ConnectionManager.connectionApproveList;
						Log.d(TAG, "connectionRequestApproveList = " + connectionApproveList.size());
						Utilities.showSuccessWithOK(this, "成功!", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								updateUX();
							}
						});
						SyncPingUtils.TriggerRefreshConnection();
					}
					break;
				// Codes outside 1010 to 1014 are ignored.
				default:
				}
			} catch (Exception e) {
				e.printStackTrace();
				Utilities.showErr(this, "error");
			}
		} else if (msg.what == 51) {
			Utilities.showErr(this, "无法连接服务器, 再试一次");
		}
	}

	/**
	 * Asks for confirmation before cancelling a sent request; no action is passed for the negative
	 * button.
	 */
	private void deleteRequest(final long homeAcctFrom, final long homeAcctTo) {
		// dialog
		String tips = "取消邀请?";
		Utilities.dialog(this, tips, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				denyRequestDo(homeAcctFrom, homeAcctTo);
			}
		}, null);
	}
	
	/**
	 * Confirms with the same prompt before denying a received request, then sends the same deny
	 * call as deleteRequest.
	 */
	private void denyRequest(final long homeAcctFrom, final long homeAcctTo) {
		// dialog
		String tips = "取消邀请?";
		Utilities.dialog(this, tips, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				denyRequestDo(homeAcctFrom, homeAcctTo);
			}
		}, null);
	}
}
