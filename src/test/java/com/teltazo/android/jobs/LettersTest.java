package com.teltazo.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.app.Dialog;
import android.widget.Spinner;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.TextView;

import com.teltazo.android.AppTest;
import com.teltazo.android.R;
import com.teltazo.android.service.sync.CloudPullService;
import com.teltazo.android.service.sync.Constants;
import com.teltazo.android.service.ws.URIs;
import com.teltazo.android.ux.FamilyPlusActivity;
import com.teltazo.android.ux.im.PrivateLettersDetailActivity;
import com.teltazo.android.cloud.im.PrivatLetterSqliteDao;
import com.teltazo.cloud.vo.im.PrivateLetterEntity;

import cloudstub.CloudState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J56–J65: conversations, letters, voice letters and SMS. */
public class LettersTest extends AppTest {
	long a, b, userA, userB;

	/** Home A (two members) and home B, connected as relatives through the stand-in's request and approve routes. */
	private void twoHomes() {
		a = cloud.registerHome("北京", "123", new String[] { "爸爸", "王", "大" }, new String[] { "妈妈", "李", "小" });
		b = cloud.registerHome("上海", "456", new String[] { "父亲", "张", "三" });
		userA = cloud.person(a, 1).userId;
		userB = cloud.person(b, 1).userId;
		twoHomesConnect();
	}

	private void twoHomesConnect() {
		cloud.call(URIs.CONNECTION_REQUEST_ADD, form("homeAcctFrom", "" + a, "homeAcctTo", "" + b, "familyTypeTo", "101",
				"homeRoleFrom", "爸爸", "requestId", "" + userA, "requestRef", "亲戚"), userA);
		cloud.call(URIs.CONNECTION_REQUEST_APPROVE, form("approve_json_family_header",
				"{\"homeAcctFrom\":\"" + a + "\",\"homeAcctTo\":\"" + b + "\"}", "approve_json_family_detail", "[]"), userB);
	}

	private static Map<String, String> form(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	/** B's member writes to home A, as B's app does. */
	private void letterFromB(String text) {
		cloud.call(URIs.IM_SUBMIT_MESSAGE, form("homeAcctFrom", "" + b, "homeAcctTo", "" + a, "from", "" + userB, "to", "0",
				"message", text), userB);
	}

	/** Runs the syncs the app started (CloudPullService on its worker thread), as the device would, until each is done. */
	private static void runStartedSync() {
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (!i.getComponent().getClassName().equals(CloudPullService.class.getName()))
				continue;
			final boolean[] done = new boolean[1];
			BroadcastReceiver r = new BroadcastReceiver() {
				public void onReceive(Context c, Intent in) {
					done[0] |= in.getIntExtra(Constants.EXTENDED_DATA_STATUS, 0) == Constants.SYNC_STATE_ACTION_COMPLETE;
				}
			};
			IntentFilter f = new IntentFilter(Constants.BROADCAST_ACTION);
			f.addCategory(Intent.CATEGORY_DEFAULT);
			LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(r, f);
			Robolectric.buildIntentService(CloudPullService.class, i).create().startCommand(0, 1);
			waitFor(() -> done[0]);
			LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(r);
		}
	}

	private static FamilyPlusActivity imTab(FamilyPlusActivity main) {
		main.getActionBar().setSelectedNavigationItem(2);
		waitFor(() -> main.imIndexFragment.isVisible());
		return main;
	}

	@Test
	public void conversationsListShowsTheNewestLetterOfEachHome() {
		twoHomes();
		letterFromB("你好, 我们下周来北京看你们");
		FamilyPlusActivity main = login(a, "123", 0);
		runStartedSync();
		imTab(main);
		ListView list = main.findViewById(R.id.recent_letter_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("上海", ((TextView) row.findViewById(R.id.im_loc_name_from)).getText().toString());
		assertEquals("你好, 我们下周来北 ... ", ((TextView) row.findViewById(R.id.im_newest_msg)).getText().toString());
	}

	/** Logs in as A's first member, pulls the letters and opens the conversation with B from the IM tab. */
	private PrivateLettersDetailActivity openConversationWithB(FamilyPlusActivity[] mainOut) {
		FamilyPlusActivity main = login(a, "123", 0);
		runStartedSync();
		imTab(main);
		ListView list = main.findViewById(R.id.recent_letter_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		if (mainOut != null)
			mainOut[0] = main;
		return next(main, PrivateLettersDetailActivity.class);
	}

	private static String letterText(PrivateLettersDetailActivity detail, int row) {
		ListView letters = detail.findViewById(R.id.letter_list);
		android.view.View v = letters.getAdapter().getView(row + 1, null, letters);
		int id = v.findViewById(R.id.receive_letter).getVisibility() == android.view.View.VISIBLE ? R.id.receive_list_letter_message : R.id.send_list_letter_message;
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int letterCount(PrivateLettersDetailActivity detail) {
		ListView letters = detail.findViewById(R.id.letter_list);
		return letters.getAdapter().getCount() - letters.getHeaderViewsCount();
	}

	@Test
	public void openingAConversationShowsItsLettersAndPollsForNewOnes() {
		twoHomes();
		letterFromB("早上好");
		FamilyPlusActivity[] main = new FamilyPlusActivity[1];
		PrivateLettersDetailActivity detail = openConversationWithB(main);
		waitFor(() -> letterCount(detail) == 1);
		assertEquals("早上好", letterText(detail, 0));
		letterFromB("晚上好");
		waitFor(() -> letterCount(detail) == 2);
		assertEquals("有 1 条新信息！", ShadowToast.getTextOfLatestToast());
		assertEquals("晚上好", letterText(detail, 1));
		click(detail.findViewById(R.id.back));
		assertTrue(detail.isFinishing());
		Intent asked = shadowOf(main[0]).getNextStartedActivityForResult().intent;
		shadowOf(main[0]).receiveResult(asked, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		ListView list = main[0].findViewById(R.id.recent_letter_list);
		assertEquals("晚上好", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.im_newest_msg)).getText().toString());
	}

	/** Types a letter and presses send, then waits until the send has ended. */
	private static void send(PrivateLettersDetailActivity detail, String text) {
		type(detail.findViewById(R.id.message_send), text);
		click(detail.findViewById(R.id.submitMessage));
		waitFor(() -> detail.findViewById(R.id.submitMessage).isEnabled());
	}

	/** The status text of the letter at the given row ("失败"), or "" when it is sent. */
	private static String sendStatus(PrivateLettersDetailActivity detail, int row) {
		ListView letters = detail.findViewById(R.id.letter_list);
		TextView status = letters.getAdapter().getView(row + 1, null, letters).findViewById(R.id.send_list_text_sendstaus);
		return status.getVisibility() == android.view.View.VISIBLE ? status.getText().toString() : "";
	}

	/** Long-presses the letter at the given row and returns the menu dialog that opens. */
	private static Dialog longPress(PrivateLettersDetailActivity detail, int row) {
		ListView letters = detail.findViewById(R.id.letter_list);
		letters.getOnItemLongClickListener().onItemLongClick(letters, letters.getAdapter().getView(row + 1, null, letters), row + 1, row + 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	/** The letters between A and B in the app's message table. */
	private List<PrivateLetterEntity> stored() {
		return PrivatLetterSqliteDao.getInstance(RuntimeEnvironment.getApplication()).queryLettersBySession("" + b, "" + a, "2000-01-01");
	}

	@Test
	public void sendingATextLetterToTheWholeHome() {
		twoHomes();
		PrivateLettersDetailActivity detail = openConversationWithB(null);
		waitFor(() -> letterCount(detail) == 1);
		assertEquals("欢迎 !", letterText(detail, 0));
		type(detail.findViewById(R.id.message_send), "   ");
		click(detail.findViewById(R.id.submitMessage));
		assertEquals("无效的信息！", ShadowToast.getTextOfLatestToast());
		Spinner to = detail.findViewById(R.id.home_person_to);
		assertEquals(2, to.getCount());
		to.setSelection(1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		send(detail, "周末回家吃饭");
		assertEquals("周末回家吃饭", letterText(detail, 1));
		assertEquals("", sendStatus(detail, 1));
		CloudState.Letter l = cloud.letters().get(cloud.letters().size() - 1);
		assertEquals("周末回家吃饭|" + a + "|" + b + "|" + userA + "|0",
				l.message + "|" + l.homeAcctFrom + "|" + l.homeAcctTo + "|" + l.from + "|" + l.to);
		assertEquals(l.id, stored().get(0).getId());
	}

	@Test
	public void deletingALetterForEveryoneNeedsRightsOverItsHome() {
		twoHomes();
		letterFromB("来自上海");
		PrivateLettersDetailActivity detail = openConversationWithB(null);
		send(detail, "来自北京");
		waitFor(() -> letterCount(detail) == 2);
		click(longPress(detail, 0).findViewById(R.id.button_resend));
		assertEquals("没有权限删除 此信息！", ShadowToast.getTextOfLatestToast());
		Dialog menu = longPress(detail, 1);
		assertEquals("删除此信息?", ((TextView) menu.findViewById(R.id.menu_message_note)).getText().toString());
		click(menu.findViewById(R.id.button_resend));
		waitFor(() -> letterCount(detail) == 1);
		assertEquals("来自上海", letterText(detail, 0));
		assertEquals(1, cloud.letters().stream().filter(x -> x.homeAcctTo.equals("" + b) || x.homeAcctFrom.equals("" + b)).count());
		assertEquals(1, stored().size());
	}

	@Test
	public void aFailedLetterCanBeDiscardedOrSentAgain() {
		twoHomes();
		PrivateLettersDetailActivity detail = openConversationWithB(null);
		// B drops the connection: A's letters are refused until it is made again.
		cloud.call(URIs.TRANS_SUBMIT, form("homeAcctNo", "" + b, "transType", "3", "transDetail", "" + a, "transDesc", "DEL"), userB);
		send(detail, "第一封");
		send(detail, "第二封");
		assertEquals("失败", sendStatus(detail, 1));
		assertEquals("失败", sendStatus(detail, 2));
		Dialog menu = longPress(detail, 1);
		assertEquals("发送失败! 重新发送, 或取消此信息?", ((TextView) menu.findViewById(R.id.menu_message_note)).getText().toString());
		click(menu.findViewById(R.id.button_ignore));
		assertEquals(2, letterCount(detail));
		assertEquals(1, stored().size());
		twoHomesConnect();
		click(longPress(detail, 1).findViewById(R.id.button_resend));
		waitFor(() -> "".equals(sendStatus(detail, 1)));
		assertEquals("第二封", cloud.letters().get(cloud.letters().size() - 1).message);
		assertEquals(1, stored().size());
		assertEquals("sent", stored().get(0).getSendstatus());
	}
}
