/*
 * Shows one private-letter conversation between two home accounts, lets the user send text and
 * voice letters to a chosen home member, and deletes letters either locally or through a server
 * transaction. Each network action builds an HttpTask tagged with an event number and runs it off
 * the UI thread; the result lands in handleMessage, which switches on that number: 110 send, 112
 * poll for new letters, 113 server range query, 114 delete, 115 reload from the local store, 116
 * load older letters. The shared list listData backs the adapter. Polls only write to the local
 * database and then trigger a 115 reload that replaces the list. A Timer polls every ten seconds
 * until backpage or onDestroy cancels it, and startSubmitNewLetter pauses polling while a send is
 * in flight.
 */
package com.teltazo.android.ux.im;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.FamilyActivity;
import com.teltazo.android.app.Utilities;
import com.teltazo.android.cloud.im.ImService;
import com.teltazo.android.cloud.im.PrivatLetterSqliteDao;
import com.teltazo.android.service.ws.Dispatcher;
import com.teltazo.android.service.ws.DispatcherListener;
import com.teltazo.android.service.ws.HTTPService;
import com.teltazo.android.service.ws.HttpTask;
import com.teltazo.android.service.ws.JSONParse;
import com.teltazo.android.service.ws.URIs;
import com.teltazo.android.ux.widget.DropDownListView;
import com.teltazo.cloud.security.AuthorizationChecker;
import com.teltazo.cloud.vo.VoFormat;
import com.teltazo.cloud.vo.account.FcpUserInfo;
import com.teltazo.cloud.vo.family.HomePerson;
import com.teltazo.cloud.vo.im.PrivateLetterEntity;
import com.teltazo.cloud.vo.im.PrivateLetterSessionEntity;
import com.teltazo.cloud.vo.pic.HomePicCard;
import com.teltazo.cloud.vo.transaction.TransactionPush;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * httpTask and dm are not declared here and are inherited through FamilyActivity, whose
 * handleMessage is overridden below to receive task results.
 */
public class PrivateLettersDetailActivity extends FamilyActivity {
	View contentcontainer;
	
	/**
	 * Holds the last delete request built by deleteMessageOnsever; case 114 reads its account
	 * number and letter id back to remove the local copy after the server accepts.
	 */
	TransactionPush transactionPush;
	private FcpUserInfo userInfo;
	
	// previous choice
	private int selectedPersonIndex = 0;
	
	/**
	 * Read from the "session" intent extra. Outgoing letters are sent from its HomeAcctTo account
	 * to its HomeAcctFrom account, and most methods dereference it without a null check.
	 */
	private PrivateLetterSessionEntity session;
	private DropDownListView letter_list; // app content
	PrivateLetterDetailAdapter mPrivateLetterDetailAdapter;
	private Spinner homePerson;
	private EditText message_send;
	/**
	 * Only one pending letter is tracked, so case 110 applies the server reply to whichever letter
	 * was submitted last; disabling the send button keeps typed sends one at a time.
	 */
	private PrivateLetterEntity currentSendEntity; // new send letter
	private PrivateLetterEntity currentDeleteEntity; // letter being deleted on server
	private List<HomePerson> personList;
	/**
	 * The user id chosen in the spinner, or parsed from the session's selected person when the
	 * spinner is built.
	 */
	private Long personTo;
	/**
	 * Null once cancelled, so backpage and onDestroy can both run without cancelling twice.
	 */
	private Timer mTimer;
	private ArrayAdapter<String> personAdapter;
	private List<String> personArray;
	private Button submitMessage;
	/**
	 * Synchronized because the timer thread scans it in GetNewSessionLettersTask while the UI
	 * thread changes it. Older letters are prepended and new ones appended, so index 0 bounds
	 * older-letter queries and the last entry is the newest.
	 */
	private List<PrivateLetterEntity> listData = Collections.synchronizedList(new ArrayList<PrivateLetterEntity>());
	private Dialog menuDialog;
	/**
	 * True from the moment a send starts until case 110 handles its reply; the timer skips polling
	 * while it is set.
	 */
	private boolean startSubmitNewLetter = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.private_letter_detail);
		// userInfo and session must be set before the init calls, because initHeader,
		// initMessageList and the send code all read them.
		userInfo = AppHelper.getCloudSession().getCurrentUserInfo();
		session = (PrivateLetterSessionEntity) getIntent().getSerializableExtra("session");
		initHeader();
		initMessageList();
		initSubmitButton();
		// Stored letters are requested (event 115) before the spinner is built. The timer starts
		// last and first fires three seconds later.
		getClientMessageList();
		initHomePerson();
		createTimer();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through backpage so the caller still gets the result bundle and the
		// timer is stopped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backpage(false);//返回列表页面 
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// A Timer thread is not tied to the activity, so without this the poll would keep running
		// after destruction.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		super.onDestroy();
	}

	/**
	 * Returns result code 3001 with the session's from-account and, when the list is not empty,
	 * its last (newest) letter. The timer is cancelled first so no poll fires while the activity
	 * finishes.
	 */
	private void backpage(Boolean isEdit) {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("selectSessionAcctFrom", session.getHomeAcctFrom());
		if (!listData.isEmpty()) {
			bundle.putSerializable("newestLetter", listData.get(listData.size()-1));//返回最后一条聊天信息
		}
		intent.putExtras(bundle);
		setResult(3001, intent);
		this.finish();
	}

	private void initHeader() {
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backpage(false);//返回列表页面
			}
		});
		TextView title = (TextView) findViewById(R.id.title);
		TextView loc = (TextView) findViewById(R.id.loc_name);
		
		if(session != null) {
			String sTitle = session.getFamilyNameFrom();
			session.getLocNameFrom();

			title.setText(sTitle);
			loc.setText(session.getLocNameFrom());
		}
		
	}

	private void initMessageList() {
		letter_list = (DropDownListView) findViewById(R.id.letter_list);

		mPrivateLetterDetailAdapter = new PrivateLetterDetailAdapter(this, session.getHomeAcctFrom(), listData);
		
		letter_list.setAdapter(mPrivateLetterDetailAdapter);
		
		// Opens the menu for listData index position minus one, e.g. position 3 shows index 2. Any
		// open menu is dismissed first because menuDialog tracks only one dialog.
		letter_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if(menuDialog != null && menuDialog.isShowing()){
					menuDialog.dismiss();
				}
				if (listData != null && listData.size() >= position) {
					createMenuDaialog(listData.get(position-1), false);
				}
				return true;
			}
		});
		
		// Pulling the list down loads older letters through querySessionLetters.
		letter_list.setOnDropDownListener(new DropDownListView.OnDropDownListener(){

			@Override
			public void onDropDown() {
				querySessionLetters();
			}
		});
	}
	/**
	 * For a letter whose status is "fail", the buttons resend it or delete its local copy; for any
	 * other status they confirm a server delete or cancel. With isOnClick true only the default
	 * ignore handler is attached, and every call shown passes false.
	 */
	@SuppressLint("NewApi")
	private void createMenuDaialog(final PrivateLetterEntity temEntity,boolean isOnClick) {
 		LayoutInflater inflater = LayoutInflater.from(this);
 		View contentView = inflater.inflate(R.layout.private_letters_pop, null);
 		TextView menu_message_note =  (TextView)contentView.findViewById(R.id.menu_message_note);
 		
		TextView button_resend =  (TextView)contentView.findViewById(R.id.button_resend);
		TextView button_ignore =  (TextView)contentView.findViewById(R.id.button_ignore);
		button_ignore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuDialog.cancel();
			}
		});
		
		if(!isOnClick){
			if("fail".equals(temEntity.getSendstatus())){//发送失败的情况
				menu_message_note.setText(getString(R.string.private_letter_fail));
				button_resend.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						submitMessageRetry(temEntity);
						menuDialog.dismiss();
					}
				});
				
				button_ignore.setText(getString(R.string.private_letter_cancel));
				button_ignore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteFailedMessage(temEntity);
						menuDialog.cancel();
					}
				});
			}else{//发送成功的情况
				button_resend.setText(getString(R.string.private_letter_confire));
				button_ignore.setText(getString(R.string.private_letter_cancel));
				
				menu_message_note.setText(getString(R.string.private_letter_delete_note));
				button_resend.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteMessageOnsever(temEntity);
						menuDialog.dismiss();
					}
				});
			}
		}
 		// The dialog is shown before its content is added. The content width is 0.75 of
 		// dm.widthPixels, e.g. 1080 gives 810, and its height wraps the content.
 		menuDialog = new Dialog(PrivateLettersDetailActivity.this,R.style.FullScreenDialog);
 		menuDialog.show();			
 		WindowManager.LayoutParams params = menuDialog.getWindow().getAttributes();
 		params.width = (int) (dm.widthPixels * 0.75);
 		params.height = WindowManager.LayoutParams.WRAP_CONTENT;											
 		menuDialog.addContentView(contentView, params);
	}

	private void initSubmitButton() {
		contentcontainer = findViewById(R.id.contentcontainer);
		submitMessage = (Button) findViewById(R.id.submitMessage);
		message_send = (EditText) findViewById(R.id.message_send);

		submitMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whitespace-only input counts as empty, e.g. "   " trims to "" and only shows a
				// toast.
				if(message_send.getText() ==null||"".equals(message_send.getText().toString().trim())){
					Toast.makeText(PrivateLettersDetailActivity.this, "无效的信息！", Toast.LENGTH_SHORT).show();
				}else{
					submitMessage();
					// The field is cleared only after submitMessage has read the text into the
					// request and the entity.
					message_send.setText("");
				}
			}

		});
		
		View addVoice = findViewById(R.id.addVoice);
		addVoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard, then opens the voice screen with request code 3000, which
				// onActivityResult matches to send the recorded message.
				InputMethodManager imm = (InputMethodManager) getSystemService( 
	                    INPUT_METHOD_SERVICE);         
	            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),       
	            InputMethodManager.HIDE_NOT_ALWAYS );
			
				Intent intent = new Intent();
				intent.setClass(PrivateLettersDetailActivity.this, ImVoiceSendActivity.class);
				startActivityForResult(intent, 3000);
				
			}
		});
	}

	private void getClientMessageList() {
		// Reads the session's letters through ImService on a worker thread. It passes the creation
		// time of entry 0, or null when the list is empty or that entry is undated. Event 115 then
		// replaces listData with the result.
		httpTask = new HttpTask(null, this) {
			@Override
			public Object doMyTask() throws Exception {
				// time of the first PrivateLetterEntity in listData
				String latestTime = null;
				if (listData != null && !listData.isEmpty()) {
					Date cd = listData.get(0).getCreateDateTime();
					if (cd != null) {
						latestTime = VoFormat.cvtDateTimeStr(cd);
					}				
				}
				return ImService.queryMessagesFromSession(session, latestTime);
			}
		};
		httpTask.setEvent(115);
		new Thread(httpTask).start();
	}
	/**
	 * Asks ImService for letters from VoFormat.getMonthStr(-1) up to the creation time of the
	 * oldest loaded letter, or up to now when none is loaded. Event 116 prepends what comes back.
	 */
	private void appendMessageList() {
		String dateBeg = VoFormat.getMonthStr(-1);	
		String dateEnd = VoFormat.getNowStr();
		if (listData != null && !listData.isEmpty()) {
			Date cd = listData.get(0).getCreateDateTime();
			if (cd != null) {
				dateEnd = VoFormat.cvtDateTimeStr(cd);
			}				
		}
		// The anonymous task can only capture final locals, so the computed bounds are copied
		// here.
		final String dBeg = dateBeg;
		final String dEnd = dateEnd;
		httpTask = new HttpTask(null,this) {
			
			@Override
			public Object doMyTask() throws Exception {
				return ImService.queryMoreMessagesFromSession(session, dBeg, dEnd);
			}
		};
		httpTask.setEvent(116);
		new Thread(httpTask).start();
	}
	
	private void deleteMessageOnsever(PrivateLetterEntity deleteEntity) {
		// Without permission the method stops after a toast, and nothing is sent or changed.
		if(!AuthorizationChecker.canDeleteMessageOnsever(deleteEntity)){
			Toast.makeText(PrivateLettersDetailActivity.this, "没有权限删除 "+"此信息！", Toast.LENGTH_SHORT).show();
			return;
		}else{
			// A duration of 0 is the value of Toast.LENGTH_SHORT.
			Toast.makeText(PrivateLettersDetailActivity.this, "删除 ...", 0).show();
			this.currentDeleteEntity = deleteEntity;
			transactionPush = new TransactionPush();
			// Long.parseLong throws NumberFormatException on a non-numeric account, and nothing in
			// this method catches it.
			transactionPush.setHomeAcctNo(Long.parseLong(deleteEntity.getHomeAcctFrom()));
			// Type 2 with the letter id as detail; case 114 reads these same fields back for the
			// local delete.
			transactionPush.setTransType(2);
			transactionPush.setTransDetail(deleteEntity.getId());
			transactionPush.setTransDesc("DEL message");
			transactionPush.setCreateId(AppHelper.getCloudSession().getCurrentUserInfo().getUserId());
			transactionPush.setCreateDate(new Date()) ;
			
			httpTask = new HttpTask(URIs.TRANS_SUBMIT, this);
			httpTask.setEvent(114);
			
			ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("homeAcctNo", ""+transactionPush.getHomeAcctNo()));
			param.add(new BasicNameValuePair("transType", ""+transactionPush.getTransType()));
			param.add(new BasicNameValuePair("transDesc", transactionPush.getTransDesc()));
			param.add(new BasicNameValuePair("transDetail", transactionPush.getTransDetail()));
			param.add(new BasicNameValuePair("createId", ""+transactionPush.getCreateId()));
			httpTask.putParamList(param);
			
			new Thread(httpTask).start();
		}
	}

	/**
	 * Local only: removes the database row by clientMsgId, which saveMessagetoFromSessionDB set
	 * when the failure was stored, and then drops the entry from the list.
	 */
	private void deleteFailedMessage(PrivateLetterEntity failedEntity) {
		String messageid = failedEntity.getClientMsgId();
		PrivatLetterSqliteDao.getInstance(this).deleteMessage(messageid);
		listData.remove(failedEntity);
		mPrivateLetterDetailAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Resends the stored fields of a failed letter. The entity keeps its place in listData, and
	 * case 110 then updates its status and rewrites its row.
	 */
	private void submitMessageRetry(PrivateLetterEntity failedEntity) {
		startSubmitNewLetter = true;
		submitMessage.setEnabled(false);
		submitMessage.setBackgroundColor(getResources().getColor(R.color.gray));

		currentSendEntity = failedEntity;
		
		httpTask = new HttpTask(URIs.IM_SUBMIT_MESSAGE, this);
		httpTask.setEvent(110);

		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("from", currentSendEntity.getFrom()));
		param.add(new BasicNameValuePair("to", currentSendEntity.getTo()));
		param.add(new BasicNameValuePair("message", currentSendEntity.getMessage()));
		param.add(new BasicNameValuePair("homeAcctFrom", currentSendEntity.getHomeAcctFrom()));
		param.add(new BasicNameValuePair("homeAcctTo", currentSendEntity.getHomeAcctTo()));

		httpTask.putParamList(param);
		new Thread(httpTask).start();
		
	}
	
	/**
	 * Adds the letter to the list at once with status "sending", then posts it; case 110 changes
	 * it to "sent" or "fail". The session's To account goes out as homeAcctFrom and its From
	 * account as homeAcctTo.
	 */
	public void submitMessage() {
		submitMessage.setEnabled(false); // disable to prevent double submission
		startSubmitNewLetter = true;
		submitMessage.setBackgroundColor(getResources().getColor(R.color.gray));

		// to = selectedPerson ID
		currentSendEntity = new PrivateLetterEntity();
		
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("homeAcctFrom", session.getHomeAcctTo()));
		currentSendEntity.setHomeAcctFrom(session.getHomeAcctTo());
		
		param.add(new BasicNameValuePair("from", "" + userInfo.getUserId()));
		currentSendEntity.setFrom(""+userInfo.getUserId());
		currentSendEntity.setNickname(ImService.getUserNickName(session.getHomeAcctTo(), ""+userInfo.getUserId())); 
		
		param.add(new BasicNameValuePair("homeAcctTo", session.getHomeAcctFrom()));
		currentSendEntity.setHomeAcctTo(session.getHomeAcctFrom());
		
		param.add(new BasicNameValuePair("to", session.getSelectPerson()));
		currentSendEntity.setTo(session.getSelectPerson());
		
		currentSendEntity.setDirTag("<-");
		
		// With no selected person the letter gets no recipient nickname and no direction tag.
		if(session.getSelectPerson() == null || session.getSelectPerson().isEmpty()) {
			currentSendEntity.setNickNameTo("");
			currentSendEntity.setDirTag("");
		}
		else {
			currentSendEntity.setNickNameTo(ImService.getUserNickName(session.getHomeAcctFrom(), session.getSelectPerson()));
		}
		
		
		param.add(new BasicNameValuePair("message", message_send.getText()
				.toString().trim()));
		currentSendEntity.setMessage(message_send.getText().toString().trim());
		
		// for textMsg type
		Date entryDate = new Date();
		
		currentSendEntity.setCreateDateTime(entryDate);
		currentSendEntity.setEntryDatetime(VoFormat.cvtDateTimeStr(entryDate));

		// "0" marks the user's own letters; the welcome placeholder in case 115 uses "1".
		currentSendEntity.setSend_from("0"); // me
		currentSendEntity.setSendstatus("sending"); 
		
		listData.add(currentSendEntity); // notify Adapter data changed
		mPrivateLetterDetailAdapter.notifyDataSetChanged();
		// Scrolls to the adapter's last row so the new letter is visible.
		letter_list.setSelection(mPrivateLetterDetailAdapter.getCount() - 1);

		httpTask = new HttpTask(URIs.IM_SUBMIT_MESSAGE, this);
		httpTask.setEvent(110);

		httpTask.putParamList(param);
		new Thread(httpTask).start();
	}

	// for new submitted msg -- to db
	private long saveMessagetoFromSessionDB(PrivateLetterSessionEntity session,  PrivateLetterEntity mEntity) {
		// An entity that already has a row, such as a retried letter, loses that row first, so
		// each letter keeps one row. The new row id becomes its clientMsgId, e.g. an insert
		// returning 57 sets "57".
		if (mEntity.getClientMsgId() != null) {
			PrivatLetterSqliteDao.getInstance(this).deleteMessage(mEntity.getClientMsgId());
		}
		long id = PrivatLetterSqliteDao.getInstance(this).insertMessage(mEntity);
		mEntity.setClientMsgId("" + id);
		return id;
	}
	
	// every 10 sec
	private void createTimer() {
		// Fixed-rate schedule: the first run comes 3000 ms after creation, then one every 10000
		// ms, e.g. at 3 s, 13 s and 23 s. Each run executes on the Timer thread, so
		// getNewSessionLetters makes its HTTP call there.
		mTimer = new Timer();
		mTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// if no network +> do nothing
				if(!AppHelper.isConnected) {
					Log.i("Timer for getNewSessionLetters", " do nothing.......no network !!!");
				    return;
				}
				// Polling is skipped during a send. Otherwise a 112 reload could replace listData
				// with database rows before case 110 has stored the pending letter, and the letter
				// would drop from view.
				if(!startSubmitNewLetter) {
					// Lowers the Timer thread's priority before its network call.
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
					getNewSessionLetters();
				}
			}
		}, 3000, 10000);

	}
	
	/**
	 * Returns the count reported by the DAO, which QuerySessionLettersTask sends back as its
	 * result.
	 */
	private int saveMessages(List<PrivateLetterEntity> temPrivateLetterListEntities) {
		return PrivatLetterSqliteDao.getInstance(this).saveLetters(temPrivateLetterListEntities);
	}

	/**
	 * The data must be built before the view, because the adapter wraps personArray.
	 */
	public void initHomePerson() {
		homePerson = (Spinner) findViewById(R.id.home_person_to);
		
		buildSpinnerData();
		buildSpinnerView();
	}
	
	public void buildSpinnerView() {
				// The adapter wraps personArray, so the spinner shows whatever buildSpinnerData
				// left in it.
				personAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, personArray);
				personAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				homePerson.setAdapter(personAdapter);
				
				homePerson.setSelection(selectedPersonIndex); // previous-choice

				// Positions inside personList select that person's user id. Any other position,
				// such as the trailing family name or a lone "NA", sets "0". For example, with
				// three persons, position 3 gives "0".
				homePerson.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position,
							long id) {
						try { 
							  if (personList != null && personList.size() > position) {
								personTo = personList.get(position).getUserId().longValue();
								session.setSelectPerson(""+ String.valueOf(personTo));
							} 
							else {
								session.setSelectPerson("" + 0);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}
	
	/**
	 * Starts as ["NA"] with index 0. Each early return below leaves that single entry, so the
	 * spinner always has at least one item.
	 */
	public void buildSpinnerData() {
                HomePicCard mCurHomePicCard = null;
				personArray = new ArrayList<String>();
				personArray.add("NA");
				selectedPersonIndex = 0;	
				
				long curHomeAcct = 0;
				
				// A non-numeric home account or selected person ends the build with the "NA" list.
				try { 
					curHomeAcct = Long.parseLong(session.getHomeAcctFrom());
					if(session.getSelectPerson() != null) {
						personTo = Long.parseLong(session.getSelectPerson());
					}

				} catch (Exception e) {
					return;
				}
			
				mCurHomePicCard = AppHelper.getCloudSession().getHomePicCardByAcct(curHomeAcct);

				if (mCurHomePicCard == null || mCurHomePicCard.getHomePersonList() == null) {
					return;
				}
				
				// Only the creditable persons of the home are offered, and an empty result keeps
				// the "NA" list.
				personList = AppHelper.getCloudSession().getCreditableHomePersons(curHomeAcct);
                if(personList == null || personList.isEmpty()) {
                	return;
                }
                
				HomePerson p;
				int i;
				String nick;
				
				// Once persons exist, the placeholder "NA" is removed so spinner positions line up
				// with personList indexes.
				personArray.clear();
				for (i = 0; i < personList.size(); i++) {
					p = personList.get(i);
					nick = ImService.getUserNickName(p.getHomeAcctNo()+"", p.getUserId()+"");
					// A missing nickname falls back to the loop index, e.g. person 2 shows "xx-2".
					if(nick == null)
						nick = "xx-" + i;
					
					personArray.add(nick);
					
					// Preselects the person matching personTo. Without a match the index stays 0.
					if (personTo != null && p.getUserId().longValue() == personTo.longValue()) {
						selectedPersonIndex = i;
					}
				}
				// note: home name put the last
				personArray.add(session.getFamilyNameFrom());
				if(personArray.isEmpty()) {
					personArray.add("NA");
					selectedPersonIndex = 0;	
				}
	}
	
	/**
	 * Chooses among three paths: end the refresh at once, load older letters from the local source
	 * (116), or query the server for a date range (113).
	 */
	public void querySessionLetters() {
		String dateBeg,dateEnd;
		dateBeg = VoFormat.getMonthStr(-1);
		
		dateEnd = VoFormat.getNowStr();
		// Only when more than one letter is loaded does the end bound move to the oldest letter's
		// creation time.
		if(listData != null && listData.size()>1) {
			Date cd = listData.get(0).getCreateDateTime();
			if(cd != null) {
				dateEnd =  VoFormat.cvtDateTimeStr(cd);
			}
			// If the first ten characters of both bounds match, the range is treated as empty and
			// the refresh ends without a query. This requires both strings to be at least ten
			// characters long.
			if(dateBeg.substring(0, 10).equals(dateEnd.substring(0, 10))) {
				letter_list.onDropDownComplete("已更新 ");
				return;
			}
			appendMessageList();
			return;
		}
		// With zero or one letter loaded, the server is asked directly. Both bounds are sent as
		// epoch milliseconds from VoFormat.cvtDate, and the task stores the results so that case
		// 113 can read them through appendMessageList.
		QuerySessionLettersTask   querySessionLettersTask = new QuerySessionLettersTask(URIs.IM_QUERY_SESSION_LETTERS, this);
		querySessionLettersTask.setEvent(113);
		 ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		 param.add(new BasicNameValuePair("homeAcctFrom", session.getHomeAcctFrom()));
		 param.add(new BasicNameValuePair("homeAcctTo", session.getHomeAcctTo()));
		 param.add(new BasicNameValuePair("updateTimeBeg", ""+VoFormat.cvtDate(dateBeg).getTime()));
		 param.add(new BasicNameValuePair("updateTimeEnd", ""+VoFormat.cvtDate(dateEnd).getTime()));
		 querySessionLettersTask.putParamList(param);
		new Thread(querySessionLettersTask).start();
	}

	/**
	 * Called on the Timer thread. It calls run() directly instead of starting a new thread, so
	 * each poll blocks that thread until the HTTP call ends.
	 */
	public void getNewSessionLetters() {
		GetNewSessionLettersTask getNewSessionLettersTask = new GetNewSessionLettersTask(
				URIs.IM_GET_SESSION_LETTERS, this);
		getNewSessionLettersTask.setEvent(112);
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("homeAcctFrom", session
				.getHomeAcctFrom()));
		param.add(new BasicNameValuePair("homeAcctTo", session
				.getHomeAcctTo()));
		// Asks for letters updated in the last minute, e.g. at 1,000,000,000 ms it sends
		// 999,940,000.
		param.add(new BasicNameValuePair("updateTime", ""
				+ (new Date().getTime() - 1*60000L)));
		getNewSessionLettersTask.putParamList(param);
		getNewSessionLettersTask.run();
	}

	@Override
	public void handleMessage(android.os.Message msg) {
		// The dispatched message carries its task as obj, and the task's event number selects the
		// branch. A message with no task is ignored.
		HttpTask task = (HttpTask) msg.obj;
		if (task == null) {
			return;
		}
		String result = task.getResult();
		switch (task.getEvent()) {
		case 110:// current message send status
			if (msg.what == 50) {
				try {
					// On an accepted reply the server id is read from data.id; a rejected reply
					// marks the letter "fail". Both outcomes are stored.
					if (JSONParse.checkMessage(result)) {
						String subData = new JSONObject(result).getString("data");
						String idStr = new JSONObject(subData).getString("id"); // message ID assigned by server 
						currentSendEntity.setId(idStr);
						currentSendEntity.setSendstatus("sent");
						if(session != null) {
							saveMessagetoFromSessionDB(session, currentSendEntity);
						}
					}					
					else {
						currentSendEntity.setSendstatus("fail");
						if(session != null) {
							saveMessagetoFromSessionDB(session, currentSendEntity);
						}
				    }
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == 51) {
				// A connection failure is stored like a rejected send, so the letter can then be
				// retried or deleted from its menu.
				currentSendEntity.setSendstatus("fail");
				if(session != null) {
					saveMessagetoFromSessionDB(session, currentSendEntity);
				}
				Utilities.showErr(this, "无法连接服务器, 再试一次");
			}
			// Reached for every event 110 outcome, including a parse exception, so sending and
			// polling always resume.
			startSubmitNewLetter = false;
			
			submitMessage.setEnabled(true);
			submitMessage.setBackgroundResource(R.drawable.diy_button_onclick);
			mPrivateLetterDetailAdapter.notifyDataSetChanged();
			
			break;
			
		case 112:
			if (msg.what == 50) { 
				 // The new letters are already saved by the poll task, so the list is reloaded
				 // from the store; result holds their count.
				 getClientMessageList();
				 Toast.makeText(this, "有 " + result + " 条新信息！",  Toast.LENGTH_SHORT).show();
			}
			break;
			
		case 113:
			if (msg.what == 50) { 
				 // On success the stored letters are read through appendMessageList. The refresh
				 // indicator is closed whether or not the query succeeded.
				 appendMessageList();
				 Toast.makeText(this, "有 " + result + " 条信息！",  Toast.LENGTH_SHORT).show(); 
			}
			letter_list.onDropDownComplete("更新  "+VoFormat.getNowStr());
			break;	
			
			
		case 115: // Session to message
			if (msg.what == 50) {
				// Clear and refill happen under the list's lock, so the poll thread's scan sees
				// either the old list or the new one.
				synchronized (listData) {
				listData.clear();
				if(task.getResultObj() != null) {
					listData.addAll((List<PrivateLetterEntity>)task.getResultObj());
				}
				// When nothing is stored, a welcome letter with id "0" and send_from "1" is shown.
				// It is only added to the list and never saved.
				if(listData.isEmpty()&&session!=null) {
					PrivateLetterEntity letter = new PrivateLetterEntity();
					letter.setId("0");
					letter.setSend_from("1");
					letter.setDirTag("");
					letter.setNickname(session.getNickName());
					letter.setMessage("欢迎 !");
					letter.setEntryDatetime(VoFormat.cvtDateStrAuto(new Date()));
					letter.setHomeAcctFrom(session.getHomeAcctFrom());
					letter.setFrom(session.getSelectPerson());
					listData.add(letter);
				}
				}
				mPrivateLetterDetailAdapter.notifyDataSetChanged();
				letter_list.setSelection(mPrivateLetterDetailAdapter.getCount() - 1);
			}
			break;
			
		case 116: // append Session to message
			if (msg.what == 50) {
				@SuppressWarnings("unchecked")
				List<PrivateLetterEntity> moreMessages =(List<PrivateLetterEntity>) task.getResultObj(); 
				if(moreMessages != null && !moreMessages.isEmpty()) {
					// Older letters go in at index 0, keeping the list oldest first.
					listData.addAll(0, moreMessages);
					mPrivateLetterDetailAdapter.notifyDataSetChanged();
				}
			}
			letter_list.onDropDownComplete("更新  "+VoFormat.getNowStr());
			break;
		
		case 114:
			if (msg.what == 50) {
				try {
					// parse json and get result in result -- TransactionPush 
					if (JSONParse.checkMessage(result)) {
						// The local copy is removed by the account and letter id that the request
						// carried.
						ImService.deleteMessageById(transactionPush.getHomeAcctNo()+"", transactionPush.getTransDetail());
						// On success this removes whatever currentDeleteEntity holds, which
						// deleteMessageOnsever sets to the letter being deleted.
						listData.remove(currentDeleteEntity);
						mPrivateLetterDetailAdapter.notifyDataSetChanged();
					} 
					else {
						Toast.makeText(PrivateLettersDetailActivity.this, JSONParse.getErrorMessage(result), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == 51) {
				Utilities.showErr(this, "无法连接服务器, 再试一次");
			}
			break;				
		} 

	}
	
	/**
	 * Posts the range query, converts data.results into entities with Gson and saves them. Only a
	 * non-empty list sends what 50, with the saved count as result. Any other path, whether an
	 * HTTP or JSON error, a rejected reply or an empty list, falls through to what 51 with result
	 * "0".
	 */
	public class QuerySessionLettersTask extends HttpTask {

		public QuerySessionLettersTask(String url, DispatcherListener listener) {
			super(url, listener);
		}

		@Override
		public void run() {
			Dispatcher dispatcher = Dispatcher.getInstance();
			try {
				result = HTTPService.doPost(url, paramList);
				if (JSONParse.checkMessage(result)) {
					try {
						GsonBuilder gsonb = new GsonBuilder();
						Gson gson = gsonb.create();

						String data = new JSONObject(result).getString("data");
						String result_jasonString = new JSONObject(data)
								.getString("results");
						JSONArray result_arrayArray = new JSONArray(
								result_jasonString);
						PrivateLetterEntity mEntity;
						List<PrivateLetterEntity> temPrivateLetterListEntities = new ArrayList<PrivateLetterEntity>();
						for (int i = 0; i < result_arrayArray.length(); i++) {
							mEntity = gson.fromJson(result_arrayArray.getString(i),
									PrivateLetterEntity.class);
							
							temPrivateLetterListEntities.add(mEntity);
						}

						if (temPrivateLetterListEntities.size() >0) {
							int cnt = saveMessages(temPrivateLetterListEntities);
							result = "" + cnt;
							Message msg = dispatcher.obtainMessage(
									50, this);
							dispatcher.sendMessage(msg);
							// Returning here keeps the failure message below from also being sent.
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// fail message
			result = "0";
			Message msg = dispatcher.obtainMessage(51, this);
			dispatcher.sendMessage(msg);
		}
	}

			// http post task
			public class GetNewSessionLettersTask extends HttpTask {
				
					public GetNewSessionLettersTask(String url,
							DispatcherListener listener) {
						super(url, listener);
					}
				
					// find new messages not yet in listData
					@Override
					public void run() {
						// Keeps only letters whose id and homeAcctFrom match no entry in listData,
						// saves them and sends what 50 with their count. No message is sent when
						// the results are empty or nothing is new, so a quiet poll leaves the
						// screen unchanged.
						try {
							Dispatcher dispatcher = Dispatcher.getInstance();
					
							result = HTTPService.doPost(url, paramList);
							if (JSONParse.checkMessage(result)) {
								try {
									GsonBuilder gsonb = new GsonBuilder();
									Gson gson = gsonb.create();
						
									String data = new JSONObject(result).getString("data");
									String result_jasonString = new JSONObject(data).getString("results");		
									// An empty results string ends the poll without saving or
									// dispatching anything.
									if(result_jasonString == null ||result_jasonString.isEmpty()) return;
										JSONArray result_arrayArray = new JSONArray(result_jasonString);
										PrivateLetterEntity mEntity;
										List<PrivateLetterEntity> temPrivateLetterListEntities = new ArrayList<PrivateLetterEntity>();
									for (int i = 0; i < result_arrayArray.length(); i++) {
										mEntity = gson.fromJson(result_arrayArray.getString(i), PrivateLetterEntity.class);
										boolean isPulled = false;
										if (listData != null && !listData.isEmpty() ) {
											synchronized (listData) {
											// Scans from the newest entry backward, and an entry
											// with a null id never counts as a match.
											for (int idx = listData.size() -1; 0 <= idx; idx--) { // listData size >= 1
												if(listData.get(idx).getId() != null
														&& listData.get(idx).getId().equals(mEntity.getId())
														&& listData.get(idx).getHomeAcctFrom().equals(mEntity.getHomeAcctFrom())) {
													isPulled = true;
													break;
												}
											}
											}
										} else {
											isPulled = false;
										}
										if(!isPulled) {
											temPrivateLetterListEntities.add(mEntity);
										}
									}

									if (temPrivateLetterListEntities.size() > 0) {
										saveMessages(temPrivateLetterListEntities);
										result = "" + temPrivateLetterListEntities.size();
										Message msg = dispatcher.obtainMessage(50, this);
										dispatcher.sendMessage(msg);
									}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
							e.printStackTrace();
					}
				}
			}

/**
 * Works like submitMessage, but the text is the string from the voice screen, and msgType "3" is
 * both sent and stored on the entity.
 */
public void submitVoiceMessage(String voiceMsg) {
	submitMessage.setEnabled(false); // disable to prevent double submission
	startSubmitNewLetter = true;
	submitMessage.setBackgroundColor(getResources().getColor(R.color.gray));

    // to = selectedPerson ID
	currentSendEntity = new PrivateLetterEntity();
	
	ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
	param.add(new BasicNameValuePair("homeAcctFrom", session.getHomeAcctTo()));
	currentSendEntity.setHomeAcctFrom(session.getHomeAcctTo());
	
	param.add(new BasicNameValuePair("from", "" + userInfo.getUserId()));
	currentSendEntity.setFrom(""+userInfo.getUserId());
	currentSendEntity.setNickname(ImService.getUserNickName(session.getHomeAcctTo(), ""+userInfo.getUserId())); 
	
	param.add(new BasicNameValuePair("homeAcctTo", session.getHomeAcctFrom()));
	currentSendEntity.setHomeAcctTo(session.getHomeAcctFrom());
	
	param.add(new BasicNameValuePair("to", session.getSelectPerson()));
	currentSendEntity.setTo(session.getSelectPerson());
	
	currentSendEntity.setDirTag("<-");
	
	if(session.getSelectPerson() == null || session.getSelectPerson().isEmpty()) {
		currentSendEntity.setNickNameTo("");
		currentSendEntity.setDirTag("");
	}
	else {
		currentSendEntity.setNickNameTo(ImService.getUserNickName(session.getHomeAcctFrom(), session.getSelectPerson()));
	}
	
	
	param.add(new BasicNameValuePair("message", voiceMsg));
	currentSendEntity.setMessage(voiceMsg);
	
	param.add(new BasicNameValuePair("msgType", "3")); // voice
	currentSendEntity.setMsgType("3");
	
	Date entryDate = new Date();
	
	currentSendEntity.setCreateDateTime(entryDate);
	currentSendEntity.setEntryDatetime(VoFormat.cvtDateTimeStr(entryDate));

	currentSendEntity.setSend_from("0"); // me
	currentSendEntity.setSendstatus("sending"); 
	
	listData.add(currentSendEntity); // notify Adapter data changed
	mPrivateLetterDetailAdapter.notifyDataSetChanged();
	letter_list.setSelection(mPrivateLetterDetailAdapter.getCount() - 1);

	httpTask = new HttpTask(URIs.IM_SUBMIT_MESSAGE, this);
	httpTask.setEvent(110);

	httpTask.putParamList(param);
	new Thread(httpTask).start();
}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Matches the request code used by the voice button, and a letter is sent only when the
		// result says isUpload is true.
		if (requestCode == 3000) {
			if(data !=null){
				if(data.getBooleanExtra("isUpload", false)){
					String  voiceMsg = data.getStringExtra("voiceMsg");
					submitVoiceMessage(voiceMsg);
				}
			}
		}
	}
	
}
