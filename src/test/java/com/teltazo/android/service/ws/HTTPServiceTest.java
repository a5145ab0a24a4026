/*
 * Checks how HTTPService and HttpTask handle replies from the test cloud. An expired session is
 * renewed by logging in again and the request is retried. A refused re-login leaves a need-login
 * status and sends the next launch to the login screen. Writes while a test-range account is
 * logged in are answered locally, and a reply other than 200 becomes an error. run() starts an
 * HttpTask on its own thread and waits for the message code its listener receives.
 */
package com.teltazo.android.service.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import android.os.Message;
import android.widget.ListView;

import com.teltazo.android.AppTest;
import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.ux.FPLoginActivity;
import com.teltazo.android.ux.FamilyPlusActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

/** HTTPService's rules against the stand-in: the silent re-login, the test-account guard, a failed reply. */
public class HTTPServiceTest extends AppTest {
	private static final String[] DAD = { "爸爸", "王", "大" };

	@Test
	public void expiredSessionLogsInAgainWithTheMemberPasswordAndRetries() {
		long home = cloud.registerHome("成都", "777", DAD);
		long user = cloud.person(home, 1).userId;
		// Giving the first member a personal password makes the login screen ask for it after the
		// home code.
		cloud.call(URIs.FAMILY_UPDATE_PERSON, person(home, "pass777"), user);
		FPLoginActivity screen = loginScreen();
		type(screen.findViewById(R.id.homeAcct), "" + home);
		type(screen.findViewById(R.id.password), "777");
		click(screen.findViewById(R.id.homePerson));
		// Tapping the member field opens a popup list; the first row selects the first member.
		waitFor(() -> popupShowing());
		ListView list = popup().getContentView().findViewById(R.id.contact_person_list_pop);
		click(list.getAdapter().getView(0, null, list).findViewById(R.id.person_select));
		click(screen.findViewById(R.id.login));
		// Login then opens a second popup with the member password field, which the wait tells
		// apart from the member list.
		waitFor(() -> popupShowing() && popup().getContentView().findViewById(R.id.person_pwd) != null);
		type(popup().getContentView().findViewById(R.id.person_pwd), "pass777");
		click(popup().getContentView().findViewById(R.id.submit));
		next(screen, FamilyPlusActivity.class);

		Date before = cloud.login(user).lastLoginDate;
		// After dropSessions the next request has to log in again; the changed last-login date
		// shows that it did.
		cloud.dropSessions();
		HttpTask task = new HttpTask(URIs.httpsUrls + URIs.ACCT_getHomeFolderMasterUrl, null);
		// 50 is the done message: the request succeeded after the silent login.
		assertEquals(50, run(task));
		// only loginType 3 checks the member password (the home code would not match it)
		assertEquals(MsgKey.STATUS_SUCCESS, JSONParse.getStatus(task.getResult()));
		assertNotEquals(before, cloud.login(user).lastLoginDate);
	}

	@Test
	public void reloginRefusedAsInvalidMarksThePasswordChanged() {
		long home = cloud.registerHome("重庆", "888", DAD);
		login(home, "888", 0);
		long user = cloud.person(home, 1).userId;
		Map<String, String> form = new HashMap<String, String>();
		form.put("homeAcctNo", "" + home);
		form.put("locName", "重庆");
		form.put("password", "999"); // the code changed on another device
		// The home code changes from 888 to 999, so the code saved at login no longer works.
		cloud.call(URIs.FAMILY_UPDATE_HOME, form, user);
		cloud.dropSessions();
		HttpTask task = new HttpTask(URIs.httpsUrls + URIs.ACCT_getHomeFolderMasterUrl, null);
		run(task);
		// The refused re-login leaves the need-login status as the task's result.
		assertEquals(MsgKey.STATUS_NEED_LOGIN, JSONParse.getStatus(task.getResult()));
		// the next launch skips the automatic login for this account
		next(launch(), FPLoginActivity.class);
	}

	@Test
	public void withoutAUserANeedLoginReplyStands() {
		// No one has logged in, so there is nothing to log in again with and the need-login reply
		// is passed through.
		cloud.dropSessions();
		HttpTask task = new HttpTask(URIs.httpsUrls + URIs.ACCT_getHomeFolderMasterUrl, null);
		run(task);
		assertEquals(MsgKey.STATUS_NEED_LOGIN, JSONParse.getStatus(task.getResult()));
	}

	@Test
	public void testAccountChangesAreAnsweredLocally() throws Exception {
		long home = cloud.registerHome("天津", "555", DAD);
		login(home, "555", 0);
		// the logged-in home is a test account (10000-10050), which the stand-in never assigns
		AppHelper.getCloudSession().getMyHomePicCard().getHomeAccount().setHomeAcctNo(10033L);
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("homeAcctNo", "" + home));
		form.add(new BasicNameValuePair("locName", "天津"));
		form.add(new BasicNameValuePair("password", "000"));
		// The form carries the real home number, yet the reply is an error and the cloud's
		// password stays 555, so the request did not change the cloud's data.
		String reply = HTTPService.doPost(URIs.baseUrls + URIs.FAMILY_UPDATE_HOME, form);
		assertEquals("测试帐号，不能更改数据！", JSONParse.getErrorMessage(reply));
		assertEquals("555", cloud.home(home).password);
		// reading is not guarded
		HttpTask task = new HttpTask(URIs.httpsUrls + URIs.ACCT_getHomeFolderMasterUrl, null);
		run(task);
		assertEquals(MsgKey.STATUS_SUCCESS, JSONParse.getStatus(task.getResult()));
	}

	@Test
	public void replyOtherThan200IsAServiceError() {
		String url = URIs.httpsUrls + "/mobile/account.do?method=noSuchMethod";
		try {
			// fail() throws an AssertionError, which the catch of Exception does not take, so a
			// normal return still fails the test.
			HTTPService.doPost(url, null);
			fail();
		} catch (Exception e) {
			assertEquals("服务出错.", e.getMessage());
		}
		// The same URL run through HttpTask reports 51, the failure message.
		assertEquals(51, run(new HttpTask(url, null)));
	}

	private static Map<String, String> person(long home, String pwd) {
		Map<String, String> form = new HashMap<String, String>();
		form.put("homeAcctNo", "" + home);
		form.put("personNo", "1");
		form.put("lastName", DAD[1]);
		form.put("firstName", DAD[2]);
		form.put("personPassword", pwd);
		return form;
	}

	/** Runs the task as the screens do and returns the message it reported (50 done, 51 failed). */
	private static int run(HttpTask task) {
		// The code starts at 0, so any reported code ends the wait; the array lets the listener
		// write it.
		final int[] what = { 0 };
		task.setListener(new DispatcherListener() {
			@Override
			public void handleMessage(Message msg) {
				what[0] = msg.what;
			}
		});
		// Running off the test thread lets the task report its result while waitFor polls.
		new Thread(task).start();
		waitFor(() -> what[0] != 0);
		return what[0];
	}
}
