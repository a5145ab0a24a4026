/*
 * Tests of the family list screen, each run against the cloud stub held in `cloud`. A test
 * registers homes, links them with `connect`, logs in, and opens the list through `familyList`
 * from the contacts fragment of the main screen. It then checks the rows, dialogs and toasts on
 * screen, and reads the stub's headers and details back through `headers` and `detail`. `ok`
 * blocks until the alert with the expected message is showing before it presses the alert's
 * button, so steps that raise several dialogs confirm them one at a time and in order.
 */
package com.teltazo.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

import com.teltazo.android.AppTest;
import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.service.ws.URIs;
import com.teltazo.android.ux.FamilyPlusActivity;
import com.teltazo.android.ux.contact.FamilyListActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cloudstub.CloudState;

/** The family list. */
public class FamilyListTest extends AppTest {
	/**
	 * Member arrays passed to `cloud.registerHome`; one array can serve several homes, as FATHER
	 * does for both my home and the friend's home below.
	 */
	static final String[] FATHER = { "父亲", "王", "大" }, MOTHER = { "母亲", "李", "小" }, GRANDPA = { "爷爷", "王", "老" },
			GRANDMA = { "奶奶", "赵", "老" };

	@Test
	public void listShowsMyHomeThenRelativesAndFriends() {
		// registerHome returns the home's account number, and "123" is the password later given to
		// login.
		long mine = cloud.registerHome("北京", "123", FATHER);
		long parents = cloud.registerHome("上海", "456", GRANDPA), friend = cloud.registerHome("广州", "789", FATHER);
		// As the assertions below show, type 100 puts the row into `home_list_0` and type 203 puts
		// it into `home_list_2`, where the friendship marker is visible.
		connect(mine, parents, 100, "父母家");
		connect(mine, friend, 203, "朋友家");
		FamilyListActivity list = familyList(login(mine, "123", 0));
		// My own home is row 0 of `home_list`, and its description counts the two connected homes.
		assertEquals("我家 - 北京", text(row(list, R.id.home_list, 0), R.id.home_loc_name));
		assertEquals("亲友共 2 家", text(row(list, R.id.home_list, 0), R.id.family_list_desc));
		assertEquals("父母家 - 上海", text(row(list, R.id.home_list_0, 0), R.id.home_loc_name));
		View f = row(list, R.id.home_list_2, 0);
		// The label must match exactly, including its spaces, and ends with the account number.
		assertEquals("帐  号  ：" + friend, text(f, R.id.home_acct_no));
		assertEquals(View.VISIBLE, f.findViewById(R.id.is_friend_ship).getVisibility());
	}

	@Test
	public void refreshPullsANewConnectionFromTheCloud() {
		long mine = cloud.registerHome("北京", "123", FATHER);
		FamilyPlusActivity main = login(mine, "123", 0);
		// Before any connection exists, the contacts fragment counts only my home.
		assertEquals("共 1 家 ", text(main.contactMockupFragment.getView(), R.id.contact_home_list_desc));
		FamilyListActivity list = familyList(main);
		// The connection is made after the list is already open, so the list only shows it once
		// the update button pulls it from the cloud.
		long parents = cloud.registerHome("上海", "456", GRANDPA);
		connect(mine, parents, 100, "父母家");
		click(list.findViewById(R.id.family_list_update));
		ok("成功!");
		assertEquals("父母家 - 上海", text(row(list, R.id.home_list_0, 0), R.id.home_loc_name));
	}

	@Test
	public void followAndUnfollowAHome() {
		long mine = cloud.registerHome("北京", "123", FATHER);
		long parents = cloud.registerHome("上海", "456", GRANDPA);
		connect(mine, parents, 100, "父母家");
		FamilyListActivity list = familyList(login(mine, "123", 0));
		// The unfollow control sits on the parents' row; after confirming, the stub marks the
		// detail of my first member on the parents' home as discontinued "Y".
		click(row(list, R.id.home_list_0, 0).findViewById(R.id.family_praise_cancel));
		ok("取消关注? 此家园的相册将不再显示.");
		// The stub changes only after the app's request completes, so these steps poll instead of
		// asserting at once.
		waitFor(() -> "Y".equals(detail(parents, user(mine, 1)).discontinued));
		waitFor(() -> row(list, R.id.home_list_0, 0).findViewById(R.id.family_praise_add_ll).getVisibility() == View.VISIBLE);
		// Reloads the session's photo homes so that `isOnFamilyPraiseList` reflects the unfollow.
		AppHelper.loadHomePhotoIm2CloudSession();
		assertFalse(AppHelper.getCloudSession().isOnFamilyPraiseList(parents));
		// Following again raises no confirmation, so the test waits on the stub and the row with
		// no ok() step in between.
		click(row(list, R.id.home_list_0, 0).findViewById(R.id.family_praise_add));
		waitFor(() -> "N".equals(detail(parents, user(mine, 1)).discontinued));
		waitFor(() -> row(list, R.id.home_list_0, 0).findViewById(R.id.family_praise_cancel_ll).getVisibility() == View.VISIBLE);
	}

	@Test
	public void removeAConnectionAfterConfirming() {
		long mine = cloud.registerHome("北京", "123", FATHER);
		long parents = cloud.registerHome("上海", "456", GRANDPA);
		connect(mine, parents, 100, "父母家");
		FamilyListActivity list = familyList(login(mine, "123", 0));
		// A long press on my own home's picture must open no dialog; only a connected home can be
		// removed.
		row(list, R.id.home_list, 0).findViewById(R.id.home_acct_pic).performLongClick();
		assertFalse(dialogShowing());
		row(list, R.id.home_list_0, 0).findViewById(R.id.home_acct_pic).performLongClick();
		// Two alerts follow each other, the confirmation and then the success message, and each is
		// awaited before it is pressed.
		ok("取消连接?");
		ok("成功!");
		// Both the screen and the stub lose the connection; `headers` counts it in either
		// direction.
		assertEquals(0, ((LinearLayout) list.findViewById(R.id.home_list_0)).getChildCount());
		assertEquals(0, headers(mine));
	}

	@Test
	public void onlyAnAdminRemovesAConnection() {
		// A home of four members; logging in below with 3 instead of 0 as the last argument is
		// expected to give no right to remove.
		long mine = cloud.registerHome("北京", "123", FATHER, MOTHER, new String[] { "儿子", "王", "小" }, GRANDMA);
		long parents = cloud.registerHome("上海", "456", GRANDPA);
		connect(mine, parents, 100, "父母家");
		FamilyListActivity list = familyList(login(mine, "123", 3));
		row(list, R.id.home_list_0, 0).findViewById(R.id.home_acct_pic).performLongClick();
		// The refusal is a toast only: no dialog opens and the header stays in the stub.
		assertEquals("没有权限删除 此信息！", ShadowToast.getTextOfLatestToast());
		assertFalse(dialogShowing());
		assertEquals(1, headers(mine));
	}

	/**
	 * Taps the family list button in the contacts fragment and returns the screen started from
	 * main.
	 */
	static FamilyListActivity familyList(FamilyPlusActivity main) {
		click(main.contactMockupFragment.getView().findViewById(R.id.family_list));
		return next(main, FamilyListActivity.class);
	}

	/**
	 * LinearLayout returns null for an index past its last child.
	 */
	static View row(android.app.Activity a, int list, int i) {
		return ((LinearLayout) a.findViewById(list)).getChildAt(i);
	}

	/**
	 * The latest alert is null before any alert has been built, and a dismissed alert is still
	 * returned, so isShowing is checked as well.
	 */
	static boolean dialogShowing() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing();
	}

	/** Waits for the alert with the given message and presses its positive button. */
	static void ok(String message) {
		// Concatenating with "" turns the CharSequence message into a String; a null message
		// becomes "null" and so never matches.
		waitFor(() -> dialogShowing() && message.equals("" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		answer(DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * Presses the negative button of the latest alert without waiting for it.
	 */
	static void no() {
		answer(DialogInterface.BUTTON_NEGATIVE);
	}

	/**
	 * Person numbers start at 1, as `connect` uses `user(from, 1)` for the first member.
	 */
	static long user(long home, int personNo) {
		return cloud.person(home, personNo).userId;
	}

	/**
	 * Counts every header that has the home on either side, whichever home made the request.
	 */
	static int headers(long home) {
		int n = 0;
		for (CloudState.FamilyHeader h : cloud.headers())
			if (h.homeAcctFrom == home || h.homeAcctTo == home)
				n++;
		return n;
	}

	/**
	 * Returns null when no detail matches the home and user pair.
	 */
	static CloudState.FamilyDetail detail(long home, long userId) {
		for (CloudState.FamilyDetail d : cloud.details())
			if (d.homeAcctNo == home && d.userId == userId)
				return d;
		return null;
	}

	/** A request from the first member of one home, approved by the first member of the other, as the app calls them. */
	static void connect(long from, long to, int type, String name) {
		// One map serves both calls and is cleared between them, so no request field leaks into
		// the approval.
		Map<String, String> f = new HashMap<String, String>();
		f.put("homeAcctFrom", "" + from);
		f.put("homeAcctTo", "" + to);
		f.put("familyTypeTo", "" + type);
		f.put("requestRef", name);
		// Each stub call runs as the given user id, and its reply must contain "success".
		assertTrue(cloud.call(URIs.CONNECTION_REQUEST_ADD, f, user(from, 1)).contains("success"));
		f.clear();
		// The approval names both homes in a JSON object built by string concatenation.
		f.put("approve_json_family_header", "{\"homeAcctFrom\":" + from + ",\"homeAcctTo\":" + to + "}");
		assertTrue(cloud.call(URIs.CONNECTION_REQUEST_APPROVE, f, user(to, 1)).contains("success"));
	}
}
