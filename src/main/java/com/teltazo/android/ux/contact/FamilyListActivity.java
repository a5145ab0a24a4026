/*
 * Shows the user's own home and its connected family homes as cards, sorts the family homes into
 * three sections by family type, and lets the user open a home's details, add or cancel praise,
 * delete a connection or pull fresh data from the cloud. initMainView reads everything from the
 * shared CloudSession and builds one card per home through inflateHomeAcct, and updateUX clears
 * the containers and builds them again. Each network action starts an HttpTask on a new thread,
 * and the finished task comes back to handleMessage, which branches on the task's event code.
 * deleteConnectionDo stores the pending transactionPush that the delete branch of handleMessage
 * later reads, and isUpdate records that a rebuild happened so backPage can broadcast it on exit.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.FamilyActivity;
import com.teltazo.android.app.PreferencesData;
import com.teltazo.android.app.Utilities;
import com.teltazo.android.service.cache.PicCache;
import com.teltazo.android.service.contact.ConnectionManager;
import com.teltazo.android.service.sync.CloudPullHomeHttpTaskHelper;
import com.teltazo.android.service.sync.SyncPingUtils;
import com.teltazo.android.service.volley.CloudImageManager;
import com.teltazo.android.service.volley.CloudImageView;
import com.teltazo.android.service.ws.HttpTask;
import com.teltazo.android.service.ws.JSONParse;
import com.teltazo.android.service.ws.URIs;
import com.teltazo.cloud.CloudSession;
import com.teltazo.cloud.vo.family.HomeAccount;
import com.teltazo.cloud.vo.pic.HomeCloudFile;
import com.teltazo.cloud.vo.pic.HomePicCard;
import com.teltazo.cloud.vo.transaction.TransactionPush;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FamilyListActivity extends FamilyActivity {
	private static final String TAG = "FamilyListActivity";
	
	/**
	 * Shortcuts for the card layout params built in initMainView: each card fills the container's
	 * width and wraps its content's height.
	 */
	private static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	private static final int FP = LinearLayout.LayoutParams.FILL_PARENT;

	private View mMainView;
	private CloudSession cs;
	private List<HomePicCard> homeCardsList;
	/**
	 * llHomeList receives the own-home card and ll0, ll1 and ll2 receive the three family
	 * sections; all four are found once in onCreate and cleared by updateUX before each rebuild.
	 */
	private LinearLayout llHomeList, ll0, ll1, ll2;
	
	/**
	 * Set true by every updateUX and never reset here, so once any rebuild has happened backPage
	 * sends the state 110 broadcast on exit.
	 */
	private boolean isUpdate = false;
	
	/**
	 * Written by deleteConnectionDo just before its request starts and read by the event 1015
	 * branch of handleMessage, so a second delete started before the first reply would replace the
	 * values that branch reads.
	 */
	TransactionPush transactionPush;
	/**
	 * Cached by initMainView before any card is inflated, because inflateHomeAcct reads it to
	 * decide which praise link to show.
	 */
	private Long userId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Kept in a field because initMainView finds the section titles through it and does
		// nothing while it is null.
		mMainView = getLayoutInflater().inflate(R.layout.family_list, null);
		setContentView(mMainView);
		
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backPage();
			}
		});
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("家园列表");
		
		View updateView = findViewById(R.id.family_list_update);
		updateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starting the cloud pull can throw; the exception is only printed and the list
				// stays as it is.
				try {
					getContactFromCloud();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		llHomeList = (LinearLayout) mMainView.findViewById(R.id.home_list);
		ll0 = (LinearLayout) mMainView.findViewById(R.id.home_list_0);
		ll1 = (LinearLayout) mMainView.findViewById(R.id.home_list_1);
		ll2 = (LinearLayout) mMainView.findViewById(R.id.home_list_2);
		
		// First build of the cards; later builds go through updateUX.
		initMainView();
		
	}
	
	private void initMainView() {
		
		if (null == mMainView) {
			return;
		}
		
		// The session is read again on every build, so a rebuild after a cloud pull or a delete
		// shows the session's current data.
		cs = AppHelper.getCloudSession();
		
		if (null == cs) 
			return;
		homeCardsList = cs.getFamilyList();
		// With no family list nothing is built, and the section titles keep the visibility the
		// layout gives them.
		if (null == homeCardsList || homeCardsList.isEmpty())
			return;
			
		// fl holds only the own-home card and goes into llHomeList; fl0, fl1 and fl2 are filled
		// from the family cards below.
		List<HomePicCard> fl = new ArrayList<HomePicCard>();
		fl.add(cs.getMyHomePicCard());
		List<HomePicCard> fl0 = new ArrayList<HomePicCard>();
		List<HomePicCard> fl1 = new ArrayList<HomePicCard>();
		List<HomePicCard> fl2 = new ArrayList<HomePicCard>();
		
		if (null != cs.getFamilyHomePicCards()) {
			for (HomePicCard card : cs.getFamilyHomePicCards()) {
				int faliTyp = cs.getFamilyType(card);
				
				// The sign of the family type is ignored: -250 and 250 both give 250 and land in
				// fl2. Values 100–199 go to fl0, 200–299 to fl2, and 300–499 to fl1; anything
				// else, such as 0 or 520, gets no card.
				int ft = Math.abs(faliTyp); 
				if (ft >= 100 && ft < 200) {
					fl0.add(card);
				} else if (ft >= 200 && ft < 300) {
					fl2.add(card);
				} else if (ft >= 300 && ft < 400) {
					fl1.add(card);
				} else if (ft >= 400 && ft < 500) {
					fl1.add(card);
				}
			}
		}
		
		// Each section title is hidden when its list is empty, so no heading stands over an empty
		// section.
		LinearLayout ll0t = (LinearLayout) mMainView.findViewById(R.id.list_0_title);
		
		if (fl0.isEmpty()) {
			ll0t.setVisibility(View.GONE);
		} else {
			ll0t.setVisibility(View.VISIBLE);
		}
		
		
		LinearLayout ll1t = (LinearLayout) mMainView.findViewById(R.id.list_1_title);
		
		if (fl1.isEmpty()) {
			ll1t.setVisibility(View.GONE);
		} else {
			ll1t.setVisibility(View.VISIBLE);
		}
		
		LinearLayout ll2t = (LinearLayout) mMainView.findViewById(R.id.list_2_title);
		
		if (fl2.isEmpty()) {
			ll2t.setVisibility(View.GONE);
		} else {
			ll2t.setVisibility(View.VISIBLE);
		}
		
		userId = cs.getCurrentUserInfo().getUserId();
		
		LayoutInflater inflater = getLayoutInflater();
		View homeView;
		// One params object is shared by every card added; the 25 top margin is in pixels, as
		// LayoutParams margins are.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FP, WC);
		params.topMargin = 25;
		for (HomePicCard card : fl) {
			// Each card needs a freshly inflated view, since a view can have only one parent and
			// addView rejects a view that already has one.
			homeView = inflater.inflate(R.layout.family_info_item, null);
			inflateHomeAcct(homeView, card);
			llHomeList.addView(homeView, params);
		}
		for (HomePicCard card : fl0) {
			homeView = inflater.inflate(R.layout.family_info_item, null);
			inflateHomeAcct(homeView, card);
			ll0.addView(homeView, params);
		}
		for (HomePicCard card : fl1) {
			homeView = inflater.inflate(R.layout.family_info_item, null);
			inflateHomeAcct(homeView, card);
			ll1.addView(homeView, params);
		}
		for (HomePicCard card : fl2) {
			homeView = inflater.inflate(R.layout.family_info_item, null);
			inflateHomeAcct(homeView, card);
			ll2.addView(homeView, params);
		}
		
	}
	
	private void inflateHomeAcct(View homeView, HomePicCard card) {
		if (null == card)
			return;
		
		TextView tv = null;
		HomeAccount homeAccount = card.getHomeAccount();
		// Captured as final so every listener set below acts on this card's home.
		final long homeAcct = card.getHomeAccount().getHomeAcctNo();
		 
		final CloudImageView headerPhoto = (CloudImageView) homeView.findViewById(R.id.home_acct_pic);
		// A positive header image id loads that picture through PicCache and the small image
		// loader, stretched with FIT_XY; otherwise the default home icon is shown with
		// CENTER_INSIDE.
		if (homeAccount.getHeaderImg() > 0) {
			HomeCloudFile cFile = PicCache.getCloudFile(homeAccount.getHomeAcctNo(), homeAccount.getHeaderImg(), 1);
			headerPhoto.setImageUrl(cFile, CloudImageManager.getSmallImageLoader()); 
			headerPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			headerPhoto.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			headerPhoto.setDefaultImageResId(R.drawable.ic_my_home);
		}

		headerPhoto.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
					deleteConnection(homeAcct);
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		
		tv = (TextView) homeView.findViewById(R.id.home_loc_name);
		tv.setText(cs.getFamilyName(cs.getCurrentUserInfo().getUserId(), card)
				+ " - " + homeAccount.getLocName());
		// A stored connection-added value above 0 colours the name with marketcomments instead of
		// blue; opening the home's details clears that value, so the colour goes back to normal on
		// the next rebuild.
		if (PreferencesData.getConnectionAdded("" + homeAcct, 0l) > 0) {
			tv.setTextColor(getResources().getColor(R.color.marketcomments));
		} else {
			tv.setTextColor(getResources().getColor(R.color.blue)); 
		}
		
		tv = (TextView)homeView.findViewById(R.id.home_addr);
		// A null street address is shown as "--".
		tv.setText("地  址  ："  + (homeAccount.getStreetAddress() ==null ? "--" : homeAccount.getStreetAddress()));
		
		tv = (TextView)homeView.findViewById(R.id.home_tel);
		tv.setText("电  话  ：" + homeAccount.getPhoneNo());
		
		tv = (TextView)homeView.findViewById(R.id.home_acct_no);
		tv.setText("帐  号  ：" +homeAccount.getHomeAcctNo());
		
		TextView friend = (TextView)homeView.findViewById(R.id.is_friend_ship);
		friend.setVisibility(cs.isFriendShip(homeAccount.getHomeAcctNo()) ? View.VISIBLE : View.GONE);
		
		ImageView iv = (ImageView) homeView.findViewById(R.id.home_detail_pic);
		// The picture and the description both open ContactFamilyActivity for this home under
		// request code 2105; onActivityResult rebuilds the cards when that screen returns isUpdate
		// true.
		iv.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (PreferencesData.getConnectionAdded(""+homeAcct, 0l) > 0) {
					PreferencesData.setConnectionAdded(""+homeAcct, 0l);
				}
				
				Intent intent = new Intent(FamilyListActivity.this, ContactFamilyActivity.class);
				intent.putExtra("curHomeAcct", homeAcct);
				startActivityForResult(intent, 2105);
			}
			
		});
		
		View desc = homeView.findViewById(R.id.home_detail_desc);
		desc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PreferencesData.getConnectionAdded(""+homeAcct, 0l) > 0) {
					PreferencesData.setConnectionAdded(""+homeAcct, 0l);
				}

				Intent intent = new Intent(FamilyListActivity.this, ContactFamilyActivity.class);
				intent.putExtra("curHomeAcct", homeAcct);
				startActivityForResult(intent, 2105);
			}
		});
		
		final View vCancel = homeView.findViewById(R.id.family_praise_cancel_ll);
		final View vAdd = homeView.findViewById(R.id.family_praise_add_ll);
		// The praise state is checked for this home and the cached userId: the cancel link shows
		// when the pair is on the praise list, the add link otherwise.
		if (cs.isOnFamilyPraiseList(homeAcct, userId)) {
			vCancel.setVisibility(View.VISIBLE);
			vAdd.setVisibility(View.GONE);
		} else {
			vCancel.setVisibility(View.GONE);
			vAdd.setVisibility(View.VISIBLE);
		}
		
		View v = homeView.findViewById(R.id.family_praise_cancel);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling praise asks for confirmation first, while adding it below sends the
				// request at once.
				Utilities.dialog(FamilyListActivity.this, FamilyListActivity.this.getResources().getString(R.string.family_praise_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						praiseFamily(homeAcct, false);
					}
				}, null);
			}
		});
		
		v = homeView.findViewById(R.id.family_praise_add);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				praiseFamily(homeAcct, true);
			}
		});
		
		final View vDesc = homeView.findViewById(R.id.family_list_desc_ll);
		vDesc.setVisibility(View.GONE);
		// Only the own-home card shows the summary row, and its praise links are hidden again.
		if (AppHelper.getCloudSession().isMyHome(homeAcct)) {
			vDesc.setVisibility(View.VISIBLE);
			vCancel.setVisibility(View.GONE);
			vAdd.setVisibility(View.GONE);
			
			tv = (TextView) homeView.findViewById(R.id.family_list_desc);
			// The count is the family list size minus one: a list of 4 cards shows 3.
			tv.setText("亲友共 " + ((homeCardsList == null || homeCardsList.isEmpty()) ? 0 : (homeCardsList.size()-1)) + " 家");
		}
		
		return;
	}

	/**
	 * Both the back arrow and the hardware back key end here, so the 110 broadcast is sent
	 * whichever way the screen is left after a rebuild.
	 */
	public void backPage() {
		if (isUpdate) {
			AppHelper.getLocalBroadcastor().broadcastIntentWithState(110);
		}
		this.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backPage();
			// Returning true consumes the back key, so the default handling does not finish the
			// screen a second time.
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	private void updateUX() {
		// initMainView only appends cards, so the containers must be emptied first or every card
		// would appear twice.
		llHomeList.removeAllViews();
		ll0.removeAllViews();
		ll1.removeAllViews();
		ll2.removeAllViews();
		initMainView();
		
		isUpdate = true;
	}
	
	/**
	 * doAdd true sends discontinued=N and false sends Y; event 1021 makes handleMessage store the
	 * returned praise info through ConnectionManager and rebuild the cards.
	 */
	private void praiseFamily(long homeAcctNo, boolean doAdd) {
		showLoadingDialogView(this, "发布中... ");
		
		httpTask = new HttpTask(URIs.httpsUrls + URIs.FAMILY_PRAISE_DO, this);
		httpTask.setEvent(1021);
		
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("homeAcctNo", ""+homeAcctNo));
		param.add(new BasicNameValuePair("userId", "" + cs.getCurrentUserInfo().getUserId()));
		param.add(new BasicNameValuePair("discontinued", doAdd?"N":"Y"));
		httpTask.putParamList(param);
		
		// The request runs on its own thread, and the loading dialog stays up until handleMessage
		// closes it.
		new Thread(httpTask).start();
	}
	
	@Override
	public void handleMessage(Message msg) {
		HttpTask task = (HttpTask) msg.obj;
		if (null == task)
			return;
		
		// A what of 50 reads the task result and branches on its event code; a what of 51 closes
		// the dialog and shows an error. Any exception in the 50 branch closes the loading dialog,
		// so it never stays up after a failed parse.
		if (msg.what == 50) {
			String result = task.getResult();
			Log.i(TAG, "result = " + result);
			System.out.print(TAG + "result = " + result);
			try {
				
				switch (task.getEvent()) {
				case 72:
					// Event 72 is the cloud pull: on success startUpdateAction closes the dialog,
					// otherwise it is closed here.
					if (JSONParse.checkMessage(this, result)) {
						startUpdateAction();
					} else {
						stopLoadingDialog();
					}
					break;
				case 1015:
					stopLoadingDialog();
					if(JSONParse.checkMessage(this, result)) {
						// The source home comes from the stored transaction's home account, and
						// the target is parsed back from the detail string that deleteConnectionDo
						// wrote as a decimal account number. The cards are rebuilt only after the
						// user taps OK on the success box.
						long acctNoFrom  = transactionPush.getHomeAcctNo();
						long acctNoTo = Long.parseLong(transactionPush.getTransDetail());
						ConnectionManager.deleteConnectionFromLocal(acctNoFrom, acctNoTo);
						AppHelper.loadHomePhotoIm2CloudSession();
						AppHelper.getLocalBroadcastor().broadcastIntentWithState(11);
						
						Utilities.showSuccessWithOK(FamilyListActivity.this, "成功!", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								updateUX();
							}
						});
					}
					break;
				case 1021:
					stopLoadingDialog();
					if (JSONParse.checkMessage(this, result)) {
						ConnectionManager.getPraiseFamilyInfoFromCloud(result);
						updateUX();
					}
					break;
				// Any other event code only closes the loading dialog.
				default:
					stopLoadingDialog();
					break;
				}
			} catch (Exception e) {
				stopLoadingDialog();
				e.printStackTrace();
			}
			
		} else if (msg.what == 51) {
			stopLoadingDialog();
			// A failed cloud pull shows its stored exception's message, or a fixed text when none
			// was stored; any other failed task gets a general message.
			if (task instanceof CloudPullHomeHttpTaskHelper) {
				Exception er = ((CloudPullHomeHttpTaskHelper)task).errorException;
				String err;
				if (null == er)
					err = "Unkown!";
				else 
					err = er.getMessage();
				Utilities.showErr(this, err);
			} else {
				Utilities.showErr(this, "无法连接服务器, 再试一次");
			}
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a 2105 result that carries data with isUpdate true rebuilds the cards; a return
		// without data changes nothing.
		if (requestCode == 2105 && null != data) {
			if (data.getBooleanExtra("isUpdate", false)) {
				updateUX();
			}
		}
	}
	
	//get from cloud
	private void getContactFromCloud() throws Exception {
		// Event 72 sends the result of this pull to the matching branch of handleMessage.
		showLoadingDialogView(this, "更新中... ");
		httpTask = new CloudPullHomeHttpTaskHelper(this);
		httpTask.setEvent(72);
		new Thread(httpTask).start();
	}
	
	private void startUpdateAction() {
		// The loading dialog is closed before the success box appears. The cards are rebuilt only
		// when the user taps OK, while the photo refresh and the state 100 broadcast start at
		// once.
		stopLoadingDialog();
		
		Utilities.showSuccessWithOK(this, "成功!", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				updateUX();
			}
		});
		SyncPingUtils.TriggerRefreshPhotoIm(true, true, false);
		AppHelper.getLocalBroadcastor().broadcastIntentWithState(100);
	}

	private void deleteConnection(final long homeAcct) {
		// The own home can never be deleted, and the press is ignored silently; a user who is not
		// home admin gets a short toast instead of the dialog.
		if (AppHelper.getCloudSession().isMyHome(homeAcct)) {
			return;
		}
		
		if (!AppHelper.getCloudSession().isHomeAdmin()) {
			Toast.makeText(this, "没有权限删除 此信息！", Toast.LENGTH_SHORT).show();
			return;
		}
		String tips = "取消连接?";
		Utilities.dialog(this, tips, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						deleteConnectionDo(homeAcct);
					}
				},	null);
	}
	
	private void deleteConnectionDo(long homeAcct) {
		showLoadingDialogView(this, "更新中... ");
		// Builds a type 3 transaction from the own home to the chosen home, with the target
		// account number kept as a string in the detail; each call replaces the stored
		// transaction.
		transactionPush = new TransactionPush();
		transactionPush.setHomeAcctNo(AppHelper.getCloudSession().getMyHomePicCard().getHomeAccount().getHomeAcctNo());
		transactionPush.setTransType(3);
		transactionPush.setTransDetail(""+homeAcct);
		transactionPush.setTransDesc("DEL Connnection");
		transactionPush.setCreateId(AppHelper.getCloudSession().getCurrentUserInfo().getUserId());
		transactionPush.setCreateDate(new Date());	
		
		httpTask = new HttpTask(URIs.TRANS_SUBMIT, this);
		httpTask.setEvent(1015);
		
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("homeAcctNo", "" + transactionPush.getHomeAcctNo()));
		param.add(new BasicNameValuePair("transType", "" + transactionPush.getTransType()));
		param.add(new BasicNameValuePair("transDesc", transactionPush.getTransDesc()));
		param.add(new BasicNameValuePair("transDetail", transactionPush.getTransDetail()));
		param.add(new BasicNameValuePair("createId", "" + transactionPush.getCreateId()));
		
		httpTask.putParamList(param);
		
		new Thread(httpTask).start();
	}
	
}
