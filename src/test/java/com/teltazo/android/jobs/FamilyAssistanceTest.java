/*
 * Checks how my home helps manage a connected relative's home. relatives() builds the two homes
 * with an approved connection, and helpThere() marks my first member as a helper there through
 * FAMILY_ADMIN_CANCEL with restricted "Y". Each test opens the assistance screen from the contacts
 * tab and checks one thing: taking on or giving up help, opening the helped home's card and acting
 * as its member, turning assistance off in that home's editor, or closing the helped account while
 * my own login stays. The restricted flag read back from the cloud links each screen action to the
 * stored state.
 */
package com.teltazo.android.jobs;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.teltazo.android.jobs.FamilyListTest.detail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import com.teltazo.android.R;
import com.teltazo.android.service.ws.URIs;
import com.teltazo.android.ux.FamilyPlusActivity;
import com.teltazo.android.ux.contact.ContactHomeActivity;
import com.teltazo.android.ux.contact.ContactHomeEditorActivity;
import com.teltazo.android.ux.contact.FamilyAssistanceActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Helping manage a relative's home. */
public class FamilyAssistanceTest extends HomeJobs {

	/** My home (the first) joined to grandpa's home (the second); the relation is approved there. */
	private static long[] relatives() {
		long mine = family();
		// Their home is registered as role, surname and given name for 爷爷 and 奶奶, with password
		// 654321.
		long theirs = cloud.registerHome("上海", "654321", new String[] { "爷爷", "王", "老" }, new String[] { "奶奶", "张", "老" });
		Map<String, String> form = new HashMap<String, String>();
		form.put("homeAcctFrom", "" + mine);
		form.put("homeAcctTo", "" + theirs);
		// Type "1" and the 父亲 role go with my request; their first member then approves it through
		// a JSON header naming both accounts.
		form.put("familyTypeTo", "1");
		form.put("homeRoleFrom", "父亲");
		form.put("requestRef", "爸爸");
		// The request is sent as my first member and must succeed before the approval.
		assertTrue(cloud.call(URIs.CONNECTION_REQUEST_ADD, form, cloud.person(mine, 1).userId).contains("success"));
		form.clear();
		form.put("approve_json_family_header", "{\"homeAcctFrom\":" + mine + ",\"homeAcctTo\":" + theirs + "}");
		assertTrue(cloud.call(URIs.CONNECTION_REQUEST_APPROVE, form, cloud.person(theirs, 1).userId).contains("success"));
		return new long[] { mine, theirs };
	}

	/**
	 * Opens the assistance screen from the contacts tab and returns it.
	 */
	private static FamilyAssistanceActivity assistance(FamilyPlusActivity main) {
		click(contacts(main).findViewById(R.id.family_assistance));
		return next(main, FamilyAssistanceActivity.class);
	}

	@Test
	public void takeOnAndGiveUpHelping() {
		long[] homes = relatives();
		long me = cloud.person(homes[0], 1).userId;
		FamilyAssistanceActivity screen = assistance(login(homes[0], "123456", 0));
		LinearLayout list = screen.findViewById(R.id.home_list);
		// relatives() alone does not make me a helper, so the list starts empty.
		assertEquals(0, list.getChildCount());
		click(screen.findViewById(R.id.family_assitance_add));
		LinearLayout offered = popup().getContentView().findViewById(R.id.family_list_pop);
		// The add popup offers exactly one home, the approved relative's.
		assertEquals(1, offered.getChildCount());
		click(offered.getChildAt(0).findViewById(R.id.family_select));
		// The row appears only after the cloud replies, and choosing a home closes the popup.
		waitFor(() -> list.getChildCount() == 1);
		assertFalse(popupShowing());
		assertEquals("帐  号  ：" + homes[1], text(list.getChildAt(0), R.id.home_acct_no));
		// Taking on help stores restricted "Y" on the relatives' detail kept for my user.
		assertEquals("Y", detail(homes[1], me).restricted);
		// nothing is left to take on
		click(screen.findViewById(R.id.family_assitance_add));
		// With the only connected home already helped, a second add only toasts "没有需帮助的家园！".
		assertEquals("没有需帮助的家园！", toast());

		// Giving up asks "取消家园互助?"; declining keeps "Y", and accepting removes the row and stores
		// "N".
		click(list.getChildAt(0).findViewById(R.id.family_admin_cancel));
		assertEquals("取消家园互助?", dialogText());
		answer(BUTTON_NEGATIVE);
		assertEquals("Y", detail(homes[1], me).restricted);
		click(list.getChildAt(0).findViewById(R.id.family_admin_cancel));
		answer(BUTTON_POSITIVE);
		waitFor(() -> list.getChildCount() == 0);
		assertEquals("N", detail(homes[1], me).restricted);
	}

	@Test
	public void manageAssistedHome() {
		long[] homes = relatives();
		// Help is set in the cloud before login, so the list has the helped home at once.
		helpThere(homes);
		FamilyPlusActivity main = login(homes[0], "123456", 0);
		FamilyAssistanceActivity screen = assistance(main);
		LinearLayout list = screen.findViewById(R.id.home_list);
		click(list.getChildAt(0).findViewById(R.id.home_detail_desc));
		ContactHomeActivity card = next(screen, ContactHomeActivity.class);
		assertEquals("帐号 ：" + homes[1], text(card, R.id.home_acct_no));
		// A helped home's card hides add_new_person and shows its two members.
		assertEquals(View.GONE, card.findViewById(R.id.add_new_person).getVisibility());
		assertEquals(2, rows(card));
		// Going back from the card leaves the assistance screen open with its row.
		click(card.findViewById(R.id.back));
		returnTo(screen, card);
		assertFalse(screen.isFinishing());
		assertEquals(1, list.getChildCount());

		click(list.getChildAt(0).findViewById(R.id.home_detail_pic));
		ContactHomeActivity again = next(screen, ContactHomeActivity.class);
		// Acting as row 1, 奶奶, finishes both the card and the assistance screen, and the contacts
		// tab then names 奶奶 with the "@模拟中" mark.
		click(row(again, 1).findViewById(R.id.home_person_mockup));
		waitFor(() -> dialogText().equals("成功模拟当前角色!"));
		answer(BUTTON_POSITIVE);
		returnTo(screen, again);
		assertTrue(screen.isFinishing());
		assertEquals("当前角色  [ 奶奶 ]  @模拟中 ", text(contacts(main), R.id.current_user_desc));
	}

	@Test
	public void cardClosesOnceHelpIsTurnedOff() {
		long[] homes = relatives();
		helpThere(homes);
		FamilyPlusActivity main = login(homes[0], "123456", 0);
		FamilyAssistanceActivity screen = assistance(main);
		LinearLayout list = screen.findViewById(R.id.home_list);
		// turning off help for their home ends mine, so its card closes
		click(list.getChildAt(0).findViewById(R.id.home_detail_pic));
		ContactHomeActivity closing = next(screen, ContactHomeActivity.class);
		click(closing.findViewById(R.id.home_detail_desc));
		ContactHomeEditorActivity editor = next(closing, ContactHomeEditorActivity.class);
		type(editor.findViewById(R.id.telNo), "021-1");
		// Their password 654321 satisfies the editor's 6 to 12 character rule; the click then
		// unchecks family assistance.
		type(editor.findViewById(R.id.homePassword), "654321");
		editor.findViewById(R.id.enableFamilyAssistance).performClick();
		click(editor.findViewById(R.id.editDetail));
		waitFor(() -> dialogText().equals("修改成功!"));
		answer(BUTTON_POSITIVE);
		returnTo(closing, editor);
		// Unchecking it stores restricted "Y" on their home, closes the card and empties the
		// assistance list.
		assertTrue(closing.isFinishing());
		assertEquals("Y", cloud.home(homes[1]).restricted);
		returnTo(screen, closing);
		assertEquals(0, list.getChildCount());
	}

	@Test
	public void closingAHelpedHomeLeavesMineLoggedIn() {
		long[] homes = relatives();
		helpThere(homes);
		FamilyPlusActivity main = login(homes[0], "123456", 0);
		FamilyAssistanceActivity screen = assistance(main);
		click(((LinearLayout) screen.findViewById(R.id.home_list)).getChildAt(0).findViewById(R.id.home_detail_pic));
		ContactHomeActivity card = next(screen, ContactHomeActivity.class);
		// The long press closes the helped home's account, not mine.
		card.findViewById(R.id.home_edit_tip).performLongClick();
		answer(BUTTON_POSITIVE);
		waitFor(() -> dialogText().equals("成功!"));
		answer(BUTTON_POSITIVE);
		assertTrue(cloud.home(homes[1]).deleteDate != null);
		new android.app.Instrumentation().callActivityOnResume(main);
		assertFalse("no 帐号已删除 on the main screen", ShadowDialog.getLatestDialog().isShowing());
		assertNull(cloud.home(homes[0]).deleteDate);
	}

	/** Has the first member of my home help manage the relatives' home. */
	private static void helpThere(long[] homes) {
		// Sends FAMILY_ADMIN_CANCEL as my first member with restricted "Y" for their home, the
		// same flag that taking on help through the screen stores.
		Map<String, String> form = new HashMap<String, String>();
		long me = cloud.person(homes[0], 1).userId;
		form.put("homeAcctNo", "" + homes[1]);
		form.put("userId", "" + me);
		form.put("restricted", "Y");
		assertTrue(cloud.call(URIs.FAMILY_ADMIN_CANCEL, form, me).contains("success"));
	}
}
