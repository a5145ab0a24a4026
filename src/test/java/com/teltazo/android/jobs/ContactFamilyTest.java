/*
 * Drives a logged-in user from the family list into a connected home's detail screen and checks
 * what it shows: the home's name, location, account, counts and member rows. Tests then rename
 * that home and nickname its members through popups that reject blank input, and long-press a
 * member for a photo pager. A last test uses the contact popup to call and message members.
 * parentsDetail fills the shared fields mine, parents and list, so every test that reads them must
 * call it first.
 */
package com.teltazo.android.jobs;

import static com.teltazo.android.jobs.FamilyListTest.FATHER;
import static com.teltazo.android.jobs.FamilyListTest.GRANDMA;
import static com.teltazo.android.jobs.FamilyListTest.GRANDPA;
import static com.teltazo.android.jobs.FamilyListTest.MOTHER;
import static com.teltazo.android.jobs.FamilyListTest.connect;
import static com.teltazo.android.jobs.FamilyListTest.detail;
import static com.teltazo.android.jobs.FamilyListTest.familyList;
import static com.teltazo.android.jobs.FamilyListTest.row;
import static com.teltazo.android.jobs.FamilyListTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teltazo.android.AppTest;
import com.teltazo.android.R;
import com.teltazo.android.app.PreferencesData;
import com.teltazo.android.service.ws.URIs;
import com.teltazo.android.ux.FamilyPlusActivity;
import com.teltazo.android.ux.contact.ContactFamilyActivity;
import com.teltazo.android.ux.contact.FamilyListActivity;
import com.teltazo.android.ux.im.PrivateLettersDetailActivity;
import com.teltazo.android.ux.im.PrivateSmsMessaging;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A connected home's details, my names for it and its members, its photos, the contact popup and calls. */
public class ContactFamilyTest extends AppTest {
	/**
	 * Account numbers of my home and the connected parents' home; both stay 0 until parentsDetail
	 * runs.
	 */
	long mine, parents;
	/**
	 * The list screen the detail was opened from; renameTheHomeForMyself passes the detail's
	 * result back to it to see the row change.
	 */
	FamilyListActivity list;

	/**
	 * Registers two homes, connects mine to parents under the name "父母家", marks that connection as
	 * just added, logs into mine and taps the detail picture of the only row in home_list_0,
	 * returning the detail screen that tap opened.
	 */
	ContactFamilyActivity parentsDetail() {
		mine = cloud.registerHome("北京", "123", FATHER);
		parents = cloud.registerHome("上海", "456", GRANDPA, GRANDMA);
		connect(mine, parents, 100, "父母家");
		// Stores the current time as the connection's added mark; the first test then expects it
		// read back as 0, so opening the detail clears it.
		PreferencesData.setConnectionAdded("" + parents, System.currentTimeMillis());
		list = familyList(login(mine, "123", 0));
		click(row(list, R.id.home_list_0, 0).findViewById(R.id.home_detail_pic));
		return next(list, ContactFamilyActivity.class);
	}

	@Test
	public void detailShowsTheHomeAndTheMembersConnectedToMe() {
		ContactFamilyActivity d = parentsDetail();
		// Once the detail has been opened, the row's name is drawn in the marketcomments color and
		// the added mark reads back as the default 0.
		assertEquals(list.getResources().getColor(R.color.marketcomments),
				((TextView) row(list, R.id.home_list_0, 0).findViewById(R.id.home_loc_name)).getCurrentTextColor());
		assertEquals(0L, PreferencesData.getConnectionAdded("" + parents, 0L));
		assertEquals("父母家", text(d.getWindow().getDecorView(), R.id.title));
		assertEquals("上海", text(d.getWindow().getDecorView(), R.id.home_loc_name));
		// The account label is "帐号 ：" with a full-width colon, followed by the account number.
		assertEquals("帐号 ：" + parents, text(d.getWindow().getDecorView(), R.id.home_acct_no));
		assertEquals("3", text(d.getWindow().getDecorView(), R.id.folder_total_cnt));
		LinearLayout persons = d.findViewById(R.id.home_person_list);
		// The parents' home was registered with two members, GRANDPA and GRANDMA, so two person
		// rows are built.
		assertEquals(2, persons.getChildCount());
		assertEquals("爸爸", text(persons.getChildAt(0), R.id.home_person_role));
	}

	@Test
	public void renameTheHomeForMyself() {
		ContactFamilyActivity d = parentsDetail();
		click(d.findViewById(R.id.home_acct_pic));
		View pop = popup().getContentView();
		// A lone space is refused with "请输入名称！" just as an empty field would be, so the name is
		// trimmed before the empty check.
		type(pop.findViewById(R.id.family_name), " ");
		click(pop.findViewById(R.id.submit));
		assertEquals("请输入名称！", dialogText());
		type(pop.findViewById(R.id.family_name), "老家");
		click(pop.findViewById(R.id.submit));
		// The title changes only after the cloud replies, so the test polls instead of asserting
		// at once.
		waitFor(() -> "老家".equals(text(d.getWindow().getDecorView(), R.id.title)));
		// The name is stored on the parents' detail kept for my user, not on the parents' home, so
		// it is a name only for me.
		assertEquals("老家", detail(parents, user(mine, 1)).familyName);
		// Back finishes the detail with a result; handing that result to the list through
		// receiveResult is what makes the row show "老家 - 上海", my name then the location.
		d.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		shadowOf(list).receiveResult(d.getIntent(), shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		assertEquals("老家 - 上海", text(row(list, R.id.home_list_0, 0), R.id.home_loc_name));
	}

	@Test
	public void nicknameAMemberForMyself() {
		ContactFamilyActivity d = parentsDetail();
		LinearLayout persons = d.findViewById(R.id.home_person_list);
		// Child 1 is the second member of the parents' home.
		click(persons.getChildAt(1).findViewById(R.id.home_person_pic));
		View pop = popup().getContentView();
		// An empty nickname is refused with "请输入昵称" before anything is sent.
		type(pop.findViewById(R.id.person_nick), "");
		click(pop.findViewById(R.id.submit));
		assertEquals("请输入昵称", dialogText());
		type(pop.findViewById(R.id.person_nick), "老妈");
		click(pop.findViewById(R.id.submit));
		waitFor(() -> "老妈".equals(text(persons.getChildAt(1), R.id.home_person_role)));
		// Only containment is checked: the stored nickName holds "老妈" but may hold more. It is
		// keyed the other way round from the home's name, by my home and their member.
		assertTrue(detail(mine, user(parents, 2)).nickName.contains("老妈"));
	}

	@Test
	public void nicknameAMemberOfMyOwnHome() {
		long home = cloud.registerHome("北京", "123", FATHER, MOTHER);
		FamilyListActivity list = familyList(login(home, "123", 0));
		// For my own home the row sits in home_list, not home_list_0 as for a connected home.
		click(row(list, R.id.home_list, 0).findViewById(R.id.home_detail_pic));
		ContactFamilyActivity d = next(list, ContactFamilyActivity.class);
		LinearLayout persons = d.findViewById(R.id.home_person_list);
		click(persons.getChildAt(1).findViewById(R.id.home_person_pic));
		type(popup().getContentView().findViewById(R.id.person_nick), "老婆");
		click(popup().getContentView().findViewById(R.id.submit));
		waitFor(() -> "老婆".equals(text(persons.getChildAt(1), R.id.home_person_role)));
		// For a member of my own home the nickname lands on the cloud's person record itself, not
		// on a detail.
		assertTrue(cloud.person(home, 2).nickName.contains("老婆"));
	}

	@Test
	public void longPressShowsTheHeaderPhotosLarge() {
		ContactFamilyActivity d = parentsDetail();
		LinearLayout persons = d.findViewById(R.id.home_person_list);
		persons.getChildAt(1).findViewById(R.id.home_person_pic).performLongClick();
		// The photo popup appears only after loading, hence the wait.
		waitFor(() -> popupShowing());
		ViewPager pager = popup().getContentView().findViewById(R.id.viewpager);
		// The pager holds three pages and opens on index 2, the last of them.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void contactPopupReachesTheMembersAndCalls() {
		long home = cloud.registerHome("北京", "123", FATHER, MOTHER);
		// Gives member 2 of the new home a name and a phone number (with a dash and a space)
		// through FAMILY_UPDATE_PERSON, so that its row in the popup can be called.
		Map<String, String> f = new HashMap<String, String>();
		f.put("homeAcctNo", "" + home);
		f.put("personNo", "2");
		f.put("lastName", "李");
		f.put("firstName", "小");
		f.put("phoneNo", "0755-1234 5678");
		cloud.call(URIs.FAMILY_UPDATE_PERSON, f, user(home, 1));
		FamilyPlusActivity main = login(home, "123", 0);
		// The "my home" description on the IM index fragment opens the contact popup for my home.
		click(main.imIndexFragment.getView().findViewById(R.id.my_home_desc));
		View pop = popup().getContentView();
		assertEquals("我家", text(pop, R.id.contact_home_name));
		// The home itself has no phone number set, so calling it only toasts "没有这个 电话号码!".
		click(pop.findViewById(R.id.contact_home_call));
		assertEquals("没有这个 电话号码!", ShadowToast.getTextOfLatestToast());
		ListView members = pop.findViewById(R.id.contact_person_list_pop);
		// Builds the row for position 1 straight from the adapter, with no recycled view, and
		// clicks its buttons directly.
		View mother = members.getAdapter().getView(1, null, members);
		click(mother.findViewById(R.id.call));
		// Member 2 has the number set above, so the call goes ahead with the "呼叫 ... " toast.
		assertEquals("呼叫 ... ", ShadowToast.getTextOfLatestToast());
		click(mother.findViewById(R.id.sendMessage));
		// From the IM popup, sending a message opens PrivateSmsMessaging, with curHomePerson set
		// to that member's id as a string.
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals(PrivateSmsMessaging.class.getName(), sms.getComponent().getClassName());
		assertEquals("" + user(home, 2), sms.getStringExtra("curHomePerson"));
		// Tapping the popup's home title opens the home's detail screen, with curHomeAcct set to
		// the home's account.
		click(pop.findViewById(R.id.contact_home_title));
		assertEquals(home, next(main, ContactFamilyActivity.class).getIntent().getLongExtra("curHomeAcct", 0));

		// The same popup opened from the local photo fragment sends messages to
		// PrivateLettersDetailActivity instead, so the fragment that opens it decides the target
		// screen.
		View card = main.localPhotoIndexFragment.getView();
		click(card.findViewById(R.id.my_home_desc));
		members = popup().getContentView().findViewById(R.id.contact_person_list_pop);
		click(members.getAdapter().getView(1, null, members).findViewById(R.id.sendMessage));
		assertEquals(PrivateLettersDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
