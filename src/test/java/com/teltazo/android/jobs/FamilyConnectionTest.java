/*
 * Checks connection requests between homes. Static helpers open the requests screen from the
 * contacts tab, tick a radio button, send a request straight to the cloud stub and look up the
 * stored header for a pair of homes. The tests cover the counts on the contacts tab, incoming and
 * outgoing rows, admin-only access, creating a linked home through the wizard, choices that are
 * not supported, asking another home, approving, turning down and withdrawing. Header status reads
 * null while a request is pending, "A" once approved and "D" once cancelled.
 */
package com.teltazo.android.jobs;

import static com.teltazo.android.jobs.FamilyListTest.FATHER;
import static com.teltazo.android.jobs.FamilyListTest.GRANDPA;
import static com.teltazo.android.jobs.FamilyListTest.MOTHER;
import static com.teltazo.android.jobs.FamilyListTest.connect;
import static com.teltazo.android.jobs.FamilyListTest.dialogShowing;
import static com.teltazo.android.jobs.FamilyListTest.no;
import static com.teltazo.android.jobs.FamilyListTest.ok;
import static com.teltazo.android.jobs.FamilyListTest.row;
import static com.teltazo.android.jobs.FamilyListTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.teltazo.android.AppTest;
import com.teltazo.android.R;
import com.teltazo.android.service.ws.URIs;
import com.teltazo.android.ux.FamilyPlusActivity;
import com.teltazo.android.ux.contact.FamilyConnectionActivity;
import com.teltazo.android.ux.contact.HomeAcctCreatorActivity;
import com.teltazo.android.ux.contact.HomeCreateWizardActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cloudstub.CloudState;

/** Connection requests. */
public class FamilyConnectionTest extends AppTest {
	/**
	 * Role, surname and given name, in the same form as the other member arrays.
	 */
	static final String[] SON = { "儿子", "王", "小" };

	/**
	 * The counts load after the screen opens, so this waits until connection_add_cnt is no longer
	 * empty before returning.
	 */
	static FamilyConnectionActivity requests(FamilyPlusActivity main) {
		click(main.contactMockupFragment.getView().findViewById(R.id.family_connection));
		FamilyConnectionActivity a = next(main, FamilyConnectionActivity.class);
		waitFor(() -> !"".equals(text(a.getWindow().getDecorView(), R.id.connection_add_cnt)));
		return a;
	}

	/**
	 * Sets the button checked directly; that still runs its check listener, which can toast (see
	 * home_qin).
	 */
	static void choose(View radio) {
		((android.widget.RadioButton) radio).setChecked(true);
	}

	/**
	 * A request sent as the first member of the from home, always with requestRef "父母家" and the
	 * given family type.
	 */
	static void request(long from, long to, int type) {
		Map<String, String> f = new HashMap<String, String>();
		f.put("homeAcctFrom", "" + from);
		f.put("homeAcctTo", "" + to);
		f.put("familyTypeTo", "" + type);
		f.put("requestRef", "父母家");
		assertTrue(cloud.call(URIs.CONNECTION_REQUEST_ADD, f, user(from, 1)).contains("success"));
	}

	/**
	 * Linear scan of all headers for the first one from from to to; returns null if there is none,
	 * so reading status on the result then throws.
	 */
	static CloudState.FamilyHeader header(long from, long to) {
		for (CloudState.FamilyHeader h : cloud.headers())
			if (h.homeAcctFrom == from && h.homeAcctTo == to)
				return h;
		return null;
	}

	@Test
	public void reviewIncomingAndOutgoingRequests() {
		long mine = cloud.registerHome("北京", "123", FATHER);
		long parents = cloud.registerHome("上海", "456", GRANDPA), friend = cloud.registerHome("广州", "789", FATHER);
		// One incoming request (parents to mine) and one outgoing (mine to friend) give the tab
		// "邀请  1 , 新加  1".
		request(parents, mine, 100);
		request(mine, friend, 203);
		FamilyPlusActivity main = login(mine, "123", 0);
		assertEquals("邀请  1 , 新加  1", text(main.contactMockupFragment.getView(), R.id.family_connection_desc));
		FamilyConnectionActivity a = requests(main);
		waitFor(() -> ((LinearLayout) a.findViewById(R.id.connection_approve_list)).getChildCount() == 1);
		assertEquals("邀请  1", text(a.getWindow().getDecorView(), R.id.connection_approve_cnt));
		assertEquals("帐  号  ：" + parents, text(row(a, R.id.connection_approve_list, 0), R.id.home_acct_no));
		View out = row(a, R.id.connection_add_list, 0);
		assertEquals("帐  号  ：" + friend, text(out, R.id.home_acct_no));
		// The friend's number is kept private, so calling from the outgoing row only toasts.
		click(out.findViewById(R.id.home_call_phone));
		assertEquals("电话保密, 不能拨打！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void onlyAnAdminReviewsRequests() {
		long mine = cloud.registerHome("北京", "123", FATHER, MOTHER, SON, GRANDPA);
		// With the last login argument 3, both the requests screen and home creation are refused.
		FamilyPlusActivity main = login(mine, "123", 3);
		click(main.contactMockupFragment.getView().findViewById(R.id.family_connection));
		assertEquals("没有权限！", ShadowToast.getTextOfLatestToast());
		// Resetting clears the first toast, so the second assertion cannot pass on the old toast.
		ShadowToast.reset();
		click(main.contactMockupFragment.getView().findViewById(R.id.contact_create_home));
		assertEquals("没有权限！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(popupShowing());
	}

	@Test
	public void createALinkedHomeForARelative() {
		long mine = cloud.registerHome("北京", "123", FATHER);
		FamilyPlusActivity main = login(mine, "123", 0);
		click(main.contactMockupFragment.getView().findViewById(R.id.contact_create_home));
		View pop = popup().getContentView();
		// Choosing home_mine with person_3 opens the wizard; the creator's result is then handed
		// back to the wizard by hand before creating.
		choose(pop.findViewById(R.id.home_mine));
		choose(pop.findViewById(R.id.person_3));
		click(pop.findViewById(R.id.submit));
		HomeCreateWizardActivity w = next(main, HomeCreateWizardActivity.class);
		click(w.findViewById(R.id.home_detail_desc));
		HomeAcctCreatorActivity c = next(w, HomeAcctCreatorActivity.class);
		type(c.findViewById(R.id.locName), "上海");
		type(c.findViewById(R.id.homePassword), "654321");
		click(c.findViewById(R.id.editDetail));
		shadowOf(w).receiveResult(c.getIntent(), shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		click(w.findViewById(R.id.createHomeAcct));
		waitFor(() -> dialogShowing() && dialogText().startsWith("注册成功！"));
		// The (?s) pattern spans line breaks and keeps only the digits between "新帐号【" and "】", the
		// new account number.
		long created = Long.parseLong(dialogText().replaceAll("(?s).*新帐号【(\\d+)】.*", "$1"));
		assertEquals("上海", cloud.home(created).locName);
		// A home created this way is linked at once: status "A" with family type 100.
		assertEquals("A", header(mine, created).status);
		assertEquals(100, header(mine, created).familyTypeTo);
		ok(dialogText());
		assertTrue(w.isFinishing());
	}

	@Test
	public void choicesAnUnsupportedRelativeCannotBeCreatedOrAsked() {
		long mine = cloud.registerHome("北京", "123", FATHER, MOTHER, SON);
		FamilyPlusActivity main = login(mine, "123", 2);
		click(main.contactMockupFragment.getView().findViewById(R.id.contact_create_home));
		View pop = popup().getContentView();
		click(pop.findViewById(R.id.submit));
		// Submitting with no choice asks for a relative first; home_qin toasts "没有实现！" as soon as
		// it is ticked, and the member count is then required.
		assertEquals("请选择 亲友！", ShadowToast.getTextOfLatestToast());
		choose(pop.findViewById(R.id.home_qin));
		assertEquals("没有实现！", ShadowToast.getTextOfLatestToast());
		click(pop.findViewById(R.id.submit));
		assertEquals("请选择 成员数 ！", ShadowToast.getTextOfLatestToast());
		choose(pop.findViewById(R.id.person_3));
		click(pop.findViewById(R.id.submit));
		HomeCreateWizardActivity w = next(main, HomeCreateWizardActivity.class);
		click(w.findViewById(R.id.createHomeAcct));
		// With login argument 2 the wizard refuses to create the home and points to the login
		// page.
		assertEquals("请在 登录页面 注册！", dialogText());

		FamilyConnectionActivity a = requests(main);
		click(a.findViewById(R.id.familyConnectionRequest));
		// Cleared so the toast checked next can only come from ticking home_qin in the request
		// popup.
		ShadowToast.reset();
		choose(popup().getContentView().findViewById(R.id.home_qin));
		assertEquals("没有实现！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void askAnotherHomeToConnect() {
		long mine = cloud.registerHome("北京", "123", FATHER);
		long parents = cloud.registerHome("上海", "456", GRANDPA), friend = cloud.registerHome("广州", "789", FATHER);
		// Already connected to the friend, so asking it again gives "帐号已连接!".
		connect(mine, friend, 203, "朋友家");
		FamilyConnectionActivity a = requests(login(mine, "123", 0));
		click(a.findViewById(R.id.familyConnectionRequest));
		View pop = popup().getContentView();
		click(pop.findViewById(R.id.submit));
		assertEquals("请输入帐号!", dialogText());
		type(pop.findViewById(R.id.homeAcct), "" + friend);
		click(pop.findViewById(R.id.submit));
		assertEquals("帐号已连接!", dialogText());
		// The leading space is accepted, so the account field is trimmed before use.
		type(pop.findViewById(R.id.homeAcct), " " + parents);
		choose(pop.findViewById(R.id.home_mine));
		click(pop.findViewById(R.id.submit));
		ok("成功!");
		// The new outgoing row shows requestRef then location; the header stores type 100, "父母家"
		// and my member's role 父亲.
		assertEquals("父母家 - 上海", text(row(a, R.id.connection_add_list, 0), R.id.home_loc_name));
		CloudState.FamilyHeader h = header(mine, parents);
		assertEquals(100, h.familyTypeTo);
		assertEquals("父母家", h.requestRef);
		assertEquals("父亲", h.homeRoleFrom);
	}

	@Test
	public void askAsRelativeAfterLookingAtFriendTypes() {
		long mine = cloud.registerHome("北京", "123", FATHER);
		long parents = cloud.registerHome("上海", "456", GRANDPA);
		FamilyConnectionActivity a = requests(login(mine, "123", 0));
		click(a.findViewById(R.id.familyConnectionRequest));
		View pop = popup().getContentView();
		type(pop.findViewById(R.id.homeAcct), "" + parents);
		choose(pop.findViewById(R.id.home_you));
		((Spinner) ((LinearLayout) pop.findViewById(R.id.spinner_container)).getChildAt(1)).setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		choose(pop.findViewById(R.id.home_mine));
		click(pop.findViewById(R.id.submit));
		ok("成功!");
		assertEquals(100, header(mine, parents).familyTypeTo);
		assertEquals("父母家", header(mine, parents).requestRef);
	}

	@Test
	public void approveARequest() {
		long mine = cloud.registerHome("北京", "123", FATHER, MOTHER);
		long parents = cloud.registerHome("上海", "456", GRANDPA);
		// An incoming request of type 101 from the parents' home.
		request(parents, mine, 101);
		FamilyConnectionActivity a = requests(login(mine, "123", 0));
		waitFor(() -> ((LinearLayout) a.findViewById(R.id.connection_approve_list)).getChildCount() == 1);
		click(row(a, R.id.connection_approve_list, 0).findViewById(R.id.request_approve));
		ok("成功!");
		assertEquals("A", header(parents, mine).status);
		assertEquals(0, ((LinearLayout) a.findViewById(R.id.connection_approve_list)).getChildCount());
		// Approving stores my role 父亲 as homeRoleApprove and names my home "儿子家" on the detail
		// kept for their first member.
		assertEquals("父亲", header(parents, mine).homeRoleApprove);
		assertEquals("儿子家", FamilyListTest.detail(mine, user(parents, 1)).familyName);
		assertTrue(startedPull() != null);
	}

	@Test
	public void turnDownAnIncomingAndWithdrawAnOutgoingRequest() {
		long mine = cloud.registerHome("北京", "123", FATHER);
		long parents = cloud.registerHome("上海", "456", GRANDPA), friend = cloud.registerHome("广州", "789", FATHER);
		request(parents, mine, 100);
		request(mine, friend, 203);
		FamilyPlusActivity main = login(mine, "123", 0);
		FamilyConnectionActivity a = requests(main);
		waitFor(() -> ((LinearLayout) a.findViewById(R.id.connection_approve_list)).getChildCount() == 1);
		click(row(a, R.id.connection_approve_list, 0).findViewById(R.id.request_cancel));
		assertEquals("取消邀请?", dialogText());
		// Declining the confirmation leaves the request pending, with a null status.
		no();
		assertNull(header(parents, mine).status);
		click(row(a, R.id.connection_approve_list, 0).findViewById(R.id.request_cancel));
		// The confirmation is accepted, then the success dialog, after which status becomes "D".
		ok("取消邀请?");
		ok("成功!");
		assertEquals("D", header(parents, mine).status);
		// Withdrawing my outgoing request follows the same two dialogs and empties the outgoing
		// list.
		click(row(a, R.id.connection_add_list, 0).findViewById(R.id.request_cancel));
		ok("取消邀请?");
		ok("成功!");
		assertEquals("D", header(mine, friend).status);
		assertEquals(0, ((LinearLayout) a.findViewById(R.id.connection_add_list)).getChildCount());
		// Back finishes with a result; feeding it to the main screen refreshes the tab to "邀请  0 ,
		// 新加  0".
		a.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		shadowOf(main).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		assertEquals("邀请  0 , 新加  0", text(main.contactMockupFragment.getView(), R.id.family_connection_desc));
	}
}
