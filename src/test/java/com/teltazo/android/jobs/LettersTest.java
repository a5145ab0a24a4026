/*
 * Exercises private letters against CloudState, which is reached through cloud.call: the
 * conversation list, polling, sending, deleting, failed and resent letters, loading older letters,
 * voice letters, the help desk, and SMS to a letter's writer. Most tests call twoHomes first, log
 * in as home A's first member and open the conversation with B. They read its rows through
 * letterText, letterCount and sendStatus. Checks compare what the screens show with the letters
 * the cloud holds and with the app's local message table, which stored() reads.
 */
package com.teltazo.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltazo.android.AppTest;
import com.teltazo.android.R;
import com.teltazo.android.app.FamilyApplication;
import com.teltazo.android.cloud.im.PrivatLetterSqliteDao;
import com.teltazo.android.service.cache.PicCache;
import com.teltazo.android.service.ws.URIs;
import com.teltazo.android.ux.FamilyPlusActivity;
import com.teltazo.android.ux.im.ImVoiceSendActivity;
import com.teltazo.android.ux.im.PrivateLettersDetailActivity;
import com.teltazo.android.ux.im.PrivateSmsMessaging;
import com.teltazo.cloud.vo.im.PrivateLetterEntity;

import cloudstub.CloudState;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Conversations, letters, voice letters and SMS. */
public class LettersTest extends AppTest {
	/**
	 * Home numbers of A and B and the user id of the first member of each; twoHomes sets them and
	 * the helpers read them within one test.
	 */
	long a, b, userA, userB;

	/** Home A (two members) and home B, connected as relatives through the stand-in's request and approve routes. */
	private void twoHomes() {
		// Each array is one member, given as role, last name and first name.
		a = cloud.registerHome("北京", "123", new String[] { "爸爸", "王", "大" }, new String[] { "妈妈", "李", "小" });
		b = cloud.registerHome("上海", "456", new String[] { "父亲", "张", "三" });
		userA = cloud.person(a, 1).userId;
		userB = cloud.person(b, 1).userId;
		twoHomesConnect();
	}

	private void twoHomesConnect() {
		// A's first member asks to link A to B with family type 101, and B's first member approves
		// with no detail rows; aFailedLetterCanBeDiscardedOrSentAgain calls this again to restore
		// a dropped link.
		cloud.call(URIs.CONNECTION_REQUEST_ADD, form("homeAcctFrom", "" + a, "homeAcctTo", "" + b, "familyTypeTo", "101",
				"homeRoleFrom", "爸爸", "requestId", "" + userA, "requestRef", "亲戚"), userA);
		cloud.call(URIs.CONNECTION_REQUEST_APPROVE, form("approve_json_family_header",
				"{\"homeAcctFrom\":\"" + a + "\",\"homeAcctTo\":\"" + b + "\"}", "approve_json_family_detail", "[]"), userB);
	}

	/** B's member writes to home A, as B's app does. */
	private void letterFromB(String text) {
		// The recipient "0" is the whole home; the letter the app sends to the whole home also
		// carries "0".
		cloud.call(URIs.IM_SUBMIT_MESSAGE, form("homeAcctFrom", "" + b, "homeAcctTo", "" + a, "from", "" + userB, "to", "0",
				"message", text), userB);
	}

	private static FamilyPlusActivity imTab(FamilyPlusActivity main) {
		main.getActionBar().setSelectedNavigationItem(2);
		// The fragment becomes visible only after the tab switch is handled, so callers get main
		// back only once it is shown.
		waitFor(() -> main.imIndexFragment.isVisible());
		return main;
	}

	@Test
	public void conversationsListShowsTheNewestLetterOfEachHome() {
		twoHomes();
		letterFromB("你好, 我们下周来北京看你们");
		FamilyPlusActivity main = login(a, "123", 0);
		runPulls();
		imTab(main);
		ListView list = main.findViewById(R.id.recent_letter_list);
		// The count is two: one conversation plus the help-desk entry, which writingToTheHelpDesk
		// reads as the last item.
		waitFor(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("上海", ((TextView) row.findViewById(R.id.im_loc_name_from)).getText().toString());
		// The ten characters "你好, 我们下周来北" (the space counts) are kept, followed by " ... ".
		assertEquals("你好, 我们下周来北 ... ", ((TextView) row.findViewById(R.id.im_newest_msg)).getText().toString());
	}

	@Test
	public void aLetterThatComesWithAContactChangeMarksTheLettersTab() {
		FamilyApplication.getInstance().CancelSyncTimer(); // the test runs the app's ping task itself
		twoHomes();
		FamilyPlusActivity main = login(a, "123", 0);
		runPulls();
		letterFromB("你好");
		pull(ping()); // the first sync after login brings the contacts too
		// The letter pulled with the contacts turns tab 2's icon into the red status drawable.
		assertEquals(R.drawable.ic_status_red, shadowOf(main.getActionBar().getTabAt(2).getIcon()).getCreatedFromResId());
	}

	/** Logs in as A's first member, pulls the letters and opens the conversation with B from the IM tab. */
	private PrivateLettersDetailActivity openConversationWithB(FamilyPlusActivity[] mainOut) {
		FamilyPlusActivity main = login(a, "123", 0);
		runPulls();
		imTab(main);
		ListView list = main.findViewById(R.id.recent_letter_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Position 0 is the newest conversation, which is B's here.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// A caller passing an array gets the main activity back, which it needs in order to hand
		// the conversation's result to it.
		if (mainOut != null)
			mainOut[0] = main;
		return next(main, PrivateLettersDetailActivity.class);
	}

	private static String letterText(PrivateLettersDetailActivity detail, int row) {
		ListView letters = detail.findViewById(R.id.letter_list);
		// Row 0 sits at adapter position 1 because position 0 holds the header, which letterCount
		// also leaves out.
		View v = letters.getAdapter().getView(row + 1, null, letters);
		// A received letter shows the receive_letter layout; any other row is read from the sent
		// layout's text.
		int id = v.findViewById(R.id.receive_letter).getVisibility() == View.VISIBLE ? R.id.receive_list_letter_message : R.id.send_list_letter_message;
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
		// Offline: the poll (at 3 s, then every 10 s) asks nothing.
		NetworkInfo online = network(null);
		letterFromB("晚上好");
		// Fourteen seconds covers the first poll at 3 s and the next at 13 s, so both run while
		// offline and the count stays at 1.
		long until = System.currentTimeMillis() + 14000;
		waitFor(() -> System.currentTimeMillis() > until);
		assertEquals(1, letterCount(detail));
		network(online);
		waitFor(() -> letterCount(detail) == 2);
		// Once back online, the next poll brings the letter and toasts the number of new letters.
		assertEquals("有 1 条新信息！", ShadowToast.getTextOfLatestToast());
		assertEquals("晚上好", letterText(detail, 1));
		click(detail.findViewById(R.id.back));
		assertTrue(detail.isFinishing());
		// The conversation was started for a result; handing that result to main refreshes the
		// list, so its newest message becomes "晚上好".
		Intent asked = shadowOf(main[0]).getNextStartedActivityForResult().intent;
		shadowOf(main[0]).receiveResult(asked, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		ListView list = main[0].findViewById(R.id.recent_letter_list);
		assertEquals("晚上好", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.im_newest_msg)).getText().toString());
	}

	/** Types a letter and presses send, then waits until the send has ended. */
	private static void send(PrivateLettersDetailActivity detail, String text) {
		type(detail.findViewById(R.id.message_send), text);
		click(detail.findViewById(R.id.submitMessage));
		// The send button stays disabled while a send is in flight, so it being enabled means the
		// send has ended.
		waitFor(() -> detail.findViewById(R.id.submitMessage).isEnabled());
	}

	/** The status text of the letter at the given row ("失败"), or "" when it is sent. */
	private static String sendStatus(PrivateLettersDetailActivity detail, int row) {
		ListView letters = detail.findViewById(R.id.letter_list);
		TextView status = letters.getAdapter().getView(row + 1, null, letters).findViewById(R.id.send_list_text_sendstaus);
		return status.getVisibility() == View.VISIBLE ? status.getText().toString() : "";
	}

	/** Long-presses the letter at the given row and returns the menu dialog that opens. */
	private static Dialog longPress(PrivateLettersDetailActivity detail, int row) {
		ListView letters = detail.findViewById(R.id.letter_list);
		// The listener is called directly with position row + 1 for the header, and the looper is
		// idled so that the menu dialog is showing before it is read.
		letters.getOnItemLongClickListener().onItemLongClick(letters, letters.getAdapter().getView(row + 1, null, letters), row + 1, row + 1);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	/** The letters between A and B in the app's message table. */
	private List<PrivateLetterEntity> stored() {
		// The session is read as B to A, from a date far enough back to include every letter these
		// tests write.
		return PrivatLetterSqliteDao.getInstance(RuntimeEnvironment.getApplication()).queryLettersBySession("" + b, "" + a, "2000-01-01");
	}

	@Test
	public void sendingATextLetterToTheWholeHome() {
		twoHomes();
		PrivateLettersDetailActivity detail = openConversationWithB(null);
		waitFor(() -> letterCount(detail) == 1);
		// A freshly linked pair already has this one letter before anything is sent.
		assertEquals("欢迎 !", letterText(detail, 0));
		// Whitespace-only text is refused with a toast and nothing is sent.
		type(detail.findViewById(R.id.message_send), "   ");
		click(detail.findViewById(R.id.submitMessage));
		assertEquals("无效的信息！", ShadowToast.getTextOfLatestToast());
		Spinner to = detail.findViewById(R.id.home_person_to);
		assertEquals(2, to.getCount());
		// Index 1 of the two recipients still reaches the cloud with "to" "0", as the check below
		// shows.
		to.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		send(detail, "周末回家吃饭");
		assertEquals("周末回家吃饭", letterText(detail, 1));
		assertEquals("", sendStatus(detail, 1));
		CloudState.Letter l = cloud.letters().get(cloud.letters().size() - 1);
		assertEquals("周末回家吃饭|" + a + "|" + b + "|" + userA + "|0",
				l.message + "|" + l.homeAcctFrom + "|" + l.homeAcctTo + "|" + l.from + "|" + l.to);
		// The locally stored letter carries the id the cloud gave it.
		assertEquals(l.id, stored().get(0).getId());
	}

	@Test
	public void deletingALetterForEveryoneNeedsRightsOverItsHome() {
		twoHomes();
		letterFromB("来自上海");
		PrivateLettersDetailActivity detail = openConversationWithB(null);
		send(detail, "来自北京");
		waitFor(() -> letterCount(detail) == 2);
		// Row 0 is B's letter, so A's member only gets a refusal toast; row 1 is A's own letter,
		// which opens the confirm note.
		click(longPress(detail, 0).findViewById(R.id.button_resend));
		assertEquals("没有权限删除 此信息！", ShadowToast.getTextOfLatestToast());
		Dialog menu = longPress(detail, 1);
		assertEquals("删除此信息?", ((TextView) menu.findViewById(R.id.menu_message_note)).getText().toString());
		click(menu.findViewById(R.id.button_resend));
		waitFor(() -> letterCount(detail) == 1);
		assertEquals("来自上海", letterText(detail, 0));
		assertEquals(1, cloud.letters().stream().filter(x -> x.homeAcctTo.equals("" + b) || x.homeAcctFrom.equals("" + b)).count());
		// After the delete, the letter is gone from the screen, from the cloud and from the local
		// table.
		assertEquals(1, stored().size());
	}

	@Test
	public void deletingALetterWhileAnotherIsSendingKeepsTheNewLetter() {
		twoHomes();
		letterFromB("来自上海");
		PrivateLettersDetailActivity detail = openConversationWithB(null);
		send(detail, "来自北京");
		waitFor(() -> letterCount(detail) == 2);
		// The delete is asked before the send's answer is handled.
		type(detail.findViewById(R.id.message_send), "再来一封");
		// performClick starts the send without waiting for it, so the delete of row 1 (position 2)
		// below is issued while the send is still outstanding.
		assertTrue(detail.findViewById(R.id.submitMessage).performClick());
		ListView letters = detail.findViewById(R.id.letter_list);
		letters.getOnItemLongClickListener().onItemLongClick(letters, letters.getAdapter().getView(2, null, letters), 2, 2);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.button_resend));
		// Both must finish: the deleted letter leaves, the new one takes its row, so the count is
		// 2 again.
		waitFor(() -> letterCount(detail) == 2 && detail.findViewById(R.id.submitMessage).isEnabled());
		assertEquals("再来一封", letterText(detail, 1));
		View row = letters.getAdapter().getView(2, null, letters);
		assertEquals(View.GONE, row.findViewById(R.id.send_list_letter_sendstaus).getVisibility());
		assertEquals("", sendStatus(detail, 1));
		assertEquals(2, stored().size());
	}

	@Test
	public void aFailedLetterCanBeDiscardedOrSentAgain() {
		twoHomes();
		PrivateLettersDetailActivity detail = openConversationWithB(null);
		// B drops the connection: A's letters are refused until it is made again.
		cloud.call(URIs.TRANS_SUBMIT, form("homeAcctNo", "" + b, "transType", "3", "transDetail", "" + a, "transDesc", "DEL"), userB);
		// With the link dropped, both sends fail and show "失败" on rows 1 and 2, after the row 0
		// letter.
		send(detail, "第一封");
		send(detail, "第二封");
		assertEquals("失败", sendStatus(detail, 1));
		assertEquals("失败", sendStatus(detail, 2));
		Dialog menu = longPress(detail, 1);
		assertEquals("发送失败! 重新发送, 或取消此信息?", ((TextView) menu.findViewById(R.id.menu_message_note)).getText().toString());
		// Discarding removes the failed row, taking three letters down to two, and leaves one
		// failed letter in the local table.
		click(menu.findViewById(R.id.button_ignore));
		assertEquals(2, letterCount(detail));
		assertEquals(1, stored().size());
		twoHomesConnect();
		// With the link made again, row 1 now holds "第二封"; resending it clears its status, and its
		// stored row turns to "sent".
		click(longPress(detail, 1).findViewById(R.id.button_resend));
		waitFor(() -> "".equals(sendStatus(detail, 1)));
		assertEquals("第二封", cloud.letters().get(cloud.letters().size() - 1).message);
		assertEquals(1, stored().size());
		assertEquals("sent", stored().get(0).getSendstatus());
	}

	@Test
	public void pullingDownLoadsTheMonthsLettersFromTheCloud() {
		twoHomes();
		letterFromB("七十天前的信");
		letterFromB("两小时前的信");
		// Written 70 days and two hours ago: neither the login sync (30 min) nor the poll (1 min) brings them.
		cloud.letters().get(cloud.letters().size() - 2).changed -= 70L * 24 * 3600 * 1000;
		cloud.letters().get(cloud.letters().size() - 1).changed -= 2 * 3600 * 1000;
		PrivateLettersDetailActivity detail = openConversationWithB(null);
		waitFor(() -> letterCount(detail) == 1);
		assertEquals("欢迎 !", letterText(detail, 0));
		// The pull-down loads the older letter and toasts how many came; the two-hour letter sorts
		// before the welcome letter, at row 0.
		pullDown(detail.findViewById(R.id.letter_list));
		waitFor(() -> letterCount(detail) == 2);
		assertEquals("有 1 条信息！", ShadowToast.getTextOfLatestToast());
		assertEquals("两小时前的信", letterText(detail, 0));
		// Only the last month is asked for.
		assertEquals(1, stored().size());
	}

	/** Opens the voice screen and records a clip (the microphone writing the file); returns the clip. */
	private byte[] record(PrivateLettersDetailActivity detail, ImVoiceSendActivity[] voiceOut) throws Exception {
		// The message field holds the focus, as on a device.
		type(detail.findViewById(R.id.message_send), "");
		click(detail.findViewById(R.id.addVoice));
		ImVoiceSendActivity voice = voiceOut[0] = next(detail, ImVoiceSendActivity.class);
		View pull = voice.findViewById(R.id.pull_refresh_scrollview);
		pullDown(pull);
		// Pulling down before anything is recorded only toasts that there is no recording.
		assertEquals("没有录音！", ShadowToast.getTextOfLatestToast());
		click(voice.findViewById(R.id.private_letter));
		View talk = popup().getContentView().findViewById(R.id.addVoiceView);
		// The first press and release, made without an SD card, gives the sureSDCard toast;
		// sdCard(true) then lets recording start.
		touch(talk, MotionEvent.ACTION_DOWN);
		touch(talk, MotionEvent.ACTION_UP);
		assertEquals(voice.getString(R.string.sureSDCard), ShadowToast.getTextOfLatestToast());
		sdCard(true);
		touch(talk, MotionEvent.ACTION_DOWN);
		assertEquals("录音 ... ", ((TextView) voice.findViewById(R.id.showTips)).getText().toString());
		// The clip starts with "#!AMR\n", the AMR file header. It is written into home A's cache
		// folder between press and release, where the recorder would leave it.
		byte[] amr = "#!AMR\n voice of the microphone".getBytes("UTF-8");
		Files.write(new File(PicCache.getCartPath("" + a), "tempImVoice.amr").toPath(), amr);
		touch(talk, MotionEvent.ACTION_UP);
		assertEquals(View.VISIBLE, voice.findViewById(R.id.playVoice).getVisibility());
		return amr;
	}

	/** Records a voice letter and sends it by pulling down. */
	private byte[] sendVoice(PrivateLettersDetailActivity detail) throws Exception {
		ImVoiceSendActivity[] v = new ImVoiceSendActivity[1];
		byte[] amr = record(detail, v);
		ImVoiceSendActivity voice = v[0];
		// The voice screen was started for a result; its intent is taken now so that the result
		// can be handed to the conversation once the screen finishes.
		Intent asked = shadowOf(detail).getNextStartedActivityForResult().intent;
		// Pulling down uploads the clip and closes the screen; its result makes the conversation
		// send the voice letter.
		pullDown(voice.findViewById(R.id.pull_refresh_scrollview));
		waitFor(() -> voice.isFinishing());
		shadowOf(detail).receiveResult(asked, shadowOf(voice).getResultCode(), shadowOf(voice).getResultIntent());
		waitFor(() -> detail.findViewById(R.id.submitMessage).isEnabled());
		return amr;
	}

	@Test
	public void recordingAndSendingAVoiceLetter() throws Exception {
		twoHomes();
		PrivateLettersDetailActivity detail = openConversationWithB(null);
		waitFor(() -> letterCount(detail) == 1);
		byte[] amr = sendVoice(detail);
		CloudState.Letter l = cloud.letters().get(cloud.letters().size() - 1);
		assertEquals("3", l.msgType);
		assertEquals("" + a, l.message.split("/")[0]);
		CloudState.CloudFile f = cloud.file(Long.parseLong(l.message.split("/")[1]));
		assertEquals(3, f.fileType);
		assertTrue(Arrays.equals(amr, f.data));
		ListView letters = detail.findViewById(R.id.letter_list);
		// Position 2 is row 1, the voice letter, which shows the play image.
		assertEquals(View.VISIBLE, letters.getAdapter().getView(2, null, letters).findViewById(R.id.sendImageMessage).getVisibility());
		assertEquals("3", stored().get(0).getMsgType());
	}

	@Test
	public void backDuringTheUploadCancelsTheVoiceLetter() throws Exception {
		twoHomes();
		PrivateLettersDetailActivity detail = openConversationWithB(null);
		waitFor(() -> letterCount(detail) == 1);
		ImVoiceSendActivity[] v = new ImVoiceSendActivity[1];
		record(detail, v);
		Intent asked = shadowOf(detail).getNextStartedActivityForResult().intent;
		pullDown(v[0].findViewById(R.id.pull_refresh_scrollview));
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back during the upload cancels it and resets the tip; the second back closes
		// the screen.
		v[0].onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("点击可重录", ((TextView) v[0].findViewById(R.id.showTips)).getText().toString());
		v[0].onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(v[0].isFinishing());
		shadowOf(detail).receiveResult(asked, shadowOf(v[0]).getResultCode(), shadowOf(v[0]).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, letterCount(detail));
		// The cancelled result adds no row, and no letter from A reaches the cloud.
		assertEquals(0, cloud.letters().stream().filter(x -> x.homeAcctFrom.equals("" + a)).count());
	}

	@Test
	public void aVoiceClipPlaysFromTheCacheOrFromTheCdn() throws Exception {
		twoHomes();
		FamilyPlusActivity[] main = new FamilyPlusActivity[1];
		PrivateLettersDetailActivity detail = openConversationWithB(main);
		waitFor(() -> letterCount(detail) == 1);
		// My home's card on the photo wall has no voice yet.
		click(main[0].localPhotoIndexFragment.getView().findViewById(R.id.tabbar_voice_rl));
		assertEquals("没有语音！", ShadowToast.getTextOfLatestToast());
		sendVoice(detail);
		String[] voice = cloud.letters().get(cloud.letters().size() - 1).message.split("/");
		// The sender's own clip is cached under home A, its file id and type 3.
		File cached = PicCache.getFile(PicCache.getCloudFile(a, Long.parseLong(voice[1]), 3));
		// The media player prepares only sources it has info for, here 3000 ms long; the listener
		// collects each player made.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		List<MediaPlayer> players = new java.util.ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ListView letters = detail.findViewById(R.id.letter_list);
		click(letters.getAdapter().getView(2, null, letters).findViewById(R.id.sendImageMessage));
		assertEquals("点击播放", ((TextView) popup().getContentView().findViewById(R.id.loading_hint)).getText().toString());
		assertTrue(players.get(0).isPlaying());
		click(popup().getContentView().findViewById(R.id.pop_cancel_icon));
		assertFalse(players.get(0).isPlaying());
		// Not in this device's cache: the clip comes from the CDN into the cache.
		assertTrue(cached.delete());
		click(letters.getAdapter().getView(2, null, letters).findViewById(R.id.sendImageMessage));
		// With the cache emptied, a second player appears only after the clip is downloaded, and
		// the downloaded bytes equal the cloud file.
		waitFor(() -> players.size() == 2);
		assertTrue(players.get(1).isPlaying());
		assertTrue(Arrays.equals(cloud.file(Long.parseLong(voice[1])).data, Files.readAllBytes(cached.toPath())));
		click(popup().getContentView().findViewById(R.id.pop_cancel_icon));
		// The next player fails with an IOException on this source, which shows the failure toast.
		ShadowMediaPlayer.addException(DataSource.toDataSource(cached.getPath()), new java.io.IOException("bad clip"));
		click(letters.getAdapter().getView(2, null, letters).findViewById(R.id.sendImageMessage));
		assertEquals("播放失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void writingToTheHelpDesk() {
		long home = cloud.registerHome("广州", "789", new String[] { "爸爸", "陈", "一" });
		long desk = cloud.person(CloudState.HELP_DESK, 1).userId;
		// The letter comes from home "999", the number the app's reply is addressed to at the end.
		cloud.call(URIs.IM_SUBMIT_MESSAGE, form("homeAcctFrom", "999", "homeAcctTo", "" + home, "from", "" + desk, "to", "0",
				"message", "欢迎使用"), desk);
		FamilyPlusActivity main = login(home, "789", 0);
		runPulls();
		imTab(main);
		ListView list = main.findViewById(R.id.recent_letter_list);
		// The help-desk entry is the last item of the list.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		TextView tag = footer.findViewById(R.id.help_msg_tag);
		// The tag shows the new-message marker until the entry is opened, and clicking clears it.
		waitFor(() -> "[ 有消息 ]".equals(tag.getText().toString()));
		click(footer);
		assertEquals("", tag.getText().toString());
		PrivateLettersDetailActivity detail = next(main, PrivateLettersDetailActivity.class);
		assertEquals("帮助", ((TextView) detail.findViewById(R.id.title)).getText().toString());
		waitFor(() -> letterCount(detail) == 1);
		assertEquals("欢迎使用", letterText(detail, 0));
		send(detail, "怎么上传照片?");
		CloudState.Letter l = cloud.letters().get(cloud.letters().size() - 1);
		assertEquals("怎么上传照片?|" + home + "|999", l.message + "|" + l.homeAcctFrom + "|" + l.homeAcctTo);
	}

	@Test
	public void theHelpDeskSeesOneConversationPerWritingHome() {
		twoHomes();
		// Each home writes one letter to home "999".
		for (long[] w : new long[][] { { a, userA }, { b, userB } })
			cloud.call(URIs.IM_SUBMIT_MESSAGE, form("homeAcctFrom", "" + w[0], "homeAcctTo", "999", "from", "" + w[1], "to", "0",
					"message", "求助 " + w[0]), w[1]);
		FamilyPlusActivity main = login(CloudState.HELP_DESK, "123456", 0);
		runPulls();
		imTab(main);
		ListView list = main.findViewById(R.id.recent_letter_list);
		// Other homes may have written to the help desk too.
		waitFor(() -> list.getAdapter().getCount() >= 3);
		List<String> seen = new java.util.ArrayList<String>();
		// The last item, the help-desk entry, is left out.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++)
			seen.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.im_newest_msg)).getText().toString());
		// On failure, the texts seen are printed.
		assertTrue(seen.toString(), seen.contains("求助 " + a) && seen.contains("求助 " + b));
	}

	@Test
	public void sendingAnSmsToTheWriterOfALetter() throws Exception {
		smsService();
		twoHomes();
		// Gives B's first member a phone number, which fills in the SMS recipient.
		cloud.call(URIs.FAMILY_UPDATE_PERSON, form("homeAcctNo", "" + b, "personNo", "1", "userId", "" + userB, "lastName", "张",
				"firstName", "三", "phoneNo", "13800138000"), userB);
		letterFromB("回电话");
		PrivateLettersDetailActivity detail = openConversationWithB(null);
		waitFor(() -> letterCount(detail) == 1);
		ListView letters = detail.findViewById(R.id.letter_list);
		// Position 1 is B's letter; tapping the writer's icon opens the SMS screen.
		click(letters.getAdapter().getView(1, null, letters).findViewById(R.id.receive_list_letter_icon));
		PrivateSmsMessaging sms = next(detail, PrivateSmsMessaging.class);
		EditText recipient = sms.findViewById(R.id.sms_recipient);
		assertEquals("13800138000", recipient.getText().toString());
		String nick = ((EditText) sms.findViewById(R.id.sms_nick_name)).getText().toString();
		click(sms.findViewById(R.id.sms_send_message));
		// The content is checked before the number, so each empty field gets its own toast in
		// turn.
		assertEquals("请填写内容.", ShadowToast.getTextOfLatestToast());
		type(recipient, "");
		type(sms.findViewById(R.id.sms_content), "我晚上打给你");
		click(sms.findViewById(R.id.sms_send_message));
		assertEquals("请输入号码.", ShadowToast.getTextOfLatestToast());
		type(recipient, "13800138000");
		type(sms.findViewById(R.id.sms_sender), "大");
		click(sms.findViewById(R.id.sms_send_message));
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13800138000", sent.getDestinationAddress());
		// The text joins the nick, the content and the sender with single spaces.
		assertEquals(nick + " 我晚上打给你 大", sent.getText());
		// The radio reports the message as sent.
		sent.getSentIntent().send(Activity.RESULT_OK);
		// The sent intent fires with RESULT_OK, and the looper is idled to deliver it before the
		// status is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("发送成功!", ((TextView) sms.findViewById(R.id.sms_status)).getText().toString());
	}
}
