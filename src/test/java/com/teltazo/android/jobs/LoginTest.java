/*
 * Drives the login screen end to end against the server model held in the inherited cloud field.
 * Each test registers a home with the shared members, logs in through the UI, and checks the
 * session, the saved login info and the selected tab. The local-login tests first log in through
 * the cloud and record the member's last login date. They then return to the login screen the way
 * logout does, log in again, and assert the date is unchanged. The validation test clicks the
 * member button once per missing field to step through its checks.
 */
package com.teltazo.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ListView;

import com.teltazo.android.AppTest;
import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.LoginHelper;
import com.teltazo.android.ux.FPLoginActivity;
import com.teltazo.android.ux.FamilyPlusActivity;
import com.teltazo.android.ux.photo.PhotoShowBigActivity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Finding the home and picking the member, logging in (cloud and local), the member password and the login
 * screen's links.
 */
public class LoginTest extends AppTest {
	/**
	 * Each array holds a member's role, last name and first name, in that order, as registerHome
	 * takes them. DAD is registered first and MUM second, so list position 1 is MUM, whose role
	 * the member button shows after picking.
	 */
	private static final String[] DAD = { "爸爸", "王", "大" }, MUM = { "妈妈", "李", "小" };

	@Test
	public void loginFromTheCloudOpensThePhotoTab() {
		long home = cloud.registerHome("北京", "123", DAD, MUM);
		// The last argument is a position in the member list. Position 1 is expected to log in the
		// member the cloud numbers 2, and the main screen opens on tab index 1.
		FamilyPlusActivity main = login(home, "123", 1);
		assertEquals(home, AppHelper.getCloudSession().getMyHomePicCard().getHomeAccount().getHomeAcctNo().longValue());
		assertEquals(cloud.person(home, 2).userId, AppHelper.getCloudSession().getCurrentUserInfo().getUserId().longValue());
		assertEquals(1, main.getActionBar().getSelectedNavigationIndex());
		assertEquals(home, LoginHelper.getLoginInfo().homeAcctNo);
	}

	@Test
	public void loginAgainFromTheLocalTablesCallsNoCloudLogin() {
		long home = cloud.registerHome("上海", "456", DAD, MUM);
		login(home, "456", 0);
		long user = cloud.person(home, 1).userId;
		// Read before the second login, so the equality check below proves that login ran from the
		// local tables and made no cloud login call.
		Date lastLogin = cloud.login(user).lastLoginDate;
		FPLoginActivity screen = loginScreenAfterLogout();
		pick(screen, home, "456", 0);
		click(screen.findViewById(R.id.login));
		FamilyPlusActivity main = next(screen, FamilyPlusActivity.class);
		assertEquals(lastLogin, cloud.login(user).lastLoginDate);
		assertEquals(user, AppHelper.getCloudSession().getCurrentUserInfo().getUserId().longValue());
		assertEquals(1, main.getActionBar().getSelectedNavigationIndex());
	}

	@Test
	public void findHomeChecksTheFieldsAndTheCode() {
		long home = cloud.registerHome("广州", "789", DAD, MUM);
		FPLoginActivity screen = loginScreen();
		Button person = screen.findViewById(R.id.homePerson);
		// Each click checks one more field, first the account and then the code. The cloud is
		// asked for the members only once both are filled.
		click(person);
		assertEquals("请输入家园帐号", dialogText());
		type(screen.findViewById(R.id.homeAcct), "" + home);
		click(person);
		assertEquals("请输入验证码", dialogText());
		type(screen.findViewById(R.id.password), "000");
		click(person);
		// A wrong code fails on the server's answer, so the test waits for the dialog, and no
		// member list popup may have opened.
		waitFor(() -> dialogText().contains("验证码错误"));
		assertFalse(popupShowing());
		// Login without a chosen member is refused before any call.
		click(screen.findViewById(R.id.login));
		assertEquals("请选择成员", dialogText());
		type(screen.findViewById(R.id.password), "789");
		click(person);
		waitFor(() -> popupShowing());
		ListView list = popup().getContentView().findViewById(R.id.contact_person_list_pop);
		// Both registered members are listed, and row 1 is the second one, MUM.
		assertEquals(2, list.getAdapter().getCount());
		click(list.getAdapter().getView(1, null, list).findViewById(R.id.person_select));
		assertEquals("妈妈", person.getText().toString());
	}

	@Test
	public void memberWithAPasswordConfirmsIt() {
		long home = cloud.registerHome("深圳", "321", DAD, MUM);
		Map<String, String> form = new HashMap<String, String>();
		form.put("homeAcctNo", "" + home);
		form.put("personNo", "2");
		form.put("lastName", "李");
		form.put("firstName", "小");
		form.put("personPassword", "secret1");
		// Gives member 2 a member password through the cloud's update route, acting as that
		// member.
		cloud.call("/mobile/family.do?method=updateHomePerson", form, cloud.person(home, 2).userId);
		FPLoginActivity screen = loginScreen();
		pick(screen, home, "321", 1);
		click(screen.findViewById(R.id.login));
		// On this first login the password popup follows the cloud's answer, so the test waits for
		// the popup's password field.
		waitFor(() -> popupShowing() && popup().getContentView().findViewById(R.id.person_pwd) != null);
		android.view.View pop = popup().getContentView();
		click(pop.findViewById(R.id.submit));
		// An empty password is caught on the popup itself.
		assertEquals("请输入密码!", dialogText());
		type(pop.findViewById(R.id.person_pwd), "wrong1");
		click(pop.findViewById(R.id.submit));
		waitFor(() -> dialogText().contains("成员密码错误"));
		type(pop.findViewById(R.id.person_pwd), "secret1");
		click(pop.findViewById(R.id.submit));
		next(screen, FamilyPlusActivity.class);
		long user = cloud.person(home, 2).userId;
		assertEquals(user, AppHelper.getCloudSession().getCurrentUserInfo().getUserId().longValue());
		// The member password is stored with the login info, and the local login below is checked
		// against it.
		assertEquals("secret1", LoginHelper.getLoginInfo().personPwd);

		// again, now against the member's local login
		Date lastLogin = cloud.login(user).lastLoginDate;
		screen = loginScreenAfterLogout();
		pick(screen, home, "321", 1);
		click(screen.findViewById(R.id.login));
		// The local login shows the password popup at once, with no wait, because no cloud answer
		// is needed.
		assertTrue(popupShowing());
		pop = popup().getContentView();
		type(pop.findViewById(R.id.person_pwd), "wrong1");
		click(pop.findViewById(R.id.submit));
		assertEquals("密码错误！再试一次 ?", dialogText());
		// After the retry question, the negative button leaves the same popup in use for the next
		// attempt.
		answer(DialogInterface.BUTTON_NEGATIVE);
		type(pop.findViewById(R.id.person_pwd), "secret1");
		click(pop.findViewById(R.id.submit));
		next(screen, FamilyPlusActivity.class);
		assertEquals(lastLogin, cloud.login(user).lastLoginDate);
	}

	@Test
	public void testAccountLinkShowsTheTestAccount() {
		FPLoginActivity screen = loginScreen();
		click(screen.findViewById(R.id.testAcctView));
		// The link's dialog begins with a fixed demo account and code.
		assertTrue(dialogText().startsWith("帐号【10033】 验证码【123】"));
	}

	@Test
	public void logoShowsTheIntroPictures() {
		FPLoginActivity screen = loginScreen();
		click(screen.findViewById(R.id.logo));
		PhotoShowBigActivity viewer = next(screen, PhotoShowBigActivity.class);
		ViewPager pager = viewer.findViewById(R.id.viewpager);
		assertEquals(4, pager.getAdapter().getCount());
	}

	@Test
	public void backAsksBeforeLeavingAndCancelStays() {
		FPLoginActivity screen = loginScreen();
		// Sent as a raw key event so the screen's own key dispatch handles Back.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(screen.getString(R.string.exitAlert), dialogText());
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		click(confirm.getButton(DialogInterface.BUTTON_NEGATIVE));
		// Cancel closes only the dialog; the screen is not finishing.
		assertFalse(confirm.isShowing());
		assertFalse(screen.isFinishing());
	}

	/** The login screen as the logout leads to it: saved account cleared, the splash started again. */
	private static FPLoginActivity loginScreenAfterLogout() {
		// Empties the queue of started activities so that next() below reads the start caused by
		// this launch rather than an earlier one.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		// With the saved account cleared, the launch is expected to end on the login screen rather
		// than logging in again.
		LoginHelper.cleanLoginInfo();
		return next(launch(), FPLoginActivity.class);
	}
}
