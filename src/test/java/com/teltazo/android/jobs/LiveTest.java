/*
 * Tests the live-video feature: the list of live sessions, going live from one's home, watching a
 * session, and keeping the list current from pushed LivePlus transactions. Before each test,
 * freshProcess clears LivePlusService's sessions and registers a two-member home, and
 * noSessionsLeft clears them again afterwards. Live state reaches the app as type 20 transactions,
 * which livePush submits and sync pulls in by handing CloudPullService the intent the minute ping
 * would. pushes() reads back this home's type 20 transactions, including those the app submits
 * itself, and room() builds the JitsiLiveActivity the list starts.
 */
package com.teltazo.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.teltazo.android.AppTest;
import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.service.live.LivePlusService;
import com.teltazo.android.service.sync.CloudPullService;
import com.teltazo.android.service.ws.URIs;
import com.teltazo.android.ux.FamilyPlusActivity;
import com.teltazo.android.ux.live.JitsiLiveActivity;
import com.teltazo.android.ux.live.LiveListActivity;
import com.teltazo.cloud.vo.account.SyncPingInfo;

import cloudstub.CloudState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Seeing who is live, going live, watching, and the live list kept current. */
public class LiveTest extends AppTest {
	/**
	 * The home number and the user ids of its two members, set before each test.
	 */
	private long home;
	private long dad;
	private long mom;

	/** The live list is the process's memory: a fresh process starts with none. */
	@Before
	public void freshProcess() {
		LivePlusService.sessionsClear();
		home = cloud.registerHome("北京", "123", new String[] { "爸爸", "王", "大" }, new String[] { "妈妈", "李", "小" });
		for (CloudState.HomePerson p : cloud.persons(home)) {
			// The member whose first name is "大" is dad; the other one is mom.
			if ("大".equals(p.firstName)) {
				dad = p.userId;
			} else {
				mom = p.userId;
			}
		}
	}

	@After
	public void noSessionsLeft() {
		LivePlusService.sessionsClear();
	}

	@Test
	public void seeWhoIsLiveWhenNobodyIs() {
		FamilyPlusActivity main = login(home, "123", 1);
		assertEquals("多人视频通话", liveDesc(main));
		LiveListActivity list = liveList(main);
		// An empty list still shows one placeholder cell; tapping it only toasts and starts
		// nothing.
		assertEquals(1, grid(list).getCount());
		assertTrue(cell(list, 0), cell(list, 0).contains("没有直播"));
		grid(list).performItemClick(null, 0, 0);
		assertEquals("没有直播!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void goLiveFromMyHome() {
		LiveListActivity list = liveList(login(home, "123", 0));
		click(list.findViewById(R.id.select_live_plus_anchor));
		ActivityController<JitsiLiveActivity> room = room(list);
		JitsiLiveActivity live = room.get();
		// The room receives the session's current Jitsi JWT.
		assertEquals(AppHelper.getCloudSession().getCurrentJwtJitsi(), live.getIntent().getStringExtra("jwtJitsi"));
		// Going live submits a begin push that names the home as the session and dad as the user.
		waitFor(() -> pushes().size() == 1);
		String detail = pushes().get(0).transDetail;
		assertTrue(detail, detail.startsWith("LivePlus{") && detail.contains("\"statusFlag\":\"begin\"")
				&& detail.contains("\"sessionId\":\"" + home + "\"") && detail.contains("\"userFrom\":" + dad));
		// leaving the room ends the session
		live.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(live.isFinishing());
		// Destroying the room sends the end push, which is the second push.
		room.pause().stop().destroy();
		waitFor(() -> pushes().size() == 2);
		assertTrue(pushes().get(1).transDetail.contains("\"statusFlag\":\"end\""));
	}

	@Test
	public void aConnectionErrorClosesTheLiveList() {
		LiveListActivity list = liveList(login(home, "123", 0));
		// Port 1 on the local host makes the request fail; the waiting ends inside try so the
		// request is made while the bad address is set, and finally restores it for later calls.
		String server = URIs.httpsUrls;
		URIs.httpsUrls = "https://127.0.0.1:1/fcpHB";
		try {
			click(list.findViewById(R.id.select_live_plus_anchor));
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		} finally {
			URIs.httpsUrls = server;
		}
		assertEquals("无法连接服务器, 再试一次", dialogText());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(list.isFinishing());
		assertEquals(null, shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void pushedLiveRecordsKeepTheListCurrent() {
		FamilyPlusActivity main = login(home, "123", 1);
		LiveListActivity list = liveList(main);
		livePush(dad, "begin");
		// A detail after "LivePlus{" that is not valid JSON is submitted too; the list still ends
		// with one cell.
		cloud.call(URIs.TRANS_SUBMIT, form("LivePlus{不是"), dad);
		long firstSync = System.currentTimeMillis();
		// sync(0) pulls every push since time 0; each later sync passes the time taken just before
		// the previous one.
		sync(0);
		waitFor(() -> grid(list).getCount() == 1 && cell(list, 0).contains("我家|爸爸"));
		assertEquals("最新 1", liveDesc(main));
		// a minute later mom goes live too, and dad stays live
		agePushes();
		livePush(mom, "begin");
		long secondSync = System.currentTimeMillis();
		sync(firstSync);
		waitFor(() -> "最新 2".equals(liveDesc(main)));
		assertEquals(2, grid(list).getCount());
		// and then both sessions end
		agePushes();
		livePush(dad, "end");
		livePush(mom, "end");
		sync(secondSync);
		waitFor(() -> "多人视频通话".equals(liveDesc(main)));
		assertTrue(cell(list, 0).contains("没有直播"));
	}

	/**
	 * Moves every push of this home back 60000 ms, one minute.
	 */
	private void agePushes() {
		for (CloudState.TransactionPush p : pushes()) {
			p.changed -= 60000;
		}
	}

	@Test
	public void watchALiveSession() {
		livePush("begin");
		FamilyPlusActivity main = login(home, "123", 1);
		sync(0);
		waitFor(() -> "最新 1".equals(liveDesc(main)));
		LiveListActivity list = liveList(main);
		grid(list).performItemClick(null, 0, 0);
		ActivityController<JitsiLiveActivity> room = room(list);
		JitsiLiveActivity live = room.get();
		assertTrue(live.getIntent().getBooleanExtra("isAudience", false));
		assertEquals("" + home, live.getIntent().getStringExtra("roomId"));
		assertTrue(live.getIntent().getStringExtra("jwtJitsi").length() > 20);
		// Each waitFor(() -> true) lets pending work run once; watching adds no push, so only the
		// begin push is left.
		waitFor(() -> true);
		room.pause().stop().destroy();
		waitFor(() -> true);
		assertEquals(1, pushes().size());
	}

	private void livePush(String flag) {
		livePush(dad, flag);
	}

	private void livePush(long user, String flag) {
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// Every push is submitted by dad; the userFrom in the detail names who is live.
		assertTrue(cloud.call(URIs.TRANS_SUBMIT, form("LivePlus{\"homeAcctFrom\":" + home + ",\"userFrom\":" + user
				+ ",\"sessionId\":\"" + home + "\",\"statusFlag\":\"" + flag + "\",\"updateDatetime\":\"" + now + "\"}"), dad)
				.contains("success"));
	}

	/**
	 * A transaction form for this home: type 20, described as LivePlus, created by dad.
	 */
	private Map<String, String> form(String detail) {
		Map<String, String> form = new HashMap<String, String>();
		form.put("homeAcctNo", "" + home);
		form.put("transType", "20");
		form.put("transDesc", "LivePlus");
		form.put("transDetail", detail);
		form.put("createId", "" + dad);
		return form;
	}

	/** What the minute ping hands on when the stand-in flags pushed transactions. */
	private static void sync(long lastPing) {
		SyncPingInfo info = new SyncPingInfo();
		// Setting transUpdated makes the pull fetch transactions, and PING_TIME_ODOMETER gives the
		// time of the previous ping.
		info.setTransUpdated(true);
		pull(new Intent(RuntimeEnvironment.getApplication(), CloudPullService.class)
				.putExtra("syncPingInfo", info).putExtra("PING_TIME_ODOMETER", lastPing));
	}

	private List<CloudState.TransactionPush> pushes() {
		List<CloudState.TransactionPush> l = new ArrayList<CloudState.TransactionPush>();
		for (CloudState.TransactionPush p : cloud.transactionPushes()) {
			if (p.homeAcctNo == home && p.transType == 20) {
				l.add(p);
			}
		}
		return l;
	}

	/** The live room the list opened, built and shown; its controller leaves it. */
	private static ActivityController<JitsiLiveActivity> room(LiveListActivity list) {
		final Intent[] started = new Intent[1];
		// The assignment inside the lambda keeps the first started intent once there is one.
		waitFor(() -> (started[0] = shadowOf(list).getNextStartedActivity()) != null);
		assertEquals(JitsiLiveActivity.class.getName(), started[0].getComponent().getClassName());
		// setup() builds, starts and resumes the activity, so the caller can later pause, stop and
		// destroy it through the controller.
		return Robolectric.buildActivity(JitsiLiveActivity.class, started[0]).setup();
	}

	private static LiveListActivity liveList(FamilyPlusActivity main) {
		waitFor(() -> main.imIndexFragment.getView() != null);
		click(main.imIndexFragment.getView().findViewById(R.id.live_plus_index));
		return next(main, LiveListActivity.class);
	}

	private static String liveDesc(FamilyPlusActivity main) {
		waitFor(() -> main.imIndexFragment.getView() != null);
		return ((TextView) main.imIndexFragment.getView().findViewById(R.id.live_plus_desc)).getText().toString();
	}

	private static GridView grid(LiveListActivity list) {
		return list.findViewById(R.id.listView1);
	}

	/**
	 * Flattens a cell's texts depth-first, each followed by '|', so that a check such as "我家|爸爸"
	 * can find names in order.
	 */
	private static String cell(LiveListActivity list, int i) {
		StringBuilder b = new StringBuilder();
		texts(grid(list).getAdapter().getView(i, null, grid(list)), b);
		return b.toString();
	}

	private static void texts(View v, StringBuilder b) {
		if (v instanceof TextView) {
			b.append(((TextView) v).getText()).append('|');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), b);
			}
		}
	}
}
