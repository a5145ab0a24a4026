/*
 * Checks the card of the user's own home: the home and its member rows, the home and member
 * editors with their field checks, adding a member and dropping one that was never saved, acting
 * as another member and stopping, refusal for a login without admin rights, an SMS invitation and
 * closing the account. Most tests build a home with family(), log in and open the card with
 * myHome; editors report back to the card through returnTo before the card is checked. Each test
 * compares the screen with the cloud stub's state and often with the local FamilyService data as
 * well.
 */
package com.teltazo.android.jobs;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.LoginHelper;
import com.teltazo.android.service.ws.URIs;
import com.teltazo.android.ux.FamilyPlusActivity;
import com.teltazo.android.ux.contact.ContactHomeActivity;
import com.teltazo.android.ux.contact.ContactHomeEditorActivity;
import com.teltazo.android.ux.contact.ContactPersonEditorActivity;
import com.teltazo.android.ux.im.PrivateSmsMessaging;
import com.teltazo.sqlite.service.FamilyService;

import cloudstub.CloudState;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;

/** My home's card, its editors, the member rows and the account's closing. */
public class ContactHomeTest extends HomeJobs {

	@Test
	public void viewMyHomeCard() {
		long home = family();
		// a daughter added from another phone, with her photo: only the CDN has it
		Map<String, String> form = new HashMap<String, String>();
		// Registers member 5, a daughter with phone 139, as if from another phone; with
		// creating_photos set to "Y" the cloud gives her a headerImg number, which the upload
		// below targets.
		form.put("creating_json_persons", "[{\"homeAcctNo\":" + home
				+ ",\"personNo\":5,\"roleName\":\"女儿\",\"lastName\":\"王\",\"firstName\":\"丫\",\"phoneNo\":\"139\"}]");
		form.put("creating_photos", "Y");
		cloud.call(URIs.REGISTER_ADD_PERSON, form, cloud.person(home, 1).userId);
		// A hand-built upload of her photo: fileNo is her headerImg, refNo is her person number 5,
		// and the comment is "Creating".
		CloudState.Call upload = new CloudState.Call();
		upload.form.put("homeAcctNo", "" + home);
		upload.form.put("fileNo", "" + cloud.person(home, 5).headerImg);
		upload.form.put("refNo", "5");
		upload.form.put("comment", "Creating");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 20 by 20 PNG; its width of 20 is what the later wait checks, proving the card loaded
		// this uploaded image from the cloud.
		Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		upload.file = png.toByteArray();
		assertTrue(cloud.invoke(URIs.CART_uploadCloudFileUrl, upload).contains("success"));

		ContactHomeActivity card = myHome(login(home, "123456", 0));
		assertEquals("帐号 ：" + home, text(card, R.id.home_acct_no));
		assertEquals("北京", text(card, R.id.home_loc_name));
		// The label is "云家园开始于 ：" followed by the entry date as yyyy-MM-dd; startsWith allows more
		// text after the date.
		assertTrue(text(card, R.id.home_create_date).startsWith("云家园开始于 ：" + new SimpleDateFormat("yyyy-MM-dd").format(cloud.home(home).entryDate)));
		assertEquals("3", text(card, R.id.folder_total_cnt));
		// Five rows, with the daughter as the last one, index 4.
		assertEquals(5, rows(card));
		assertEquals("角色 ：女儿", text(row(card, 4), R.id.home_person_role));
		assertEquals("姓名 ：王丫", text(row(card, 4), R.id.home_person_name));
		assertEquals("电话 ：139", text(row(card, 4), R.id.home_person_tel));
		// The logged-in member's own row shows "我！" where other members' rows offer acting as them
		// (compare "轻触 模拟" in addMember).
		assertEquals("我！", text(row(card, 0), R.id.home_person_mockup));
		ImageView photo = row(card, 4).findViewById(R.id.home_person_pic);
		waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 20);
		// A plain tap on the edit tip only toasts a hint; a long press on it closes the account
		// (see closeMyHomeAccount).
		click(card.findViewById(R.id.home_edit_tip));
		assertEquals("可编辑详细资料！", toast());
	}

	@Test
	public void editHomeDetailsWithHeaderPhoto() {
		long home = family();
		ContactHomeActivity card = myHome(login(home, "123456", 0));
		click(card.findViewById(R.id.home_detail_desc));
		ContactHomeEditorActivity editor = next(card, ContactHomeEditorActivity.class);
		type(editor.findViewById(R.id.telNo), "010-5555");
		type(editor.findViewById(R.id.homeAddr), "长安街1号");
		CompoundButton assistance = editor.findViewById(R.id.enableFamilyAssistance);
		// Family assistance starts checked; unchecking it here makes the cloud store restricted as
		// "Y".
		assertTrue(assistance.isChecked());
		assistance.performClick();
		assertFalse(assistance.isChecked());
		pickPhoto(editor);
		click(editor.findViewById(R.id.editDetail));
		// The save goes to the cloud first, so the success dialog is polled for.
		waitFor(() -> dialogText().equals("修改成功!"));
		answer(BUTTON_POSITIVE);
		// The editor's result is handed back to the card, which then shows the new phone number
		// and address.
		returnTo(card, editor);
		assertEquals("电话 ：010-5555", text(card, R.id.home_tel));
		assertEquals("地址 ：长安街1号", text(card, R.id.home_addr));
		CloudState.HomeAccount a = cloud.home(home);
		assertEquals("010-5555", a.phoneNo);
		assertEquals("Y", a.restricted);
		assertTrue(cloud.file(a.headerImg).data.length > 0);
		// The local FamilyService copy holds the same header image number as the cloud, so the
		// photo was saved on both sides.
		assertEquals(a.headerImg, new FamilyService(card).getHomeInfo(home).getHomeAccount().getHeaderImg().longValue());
		// saved again unchanged, nothing is sent
		click(card.findViewById(R.id.home_detail_desc));
		ContactHomeEditorActivity again = next(card, ContactHomeEditorActivity.class);
		// Saving again with no edits gives "数据没有修改！" and sends nothing.
		click(again.findViewById(R.id.editDetail));
		assertEquals("数据没有修改！", dialogText());
	}

	@Test
	public void homeEditorChecksItsFields() {
		long home = family();
		ContactHomeActivity card = myHome(login(home, "123456", 0));
		click(card.findViewById(R.id.home_detail_pic));
		ContactHomeEditorActivity editor = next(card, ContactHomeEditorActivity.class);
		// A lone space counts as an empty location. Checks run in this order: location, then
		// phone, then a 6 to 12 character password; "12345" has 5 characters and fails the last.
		type(editor.findViewById(R.id.locName), " ");
		click(editor.findViewById(R.id.editDetail));
		assertEquals("地区不能为空", dialogText());
		type(editor.findViewById(R.id.locName), "天津");
		click(editor.findViewById(R.id.editDetail));
		assertEquals("请输入电话号码", dialogText());
		type(editor.findViewById(R.id.telNo), "022-1");
		type(editor.findViewById(R.id.homePassword), "12345");
		click(editor.findViewById(R.id.editDetail));
		assertEquals("请输入 6-12位  验证码", dialogText());
		// Each failed check stops before sending, so the cloud still has the old location.
		assertEquals("北京", cloud.home(home).locName);
	}

	@Test
	public void editMember() {
		long home = family();
		ContactHomeActivity card = myHome(login(home, "123456", 0));
		click(row(card, 1).findViewById(R.id.person_detail_desc));
		ContactPersonEditorActivity editor = next(card, ContactPersonEditorActivity.class);
		// An existing member's editor is titled "成员资料"; a new member's editor is titled "新成员" (see
		// addMember).
		assertEquals("成员资料", text(editor, R.id.title));
		type(editor.findViewById(R.id.firstName), "丽");
		type(editor.findViewById(R.id.telNo), "13700000002");
		// Six characters, inside the 6 to 12 range the editor requires.
		type(editor.findViewById(R.id.personPassword), "abcdef");
		click(editor.findViewById(R.id.editDetail));
		waitFor(() -> dialogText().equals("修改成功!"));
		answer(BUTTON_POSITIVE);
		returnTo(card, editor);
		// The name row joins the unchanged surname 李 and the new given name 丽.
		assertEquals("姓名 ：李丽", text(row(card, 1), R.id.home_person_name));
		assertEquals("电话 ：13700000002", text(row(card, 1), R.id.home_person_tel));
		CloudState.HomePerson mum = cloud.person(home, 2);
		assertEquals("丽", mum.firstName);
		// A password set in the member editor becomes member 2's login password in the cloud.
		assertEquals("abcdef", cloud.login(mum.userId).password);
	}

	@Test
	public void memberEditorChecksItsFields() {
		long home = family();
		ContactHomeActivity card = myHome(login(home, "123456", 0));
		click(row(card, 1).findViewById(R.id.person_detail_pic));
		ContactPersonEditorActivity editor = next(card, ContactPersonEditorActivity.class);
		// With nothing changed, the first save only reports "数据没有修改！".
		click(editor.findViewById(R.id.editDetail));
		assertEquals("数据没有修改！", dialogText());
		type(editor.findViewById(R.id.personPassword), "abc");
		click(editor.findViewById(R.id.editDetail));
		assertEquals("请输入 6-12位 密码！", dialogText());
		type(editor.findViewById(R.id.lastName), "");
		type(editor.findViewById(R.id.firstName), " ");
		// The password is still "abc" here, yet the name message wins, so names are checked before
		// the password.
		click(editor.findViewById(R.id.editDetail));
		assertEquals("姓名不能为空", dialogText());
		// None of the refused saves reached the cloud: member 2's password is still empty.
		assertEquals("", cloud.login(cloud.person(home, 2).userId).password);
	}

	@Test
	public void addMember() {
		// Each array is role, surname and given name.
		long home = cloud.registerHome("北京", "123456", new String[] { "父亲", "王", "大" }, new String[] { "母亲", "李", "小" });
		ContactHomeActivity card = myHome(login(home, "123456", 0));
		click(card.findViewById(R.id.add_new_person));
		View pop = popup().getContentView();
		// The role spinner is the first child of spinner_container; index 1 is 母亲, who already
		// exists, so the choice is refused and no editor starts.
		Spinner roles = (Spinner) ((LinearLayout) pop.findViewById(R.id.spinner_container)).getChildAt(0);
		roles.setSelection(1);
		click(pop.findViewById(R.id.submit));
		assertEquals("母亲 已存在!", dialogText());
		answer(BUTTON_NEGATIVE);
		assertNull(shadowOf(card).getNextStartedActivity());
		// Index 4 is a free role; the editor below shows it as 爷爷.
		roles.setSelection(4);
		click(pop.findViewById(R.id.submit));
		assertFalse(popupShowing());
		ContactPersonEditorActivity editor = next(card, ContactPersonEditorActivity.class);
		assertEquals("新成员", text(editor, R.id.title));
		assertEquals("爷爷", text(editor, R.id.role));
		// The editor opens with name fields that the test blanks; a blank name is refused with
		// "姓名不能为空".
		type(editor.findViewById(R.id.lastName), "");
		type(editor.findViewById(R.id.firstName), "");
		click(editor.findViewById(R.id.editDetail));
		assertEquals("姓名不能为空", dialogText());
		type(editor.findViewById(R.id.lastName), "王");
		type(editor.findViewById(R.id.firstName), "爷");
		pickPhoto(editor);
		click(editor.findViewById(R.id.editDetail));
		waitFor(() -> dialogText().equals("修改成功!"));
		answer(BUTTON_POSITIVE);
		returnTo(card, editor);
		// Two registered members plus the new one make three rows.
		assertEquals(3, rows(card));
		assertEquals("姓名 ：王爷", text(row(card, 2), R.id.home_person_name));
		// A saved member who is not me gets the "轻触 模拟" prompt for acting as them.
		assertEquals("轻触 模拟", text(row(card, 2), R.id.home_person_mockup));
		// The new member becomes person 3 in the cloud, with the chosen role and the uploaded
		// photo.
		CloudState.HomePerson grandpa = cloud.person(home, 3);
		assertEquals("爷爷", grandpa.roleName);
		assertTrue(cloud.file(grandpa.headerImg).data.length > 0);
		// The local list's third member carries the cloud's new user id.
		assertEquals(grandpa.userId, new FamilyService(card).getHomeInfo(home).getHomePersonList().get(2).getUserId().longValue());
	}

	@Test
	public void dropMemberNotCreatedYet() {
		long home = cloud.registerHome("北京", "123456", new String[] { "父亲", "王", "大" }, new String[] { "母亲", "李", "小" });
		ContactHomeActivity card = myHome(login(home, "123456", 0));
		click(card.findViewById(R.id.add_new_person));
		click(popup().getContentView().findViewById(R.id.submit));
		ContactPersonEditorActivity editor = next(card, ContactPersonEditorActivity.class);
		// Leaving the new-member editor by back without saving still leaves a row at index 2,
		// shown as a placeholder.
		click(editor.findViewById(R.id.back));
		returnTo(card, editor);
		View placeholder = row(card, 2).findViewById(R.id.home_person_mockup);
		assertEquals("暂不, 建立当前角色！", ((android.widget.TextView) placeholder).getText().toString());
		// The placeholder is already part of the local person list, which counts 3.
		assertEquals(3, new FamilyService(card).getHomeInfo(home).getHomePersonList().size());
		click(placeholder);
		// Tapping the placeholder asks for confirmation; declining keeps all three rows and
		// accepting drops it, leaving 2 rows locally and 2 persons in the cloud.
		assertEquals("暂不, 建立当前角色 ?", dialogText());
		answer(BUTTON_NEGATIVE);
		assertEquals(3, rows(card));
		click(placeholder);
		answer(BUTTON_POSITIVE);
		assertEquals(2, rows(card));
		assertEquals(2, new FamilyService(card).getHomeInfo(home).getHomePersonList().size());
		assertEquals(2, cloud.persons(home).size());
	}

	@Test
	public void actAsAnotherMember() {
		long home = family();
		FamilyPlusActivity main = login(home, "123456", 0);
		ContactHomeActivity card = myHome(main);
		// Tapping member 2's mockup slot makes the session act as that member once the cloud
		// replies.
		click(row(card, 1).findViewById(R.id.home_person_mockup));
		waitFor(() -> dialogText().equals("成功模拟当前角色!"));
		answer(BUTTON_POSITIVE);
		// The card finishes with isMockup set to true in its result, and the session's current
		// user becomes member 2.
		assertTrue(card.isFinishing());
		assertTrue(shadowOf(card).getResultIntent().getBooleanExtra("isMockup", false));
		assertEquals(cloud.person(home, 2).userId, AppHelper.getCloudSession().getCurrentUserInfo().getUserId().longValue());
		View tab = contacts(main);
		// The contacts tab updates later, so the wait comes first; it then shows the "@模拟中" mark
		// and the logout button reads "取消模拟 ".
		waitFor(() -> text(tab, R.id.current_user_desc).contains("@模拟中"));
		assertEquals("当前角色  [ 母亲 ]  @模拟中 ", text(tab, R.id.current_user_desc));
		assertEquals("取消模拟 ", text(tab, R.id.fcp_logout));
		// The local photo fragment shows the is_mockuping mark while acting.
		View mark = main.localPhotoIndexFragment.getView().findViewById(R.id.is_mockuping);
		assertEquals(View.VISIBLE, mark.getVisibility());
	}

	@Test
	public void stopActingAsAnotherMember() {
		long home = family();
		FamilyPlusActivity main = login(home, "123456", 0);
		ContactHomeActivity card = myHome(main);
		click(row(card, 1).findViewById(R.id.home_person_mockup));
		waitFor(() -> dialogText().equals("成功模拟当前角色!"));
		answer(BUTTON_POSITIVE);
		View tab = contacts(main);
		// while acting, Close only reminds to stop first
		click(tab.findViewById(R.id.fcp_close));
		// Closing is refused with this toast until acting stops.
		assertEquals("取消模拟 ！", toast());
		// While acting, the logout button stops acting instead of logging out; its label goes back
		// to "退出 " and the session returns to member 1.
		click(tab.findViewById(R.id.fcp_logout));
		waitFor(() -> text(tab, R.id.fcp_logout).equals("退出 "));
		assertEquals("当前角色  [ 父亲 ]  ", text(tab, R.id.current_user_desc));
		assertEquals(cloud.person(home, 1).userId, AppHelper.getCloudSession().getCurrentUserInfo().getUserId().longValue());
		assertFalse(AppHelper.getCloudSession().isMockuping());
		assertEquals(1, main.getActionBar().getSelectedNavigationIndex());
		assertEquals(View.GONE, main.localPhotoIndexFragment.getView().findViewById(R.id.is_mockuping).getVisibility());
	}

	@Test
	public void cardRowsNeedAnAdmin() {
		long home = family();
		// With the last login argument 3, every admin action on the card is refused with "没有权限！".
		ContactHomeActivity card = myHome(login(home, "123456", 3));
		click(card.findViewById(R.id.home_detail_pic));
		assertEquals("没有权限！", toast());
		click(row(card, 0).findViewById(R.id.person_detail_desc));
		assertEquals("没有权限！", toast());
		click(row(card, 0).findViewById(R.id.home_person_sms_send));
		assertEquals("没有权限！", toast());
		click(row(card, 0).findViewById(R.id.home_person_mockup));
		assertEquals("没有权限！", toast());
		// A long press on the edit tip is refused too: no screen starts and the home gets no
		// deleteDate.
		card.findViewById(R.id.home_edit_tip).performLongClick();
		assertEquals("没有权限删除 此信息！", toast());
		assertNull(shadowOf(card).getNextStartedActivity());
		assertNull(cloud.home(home).deleteDate);
	}

	@Test
	public void inviteMemberBySms() {
		long home = family();
		ContactHomeActivity card = myHome(login(home, "123456", 0));
		click(row(card, 1).findViewById(R.id.home_person_sms_send));
		PrivateSmsMessaging sms = next(card, PrivateSmsMessaging.class);
		// The prefilled invitation holds the account number and, as its code, 123456, the password
		// used to log in.
		String content = "帐  号 : " + home + " , 验证码: 123456 ";
		assertEquals(content, text(sms, R.id.sms_content));
		// An empty recipient is checked before an empty content.
		click(sms.findViewById(R.id.sms_send_message));
		assertEquals("请输入号码.", toast());
		type(sms.findViewById(R.id.sms_recipient), "13800000000");
		type(sms.findViewById(R.id.sms_content), "");
		click(sms.findViewById(R.id.sms_send_message));
		assertEquals("请填写内容.", toast());
		type(sms.findViewById(R.id.sms_content), content);
		smsService();
		click(sms.findViewById(R.id.sms_send_message));
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13800000000", sent.getDestinationAddress());
		// The sent text is the APP_URL_MI link, a newline, then the typed content.
		assertTrue(sent.getText().endsWith(URIs.APP_URL_MI + "\n" + content));
		// Fires the sent PendingIntent with RESULT_OK to report a delivered SMS; its checked
		// exception is wrapped because the test method declares none.
		try {
			sent.getSentIntent().send(sms, Activity.RESULT_OK, null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// After the report, the status reads "发送成功!" and the content field is cleared.
		waitFor(() -> text(sms, R.id.sms_status).equals("发送成功!"));
		assertEquals("", text(sms, R.id.sms_content));
	}

	@Test
	public void closeMyHomeAccount() {
		long home = family();
		FamilyPlusActivity main = login(home, "123456", 0);
		ContactHomeActivity card = myHome(main);
		// A long press on the edit tip asks "取消 当前帐号?"; declining leaves deleteDate null.
		card.findViewById(R.id.home_edit_tip).performLongClick();
		assertEquals("取消 当前帐号?", dialogText());
		answer(BUTTON_NEGATIVE);
		assertNull(cloud.home(home).deleteDate);
		card.findViewById(R.id.home_edit_tip).performLongClick();
		answer(BUTTON_POSITIVE);
		// After accepting, the cloud answers "成功!", the card finishes and the home gets a
		// deleteDate.
		waitFor(() -> dialogText().equals("成功!"));
		answer(BUTTON_POSITIVE);
		assertTrue(card.isFinishing());
		assertTrue(cloud.home(home).deleteDate != null);
		// back on the main screen
		new android.app.Instrumentation().callActivityOnResume(main);
		// On resume the main screen sees its account was deleted and asks the user to leave the
		// app.
		assertEquals("帐号已删除， 请退出应用！", dialogText());
		answer(BUTTON_POSITIVE);
		assertRestartedIntoSplash();
		// Login info is cleared: homeAcctNo is 0 and home_acct is stored as "", because the
		// default "x" would show if the key were missing.
		assertEquals(0, LoginHelper.getLoginInfo().homeAcctNo);
		assertEquals("", main.getSharedPreferences("login", 0).getString("home_acct", "x"));
	}
}
