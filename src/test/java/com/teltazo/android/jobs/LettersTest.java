package com.teltazo.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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
}
