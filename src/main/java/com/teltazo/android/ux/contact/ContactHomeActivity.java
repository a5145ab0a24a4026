/*
 * Shows one home account, chosen by the curHomeAcct extra, where 0 picks the user's own home: a
 * header card, a cloud-folder summary and one row per HomePerson. Portraits come from
 * FamilyManager's photo cache, then Util, then a Volley download. Taps open editors for request
 * codes 2111, 2112 and 2113, and onActivityResult re-reads the card from the session and refills
 * only the part that changed. Mockup switching and account deletion run HttpTask threads whose
 * replies reach handleMessage keyed by event number: mockup request 66 chains into cloud pull 72,
 * while mockup-back 67 runs beside local pull 73. backPage finishes with result 2103 carrying
 * isMockup.
 */
package com.teltazo.android.ux.contact;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.Volley;
import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.FamilyActivity;
import com.teltazo.android.app.Utilities;
import com.teltazo.android.service.contact.ConnectionManager;
import com.teltazo.android.service.contact.FamilyManager;
import com.teltazo.android.service.sync.BroadcastNotifier;
import com.teltazo.android.service.sync.CloudPullHomeHttpTaskHelper;
import com.teltazo.android.service.sync.SyncPingUtils;
import com.teltazo.android.service.volley.CdnHttpClientStack;
import com.teltazo.android.service.volley.CloudImageManager;
import com.teltazo.android.service.volley.PhotoRequest;
import com.teltazo.android.service.ws.CloudFileDownload;
import com.teltazo.android.service.ws.HTTPService;
import com.teltazo.android.service.ws.HttpTask;
import com.teltazo.android.service.ws.JSONParse;
import com.teltazo.android.service.ws.URIs;
import com.teltazo.android.ux.im.PrivateSmsMessaging;
import com.teltazo.android.ux.photo.folder.FolderManagerActivity;
import com.teltazo.android.ux.photo.folder.navigator.ImgCallBack;
import com.teltazo.android.ux.photo.folder.navigator.Util;
import com.teltazo.android.ux.widget.dialog.DialogUtil;
import com.teltazo.cloud.CloudSession;
import com.teltazo.cloud.vo.VoFormat;
import com.teltazo.cloud.vo.account.FcpUserInfo;
import com.teltazo.cloud.vo.family.HomeAccount;
import com.teltazo.cloud.vo.family.HomePerson;
import com.teltazo.cloud.vo.pic.HomeCloudFile;
import com.teltazo.cloud.vo.pic.HomePicCard;
import com.teltazo.sqlite.service.FamilyService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Also acts as the AddPersonCallBack for HomePersonAddIndexPop: check reports whether a role name
 * is already taken, and add appends a placeholder person row.
 */
public class ContactHomeActivity extends FamilyActivity implements HomePersonAddIndexPop.AddPersonCallBack {
	private static final String TAG = "ContactHomeActivity";
	
	/**
	 * FP and WC give each person row a fill-parent width and a wrap-content height.
	 */
	private static final int FP = LinearLayout.LayoutParams.FILL_PARENT;
	private static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;

	private View mMainView;
	
	/**
	 * Set true after a successful mockup request (event 66) and after the local pull that follows
	 * mockup-back (event 73); backPage returns it to the caller.
	 */
	private boolean isMockup = false;
	
	/**
	 * Re-fetched from the session in onActivityResult, so listeners that read this field see the
	 * latest card.
	 */
	private HomePicCard mCurHomePicCard;
	private long curHomeAcct = 0;// curHomeAcct : 0 为我的云家

	private BroadcastNotifier mBroadcaster = null;
	private FamilyService familyService;
	/**
	 * Holds the mockup label of each person row, tagged with that person's Long userId;
	 * updateMockupViewList relabels them all when the mockup state changes.
	 */
	private List<View> mMockupViewList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mMainView = getLayoutInflater().inflate(R.layout.contact_home, null);
		setContentView(mMainView);
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				backPage();
			}
		});
		
		View editTips = findViewById(R.id.home_edit_tip);
		editTips.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(ContactHomeActivity.this, "可编辑详细资料！", 0).show();
			}
		});
		
		// A long press on the edit tip starts the account-delete flow; returning false leaves the
		// event unconsumed.
		editTips.setOnLongClickListener(new ImageView.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				deleteHomeAccount();
				return false;
			}
		});

		String title = "";
		Intent intent = getIntent();
		// With no extras, curHomeAcct stays 0 and the user's own home is shown.
		if (intent.getExtras() != null) {
			curHomeAcct = intent.getExtras().getLong("curHomeAcct", 0);
		}
		
		// For 0, the session's own card is used, and curHomeAcct is replaced by its real account
		// number so later requests and intents never carry 0.
		if (curHomeAcct == 0) {
			mCurHomePicCard = (HomePicCard) AppHelper.getCloudSession().getMyHomePicCard();
			curHomeAcct = mCurHomePicCard.getHomeAccount().getHomeAcctNo();
			
		}else{
			mCurHomePicCard = (HomePicCard) AppHelper.getCloudSession().getHomePicCardByAcct(curHomeAcct);
		}
		
		// Starts a fresh, empty header-photo list before any row is built; portraits loaded later
		// are added through addToListHeaderPhotos.
		FamilyManager.listHeaderPhotos = new ArrayList<>();
		// This queue serves requestByImageRequest's fallback downloads over the CDN HTTP stack and
		// is stopped in onDestroy.
		HttpStack stack = new CdnHttpClientStack(CloudFileDownload.getHttpClient4Volley(), CloudFileDownload.getHttpCdnContext(), true);
		mQueue = Volley.newRequestQueue(this, stack);
		util = new Util(this);
		CloudSession cs = AppHelper.getCloudSession();
		title = cs.getFamilyName(cs.getCurrentUserInfo().getUserId().longValue(), mCurHomePicCard);
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText(title);
		
		// initMainView runs before mBroadcaster and familyService exist; it uses neither, and both
		// are needed only in later callbacks.
		initMainView();
		mBroadcaster = new BroadcastNotifier(this);
		familyService = new FamilyService(this);
	}

	public void onDestroy() {
		mMainView = null;
		mBroadcaster = null;
		// Stops the Volley queue's dispatchers so queued portrait requests are no longer processed
		// for this finished screen.
		mQueue.stop();
		super.onDestroy();
	}
	
	/**
	 * Row views in display order, each tagged with its Integer personNo by inflatePerson;
	 * getPersonViewByNo and removePersonViewByNo search by that tag.
	 */
	private List<View> personViewList = new ArrayList<View>();

	private void initMainView() {
		
		HomePicCard myCard = mCurHomePicCard;
		
		inflateHomeAcct(myCard);
		
		Button addNewPersonBtn = (Button) mMainView.findViewById(R.id.add_new_person);
		addNewPersonBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new popup is built on each tap, with this activity as the callback that
				// receives check and add.
				homePersonAddIndexPop = new HomePersonAddIndexPop(ContactHomeActivity.this, dm, ContactHomeActivity.this);
				homePersonAddIndexPop.showWindow();
			}
		});
		
		// Adding people is offered only on the user's own home.
		if (!AppHelper.getCloudSession().isMyHome(curHomeAcct)) {
			addNewPersonBtn.setVisibility(View.GONE);
		}
		
		// Created before the empty-list return, so updateMockupViewList finds a list even when the
		// home has no persons.
		mMockupViewList = new ArrayList<View>();
		llHomePersonList = (LinearLayout) mMainView.findViewById(R.id.home_person_list);
		LayoutInflater inflater = getLayoutInflater();

		// One params object with a 25 top margin is shared by every initial row.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FP, WC);
		params.topMargin = 25;
		
		View personView = null;
		List<HomePerson> personList = myCard.getHomePersonList();
		// With no persons only the header is shown, and personViewList stays empty.
		if (personList == null || personList.isEmpty()) {
			return;
		}
		
		for (HomePerson person : personList) {
			personView = inflater.inflate(R.layout.contact_person_item, null);
			inflatePerson(personView, person);
			llHomePersonList.addView(personView, params);
			
			personViewList.add(personView);
		}
		
	}

	private LinearLayout llHomePersonList;
	/**
	 * Fills the header card. It is called from initMainView and again after the home editor
	 * returns with isUpdate, so texts and listeners are set anew each time.
	 */
	private void inflateHomeAcct(HomePicCard card){
		if (card == null) {
			return;
		}
		
		HomeAccount homeAccount = card.getHomeAccount();
		
		TextView tv = (TextView) mMainView.findViewById(R.id.home_loc_name);
		tv.setText(homeAccount.getLocName());

		tv = (TextView) mMainView.findViewById(R.id.home_acct_no);
		tv.setText("帐号 ：" + homeAccount.getHomeAcctNo());

		tv = (TextView) mMainView.findViewById(R.id.home_addr);
		tv.setText("地址 ：" + VoFormat.TrimAsEmpty(homeAccount.getStreetAddress()));

		tv = (TextView) mMainView.findViewById(R.id.home_tel);
		tv.setText("电话 ：" + VoFormat.TrimAsEmpty(homeAccount.getPhoneNo()));
		
		final long homeAcct = curHomeAcct;
		View detailDesc = mMainView.findViewById(R.id.home_detail_desc);
		// Unlike the picture below, the description opens the home editor without the isHomeAdmin
		// check.
		detailDesc.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intentHome = new Intent(ContactHomeActivity.this, ContactHomeEditorActivity.class);
				intentHome.putExtra("curHomeAcct", homeAcct);
				startActivityForResult(intentHome, 2111);
			}
		});

		ImageView iv = (ImageView) mMainView.findViewById(R.id.home_detail_pic);
		iv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (!AppHelper.getCloudSession().isHomeAdmin()) {
					Toast.makeText(ContactHomeActivity.this, "没有权限！", 0).show();
					return;
				}
				
				Intent intentHome = new Intent(ContactHomeActivity.this, ContactHomeEditorActivity.class);
				intentHome.putExtra("curHomeAcct", homeAcct);
				startActivityForResult(intentHome, 2111);
			}
		});

		iv = (ImageView) mMainView.findViewById(R.id.home_acct_pic);

		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// Key 0 holds the account's header photo. A cached entry wins, and the network is used
		// only when there is no entry and headerImg is positive. An entry with a null bitmap
		// leaves the default image with CENTER_INSIDE.
		Map<String, Object> photoMap = FamilyManager.getPhotoByNo(0);
		if (photoMap != null) {
			Bitmap photo = (Bitmap) photoMap.get("photoBitmap");
			if (photo != null) {
				iv.setScaleType(ImageView.ScaleType.FIT_XY); 
				iv.setImageBitmap(photo);
			}
		} else if (mCurHomePicCard.getHomeAccount().getHeaderImg() > 0) {
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			HomeCloudFile cFile = new HomeCloudFile();
			cFile.setHomeAcctNo(curHomeAcct);
			cFile.setFileNo(mCurHomePicCard.getHomeAccount().getHeaderImg());
			cFile.setFileType(1);
			// refType 0 and refNo 0 make ImgClallBackListener store the loaded bitmap under photo
			// key 0, the same key read above.
			cFile.setRefType(0);
			cFile.setRefNo(0L);
			// The cache key is account and file number joined by a slash; for example, account 5
			// and file 12 give "5/12".
			util.imgExcute(iv,  new ImgClallBackListener(cFile, cFile.getFileNo()), cFile.getHomeAcctNo() + "/" + cFile.getFileNo());
		}
		
		ImageView gradeIcon = (ImageView) mMainView.findViewById(R.id.gradeIcon);
		if(gradeIcon != null){
			// The grade icon reflects whether the session is currently mocking up another user.
			if (AppHelper.getCloudSession().isMockuping()){
				gradeIcon.setImageResource(R.drawable.market);
			}else {
				gradeIcon.setImageResource(R.drawable.level_one);
			}
		}
		
		tv = (TextView) mMainView.findViewById(R.id.home_create_date);
		tv.setText("云家园开始于 ：" + VoFormat.cvtDateStr(homeAccount.getEntryDate()));
		
		// The folder summary is refreshed together with the header, and again alone when
		// FolderManagerActivity returns with isUpdate.
		inflateCloudFolder(card);
	}
	
	private void inflateCloudFolder(HomePicCard card){
		if (card == null) {
			return;
		}
		
		TextView tv = (TextView) mMainView.findViewById(R.id.folder_total_cnt);
		tv.setText(card.getFolderTotalCount() + "");

		tv = (TextView) mMainView.findViewById(R.id.folder_total_desc);
		tv.setText(card.getFolderTotalDesc());
		

		View detailFolder = mMainView.findViewById(R.id.folder_detail_Layout);
		detailFolder.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intentHome = new Intent(ContactHomeActivity.this, FolderManagerActivity.class);
				// Reads the field at click time rather than a captured copy, so it uses whatever
				// curHomeAcct holds then.
				intentHome.putExtra("curHomeAcct", curHomeAcct);
				startActivityForResult(intentHome, 2113);
			}
		});
	}
	
	/**
	 * Fills one person row. It is used for the initial rows, for a row after its editor returns,
	 * and for a row created by add; with a null view or person it does nothing.
	 */
	private void inflatePerson(View personView, HomePerson person) {
		if (personView == null || person == null) {
			return;
		}

		TextView tvRole = (TextView) personView.findViewById(R.id.home_person_role);
		tvRole.setText("角色 ：" + person.getRoleName());

		TextView tvName = (TextView) personView.findViewById(R.id.home_person_name);
		// The displayed name is the last name followed by the first name, each trimmed to empty
		// when missing.
		tvName.setText("姓名 ：" + VoFormat.TrimAsEmpty(person.getLastName()) + VoFormat.TrimAsEmpty(person.getFirstName()));

		TextView tvTel = (TextView) personView.findViewById(R.id.home_person_tel);
		tvTel.setText("电话 ：" + VoFormat.TrimAsEmpty(person.getPhoneNo()));
		
		final long homeAcct = curHomeAcct;
		
		// The tag must be set before updateMockupView, which unboxes it as a Long. Removing before
		// adding keeps a re-filled row's label in mMockupViewList only once.
		TextView vMockup = (TextView) personView.findViewById(R.id.home_person_mockup);
		if (vMockup != null) {
			vMockup.setTag(person.getUserId());
			updateMockupView(vMockup, person.getPersonNo());
			mMockupViewList.remove(vMockup);
			mMockupViewList.add(vMockup);
		}

		View detailDesc = personView.findViewById(R.id.person_detail_desc);
		detailDesc.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				if (!AppHelper.getCloudSession().isHomeAdmin()) {
					Toast.makeText(ContactHomeActivity.this, "没有权限！", 0).show();
					return;
				}
				
				Intent intentPerson = new Intent(ContactHomeActivity.this, ContactPersonEditorActivity.class);
				intentPerson.putExtra("curHomeAcct", homeAcct);
				intentPerson.putExtra("personNo", person.getPersonNo());
				startActivityForResult(intentPerson, 2112);
			}
		});

		ImageView iv = (ImageView) personView.findViewById(R.id.person_detail_pic);
		iv.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (!AppHelper.getCloudSession().isHomeAdmin()) {
					Toast.makeText(ContactHomeActivity.this, "没有权限！", 0).show();
					return;
				}
				
				Intent intentPerson = new Intent(ContactHomeActivity.this, ContactPersonEditorActivity.class);
				intentPerson.putExtra("curHomeAcct", homeAcct);
				intentPerson.putExtra("personNo", person.getPersonNo());
				startActivityForResult(intentPerson, 2112);
			}
		});

		// getPersonViewByNo and removePersonViewByNo cast this tag back to Integer to find the row
		// again.
		personView.setTag(person.getPersonNo());
		iv = (ImageView) personView.findViewById(R.id.home_person_pic);
		
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// Portraits are cached per personNo. refNo below is set to the same personNo so a
		// downloaded bitmap lands under the key read here.
		Map<String, Object> photoMap = FamilyManager.getPhotoByNo(person.getPersonNo());
		if (photoMap != null) {
			Bitmap photo = (Bitmap) photoMap.get("photoBitmap");
			if (photo != null) {
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setImageBitmap(photo);
			} 
		} else if (person.getHeaderImg() > 0) {
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			HomeCloudFile cFile = new HomeCloudFile();
			cFile.setHomeAcctNo(curHomeAcct);
			cFile.setFileNo(person.getHeaderImg());
			cFile.setFileType(1);
			cFile.setRefType(0);
			cFile.setRefNo(person.getPersonNo().intValue() + 0L);
			util.imgExcute(iv, new ImgClallBackListener(cFile, cFile.getFileNo()), cFile.getHomeAcctNo() + "/" + cFile.getFileNo());
		}
		
		Button smsSend = (Button) personView.findViewById(R.id.home_person_sms_send);
		
		smsSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!AppHelper.getCloudSession().isHomeAdmin()) {
					Toast.makeText(ContactHomeActivity.this, "没有权限！", 0).show();
					return;
				}
				
				Intent intentPerson = new Intent(ContactHomeActivity.this, PrivateSmsMessaging.class);
				intentPerson.putExtra("isAppDownload", true);
				// PrivateSmsMessaging receives the account and the person's userId as strings,
				// with an empty nick name.
				intentPerson.putExtra("curHomeAcct", homeAcct + "");
				intentPerson.putExtra("curHomePerson", person.getUserId() + "");
				intentPerson.putExtra("nickName", "");
				startActivity(intentPerson);
			}
		});
	}
	
	/**
	 * Sets a row's mockup label and tap action from the session state and the row's userId tag.
	 * When not mocking up, the user's own row reads as self and other rows start a mockup. When
	 * mocking up, the impersonated current user's row shows progress, the row matching
	 * getFcpUserInfo offers mockup-back, and other rows are inert.
	 */
	private void updateMockupView(View viewMockup, final int personNo) {
		if (viewMockup == null) {
			return;
		}
		
		TextView vMockup = (TextView) viewMockup;
		// Unboxes the Long tag that inflatePerson stored; a row without a tag cannot pass through
		// here.
		final long userId = (Long) vMockup.getTag();
		// Only these rows read personNo; updateMockupViewList skips them.
		if (userId == 1) {// 1: 新添加、尚未建立的角色
			vMockup.setText("暂不, 建立当前角色！");
			vMockup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					personCancel(personNo);
				}
			});
			return ;
		}
		
		// Clears any earlier action, so a row relabelled after a state change keeps no stale
		// listener.
		vMockup.setOnClickListener(null);
		if (!AppHelper.getCloudSession().isMockuping()) {
			if (userId == AppHelper.getCloudSession().getCurrentUserInfo().getUserId().longValue()) {
				vMockup.setText("我！");
			} else {
				vMockup.setText("轻触 模拟");
				vMockup.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mockupUser(userId);
					}
				});
			}
		} else {
			if (userId == AppHelper.getCloudSession().getCurrentUserInfo().getUserId().longValue()) {
				vMockup.setText("模拟中...");
			} else if (userId == AppHelper.getCloudSession().getFcpUserInfo().getUserId().longValue()) {
				vMockup.setText("我！取消模拟");
				vMockup.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mockupBack();
					}
				});
			} else {
				vMockup.setText("...");
			}
		}
	}
	
	/**
	 * Relabels every tracked row after the mockup state changes. Passing 0 for personNo is
	 * harmless because the placeholder rows that would use it are skipped.
	 */
	private void updateMockupViewList(){
		if (mMockupViewList == null) {
			return;
		}
		
		for (View viewMockup : mMockupViewList) {
			if ((Long) viewMockup.getTag() == 1) continue;
			updateMockupView(viewMockup, 0);
		}
	}

	/**
	 * Requires the current user to be home admin or family admin of this account. The request runs
	 * on its own thread as event 66, and handleMessage continues the flow.
	 */
	private void mockupUser(Long userId4Mockup) {
		CloudSession cs = AppHelper.getCloudSession();
		long userId = cs.getCurrentUserInfo().getUserId();
		
		if (!cs.isHomeAdmin(curHomeAcct, userId) && !cs.isFamilyAdmin(curHomeAcct, userId)) {
			Toast.makeText(ContactHomeActivity.this, "没有权限！", 0).show();
			return;
		}
		
		startProgress();
		httpTask = new HttpTask(URIs.httpsUrls + URIs.ACCT_UserMockupUrl, this);
		httpTask.put("homeAcctNo", curHomeAcct + "");
		httpTask.put("userId", userId4Mockup + "");
		httpTask.setEvent(66);
		new Thread(httpTask).start();
	}

	/**
	 * Switches the session back locally first, then sends the mockup-back request (event 67) and
	 * starts the local pull (event 73) at once, without waiting for 67's reply. Event 73 closes
	 * the progress view.
	 */
	private void mockupBack() {
		startProgress();
		AppHelper.mockupBack();
		
		httpTask = new HttpTask(URIs.httpsUrls + URIs.ACCT_UserMockupBackUrl, this);
		httpTask.setEvent(67);
		new Thread(httpTask).start();
		
		try {
			loadContact(false);
		} catch (Exception e) {
			stopProgress();
			Utilities.showErr(this, e.getMessage());
			e.printStackTrace();
		}
		
	}

	@Override
	public void handleMessage(Message msg) {
		// Every reply carries its HttpTask in obj; a message without one is ignored.
		HttpTask task = (HttpTask) msg.obj;
		if (task == null) {
			return;
		}

		// what 50 parses the reply by the task's event; what 51 is reported as a failure.
		if (msg.what == 50) {
			// Dates in the mockup user's JSON use this pattern when parsed into FcpUserInfo.
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			String result = task.getResult();
			try {
				switch (task.getEvent()) {
				case 66:
					// A successful mockup saves the returned user, switches the session to it and
					// pulls that home from the cloud, which replies as event 72. On a failed check
					// only the progress view is closed.
					if (JSONParse.checkMessage(this, result)) {
						String data = JSONParse.getData(result);
						FcpUserInfo mockupUserInfo = gson.fromJson(JSONParse.getStringByKey("mockupUserInfo", data), FcpUserInfo.class);
						AppHelper.clientSaveUserInfo(mockupUserInfo);
						AppHelper.mockupGo(mockupUserInfo);
						isMockup = true;
						try {
							loadContact(true);
						} catch (Exception e) {
							stopProgress();
							Utilities.showErr(this, e.getMessage());
							e.printStackTrace();
						}
					} else {
						stopProgress();
					}
					break;
				// Mockup-back's reply is only logged; the screen is refreshed by the parallel
				// event 73.
				case 67:
					if (JSONParse.checkMessage(this, result)) {
						String data = JSONParse.getData(result);
						Log.i(TAG, "MOCKUP_BACK " + data);
					}
					break;
				case 72:
					if (JSONParse.checkMessage(this, result)) {
						startMockupAction();
					} else {
						stopProgress();
					}
					break;
				// The local pull after mockup-back finished, so every label is recomputed and
				// other components are notified with state 101.
				case 73:
					stopProgress();
					isMockup = true;
					
					updateMockupViewList();
					
					// broadcast
					mBroadcaster.broadcastIntentWithState(101);
					break;
				// The loading dialog closes before the result is checked. On success the account
				// is dropped locally and marked deleted on the card, and OK leaves the screen.
				case 1003:
					stopLoadingDialog();
					if (JSONParse.checkMessage(this, result)) {

						ConnectionManager.deleteHomeAccountFromLocal(curHomeAcct);
						mCurHomePicCard.getHomeAccount().setDeleteDate(new Date());

						Utilities.showSuccessWithOK(this, "成功!", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								backPage();
							}
						});
					}

					break;
				default:
					break;
				}
				
			} catch (Exception e) {
				stopProgress();
				Utilities.showErr(this, e.getMessage());
			}
		} else if (msg.what == 51) {
			stopProgress();
			// Cloud pull tasks carry their own exception, shown when present; otherwise a fixed
			// unknown-error text is used.
			if (task instanceof CloudPullHomeHttpTaskHelper) {
				String err;
				CloudPullHomeHttpTaskHelper cloudPullHomeHttpTaskHelper = (CloudPullHomeHttpTaskHelper) task;
				Exception er = cloudPullHomeHttpTaskHelper.errorException;
				if (er == null) {
					err = "Unkown!";
				} else {
					err = er.getMessage();
				}

				Utilities.showErr(this, err);
			} else {
				Utilities.showErr(this, "无法连接服务器, 再试一次");
			}
		}
	}

	/**
	 * The back arrow, the back key and the success dialogs all leave through here, so the caller
	 * always gets isMockup with result 2103.
	 */
	public void backPage() {
		Intent intent = new Intent();
		intent.putExtra("isMockup", isMockup);
		setResult(2103, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backPage();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The card is re-read for every request code before the switch, so the refills below use
		// the session's current data.
		mCurHomePicCard = (HomePicCard) AppHelper.getCloudSession().getHomePicCardByAcct(curHomeAcct);
		switch (requestCode) {
		case 2111:
			// After a home edit, admin rights are checked again; if the user is neither home nor
			// family admin, the screen is left.
			if (data != null && data.getBooleanExtra("isUpdate", false)) {
				
				CloudSession cs = AppHelper.getCloudSession();
				long userId = cs.getCurrentUserInfo().getUserId();
				if (!cs.isHomeAdmin(curHomeAcct, userId) && !cs.isFamilyAdmin(curHomeAcct, userId)) {
					backPage();
					return;
				}
				
				inflateHomeAcct(mCurHomePicCard);
				Map<String, Object> photoMap = FamilyManager.getPhotoByNo(0);
				if (photoMap != null) {
					Bitmap photo = (Bitmap) photoMap.get("photoBitmap");
					if (photo != null) {
						ImageView iv = (ImageView) mMainView.findViewById(R.id.home_acct_pic);
						iv.setImageBitmap(photo);
					}
				}
			}
			break;
		case 2112:
			if (data != null && data.getBooleanExtra("isUpdate", false)) {
				// Defaults to personNo 1 when the editor sends none.
				int personNo = data.getIntExtra("personNo", 1);
				
				View personView = getPersonViewByNo(personNo);
				HomePerson homePerson = getPersonByNo(personNo);

				inflatePerson(personView, homePerson);
				Map<String, Object> photoMap = FamilyManager.getPhotoByNo(personNo);
				if (photoMap != null) {
					Bitmap photo = (Bitmap) photoMap.get("photoBitmap");
					if (photo != null) {
						ImageView iv = (ImageView) personView.findViewById(R.id.home_person_pic);
						iv.setImageBitmap(photo);
					}
				}
			}
			break;
			
		case 2113:
			if (data != null && data.getBooleanExtra("isUpdate", false)) {
				inflateCloudFolder(mCurHomePicCard);
			}
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Linear search of the row tags; returns null when no row has this personNo.
	 */
	private View getPersonViewByNo(int personNo){
		View personView = null;
		if (personViewList == null || personViewList.isEmpty()) {
			return null;
		}
		
		for (View v : personViewList) {
			if ((Integer)v.getTag() == personNo) {
				personView = v;
				break;
			}
		}
		
		return personView;
	}
	
	/**
	 * Searches the freshly re-read card's persons, unboxing each personNo for comparison; returns
	 * null when none matches.
	 */
	private HomePerson getPersonByNo(int personNo) {
		HomePerson homePerson = null;
		if (mCurHomePicCard == null || mCurHomePicCard.getHomePersonList().isEmpty()) {
			return null;
		}

		for (HomePerson p : mCurHomePicCard.getHomePersonList()) {
			if (p.getPersonNo() == personNo) {
				homePerson = p;
				break;
			}
		}

		return homePerson;
	}

	/**
	 * Receives Util.imgExcute's result. A bitmap is cached under the file's refNo (0 for the
	 * account, personNo for a person) and shown; a null result falls back to a Volley download.
	 */
	public class ImgClallBackListener implements ImgCallBack {
		HomeCloudFile cFile;
		long num;

		public ImgClallBackListener(HomeCloudFile cFile, long num) {
			this.cFile = cFile;
			this.num = num;
		}

		@Override
		public void resultImgCall(ImageView imageView, Bitmap bitmap) {
			if (bitmap != null) {
				FamilyManager.addToListHeaderPhotos(cFile.getRefNo().intValue(), null, bitmap);
				imageView.setImageBitmap(bitmap);
			} else {
				requestByImageRequest(imageView, cFile);
			}
		}
	}

	private RequestQueue mQueue;
	Util util;

	// 网络请求
	private void requestByImageRequest(ImageView photo, HomeCloudFile cFile) {
		String localURL = HTTPService.getCloudFileUrl(cFile).toString();
		// Captured before the request is built, so the response listener caches under the same key
		// that the cache lookup uses.
		final int personNo = cFile.getRefNo().intValue();
		try {
			PhotoRequest imageRequest = new PhotoRequest(localURL, cFile, new Response.Listener<Bitmap>() {
				@Override
				public void onResponse(Bitmap response) {// 这个方法在UI线程中执行
					// 这里对图片处理：我们这里是直接显示
					photo.setImageBitmap(response);
					FamilyManager.addToListHeaderPhotos(personNo, null, response);
				}
			}, CloudImageManager.MinWidth, CloudImageManager.MinHeight, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					photo.setImageResource(R.drawable.imagedownloadfailed);
				}
			});
			mQueue.add(imageRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private HomePersonAddIndexPop homePersonAddIndexPop;
	
	
	
	/**
	 * 用于判断该角色是否已经存在
	 * @param role
	 * @return
	 */
	@Override
	public boolean check(String role) {
		// Role names are compared with exact, case-sensitive equality; with no persons, any role
		// is accepted.
		List<HomePerson> personList = mCurHomePicCard.getHomePersonList();
		if (personList == null || personList.isEmpty()) {
			return false;
		}

		for (HomePerson homePerson : personList) {
			if (homePerson.getRoleName().equals(role)) {
				return true;
			}
		}

		return false;
	}
	
	@Override
	public void add(String role, String nick) {
		
		homePersonAddIndexPop.hideWindow();
		
		
		List<HomePerson> personList = mCurHomePicCard.getHomePersonList();
		if (personList == null || personList.isEmpty()) {
			return;
		}
		
		HomePerson lastP = personList.get(personList.size() - 1);
		
		HomePerson newPerson = new HomePerson();
		personList.add(newPerson);
		
		
        newPerson.setHomeAcctNo(curHomeAcct);
		newPerson.setPersonNo(lastP.getPersonNo() + 1);
		newPerson.setRoleName(role);
		String[] nicks = nick.split(",");
		newPerson.setLastName(nicks[0]);
		newPerson.setFirstName(nicks[1]);
		
		// userId 1 marks the row as not yet created; updateMockupView gives it the cancel action
		// and updateMockupViewList leaves it alone.
		newPerson.setUserId(1L);
		newPerson.setLocNo(1);
		newPerson.setPhoneNo("");
		newPerson.setHeaderImg(0L);
		
		long userId = AppHelper.getCloudSession().getCurrentUserInfo().getUserId();
		
		newPerson.setEntryId(userId);
		
		FamilyService familyService = new FamilyService(this);
		List<HomePerson> homePersonList = new ArrayList<HomePerson>();
		homePersonList.add(newPerson);
		// The placeholder is stored in the local database before its row is shown.
		familyService.insertHomePersons(homePersonList);
		
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FP, WC);
		params.topMargin = 25;
		
		View personView = inflater.inflate(R.layout.contact_person_item, null);
		inflatePerson(personView, newPerson);
		llHomePersonList.addView(personView, params);
		
		personViewList.add(personView);
		
		// Opens the editor on the new person straight away; its return is handled like any other
		// person edit (2112).
		Intent intentPerson = new Intent(ContactHomeActivity.this, ContactPersonEditorActivity.class);
		intentPerson.putExtra("curHomeAcct", curHomeAcct);
		intentPerson.putExtra("personNo", newPerson.getPersonNo());
		startActivityForResult(intentPerson, 2112);
		
	}


	

	/**
	 * Asks in a non-cancelable dialog; only the positive button removes the placeholder.
	 */
	private void personCancel(final int personNo) {
		DialogUtil
				.getThemeDialogBuilder(ContactHomeActivity.this)
				.setCancelable(false)
				.setMessage("暂不, 建立当前角色 ?")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {
						cancelPerson(personNo);
					}
				})
				.setNegativeButton("否", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).show();
	}

	/**
	 * Removes the row from the screen first, then the person from the card and the local database.
	 */
	private void cancelPerson(int personNo) {
		
		removePersonViewByNo(personNo);
		
		removePersonByNo(personNo);
	}
	
	/**
	 * Detaches the tagged row from the layout and from personViewList; an unknown personNo changes
	 * nothing.
	 */
	private void removePersonViewByNo(int personNo){
		View personView = null;
		if (personViewList == null || personViewList.isEmpty()) {
			return;
		}
		
		for (View v : personViewList) {
			if ((Integer)v.getTag() == personNo) {
				personView = v;
				break;
			}
		}
		
		if (personView == null) {
			return;
		}
		
		llHomePersonList.removeView(personView);
		personViewList.remove(personView);
	}
	
	/**
	 * Deletes the person from the card's list and from the local database through the
	 * familyService created in onCreate.
	 */
	private void removePersonByNo (int personNo){
		List<HomePerson> personList = mCurHomePicCard.getHomePersonList();
		
		if (personList == null || personList.isEmpty()) {
			return;
		}
		
		HomePerson homePerson = null;
		for (HomePerson p : personList) {
			if (p.getPersonNo() == personNo) {
				homePerson = p;
				break;
			}
		}
		
		if (homePerson == null){
			return;
		}
		
		personList.remove(homePerson);
		
		List<HomePerson> homePersonList = new ArrayList<HomePerson>();
		homePersonList.add(homePerson);
		familyService.removeHomePersons(homePersonList);
	}
	
	/**
	 * true pulls from the cloud as event 72 after a mockup; false builds the helper with flags
	 * false and true as event 73 after mockup-back. Construction errors propagate to callers,
	 * which close the progress view.
	 */
	private void loadContact(boolean isFromCloud) throws Exception {
		
		if (isFromCloud) {
			httpTask = new CloudPullHomeHttpTaskHelper(this);
			httpTask.setEvent(72);
		}else {
			httpTask = new CloudPullHomeHttpTaskHelper(this, false, true);
			httpTask.setEvent(73);
		}
		
		new Thread(httpTask).start();
	}
	
	/**
	 * Runs after the cloud pull for a mockup: it triggers a photo and message refresh, broadcasts
	 * state 100, and leaves through backPage once the success dialog is confirmed.
	 */
	private void startMockupAction(){
		stopProgress();
		
		SyncPingUtils.TriggerRefreshPhotoIm(true, true, false);
		mBroadcaster.broadcastIntentWithState(100);
		Utilities.showSuccessWithOK(this, "成功模拟当前角色!", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				backPage();
			}
		});
	}
	
	/**
	 * Only a home admin or a family admin of this account may delete it; the confirm button calls
	 * deleteHomeAccountDo, and the negative button has no action.
	 */
	private void deleteHomeAccount(){

		String title = "";
		CloudSession cs = AppHelper.getCloudSession();
		long userId = cs.getCurrentUserInfo().getUserId();
		if (!cs.isHomeAdmin() && !cs.isFamilyAdmin(curHomeAcct, userId)) {
			Toast.makeText(ContactHomeActivity.this, "没有权限删除 此信息！", 0).show();
			return;
		} else {
			title = "取消 当前帐号?";
		}
		Utilities.dialog(this, title, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				deleteHomeAccountDo();
			}
		}, null);
	}

	/**
	 * Posts homeAcctNo to the delete endpoint as event 1003; handleMessage closes the loading
	 * dialog and applies the result.
	 */
	private void deleteHomeAccountDo() {
		showLoadingDialogView(this, "取消中... ");

		httpTask = new HttpTask(URIs.baseUrls + URIs.REGISTER_DELETE, this);
		httpTask.setEvent(1003);
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();

		param.add(new BasicNameValuePair("homeAcctNo", curHomeAcct + ""));
		httpTask.putParamList(param);
		new Thread(httpTask).start();
	}
	
	
}
