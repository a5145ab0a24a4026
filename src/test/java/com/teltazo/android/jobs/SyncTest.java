/*
 * Exercises the minute ping and the pulls it starts. Each test logs in, changes data through
 * cloud.call as another member's phone would, then moves the stored ping time back and runs one
 * ping and its pull. The @Before cancels the application's timer, so the calls to ping() and
 * pull() alone decide when syncs run. aMinuteLater must come before each repeat sync, because a
 * ping within 30 seconds of the stored time returns no intent. Pushed transactions run on
 * AsyncTask's serial executor, so holdTasks and applied queue marker tasks there to hold and await
 * them.
 */
package com.teltazo.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.teltazo.android.AppTest;
import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.FamilyApplication;
import com.teltazo.android.app.LoginHelper;
import com.teltazo.android.app.PreferencesData;
import com.teltazo.android.cloud.SyncPingTimeDao;
import com.teltazo.android.cloud.SyncPingTimeVo;
import com.teltazo.android.cloud.im.PrivatLetterSqliteDao;
import com.teltazo.android.service.live.LivePlusService;
import com.teltazo.android.service.sync.Constants;
import com.teltazo.android.service.ws.URIs;
import com.teltazo.android.ux.FPLoginActivity;
import com.teltazo.android.ux.FamilyPlusActivity;
import com.teltazo.cloud.vo.account.SyncPingInfo;
import com.teltazo.cloud.vo.pic.HomeCloudFolder;
import com.teltazo.sqlite.service.FamilyService;
import com.teltazo.sqlite.service.PicService;
import com.teltazo.sqlite.service.UserService;

import cloudstub.CloudState;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

/** The minute ping, the pulls it starts, and what they apply. */
public class SyncTest extends AppTest {
	/**
	 * Set in family(): the home account and the user ids of its members, dad first and mom second,
	 * in the order registerHome was given them.
	 */
	private long home;
	private long dad, mom;

	@Before
	public void family() {
		// the test runs the app's ping task itself, as the Timer would
		FamilyApplication.getInstance().CancelSyncTimer();
		home = cloud.registerHome("北京", "123", new String[] { "爸爸", "王", "大" }, new String[] { "妈妈", "李", "小" });
		dad = cloud.persons(home).get(0).userId;
		mom = cloud.persons(home).get(1).userId;
	}

	@Test
	public void minutePingStartsThePullAndKeepsThirtySecondsApart() {
		login(home, "123", 0);
		// The first ping after login carries an odometer of 0 and sets the contact, photo and
		// letter flags together, asking for a full pull.
		Intent first = ping();
		assertNotNull(first);
		assertEquals(0, first.getLongExtra("PING_TIME_ODOMETER", -1));
		SyncPingInfo flags = (SyncPingInfo) first.getSerializableExtra("syncPingInfo");
		assertTrue(flags.isContactUpdated() && flags.isPicUpdated() && flags.isImUpdated());
		long stored = pingTime();
		// The ping stores the time it ran; 15 seconds of slack allows for the test's own run time.
		assertTrue(Math.abs(System.currentTimeMillis() - stored) < 15000);

		assertNull("a second ping within 30 s is skipped", ping());
		assertEquals(stored, pingTime());

		aMinuteLater();
		Intent next = ping();
		// The odometer is the stored time after it was moved back. For example, a time stored at
		// 1000000 becomes 940000, which is what this intent carries, and the ping then stores a
		// newer time.
		assertEquals(stored - 60000, next.getLongExtra("PING_TIME_ODOMETER", -1));
		assertTrue(pingTime() > stored);

		// past midnight the ping first reloads the session for the new day
		Date today = AppHelper.getCloudSession().getTodayFlag();
		AppHelper.getCloudSession().setTodayFlag(new Date(today.getTime() - 86400000L));
		aMinuteLater();
		assertNotNull(ping());
		// Equality with the saved date, not just some change, shows the reload set today's flag
		// again.
		assertEquals(today, AppHelper.getCloudSession().getTodayFlag());
	}

	@Test
	public void homeChangedOnAnotherPhoneIsPulled() {
		FamilyPlusActivity main = login(home, "123", 0);
		// The first sync takes the full initial pull, so the later one carries only the change mom
		// makes.
		sync();
		// Passing mom's user id as the caller plays her phone; ok() fails unless the reply's
		// status is success.
		ok(cloud.call(URIs.FAMILY_UPDATE_HOME, form("homeAcctNo", "" + home, "homeName", "王家大院", "locName", "上海", "password", "123"), mom));
		aMinuteLater();
		sync();
		assertEquals("王家大院", new FamilyService(app()).getHomeInfo(home).getHomeAccount().getHomeName());
		// The visible location text shows the main screen was refreshed after the pull, not just
		// the local database.
		assertEquals("上海", ((TextView) main.findViewById(R.id.loc_name_my)).getText().toString());
	}

	@Test
	public void photosAndAlbumsAddedOnAnotherPhoneArePulled() {
		FamilyPlusActivity main = login(home, "123", 0);
		sync();
		ok(cloud.call(URIs.FOLDER_createNewPicFolder, form("homeAcctNo", "" + home, "folderName", "毕业"), mom));
		// cart() puts its two-photo album in the last folder the cloud lists for the home.
		long cart = cart("毕业照");
		aMinuteLater();
		sync();
		PicService pics = new PicService(app());
		assertEquals(2, pics.getPicCart(home, cart).getCartDetails().size());
		boolean found = false;
		// Folders come keyed by the home account as a string; only one folder with the new name is
		// needed.
		for (HomeCloudFolder f : pics.getCloudFoldersByUserId(dad).get("" + home)) {
			found |= "毕业".equals(f.getFolderName());
		}
		assertTrue(found);
		// The home message line ends with the number of published photos, 2 for the album above.
		assertTrue(((TextView) main.findViewById(R.id.photo_view_my_home_msg)).getText().toString().endsWith(" 发布 2 张"));
	}

	@Test
	public void lettersToMyHomeArePulled() {
		FamilyPlusActivity main = login(home, "123", 0);
		sync();
		String letter = letter("晚上回家吃饭");
		aMinuteLater();
		sync();
		assertEquals("晚上回家吃饭", PrivatLetterSqliteDao.getInstance(app()).getMessageById("" + home, letter).getMessage());
		assertEquals("晚上回家吃饭", ((TextView) main.findViewById(R.id.my_home_newest_msg)).getText().toString());
	}

	@Test
	public void connectionApprovedOnOtherPhonesIsPulledAndMarkedNew() {
		login(home, "123", 0);
		sync();
		long other = linkedHome();
		aMinuteLater();
		sync();
		assertNotNull(AppHelper.getCloudSession().getHomePicCardByAcct(other));
		// The linked home is flagged 1 as newly added, while the user's own home reads 0, the
		// default given for a missing entry.
		assertEquals(1L, PreferencesData.getConnectionAdded("" + other, 0));
		assertEquals(0L, PreferencesData.getConnectionAdded("" + home, 0));
	}

	@Test
	public void pushedTransactionsApplyOnce() {
		// The linked home exists before login, and the album and letter exist before the first
		// sync, so that sync brings all three; the second phase then removes them through pushed
		// transactions.
		long other = linkedHome();
		long otherDad = cloud.persons(other).get(0).userId;
		focus(login(home, "123", 0));
		long cart = cart("春节");
		String letter = letter("你好");
		sync();
		PicService pics = new PicService(app());
		assertEquals(2, pics.getPicCart(home, cart).getCartDetails().size());
		assertNotNull(PrivatLetterSqliteDao.getInstance(app()).getMessageById("" + home, letter));
		assertNotNull(AppHelper.getCloudSession().getHomePicCardByAcct(other));

		// on other phones: mom deletes a photo and the letter, changes the home code and goes live; the linked home leaves
		ok(cloud.call(URIs.TRANS_SUBMIT, form("homeAcctNo", "" + home, "transType", "1", "transDesc", "DEL cart", "transDetail", cart + ",1", "createId", "" + mom), mom));
		ok(cloud.call(URIs.TRANS_SUBMIT, form("homeAcctNo", "" + home, "transType", "2", "transDesc", "DEL message", "transDetail", letter, "createId", "" + mom), mom));
		// Changing the home code from 123 to 456 is what later raises the password-changed dialog.
		ok(cloud.call(URIs.FAMILY_UPDATE_HOME, form("homeAcctNo", "" + home, "homeName", "王", "locName", "北京", "password", "456"), mom));
		ok(cloud.call(URIs.TRANS_SUBMIT, form("homeAcctNo", "" + home, "transType", "20", "transDesc", "LivePlus", "transDetail", "LivePlus{\"homeAcctFrom\":" + home
				+ ",\"userFrom\":" + mom + ",\"statusFlag\":\"begin\",\"updateDatetime\":\"2026-01-01 10:00:00\"}", "createId", "" + mom), mom));
		ok(cloud.call(URIs.TRANS_SUBMIT, form("homeAcctNo", "" + other, "transType", "3", "transDesc", "DEL connection", "transDetail", "" + home, "createId", "" + otherDad), otherDad));
		aMinuteLater();
		// the pushes apply once the screen has taken the pull's own refresh: the two would race over the session
		CountDownLatch gate = holdTasks();
		// The finally opens the gate even if sync() throws, so the held serial executor cannot
		// block tasks queued later.
		try {
			sync();
		} finally {
			gate.countDown();
		}
		applied();
		// The album falls from two lines to one, and the letter and the linked home's card are
		// gone.
		assertEquals(1, pics.getPicCart(home, cart).getCartDetails().size());
		assertNull(PrivatLetterSqliteDao.getInstance(app()).getMessageById("" + home, letter));
		assertNull(AppHelper.getCloudSession().getHomePicCardByAcct(other));
		// The password-change record names this home and dad, the member who is logged in.
		assertEquals(home, LoginHelper.getPwdChangedInfo().homeAcctNo);
		assertEquals(dad, LoginHelper.getPwdChangedInfo().userId);
		assertEquals(mom, LivePlusService.liveSessionList.get(0).userFrom.longValue());
		assertEquals(1, dialogs("密码改变， 请重新登录！"));

		// the same pushes come again with the next pull: the code change is not applied twice
		aMinuteLater();
		sync();
		applied();
		// The count covers every dialog shown so far, so a second application of the code change
		// would make it 2.
		assertEquals(1, dialogs("密码改变， 请重新登录！"));
	}

	@Test
	public void mockupOnAnotherPhoneRaisesTheSecurityAlertOnce() {
		FamilyPlusActivity main = login(home, "123", 0);
		sync();
		ok(cloud.call(URIs.ACCT_UserMockupUrl, form("homeAcctNo", "" + home, "userId", "" + dad), mom));
		aMinuteLater();
		sync();
		// the screen had no focus when the alert came: it shows when the screen comes back, once
		assertEquals(0, dialogs("模拟中..."));
		resume(main);
		assertEquals(1, dialogs("模拟中..."));
		// Accepting the alert switches the action bar to tab index 2.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, main.getActionBar().getSelectedNavigationIndex());
		// A second resume must not show the alert again, so the count stays at 1.
		resume(main);
		assertEquals(1, dialogs("模拟中..."));

		// the same state sent as a system broadcast reaches CloudMessageReceiver
		app().sendBroadcast(new Intent(Constants.BROADCAST_ACTION).addCategory(Intent.CATEGORY_DEFAULT)
				.putExtra(Constants.EXTENDED_DATA_STATUS, Constants.SYNC_STATE_SECURITY_COMPLETE));
		// The receiver answers with a toast carrying the alert text; the wait polls until it
		// appears.
		waitFor(() -> "模拟中...".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void passwordChangedOnAnotherPhoneForcesANewLogin() {
		FamilyPlusActivity main = login(home, "123", 0);
		focus(main);
		sync();
		ok(cloud.call(URIs.FAMILY_UPDATE_PERSON, form("homeAcctNo", "" + home, "personNo", "1", "userId", "" + dad, "lastName", "王",
				"firstName", "大", "personPassword", "654321"), mom));
		aMinuteLater();
		sync();
		// applied() waits for the pushed work before the checks: dad's local login row is removed
		// and the dialog has shown once.
		applied();
		assertEquals(1, dialogs("密码改变， 请重新登录！"));
		assertNull(new UserService(app()).getUserLoginById(dad));
		answer(DialogInterface.BUTTON_POSITIVE);
		// After the confirmation the app restarts into the splash, and the saved login reports
		// home 0.
		assertRestartedIntoSplash();
		assertEquals(0, LoginHelper.getLoginInfo().homeAcctNo);

		// the next start goes to the login screen, not into the app
		Activity splash = launch();
		next(splash, FPLoginActivity.class);
	}

	@Test
	public void networkChangesGateThePing() {
		login(home, "123", 0);
		// A disconnected Wi-Fi network clears AppHelper.isConnected; the ping then returns nothing
		// and stores nothing, so pingTime reads 0.
		network(networkInfo(ConnectivityManager.TYPE_WIFI, 0, false));
		waitFor(() -> !AppHelper.isConnected);
		assertNull(ping());
		assertEquals(0, pingTime());

		// A connected LTE mobile network sets the connection again, is not reported as Wi-Fi, is
		// named 4G, and lets the ping run.
		network(networkInfo(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true));
		waitFor(() -> AppHelper.isConnected);
		assertFalse(AppHelper.isWifi);
		assertEquals("4G", AppHelper.mobileNetworkName);
		assertNotNull(ping());

		network(networkInfo(ConnectivityManager.TYPE_WIFI, 0, true));
		waitFor(() -> AppHelper.isWifi);
	}

	// ---- the ping and the pull, as the Timer and the system run them

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void sync() {
		// Each sync is one ping followed by the pull that its intent asks for.
		pull(ping());
	}

	private static long pingTime() {
		SyncPingTimeVo vo = new SyncPingTimeDao(app()).getUserPing(AppHelper.getCloudSession().getCurrentUserInfo().getUserId());
		// 0 when the user has no ping row yet, which is what networkChangesGateThePing expects
		// after a skipped ping.
		return vo == null ? 0 : vo.getDownloadTime();
	}

	/** The next tick of the timer: the stored ping time moves a minute back, past the 30 s throttle. */
	private static void aMinuteLater() {
		SyncPingTimeDao dao = new SyncPingTimeDao(app());
		SyncPingTimeVo vo = dao.getUserPing(AppHelper.getCloudSession().getCurrentUserInfo().getUserId());
		// Moving the stored time back, instead of waiting, clears the 30 s throttle: a time T
		// becomes T - 60000. A ping must have stored a row first, or vo is null and this line
		// throws.
		vo.setDownloadTime(vo.getDownloadTime() - 60000);
		dao.update(vo);
	}

	private static void ok(String reply) {
		// The whole reply is the assertion message, so a failed status shows the full JSON.
		assertEquals(reply, "success", JsonParser.parseString(reply).getAsJsonObject().get("status").getAsString());
	}

	/** An album of two photos that mom publishes on her phone, into the home's newest folder. */
	private long cart(String comment) {
		List<CloudState.HomeCloudFolder> folders = cloud.folders(home);
		// lineNos 1,2 asks for a two-line album. Each line then gets its file upload, three bytes
		// with fileType 1, under the file number the cloud gave that line.
		ok(cloud.call(URIs.CART_uploadPicCartUrl, form("homeAcctNo", "" + home, "lineNos", "1,2", "comment", comment,
				"folderLevel0", folders.get(folders.size() - 1).folderLevel0), mom));
		List<CloudState.PicCartHeader> carts = cloud.carts(home);
		// The last cart the cloud lists is taken as the one just made.
		long cart = carts.get(carts.size() - 1).cartId;
		for (CloudState.PicCartDetail d : cloud.cartLines(home, cart)) {
			ok(cloud.call(URIs.CART_uploadPicFileUrl, form("homeAcctNo", "" + home, "cartId", "" + cart, "cartLineNo", "" + d.cartLineNo,
					"fileNo", "" + d.fileNo, "fileType", "1"), mom, new byte[] { 1, 2, 3 }));
		}
		return cart;
	}

	/** A letter mom writes to our home on her phone; returns its id. */
	private String letter(String text) {
		String reply = cloud.call(URIs.IM_SUBMIT_MESSAGE, form("homeAcctFrom", "" + home, "homeAcctTo", "" + home, "from", "" + mom, "to", "0",
				"message", text), mom);
		ok(reply);
		// The reply's data.id is the id under which the app later stores the letter.
		return JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data").get("id").getAsString();
	}

	/** A home linked to mine: mom asked on her phone, its father approved on his. */
	private long linkedHome() {
		long other = cloud.registerHome("上海", "456", new String[] { "父亲", "张", "三" });
		// mom's home asks for the link; the other home's first member then approves it with a JSON
		// header naming both accounts.
		ok(cloud.call(URIs.CONNECTION_REQUEST_ADD, form("homeAcctFrom", "" + home, "homeAcctTo", "" + other, "familyTypeTo", "100",
				"homeRoleFrom", "妈妈", "requestRef", "亲家"), mom));
		ok(cloud.call(URIs.CONNECTION_REQUEST_APPROVE, form("approve_json_family_header", "{\"homeAcctFrom\":" + home + ",\"homeAcctTo\":" + other + "}"),
				cloud.persons(other).get(0).userId));
		return other;
	}

	private static int dialogs(String text) {
		int n = 0;
		// Counts every dialog shown so far whose message view matches the text exactly; dialogs
		// without a message view are skipped.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView m = d.findViewById(android.R.id.message);
			if (m != null && m.getText().toString().equals(text)) {
				n++;
			}
		}
		return n;
	}

	private static void resume(Activity screen) {
		// Pausing and then resuming runs the screen's resume work, and idling the main looper runs
		// what that posts, so any dialog exists before it is counted.
		new Instrumentation().callActivityOnPause(screen);
		new Instrumentation().callActivityOnResume(screen);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen is in front, as the user looks at it. */
	private static void focus(Activity screen) {
		((ShadowViewRootImpl) Shadow.extract(screen.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
	}

	/** Holds the app's AsyncTasks (ExeTransactionTask runs them one after another) until the gate opens. */
	private static CountDownLatch holdTasks() {
		final CountDownLatch gate = new CountDownLatch(1);
		// The blocking runnable takes the serial executor, so each task queued after it waits
		// until countDown; sync() can thus return while the pushed work is still pending.
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					gate.await();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		});
		return gate;
	}

	/** Waits until the pushes handed to ExeTransactionTask are applied: the tasks run one after another. */
	private static void applied() {
		final boolean[] done = new boolean[1];
		// The marker runs only after every task queued before it on the serial executor, so
		// done[0] turning true means those tasks finished; the one-element array lets the
		// anonymous class write the flag.
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				done[0] = true;
			}
		});
		waitFor(() -> done[0]);
		// Idling the main looper then delivers to the UI thread whatever those tasks posted.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
