/*
 * Shows one family's profile screen: the home account's details and photo, its album folder
 * summary, and one row per listed person with call, message and nickname-edit actions. onCreate
 * takes the account number from the launching intent, looks up the matching card in the cloud
 * session and builds every view from it. Renaming the family and editing a nickname each record
 * pending values, then post an HttpTask on a new thread. handleMessage later applies those values
 * only if the server reply passes checkMessage. Leaving the screen returns a result telling the
 * caller whether the family name changed.
 */
package com.teltazo.android.ux.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.FamilyActivity;
import com.teltazo.android.app.Utilities;
import com.teltazo.android.cloud.im.ImService;
import com.teltazo.android.service.cache.PicCache;
import com.teltazo.android.service.volley.CloudImageManager;
import com.teltazo.android.service.volley.CloudImageView;
import com.teltazo.android.service.ws.HttpTask;
import com.teltazo.android.service.ws.JSONParse;
import com.teltazo.android.service.ws.URIs;
import com.teltazo.android.ux.photo.folder.FolderManagerActivity;
import com.teltazo.cloud.CloudSession;
import com.teltazo.cloud.vo.VoFormat;
import com.teltazo.cloud.vo.family.FamilyDetail;
import com.teltazo.cloud.vo.family.HomeAccount;
import com.teltazo.cloud.vo.family.HomePerson;
import com.teltazo.cloud.vo.pic.HomeCloudFile;
import com.teltazo.cloud.vo.pic.HomePicCard;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ContactFamilyActivity extends FamilyActivity{
	/**
	 * Shorthand for the layout sizes used when adding person rows: full width, height wrapped to
	 * content.
	 */
	private static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	private static final int FP = LinearLayout.LayoutParams.FILL_PARENT;
	
	private View mMainView;
	/**
	 * Card for the shown account. It is re-read from the session after each successful edit and
	 * after returning from the folder screen, so views are redrawn from fresh data.
	 */
	private HomePicCard mCurHomePicCard;
	
	private long curHomeAcct = 0;
	private String familyName;
	/**
	 * True when the shown account number equals the current user's own home account. This chooses
	 * between HomePerson and FamilyDetail nicknames and blocks renaming one's own family.
	 */
	private boolean isMyHome = false;
	/**
	 * Set only after a successful rename; backPage hands it to the caller as "isUpdate".
	 */
	private boolean isFamilyNameUpdate = false;
	private TextView title;
	private FamilyNameEditorPop familyNameEditorPop;
	private FamilyPersonNickEditorPop familyPersonNickEditorPop;
	private List<HomePerson> personList ;
	
	/**
	 * Exactly one of these two is non-null after a successful getNickNameByPersonNo: the person
	 * when viewing one's own home, otherwise the matching FamilyDetail. editPersonNick reads
	 * whichever one matches isMyHome, so that lookup must run first.
	 */
	private HomePerson editingPerson = null;
	private FamilyDetail editingMember = null;
	/**
	 * Pending values hold the target object and new text between sending a request and its reply.
	 * They let handleMessage change the local model only on success.
	 */
	private FamilyDetail pendingFamilyDetail = null;
	private String pendingFamilyName;
	private HomePerson pendingNickPerson = null;
	private FamilyDetail pendingNickMember = null;
	private String pendingNickName;
	/**
	 * Person rows in the order they were added. Each row is tagged with its person number, so
	 * getPersonViewByNo can find it for a redraw.
	 */
	private List<View> personViewList = new ArrayList<View>();
	/**
	 * Person whose nickname is being edited, kept so the 1027 reply can redraw that row.
	 */
	private int curPersonNo = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMainView = getLayoutInflater().inflate(R.layout.contact_family, null);
		setContentView(mMainView);
		
		
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backPage();
			}
		});
		// The caller must supply "curHomeAcct" in the extras. If the key is missing, getLong
		// returns 0.
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		curHomeAcct = bundle.getLong("curHomeAcct");
		mCurHomePicCard = AppHelper.getCloudSession().getHomePicCardByAcct(curHomeAcct);
		CloudSession cs = AppHelper.getCloudSession();
		familyName = cs.getFamilyName(cs.getCurrentUserInfo().getUserId(), mCurHomePicCard) ;
		
		title = (TextView) findViewById(R.id.title);
		title.setText(familyName);

		TextView homeNameTips = (TextView) findViewById(R.id.home_name_tip);
		homeNameTips.setText(mCurHomePicCard.getHomeAccount().getHomeName());
		homeNameTips.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(ContactFamilyActivity.this, "家族姓氏！", Toast.LENGTH_SHORT).show();
				
			}
		});

		// Example: if the shown account is 100 and the user's own home account is also 100,
		// isMyHome is true and tapping the home photo opens no rename window.
		isMyHome = curHomeAcct == AppHelper.getCloudSession().getMyHomePicCard().getHomeAccount().getHomeAcctNo();
		familyNameEditorPop = new FamilyNameEditorPop(this, dm);
		familyPersonNickEditorPop = new FamilyPersonNickEditorPop(this, dm);
		initMainView();
	}
	
	/**
	 * 初始化家庭资料.
	 */
	private void initMainView() {
		
		// Fills the account section first, then appends one inflated row per person under
		// home_person_list.
		inflateHomeAcct(mCurHomePicCard);
		LinearLayout llHomePersonList = (LinearLayout) mMainView.findViewById(R.id.home_person_list);
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FP, WC);
		// LayoutParams margins are in pixels, so every row gets 25 px above it.
		params.topMargin = 25;
		// Only the persons returned by getCreditableHomePersons are drawn; a null or empty list
		// leaves the list area empty.
		personList = AppHelper.getCloudSession().getCreditableHomePersons(curHomeAcct);
		
		if(personList != null && !personList.isEmpty()) {
			for(HomePerson person : personList) {
				
				View personView = inflater.inflate(R.layout.contact_family_person, null);
				inflatePerson(personView, person, mCurHomePicCard);
				llHomePersonList.addView(personView, params);
				personViewList.add(personView);
			}
		}
	}
	
	/**
	 * 显示家庭账户资料
	 * @param card
	 */
	private void inflateHomeAcct(HomePicCard card) {
		// A null card leaves the header and folder sections as laid out in XML.
		if(card == null) return;
		final HomeAccount homeAccount = card.getHomeAccount();
		
		TextView tv = (TextView) mMainView.findViewById(R.id.home_loc_name);
		tv.setText(homeAccount.getLocName());
		
		tv = (TextView) mMainView.findViewById(R.id.home_acct_no);
		tv.setText("帐号 ：" + homeAccount.getHomeAcctNo());
		
		tv = (TextView) mMainView.findViewById(R.id.home_addr);
		// A null street address is shown as "--".
		tv.setText("地址 ："
				+ (homeAccount.getStreetAddress() == null ? "--" : homeAccount.getStreetAddress()));
		
		tv = (TextView) mMainView.findViewById(R.id.home_tel);
		tv.setText("电话 ：" + homeAccount.getPhoneNo());
		
		ImageView iv = (ImageView) mMainView.findViewById(R.id.home_phone_call);//拨打电话
		iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ImService.callPhone(ContactFamilyActivity.this,homeAccount.getPhoneNo());
			}
		});
		
		CloudImageView headerPhoto =
			  (CloudImageView) mMainView.findViewById(R.id.home_acct_pic);
		// CENTER_INSIDE suits the default icon. A positive image id switches to FIT_XY and loads
		// the cached cloud file with the small image loader.
		headerPhoto.setScaleType(ScaleType.CENTER_INSIDE);
		if(homeAccount.getHeaderImg() > 0) {
			headerPhoto.setScaleType(ScaleType.FIT_XY);
			HomeCloudFile cFile = PicCache.getCloudFile(homeAccount.getHomeAcctNo(), homeAccount.getHeaderImg(), 1);
			headerPhoto.setImageUrl(cFile, CloudImageManager.getSmallImageLoader());
		} else {
			headerPhoto.setDefaultImageResId(R.drawable.ic_my_home);
		}
		// Tap opens the family-name editor, but only for another family's account. A long press
		// shows the photo in a pop with person number 0, which stands for the account itself.
		headerPhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!isMyHome) {
					familyNameEditorPop.showWindow(familyName);
				}
			}
		});
		headerPhoto.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				new HeaderPhotoDisplayPop(ContactFamilyActivity.this, dm, curHomeAcct, 0).showWindow(mMainView);
				return true;
			}
		});
		
		ImageView gradeIcon = (ImageView) mMainView.findViewById(R.id.gradeIcon);
		if(gradeIcon != null) {
			// Chooses between two grade icons depending on whether the session reports mockuping.
			// The null check allows layouts without the icon.
			if(AppHelper.getCloudSession().isMockuping()) {
				gradeIcon.setImageResource(R.drawable.market);
			} else {
				gradeIcon.setImageResource(R.drawable.level_two);
			}
		}

		tv = (TextView) mMainView.findViewById(R.id.family_create_date);
		tv.setText("云家园开始于 ："
				+ VoFormat.cvtDateStr(homeAccount.getEntryDate()));
		
		// The folder section is drawn last, and onActivityResult also redraws it on its own.
		inflateCloudFolder(card);
	}
	
	/**
	 * 显示相册集
	 * @param card
	 */
	private void inflateCloudFolder(HomePicCard card) {
		if(card == null) return;
		
		TextView tv = (TextView) mMainView.findViewById(R.id.folder_total_cnt);
		tv.setText(card.getFolderTotalCount()+"");
		
		tv = (TextView) mMainView.findViewById(R.id.folder_total_desc);
		tv.setText(card.getFolderTotalDesc());
		
		View detailFolder = mMainView.findViewById(R.id.folder_detail_Layout);
		// Opens the folder manager with request code 2113. onActivityResult uses that code to
		// decide whether to redraw the folder counts.
		detailFolder.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentHome = new Intent(ContactFamilyActivity.this, FolderManagerActivity.class);
				intentHome.putExtra("curHomeAcct", curHomeAcct);
				ContactFamilyActivity.this.startActivityForResult(intentHome, 2113);
			}
		});
	}
	
	
	/**
	 * 显示人的资料.
	 * @param personView
	 * @param person
	 * @param card
	 */
	private void inflatePerson(View personView, final HomePerson person, HomePicCard card) {
		// Used both for the first build and to redraw one row after a nickname edit. A person not
		// found during a redraw makes it return without changing the row.
		if(personView == null || person == null) {
			return;
		}
		
		TextView tvRole = (TextView) personView.findViewById(R.id.home_person_role);
		// A role from the session's nickname lookup wins. If that lookup returns null, the
		// person's own role name is shown.
		String role = AppHelper.getCloudSession().getUserNickRoleInFamily(person.getHomeAcctNo(), person.getUserId());
		role = role == null ? person.getRoleName() : role;
		tvRole.setText(role);
		
		TextView tvTel = (TextView) personView.findViewById(R.id.home_person_tel);
		tvTel.setText(person.getPhoneNo());
		
		View iv = personView.findViewById(R.id.showPhoneView);
		iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ImService.callPhone(ContactFamilyActivity.this,person.getPhoneNo());
			}
		});
		
		View sendMessage = personView.findViewById(R.id.sendMessage);
		sendMessage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImService.sendMessage(ContactFamilyActivity.this,curHomeAcct,person.getUserId());
			}
		});
		
		CloudImageView headerPhoto =
			  (CloudImageView) personView.findViewById(R.id.home_person_pic);
		headerPhoto.setScaleType(ScaleType.CENTER_INSIDE);
		if(person.getHeaderImg() > 0) {
			headerPhoto.setScaleType(ScaleType.FIT_XY);
			HomeCloudFile cFile = PicCache.getCloudFile(person.getHomeAcctNo(), person.getHeaderImg(), 1);
			headerPhoto.setImageUrl(cFile, CloudImageManager.getSmallImageLoader());
		} else {
			headerPhoto.setDefaultImageResId(R.drawable.myec);
		}
		// Each call replaces the row's listeners, so redrawing a row does not stack handlers.
		headerPhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				familyPersonNickEditorPop.showWindow(person.getPersonNo());
			}
		});
		headerPhoto.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				new HeaderPhotoDisplayPop(ContactFamilyActivity.this, dm, curHomeAcct, person.getPersonNo()).showWindow(mMainView);
				return true;
			}
		});
		
		
		
		// The person number is stored autoboxed as an Integer; getPersonViewByNo casts the tag
		// back to find the row.
		personView.setTag(person.getPersonNo());
	}
	
	/**
	 * Result code 2105 with the "isUpdate" flag goes back to the caller. The back arrow and the
	 * hardware back key both end here.
	 */
	public void backPage() {
		Intent intent = new Intent();
		intent.putExtra("isUpdate", isFamilyNameUpdate);
		setResult(2105, intent) ;
		finish();
	}
	
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
    	// The back key is consumed here so it always sets the result through backPage instead of
    	// the default finish.
    	case KeyEvent.KEYCODE_BACK:
    		backPage();
			return true;
		default:
			break;
		}
		
		return super.onKeyDown(keyCode, event);
    }
	
	
	/**
	 * Finds the person by number in personList, then returns the current user's view of that
	 * person's nickname. As a side effect it records what editPersonNick will edit. It returns
	 * null when the person, or for another family their FamilyDetail, is not found.
	 */
	public String getNickNameByPersonNo(int personNo) {
		HomePerson homePerson = null;
		for(HomePerson p : personList) {
			if(p.getPersonNo() == personNo) {
				homePerson = p;
				break;
			}
		}
		if(homePerson == null) {
			return null;
		}
		
		
		if(isMyHome) {
			editingPerson = homePerson;
			editingMember = null;
			return VoFormat.getNickNameByPersonNo(homePerson.getNickName(), 
					AppHelper.getCloudSession().getCurrentUserPersonNo());
		} else {
			// For another family, the nickname lives on the FamilyDetail in the user's own home
			// that has the same user id. For example, with home account 100 it looks for the entry
			// with account 100 and that person's user id.
			long myHomeAcct = AppHelper.getCloudSession().getMyHomePicCard()
					.getHomeAccount().getHomeAcctNo();
			FamilyDetail familyDetail = null;
			List<FamilyDetail> familyDetailsList = AppHelper.getCloudSession().getFamilyDetailsList();
			for(FamilyDetail d : familyDetailsList) {
				if(d.getHomeAcctNo() == myHomeAcct &&
						d.getUserId().longValue() == homePerson.getUserId().longValue() ) {
					familyDetail = d;
					break;
				}
			}
			
			if(familyDetail == null) {
				return null;
			}
			
			editingPerson = null;
			editingMember = familyDetail;
			return VoFormat.getNickNameByPersonNo(editingMember.getNickName(), 
					AppHelper.getCloudSession().getCurrentUserPersonNo());
		}
		
				
	}
	
	
	public void editFamilyName(String name) {
		showLoadingDialogView(this, "提交中... ");
		
		// Finds the current user's FamilyDetail for the shown account. Without it, nothing is sent
		// and the loading dialog is closed.
		long curUserId = AppHelper.getCloudSession().getCurrentUserInfo().getUserId();
		FamilyDetail familyDetail = null;
		List<FamilyDetail> familyDetailsList = AppHelper.getCloudSession().getFamilyDetailsList();
		for(FamilyDetail d : familyDetailsList) {
			if(d.getHomeAcctNo() == curHomeAcct &&
					d.getUserId() == curUserId ) {
				familyDetail = d;
				break;
			}
		}
		
		if(familyDetail == null) {
			stopLoadingDialog();
			return;
		}
		
		// The cached FamilyDetail, familyName and the title change in handleMessage only after
		// checkMessage passes.
		pendingFamilyDetail = familyDetail;
		pendingFamilyName = name;
		// Event 1026 tags the task so handleMessage sends the reply to the family-name branch.
		httpTask = new HttpTask(URIs.httpsUrls + URIs.FAMILY_NAME_UPDATE, this);
		httpTask.setEvent(1026);
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("familyName", name));
		param.add(new BasicNameValuePair("homeAcctNo", familyDetail==null?"1":""+familyDetail.getHomeAcctNo()));
		param.add(new BasicNameValuePair("familyMember", familyDetail==null?"1":""+familyDetail.getFamilyMember()));
		httpTask.putParamList(param);
		new Thread(httpTask).start();
	}
	
	/**
	 * The request always names the user's own home account and person number as the editor. The
	 * target goes in forHomePerson (own home) or forFamilyMember (another family).
	 */
	public void editPersonNick(int personNo, String nick) {
		this.curPersonNo = personNo;
		showLoadingDialogView(this, "提交中... ");
		
		long myHomeAcct = AppHelper.getCloudSession().getMyHomePicCard()
				.getHomeAccount().getHomeAcctNo();
		int myPersonNo = AppHelper.getCloudSession().getCurrentUserPersonNo();
		String oldNickName;
		String newNickName;
		if(isMyHome) {
			oldNickName = editingPerson.getNickName();
		} else {
			oldNickName = editingMember.getNickName();
		}
		
		// The whole stored nickname string is rebuilt from the old one with the current user's
		// person number and the new nick. That full string is both sent and kept as
		// pendingNickName.
		newNickName = VoFormat.updateNickNamesByPersonNick(oldNickName, myPersonNo, nick);
		
		httpTask = new HttpTask(URIs.httpsUrls + URIs.FAMILY_PERSON_NICK_UPDATE, this);
		httpTask.setEvent(1027);
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("nickName", newNickName));
		param.add(new BasicNameValuePair("homeAcctNo", (myHomeAcct) + ""));
		param.add(new BasicNameValuePair("personNo", myPersonNo + ""));
		if(isMyHome) {
			param.add(new BasicNameValuePair("forHomePerson", editingPerson.getPersonNo()+""));
			// The local model takes the new string and the row is redrawn in handleMessage only
			// on success.
			pendingNickPerson = editingPerson;
			pendingNickMember = null;
		} else {
			param.add(new BasicNameValuePair("forFamilyMember", editingMember.getFamilyMember()+""));
			pendingNickPerson = null;
			pendingNickMember = editingMember;
		}
		pendingNickName = newNickName;
		
		httpTask.putParamList(param);
		new Thread(httpTask).start();
	}
	
	@Override
	public void handleMessage(Message msg) {
		// The dialog is closed first, whatever the outcome, because every edit opened one before
		// sending.
		stopLoadingDialog();
		HttpTask task = (HttpTask) msg.obj;
		if (task == null)
			return;

		String result;
		// Replies with what 50 go through the event switch. What 51 shows a connection error, and
		// any other value is ignored.
		if (msg.what == 50) {
			result = task.getResult();
			try {

				switch (task.getEvent()) {
				
					case 1026:
					{
						if (JSONParse.checkMessage(this, result)) {
							pendingFamilyDetail.setFamilyName(pendingFamilyName);
							familyName = pendingFamilyName;
							// The card is re-read from the session so later lookups see current
							// data.
							mCurHomePicCard = AppHelper.getCloudSession().getHomePicCardByAcct(curHomeAcct);
							title.setText(familyName);
							
							isFamilyNameUpdate = true;
							String msgResult = getResources().getString(R.string.editSuccess);
							Utilities.showSuccess(this, msgResult);
						}
						break;
					}
					
					case 1027:
					{
						if (JSONParse.checkMessage(this, result)) {
							if (pendingNickPerson != null) {
								pendingNickPerson.setNickName(pendingNickName);
							} else if (pendingNickMember != null) {
								pendingNickMember.setNickName(pendingNickName);
							}
							mCurHomePicCard = AppHelper.getCloudSession().getHomePicCardByAcct(curHomeAcct);
							// Looks up the row view by its tag and the person from the refreshed
							// card, both by curPersonNo. If either is missing, inflatePerson
							// leaves the row unchanged.
							View personView = getPersonViewByNo(curPersonNo);
							HomePerson homePerson = getPersonByNo(curPersonNo);
							inflatePerson(personView, homePerson, mCurHomePicCard);
							
							String msgResult = getResources().getString(R.string.editSuccess);
							Utilities.showSuccess(this, msgResult);
						}
						break;
					}
					
				}

			} catch (Exception e) {
				// Any exception while handling a reply is only printed. The screen stays as it was
				// and no success message appears.
				e.printStackTrace();
			}
		} else if (msg.what == 51) {
			Utilities.showErr(this, "无法连接服务器, 再试一次");
		}

	} 

	/**
	 * Linear search over the tagged rows; returns null when no row has that person number.
	 */
	private View getPersonViewByNo(int personNo) {
		View personView = null;
		if(personViewList == null || personViewList.isEmpty()) {
			return null;
		}
		for(View v : personViewList) {
			if((Integer) v.getTag() == personNo) {
				personView = v;
				break;
			}
		}
		return personView;
	}

	/**
	 * Searches the card's full person list, not personList. A person missing from the card gives
	 * null.
	 */
	private HomePerson getPersonByNo(int personNo) {
		HomePerson homePerson = null;
		HomePicCard card = mCurHomePicCard;
		if(card == null || card.getHomePersonList().isEmpty()) {
			return null;
		}
		for(HomePerson p : card.getHomePersonList()) {
			if(p.getPersonNo() == personNo) {
				homePerson = p;
				break;
			}
		}
		return homePerson;
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The card is always refreshed. The folder section is redrawn only for request 2113 when
		// the folder screen reports "isUpdate" as true.
		mCurHomePicCard = AppHelper.getCloudSession().getHomePicCardByAcct(curHomeAcct);
		if(requestCode == 2113) {
			if(data != null) {
				boolean isUpdate = data.getBooleanExtra("isUpdate", false);
				if(isUpdate) {
					inflateCloudFolder(mCurHomePicCard);
				}
			}
		}
	}
}
