/*
 * Runs the login screen: the user enters a numeric home account and a verification code, picks a
 * family member, and is then checked against cached data through LoginHelper or against the cloud.
 * Each cloud call is an HttpTask started on its own thread and tagged with an event number.
 * handleMessage dispatches its reply on what (50 success, 51 failure) and on the event: 68 account
 * check, 61 home login, 71 member-password login, 72/73 home-data pull. Successful paths go
 * through loadContact to startMainAction. The fields person, homeAcctNo and isPwdChanged carry
 * state from selectPerson into login, and each request replaces the shared httpTask field.
 */
package com.teltazo.android.ux;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.FamilyActivity;
import com.teltazo.android.app.LoginHelper;
import com.teltazo.android.app.TempData;
import com.teltazo.android.app.Utilities;
import com.teltazo.android.service.contact.FamilyManager;
import com.teltazo.android.service.photo.PhotoHolder;
import com.teltazo.android.service.sync.CloudPullHomeHttpTaskHelper;
import com.teltazo.android.service.sync.SyncPingUtils;
import com.teltazo.android.service.ws.HttpTask;
import com.teltazo.android.service.ws.JSONParse;
import com.teltazo.android.service.ws.URIs;
import com.teltazo.android.ux.contact.HomeCreateIndexPop;
import com.teltazo.android.ux.contact.HomeCreateWizardActivity;
import com.teltazo.android.ux.photo.PhotoHScrollView;
import com.teltazo.android.ux.photo.PhotoShowBigActivity;
import com.teltazo.cloud.CloudSession;
import com.teltazo.cloud.vo.account.FcpUserInfo;
import com.teltazo.cloud.vo.family.HomePerson;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FPLoginActivity extends FamilyActivity {

	private static final String TAG = "FPLoginActivity";

	private EditText homeAcct; // 家庭帐号、家庭密码
	private EditText password; // 家庭帐号、家庭密码
	Button homePerson, login; // 家成员、登录
	private ImageView logo;
	private TextView creatingHomeAcct;
	long homeAcctNo, personNo;
	/**
	 * This class only reads this field and never assigns it. login refuses to continue while it is
	 * null, and the member-password path takes its userId, so it must be set before either of them
	 * runs.
	 */
	HomePerson person;

	/**
	 * True when the entered account equals the account in pwdChangedInfo. While it is set, both
	 * selectPerson and login skip the local cache and go to the cloud, and startMainAction clears
	 * the record once login succeeds.
	 */
	private boolean isPwdChanged = false;
	/**
	 * Fetched once, at construction; selectPerson compares the entered account against its
	 * homeAcctNo.
	 */
	private LoginHelper.PwdChangedInfo pwdChangedInfo = LoginHelper.getPwdChangedInfo();
	/**
	 * A single popup instance is reused for every member-password prompt. login dismisses it
	 * before showing it again, and it is also closed on success.
	 */
	private FPPersonPwdCheckPop personPwdCheckPop;
	/**
	 * Session shared through AppHelper; successful cloud logins store the user info on it and set
	 * its logging-in flag.
	 */
	private CloudSession cloudSession = AppHelper.getCloudSession();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fp_login);
		// 软键盘初始隐藏，弹出时调整布局
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		homeAcct = (EditText) findViewById(R.id.homeAcct);
		password = (EditText) findViewById(R.id.password);
		homePerson = (Button) findViewById(R.id.homePerson);
		login = (Button) findViewById(R.id.login);

		homePerson.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPerson();
			}
		});
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});

		logo = (ImageView) findViewById(R.id.logo);
		logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				landing();// 进入介绍页面
			}

		});


		TextView testAcctView = (TextView) findViewById(R.id.testAcctView); // 测试家账号和验证码
		testAcctView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				testAcct();
			}
		});

		creatingHomeAcct = (TextView) findViewById(R.id.creatingHomeAcct); // 正在建立家帐户
		creatingHomeAcct.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Status 0 means no home is being created locally, so the creation intro popup is
				// shown. Any other value reloads the in-progress home from local JSON before the
				// wizard starts.
				if (FamilyManager.getHomeCreatorLocalPreStatus() == 0) {
					// 尚未创建
					HomeCreateIndexPop indexPop = new HomeCreateIndexPop(null, FPLoginActivity.this, dm);
					indexPop.showWindow();
				} else {
					// 已有正在创建的家，进入创建向导
					FamilyManager.getCreatingHomeFromLocalJSON();
					Intent intent = new Intent(FPLoginActivity.this, HomeCreateWizardActivity.class);
					// Request code 2100 is matched in onActivityResult, which refreshes the badge
					// and fills in a newly created account.
					startActivityForResult(intent, 2100);
				}
			}
		});

		// 按屏幕尺寸设置布局
		LinearLayout topView = (LinearLayout) findViewById(R.id.topView);
		// Integer division runs before the multiply. On a 1920-pixel-high screen, 1920 / 8 = 240,
		// and 240 * 3 = 720 pixels, which is three eighths of the height.
		LinearLayout.LayoutParams diyTopWH = new LinearLayout.LayoutParams(dm.widthPixels, dm.heightPixels / 8 * 3);
		topView.setLayoutParams(diyTopWH);

		// The height is one twentieth of the screen, for example 1920 / 20 = 96 pixels; the width
		// wraps the text.
		LinearLayout.LayoutParams diyJFWH = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				dm.heightPixels / 20);
		creatingHomeAcct.setLayoutParams(diyJFWH);

		// Must run after setContentView, because it looks up the badge view; it returns quietly if
		// the layout has no such view.
		updateCreatingHomeNumber();

		// Built once here because login, clientAcctAuth2, handleMessage and startMainAction all
		// show or dismiss this same instance.
		personPwdCheckPop = new FPPersonPwdCheckPop(FPLoginActivity.this, dm);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	/**
	 * Validates both fields, then builds the member list for the picker. The list comes from the
	 * local cache through LoginHelper.clientAcctAuth, or from the cloud (event 68) when the
	 * password-changed record matches the account or the cache returns null.
	 */
	public void selectPerson() {
		if ("".equals(homeAcct.getText().toString().trim())) {
			Utilities.showWarn(this, "请输入家园帐号");
			return;
		}
		if ("".equals(password.getText().toString().trim())) {
			Utilities.showWarn(this, "请输入验证码");
			return;
		}

		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The keyboard is closed before any popup or loading dialog appears.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		try {
			// Non-numeric input such as "12ab" throws NumberFormatException and gets the same
			// warning as an empty field.
			homeAcctNo = Long.parseLong(homeAcct.getText().toString().trim());
		} catch (NumberFormatException e) {
			Utilities.showWarn(this, "请输入家园帐号");
			return;
		}
		String pwd = password.getText().toString().trim();
		// Recomputed on every selection, so switching to another account leaves the cloud-only
		// mode.
		isPwdChanged = (homeAcctNo == pwdChangedInfo.homeAcctNo);
		if (isPwdChanged) {
			getHomeInfoFromCloud(homeAcctNo, pwd);
			return;
		}

		// 从本地获取
		List<HomePerson> clientPersons;
		try {
			// If this throws, the exception's message is shown as a warning and selection stops; a
			// null return means nothing is cached.
			clientPersons = LoginHelper.clientAcctAuth(homeAcctNo, pwd);
		} catch (Exception e) {
			Utilities.showWarn(FPLoginActivity.this, e.getMessage());
			return;
		}

		if (clientPersons != null) {
			FPPersonSelectPop popSelect = new FPPersonSelectPop(this, dm, clientPersons);
			popSelect.showWindow();
		} else {
			// 没有缓存，则直接从云上获取
			getHomeInfoFromCloud(homeAcctNo, pwd);
		}
	}

	// loginClick, 登陆前，做三项检验: 家帐号，成员，及验证码验证
	public void login() {
		if ("".equals(homeAcct.getText().toString().trim())) {
			Utilities.showWarn(this, "请输入家园帐号");
			return;
		}
		if ("".equals(password.getText().toString().trim())) {
			Utilities.showWarn(this, "请输入验证码");
			return;
		}
		if (person == null) {
			Utilities.showWarn(this, "请选择成员");
			return;
		}

		try {
			// After a password change the local check is skipped, and the cloud login runs with
			// the home password.
			if (isPwdChanged) {
				cloudAcctAuth(homeAcct.getText().toString().trim(), "" + person.getPersonNo(), password.getText().toString().trim());
				return;
			}

			// Result codes: 0 means the cached credentials match, so cached data is loaded (event
			// 73). 2 asks for the member's own password through the popup. Any other value falls
			// back to the cloud login (event 61).
			int i = LoginHelper.clientPersonAuth(homeAcct.getText().toString().trim(),
					"" + person.getPersonNo(),
					password.getText().toString().trim());
			if (i == 0) {
				loadContact(false);
			} else if (i == 2) {
				personPwdCheckPop.dismissPopWindow();
				personPwdCheckPop.showWindow(false);
			} else {
				cloudAcctAuth(homeAcct.getText().toString().trim(), "" + person.getPersonNo(), password.getText().toString().trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Stops a loading dialog that an earlier cloud call may have left showing.
			stopLoadingDialog();
			Utilities.showErr(FPLoginActivity.this, e.getMessage());
		}
	}

	/**
	 * Second step for members who have their own password, called with what the user typed. The
	 * local check by userId runs first. Code 2 offers a retry dialog that sends the same password
	 * to the cloud, and any other non-zero code goes to the cloud directly.
	 */
	public void clientAcctAuth2(final String password) {
		try {
			int i = LoginHelper.clientPersonAuth(person.getUserId(), password);
			if (i == 0) {
				loadContact(false);
			} else if (i == 2) {
				Utilities.dialog(FPLoginActivity.this, "密码错误！再试一次 ?",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								cloudAcctAuth2(password);
							}
						}, null);
			} else {
				personPwdCheckPop.dismissPopWindow();
				cloudAcctAuth2(password);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utilities.showErr(FPLoginActivity.this, e.getMessage());
		}
	}

	/**
	 * Home-account login: loginType 1 sends the account, member number and home password, and the
	 * reply comes back as event 61.
	 */
	private void cloudAcctAuth(String homeAcct, String personNo, String password) {
		showLoadingDialogView(this, "正在登录...");
		httpTask = new HttpTask(URIs.httpsUrls + URIs.ACCT_UserLoginUrl, FPLoginActivity.this);
		httpTask.setEvent(61);
		httpTask.put("loginType", "1");
		httpTask.put("homeAcctNo", homeAcct);
		httpTask.put("personNo", personNo);
		httpTask.put("homePwd", password);
		// Runs off the UI thread; the task reports back through handleMessage.
		new Thread(httpTask).start();
	}

	/**
	 * Member login on the same endpoint, told apart by loginType 2 and by sending the member's
	 * userId and password; the reply is handled as event 71.
	 */
	public void cloudAcctAuth2(String personPwd) {
		showLoadingDialogView(this, "验证成员密码...");
		httpTask = new HttpTask(URIs.httpsUrls + URIs.ACCT_UserLoginUrl, FPLoginActivity.this);
		httpTask.setEvent(71);
		httpTask.put("loginType", "2");
		httpTask.put("userId", "" + person.getUserId());
		httpTask.put("userPwd", personPwd);
		new Thread(httpTask).start();
	}

	@Override
	public void onDestroy() {
		// Resets the session's logging-in flag whenever this screen is destroyed, including after
		// startMainAction calls finish().
		if (cloudSession != null)
			cloudSession.setLogining(false);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is intercepted and super is skipped, so the screen stays open unless the exit
		// dialog is confirmed. Confirming finishes the screen and ends the process with
		// Runtime.exit(0).
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Utilities.dialog(FPLoginActivity.this, getResources().getString(R.string.exitAlert),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							FPLoginActivity.this.finish();
							Runtime.getRuntime().exit(0);
						}
					}, null);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows a badge reading 1 while a home creation is pending locally, and hides it when the
	 * status is 0.
	 */
	public void updateCreatingHomeNumber() {
		TextView homeNumber = (TextView) findViewById(R.id.creating_home_num);
		if (homeNumber == null) return;

		if (FamilyManager.getHomeCreatorLocalPreStatus() == 0) {
			homeNumber.setVisibility(View.GONE);
		} else {
			homeNumber.setVisibility(View.VISIBLE);
			homeNumber.setText("1");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the wizard's request code is handled; the badge is refreshed even when the wizard
		// returns no data.
		if (requestCode == 2100) {
			updateCreatingHomeNumber();

			if (data != null) {
				boolean isUpdate = data.getBooleanExtra("isUpdate", false);
				if (isUpdate) {
					// Defaults to 0 when the extra is missing, in which case the field shows 0.
					long newHomeAcct = data.getLongExtra("newHomeAcct", 0L);
					homeAcct.setText(newHomeAcct + "");
				}
			}
		}
	}

	/**
	 * Asks the cloud to check the account and password and return the member list (event 68). The
	 * parameters are passed as a name-value list instead of separate put calls.
	 */
	private void getHomeInfoFromCloud(long homeAcctNo, String pwd) {
		showLoadingDialogView(this, "验证帐号... ");
		httpTask = new HttpTask(URIs.httpsUrls + URIs.ACCT_CHECKING, this);
		httpTask.setEvent(68);
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("homeAcctNo", "" + homeAcctNo));
		param.add(new BasicNameValuePair("password", pwd));
		httpTask.putParamList(param);
		new Thread(httpTask).start();
	}

	/**
	 * true pulls home data after a cloud login and reports as event 72; false uses the helper's
	 * three-argument constructor after a local login and reports as event 73. It is declared to
	 * throw, so every caller wraps it.
	 */
	private void loadContact(boolean isFromCloud) throws Exception {
		if (isFromCloud) {
			httpTask = new CloudPullHomeHttpTaskHelper(FPLoginActivity.this);
			httpTask.setEvent(72);
		} else {
			httpTask = new CloudPullHomeHttpTaskHelper(FPLoginActivity.this, false, true);
			httpTask.setEvent(73);
		}
		new Thread(httpTask).start();
	}

	@Override
	public void handleMessage(Message msg) {
		// Each message carries the finished HttpTask; a message without one is ignored.
		HttpTask task = (HttpTask) msg.obj;
		if (task == null) return;

		if (msg.what == 50) {
			String result = task.getResult();
			Log.i(TAG, "result = " + result);
			try {
				switch (task.getEvent()) {
					// The member list is parsed from the account-check reply; a null list is
					// reported as a wrong account.
					case 68:
						stopLoadingDialog();
						if (JSONParse.checkMessage(FPLoginActivity.this, result)) {
							List<HomePerson> homePersonInfo = FamilyManager.getHomePersonInfo(result);
							if (homePersonInfo != null) {
								FPPersonSelectPop popSelect = new FPPersonSelectPop(FPLoginActivity.this, dm, homePersonInfo);
								popSelect.showWindow();
							} else {
								Utilities.showErr(FPLoginActivity.this, "错误的帐号!");
							}
						}
						break;

					// Deserializes userInfo from the reply's data, reading dates as year-month-day
					// hour:minute:second. It saves the info locally and on the session, then
					// starts the cloud pull.
					case 61:
						if (JSONParse.checkMessage(result)) {
							String data = JSONParse.getData(result);

							Gson gson2 = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
							FcpUserInfo userInfo = gson2.fromJson(JSONParse.getStringByKey("userInfo", data), FcpUserInfo.class);
							AppHelper.clientSaveUserInfo(userInfo);
							cloudSession.setFcpUserInfo(userInfo);
							cloudSession.setLogining(true);

							try {
								loadContact(true);
							} catch (Exception e) {
								stopLoadingDialog();
								Utilities.showErr(FPLoginActivity.this, e.getMessage());
								e.printStackTrace();
							}
						} else {
							// A rejected home login opens the member-password popup in its true
							// mode instead of reporting an error.
							stopLoadingDialog();
							personPwdCheckPop.showWindow(true);
						}
						break;

					// Handles the reply the same way as event 61, but closes the popup first; a
					// rejection only stops the loading dialog.
					case 71:
						if (JSONParse.checkMessage(FPLoginActivity.this, result)) {
							personPwdCheckPop.dismissPopWindow();
							String data = JSONParse.getData(result);

							Gson gson2 = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
							FcpUserInfo userInfo = gson2.fromJson(JSONParse.getStringByKey("userInfo", data), FcpUserInfo.class);
							AppHelper.clientSaveUserInfo(userInfo);
							cloudSession.setFcpUserInfo(userInfo);
							cloudSession.setLogining(true);

							try {
								loadContact(true);
							} catch (Exception e) {
								stopLoadingDialog();
								Utilities.showErr(FPLoginActivity.this, e.getMessage());
								e.printStackTrace();
							}
						} else {
							stopLoadingDialog();
						}
						break;

					// The local pull's result text is not checked; a success message is enough to
					// continue.
					case 73:
						startMainAction();
						break;

					// Unlike event 73, the cloud pull's result must also pass checkMessage.
					case 72:
						if (JSONParse.checkMessage(FPLoginActivity.this, result)) {
							startMainAction();
						} else {
							stopLoadingDialog();
						}
						break;
				}
			} catch (Exception e) {
				stopLoadingDialog();
				Utilities.showErr(FPLoginActivity.this, e.getMessage());
				e.printStackTrace();
			}
		} else if (msg.what == 51) {
			stopLoadingDialog();
			if (task instanceof CloudPullHomeHttpTaskHelper) {
				Exception er = ((CloudPullHomeHttpTaskHelper) task).errorException;
				String err = (er == null) ? "Unkown!": er.getMessage();
				Utilities.showErr(FPLoginActivity.this, err);
			} else {
				Utilities.showErr(FPLoginActivity.this, "无法连接服务器, 再试一次");
			}
		}
	}

	/**
	 * Common end of every successful login. It saves the login info, and clears the
	 * password-changed record only if that path was used. It then calls
	 * SyncPingUtils.TriggerRefreshPhotoIm and closes the popup. Finally it opens
	 * FamilyPlusActivity and finishes this screen, so Back cannot return here.
	 */
	private void startMainAction() {
		stopLoadingDialog();
		LoginHelper.saveLoginInfo();
		if (isPwdChanged) {
			LoginHelper.cleanPwdChangedInfo();
		}
		SyncPingUtils.TriggerRefreshPhotoIm(true, true, false);
		personPwdCheckPop.dismissPopWindow();
		Intent intentFP = new Intent(FPLoginActivity.this, FamilyPlusActivity.class);
		startActivity(intentFP);
		finish();
	}

	// 进入介绍页面
	private void landing() {
		// Decodes every landing image into a full bitmap up front, then passes the list to the
		// viewer through the static TempData field rather than the Intent, opening at index 0.
		List<PhotoHolder> photoHolderList = new ArrayList<PhotoHolder>();
		for (int i = 0; i < PhotoHScrollView.LandingImageIds.length; i++) {
			PhotoHolder p = new PhotoHolder();
			Bitmap photo = BitmapFactory.decodeResource(getResources(), PhotoHScrollView.LandingImageIds[i]);
			p.setBigPic(photo);
			photoHolderList.add(p);
		}
		TempData.photoHolderList = photoHolderList;
		// 在当前查看器显示
		Intent intent = new Intent(FPLoginActivity.this, PhotoShowBigActivity.class);
		intent.putExtra("photoIndex", 0);
		startActivity(intent);
	}

	/**
	 * Only shows a fixed hint as a warning; nothing is sent or filled in.
	 */
	private void testAcct() {
		String description = "帐号【10033】 验证码【123】 \n请重新登录！";
		Utilities.showWarn(FPLoginActivity.this, description);
	}
}
