/*
 * Keeps an in-memory, process-wide set of private-letter conversations: one session for the user's
 * own home account plus one per family home card, or, for the helpdesk account, one per account
 * found in locally stored letters. loadImSessions rebuilds both static fields from the cloud
 * session and the local SQLite letter store, and uses per-account "last read" times from
 * preferences to set the unread flag that haveUnreadLetters and the getters expose.
 * syncImLetterOnTime needs a loaded own-home session; it posts to the server, parses the JSON
 * reply into letters, saves them and can then reload the sessions. The query methods pass each
 * local letter through addLetterSessionInfo, which fills in direction, dates and nicknames.
 * Further helpers resolve avatars and nicknames, delete letters with their cached voice files and
 * open the conversation screen.
 */
package com.teltazo.android.cloud.im;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.FamilyApplication;
import com.teltazo.android.app.PreferencesData;
import com.teltazo.android.service.cache.PicCache;
import com.teltazo.android.service.ws.HTTPService;
import com.teltazo.android.service.ws.JSONParse;
import com.teltazo.android.service.ws.URIs;
import com.teltazo.android.ux.im.PrivateLettersDetailActivity;
import com.teltazo.cloud.CloudSession;
import com.teltazo.cloud.vo.VoFormat;
import com.teltazo.cloud.vo.family.HomeAccount;
import com.teltazo.cloud.vo.family.HomePerson;
import com.teltazo.cloud.vo.im.PrivateLetterEntity;
import com.teltazo.cloud.vo.im.PrivateLetterSessionEntity;
import com.teltazo.cloud.vo.pic.HomeCloudFile;
import com.teltazo.cloud.vo.pic.HomePicCard;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ImService {
	/**
	 * Session for the user's own home account; null until a load succeeds and again after
	 * imSessionsClear. updateSelectSession reads it directly, so a load must come before that
	 * call.
	 */
	private static  PrivateLetterSessionEntity	myHomeLetterSession	= null;
	/**
	 * Sessions for the other accounts, newest first after a load. The list object is only cleared
	 * and refilled, never replaced, so a reference taken from getLetterSessionList sees later
	 * reloads.
	 */
	private static  List<PrivateLetterSessionEntity>	letterSessionList	= new ArrayList<PrivateLetterSessionEntity>();

	/**
	 * The loaders only ever set the new-message count to "0" or "1", so the string "1" is the
	 * unread marker; the first session carrying it makes this return true, and null entries are
	 * skipped.
	 */
	public static boolean haveUnreadLetters() {
		if (myHomeLetterSession == null && letterSessionList == null)
			return false;
		if (myHomeLetterSession!=null && myHomeLetterSession.getNewMsgCount() != null
				&& myHomeLetterSession.getNewMsgCount().equals("1"))
			return true;
		if (letterSessionList == null)
			return false;
		for (PrivateLetterSessionEntity ls : letterSessionList) {
			if (ls == null)
				continue;
			if (ls.getNewMsgCount() != null && ls.getNewMsgCount().equals("1"))
				return true;
		}

		return false;
	}

	/**
	 * Both are reset together so the own-home session and the list never come from different
	 * loads.
	 */
	public static void imSessionsClear() {
		myHomeLetterSession = null;
		letterSessionList.clear();
	}

	/**
	 * Builds the own-home session first, then one session per family card, and sorts them; the
	 * static state is cleared and replaced only at the end, so readers see the previous sessions
	 * until then. It returns without touching state when the cloud session, own card, own account
	 * or own card's person list is missing.
	 */
	public static void loadImSessions() {

		CloudSession cs = AppHelper.getCloudSession();
		if (cs == null)
			return;
		HomePicCard myCard = cs.getMyHomePicCard();
		if (myCard == null)
			return;
		HomeAccount hAccount = myCard.getHomeAccount();
		if (hAccount == null)
			return;

		// account 999 is the helpdesk
		if (999 == hAccount.getHomeAcctNo().longValue()) {
			// For the helpdesk account the other sessions come from accounts found in local
			// letters, not from family cards.
			loadImSessions4Helpdesk();
			return;
		}

		List<HomePerson> homePersonList = myCard.getHomePersonList();
		if (homePersonList == null || homePersonList.isEmpty())
			return;
		// i is never changed, so here and for every family card only the first person of the list
		// is used.
		int i = 0;
		HomePerson p = homePersonList.get(i);
		PrivateLetterSessionEntity ls = new PrivateLetterSessionEntity();
		// The welcome text and the person's nickname are placeholders that stay only when no
		// recent letter is found below.
		ls.setSelectPerson(p.getUserId() + "");
		ls.setFamilyNameFrom("我家");
		ls.setNickName(getUserNickName(p.getHomeAcctNo()+"", p.getUserId()+""));
		ls.setLocNameFrom(hAccount.getLocName());
		ls.setEntrydate(VoFormat.cvtDateStrAuto(ls.getCreateDateTime()));
		ls.setMsg("欢迎!");

		ls.setHomeAcctFrom(hAccount.getHomeAcctNo() + "");
		// The receiving account is always the user's own home account, so for this session sender
		// and receiver are equal; addLetterSessionInfo relies on that to decide direction by user
		// id instead of by account.
		ls.setHomeAcctTo(cs.getMyHomePicCard().getHomeAccount().getHomeAcctNo()
				+ "");
		ls.setHomeAcctNoFrom(hAccount.getHomeAcctNo());
		ls.setHomeHeaderPhotoFrom(hAccount.getHeaderImg());

		// Last-read time stored per sender account, 0 when none is stored; 0 makes the query fall
		// back to the bound from VoFormat.getMonthStr(-1).
		long lt = PreferencesData.getImSessionReadLastly(ls.getHomeAcctFrom(), 0);
		List<PrivateLetterEntity> l = queryNewestMessage4Session(ls, lt);
		if (l != null && !l.isEmpty()) {
			// The first letter returned supplies the preview date, nickname and text.
			ls.setEntrydate(l.get(0).getEntryDatetime());
			ls.setNickName(l.get(0).getNickname());
			if (l.get(0).getMsgType() == null) {
				// Text previews are cut to 10 characters plus " ... ", e.g. a 15-character message
				// shows its first 10 characters and " ... "; a letter with any msgType gets the
				// fixed voice label instead.
				String s = l.get(0).getMessage();
				if (s != null && s.length() > 10) {
					s = s.substring(0, 10) + " ... ";
				}
				ls.setMsg(s);
			} else
				ls.setMsg("语音 )) ");
			ls.setNewMsgCount("0");
			// A session is marked unread only when a read time was stored and the newest letter is
			// later: lt 1000 and ct 2000 give "1", while lt 0 always leaves "0".
			if (lt > 0 && l.get(0).getCreateDateTime() != null) {
				long ct = l.get(0).getCreateDateTime().getTime();
				if (ct > lt)
					ls.setNewMsgCount("1");
			}
		}
		

		PrivateLetterSessionEntity myHomeLetterSessionNew = ls;

		List<HomePicCard> todayCardsList = cs.getFamilyHomePicCards();
		// With no family cards the own-home session is published alone and the other list is left
		// empty.
		if (todayCardsList == null || todayCardsList.isEmpty()) {
			imSessionsClear();
			myHomeLetterSession = myHomeLetterSessionNew;
			return;
		}
		List<PrivateLetterSessionEntity> letterSessionListNew = new ArrayList<PrivateLetterSessionEntity>();
		for (HomePicCard card : todayCardsList) {
			hAccount = card.getHomeAccount();
			homePersonList = card.getHomePersonList();
			if (homePersonList == null || homePersonList.isEmpty())
				continue;
			p = homePersonList.get(i);
			ls = new PrivateLetterSessionEntity();
			ls.setSelectPerson(p.getUserId() + "");
			// The family name is resolved relative to the current user, so the same card can show
			// different names for different users.
			String ln = cs.getFamilyName(cs.getCurrentUserInfo().getUserId(),
					card);
			ls.setFamilyNameFrom(ln);
			ls.setNickName(getUserNickName(p.getHomeAcctNo()+"", p.getUserId()+""));
			ls.setLocNameFrom(hAccount.getLocName());
			ls.setEntrydate(VoFormat.cvtDateStrAuto(ls.getCreateDateTime()));
			ls.setMsg("欢迎!");

			ls.setHomeAcctFrom(hAccount.getHomeAcctNo() + "");
			ls.setHomeAcctTo(cs.getMyHomePicCard().getHomeAccount()
					.getHomeAcctNo() + "");
			ls.setHomeAcctNoFrom(hAccount.getHomeAcctNo());
			ls.setHomeHeaderPhotoFrom(hAccount.getHeaderImg());
			ls.setCreateDateTime(hAccount.getEntryDate());

			lt = PreferencesData.getImSessionReadLastly(ls.getHomeAcctFrom(), 0);
			List<PrivateLetterEntity> l1 = queryNewestMessage4Session(ls, lt);
			if (l1 != null && !l1.isEmpty()) {
				ls.setEntrydate(l1.get(0).getEntryDatetime());
				ls.setNickName(l1.get(0).getNickname());
				if (l1.get(0).getMsgType() == null) {
					String s = l1.get(0).getMessage();
					if (s != null && s.length() > 10) {
						s = s.substring(0, 10) + " ... ";
					}
					ls.setMsg(s);
				} else
					ls.setMsg("语音 )) ");
				ls.setNewMsgCount("0");
				if (lt > 0 && l1.get(0).getCreateDateTime() != null) {
					long ct = l1.get(0).getCreateDateTime().getTime();
					if (ct > lt)
						ls.setNewMsgCount("1");
				}
				ls.setCreateDateTime(l1.get(0).getCreateDateTime());
			}
			letterSessionListNew.add(ls);
		}
		if (letterSessionListNew != null && !letterSessionListNew.isEmpty()) {
			// Sorts by createDateTime descending: times 5 and 9 compare as -1 * (5 compareTo 9) =
			// 1, so 9 comes first.
			Collections.sort(letterSessionListNew,
					new Comparator<PrivateLetterSessionEntity>() {

						@Override
						public int compare(PrivateLetterSessionEntity lhs,
								PrivateLetterSessionEntity rhs) {
							Long l = lhs.getCreateDateTime().getTime();
							Long r = rhs.getCreateDateTime().getTime();
							return -1 * l.compareTo(r);
						}
					});
		}
		// Clearing happens after the new list is complete, which keeps the shared list populated
		// during the slow queries above.
		imSessionsClear();
		myHomeLetterSession = myHomeLetterSessionNew;
		letterSessionList.addAll(letterSessionListNew);

	}

	/**
	 * Called with the newest letter of an opened session: moves that account's stored read time
	 * forward, refreshes the matching session's preview and marks it read with "0". Returns true
	 * when a session with that sender account exists, false otherwise or on null arguments.
	 */
	public static boolean updateSelectSession(String selectSessionAcctFrom,
			PrivateLetterEntity newestLetter) {
		boolean isUpdated = false;
		if (selectSessionAcctFrom == null || newestLetter == null)
			return false;
		Date lastDate = newestLetter.getCreateDateTime();
		// Without a creation time the letter counts as read now, so the stored read time becomes
		// the current time.
		if (lastDate == null) {
			lastDate = new Date();
		}
		long lt = PreferencesData.getImSessionReadLastly(selectSessionAcctFrom, 0);
		// The read time only moves forward: a stored 5000 and a letter at 4000 keep 5000.
		if (lastDate.getTime() > lt) {
			PreferencesData.setImSessionReadLastly(selectSessionAcctFrom, lastDate.getTime());
		}
		String dateTag = VoFormat.cvtDateStrAuto(lastDate);

		// The own-home session is checked first; sessions are matched by the sender account
		// string.
		if (myHomeLetterSession.getHomeAcctFrom().equals(selectSessionAcctFrom)) {
			myHomeLetterSession.setEntrydate(dateTag);
			myHomeLetterSession.setCreateDateTime(lastDate);
			myHomeLetterSession.setNickName(newestLetter.getNickname());
			if (newestLetter.getMsgType() == null) {
				String s = newestLetter.getMessage();
				if (s != null && s.length() > 10) {
					s = s.substring(0, 10) + " ... ";
				}
				myHomeLetterSession.setMsg(s);
			} else
				myHomeLetterSession.setMsg("语音 )) ");
			myHomeLetterSession.setNewMsgCount("0");

			return true;
		}
		for (PrivateLetterSessionEntity ls : letterSessionList) {
			if (ls.getHomeAcctFrom().equals(selectSessionAcctFrom)) {
				ls.setEntrydate(dateTag);
				ls.setCreateDateTime(lastDate);

				ls.setNickName(newestLetter.getNickname());
				if (newestLetter.getMsgType() == null) {
					String s = newestLetter.getMessage();
					if (s != null && s.length() > 10) {
						s = s.substring(0, 10) + " ... ";
					}
					ls.setMsg(s);
				} else
					ls.setMsg("语音 )) ");
				ls.setNewMsgCount("0");

				return true;
			}
		}

		return isUpdated;
	}

	/**
	 * Returns the live shared list, so changes made by callers affect every reader.
	 */
	public static List<PrivateLetterSessionEntity> getLetterSessionList() {
		return letterSessionList;
	}

	public static PrivateLetterSessionEntity getMyHomeLetterSession() {
		return myHomeLetterSession;
	}

	/**
	 * Returns the own-home session when homeAcct is the user's own account, otherwise the first
	 * listed session whose sender account string equals homeAcct, or null when none matches or the
	 * cloud session or own card is missing.
	 */
	public static PrivateLetterSessionEntity getHomeLetterSession(long homeAcct) {
		PrivateLetterSessionEntity ls = null;
		CloudSession cs = AppHelper.getCloudSession();
		if (cs == null)
			return ls;
		
		HomePicCard card = cs.getMyHomePicCard();
		if (card == null)
			return ls;
		if (homeAcct == card.getHomeAccount().getHomeAcctNo().longValue()) {
			ls = getMyHomeLetterSession();
			return ls;
		}
		
		for(PrivateLetterSessionEntity s : getLetterSessionList()) {
			if (s.getHomeAcctFrom().equals(""+homeAcct)){
				ls = s;
				break;
			}
		}
		
		return ls;
	}

	public static List<PrivateLetterEntity> queryNewestMessage4Session(
			PrivateLetterSessionEntity sessionEntity, long latestTime) {

		if (sessionEntity == null)
			return null;

		String latestFlag;
		// latestTime 0 means no read time is known, so the fallback bound is used; otherwise the
		// millisecond time is formatted as the query bound.
		if (latestTime == 0) {
			latestFlag = VoFormat.getMonthStr(-1);
		} else {
			latestFlag = VoFormat.cvtDateTimeStr(latestTime);
		}
		List<PrivateLetterEntity> msgList = PrivatLetterSqliteDao.getInstance(
				FamilyApplication.getInstance()).queryNewestLetter4Session(
				sessionEntity.getHomeAcctFrom(),
				sessionEntity.getHomeAcctTo(), latestFlag);
		if (msgList != null) {
			for (PrivateLetterEntity l : msgList) {

				// Each letter is changed in place, so the returned list already carries direction,
				// display dates and nicknames.
				addLetterSessionInfo(sessionEntity, l);
			}
		}

		return msgList;
	}

	public static List<PrivateLetterEntity> queryMessagesFromSession(
			PrivateLetterSessionEntity sessionEntity, String latestTime) {
		if (sessionEntity == null)
			return null;

		// A null bound falls back to the same VoFormat.getMonthStr(-1) value used for a zero read
		// time.
		String s = (latestTime == null ? VoFormat.getMonthStr(-1) : latestTime);
		List<PrivateLetterEntity> msgList = PrivatLetterSqliteDao.getInstance(
				FamilyApplication.getInstance()).queryLettersBySession(
				sessionEntity.getHomeAcctFrom(),
				sessionEntity.getHomeAcctTo(), s);
		if (msgList != null) {
			for (PrivateLetterEntity l : msgList) {

				addLetterSessionInfo(sessionEntity, l);
			}
		}
		return msgList;
	}

	public static List<PrivateLetterEntity> queryMoreMessagesFromSession(
			PrivateLetterSessionEntity sessionEntity, String begDate,
			String endDate) {
		if (sessionEntity == null)
			return null;
		
		// Both bounds go to the store as given; unlike the other queries there is no fallback for
		// null.
		List<PrivateLetterEntity> msgList = PrivatLetterSqliteDao.getInstance(
				FamilyApplication.getInstance()).queryMoreLettersBySession(
				sessionEntity.getHomeAcctFrom(),
				sessionEntity.getHomeAcctTo(), begDate, endDate);
		if (msgList != null) {
			for (PrivateLetterEntity l : msgList) {

				addLetterSessionInfo(sessionEntity, l);
			}
		}
		return msgList;
	}

	/**
	 * False for a null or non-numeric id and when there is no cloud session; otherwise compares
	 * with the current user's id.
	 */
	public static boolean isMe(String userId) {
		boolean f = false;
		if (userId == null)
			return f;


		long user_id = 0;
		try {
			user_id = Long.parseLong(userId);
		} catch (Exception e) {
			return f;
		}

		CloudSession cs = AppHelper.getCloudSession();
		if (cs == null)
			return f;

		if (user_id == cs.getCurrentUserInfo().getUserId())
			f = true;

		return f;
	}

	/**
	 * send_from is "1" when the letter comes from the session's sender account and "0" otherwise.
	 * In the own-home session sender and receiver accounts are equal, so the account test cannot
	 * separate them; there the sender's user id decides, "0" for the current user and "1" for
	 * anyone else. dirTag follows send_from and is blanked for letters without a recipient.
	 */
	private static void addLetterSessionInfo(
			PrivateLetterSessionEntity sessionEntity, PrivateLetterEntity l) {
		if (sessionEntity == null || l == null)
			return;
		String send_from;
		if (l.getHomeAcctFrom().equals(sessionEntity.getHomeAcctFrom()))
			send_from = "1";
		else
			send_from = "0";
		if (sessionEntity.getHomeAcctFrom().equals(
				sessionEntity.getHomeAcctTo())) {
			send_from = (isMe(l.getFrom()) ? "0" : "1");
		}
		l.setSend_from(send_from);
		l.setDirTag(send_from.equals("1") ? "@" : "<@");
		l.setCreateDateTime(VoFormat.cvtDate(l.getEntryDatetime()));
		if (l.getCreateDateTime() == null) {
			l.setCreateDateTime(new Date());
		}
		String dt = VoFormat.cvtDateStrAuto(l.getEntryDatetime());
		if (dt != null)
			l.setEntryDatetime(dt);

		// Nicknames are looked up from the raw account and user id strings of sender and
		// recipient.
		l.setNickname(getUserNickName(l.getHomeAcctFrom(),
				l.getFrom()));
		
		String touser = l.getTo();
		if (touser != null && !touser.isEmpty())
			l.setNickNameTo(getUserNickName(l.getHomeAcctTo(), touser));
		else {
			l.setNickNameTo("");
			l.setDirTag("");
		}
	}

	
	/**
	 * Returns null when the account number is not numeric.
	 */
	public static HomeCloudFile getHomeHeaderPhoto(String homeAcctNo) {
		long home_acct = 0;
		try {
			home_acct = Long.parseLong(homeAcctNo);
		} catch (Exception e) {
			return null;
		}

		CloudSession cs = AppHelper.getCloudSession();
		return cs.getHomeHeaderPhoto(home_acct);
	}

	/**
	 * Uses the own home account and the current user's id, so it needs a loaded cloud session with
	 * an own card.
	 */
	public static HomeCloudFile getMineHeaderPhoto() {

		CloudSession cs = AppHelper.getCloudSession();
		long home_acct = cs.getMyHomePicCard().getHomeAccount().getHomeAcctNo();
		long user_id = cs.getCurrentUserInfo().getUserId();
		return cs.getPersonHeaderPhoto(home_acct, user_id);
	}

	public static HomeCloudFile getPersonHeaderPhoto(String homeAcctNo,
			String userId) {

		long home_acct = 0;

		long user_id = 0;
		try {
			home_acct = Long.parseLong(homeAcctNo);
			user_id = Long.parseLong(userId);
		} catch (Exception e) {
			return null;
		}

		CloudSession cs = AppHelper.getCloudSession();
		return cs.getPersonHeaderPhoto(home_acct, user_id);
	}

	/**
	 * Null when the person's header photo cannot be resolved; otherwise the remote URL built by
	 * HTTPService.
	 */
	public static String getUserAvatarUrl(String homeAcctNo,
			String userId) {
		
		HomeCloudFile cf = getPersonHeaderPhoto(homeAcctNo, userId);
		if (cf == null)
			return null;
		return HTTPService.getCloudFileUrl(cf).toString();
	}

	/**
	 * Points at the local PicCache file for the photo instead of the remote URL.
	 */
	public static Uri getUserAvatarUri(String homeAcctNo, String userId) {

		HomeCloudFile cf = getPersonHeaderPhoto(homeAcctNo, userId);
		if (cf == null)
			return null;
		File f = PicCache.getFile(cf);
		return Uri.fromFile(f);
	}

	public static String getUserNickName(String homeAcctNo,
			String userId) {

		// User id "0" is answered with an empty name without touching the cloud session.
		if ("0".equals(userId)) {
			return "";
		}

		long home_acct = 0;

		long user_id = 0;
		// Parse failures are ignored, leaving the values at 0, and the lookup still runs with
		// them.
		try {
			home_acct = Long.parseLong(homeAcctNo);
			user_id = Long.parseLong(userId);
		} catch (Exception e) {
		}

		CloudSession cs = AppHelper.getCloudSession();
		return cs.getUserNickRoleInFamily(home_acct, user_id, true);
	}

	/**
	 * Set during each sync that returns letters: true when any of them passes isHelpdeskMsg, false
	 * otherwise; syncs that return nothing leave it unchanged.
	 */
	public static boolean	haveHelpdeskMsg=false;
	/**
	 * Needs the own-home session, whose receiving account is sent as homeAcctNo. With no stored
	 * modification time it asks for letters from the last 30 minutes (30 * 60 * 1000 = 1,800,000
	 * ms before now). Returns true only when the server returned letters, at least one was saved
	 * and isLoadImSessions asked for a reload; network and parse errors from the post propagate.
	 */
	public static boolean syncImLetterOnTime(long storedModifiedDate, boolean isLoadImSessions) throws Exception {
		if (getMyHomeLetterSession() == null)
			return false;

		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("homeAcctNo",
				getMyHomeLetterSession().getHomeAcctTo()));
		if (storedModifiedDate == 0) {
			param.add(new BasicNameValuePair("updateTime", "" + (new Date().getTime() - (30 * 60 * 1000))));
		} else {
			param.add(new BasicNameValuePair("updateTime", "" + storedModifiedDate));
		}
		List<PrivateLetterEntity> letters = null;
		letters = syncImLetterInfo(URIs.IM_GET_HOME_LETTERS, param);
		if (letters == null || letters.isEmpty())
			return false;
		
		for(PrivateLetterEntity l : letters){
			haveHelpdeskMsg = isHelpdeskMsg(l);
			if(haveHelpdeskMsg)
				break;
		}
		
		int cnt = PrivatLetterSqliteDao.getInstance(FamilyApplication.getInstance()).saveLetters(letters);
		// Nothing saved means nothing new, so the sessions are not rebuilt.
		if (cnt == 0)
			return false;
		if(!isLoadImSessions)
			return false;
		loadImSessions();

		return true;
	}

	public static List<PrivateLetterEntity> syncImLetterInfo(String url,
			ArrayList<NameValuePair> paramList) throws Exception {
		if (url == null || paramList == null)
			return null;
		String result = HTTPService.doPost(url, paramList);
		// The reply is parsed only when JSONParse.checkMessage accepts it; otherwise the result is
		// null.
		if (JSONParse.checkMessage(result)) {
			List<PrivateLetterEntity> info = parseLetterInfo(result);
			return info;
		}
		return null;
	}

	/*
	 * 解析返回信息
	 * @param jsonResult 源数据
	 * 
	 * @throws Exception
	 */
	public static List<PrivateLetterEntity> parseLetterInfo(String jsonResult)
			throws Exception {
	
		// Reads the "data" field, then its "results" field, and maps each array element to a
		// PrivateLetterEntity with Gson. It never returns an empty list: missing input, empty
		// results, an empty array and any parse error (whose stack trace is printed) all give
		// null.
		if (jsonResult == null)
			return null;
		
		try {
			GsonBuilder gsonb = new GsonBuilder();
			Gson gson = gsonb.create();
			//解析data
			String data = new JSONObject(jsonResult).getString("data");  
			//解析results
			String result_jasonString = new JSONObject(data).getString("results");
			if(result_jasonString == null || result_jasonString.isEmpty())
				return null;
			JSONArray result_arrayArray = new JSONArray(result_jasonString);
			List<PrivateLetterEntity> temPrivateLetterListEntities = new ArrayList<PrivateLetterEntity>();
			for (int i = 0; i < result_arrayArray.length(); i++) {
				PrivateLetterEntity mEntity = gson.fromJson(
						result_arrayArray.getString(i), PrivateLetterEntity.class);
				temPrivateLetterListEntities.add(mEntity);
			}

			if (temPrivateLetterListEntities.size() > 0) {
				return temPrivateLetterListEntities;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}

	/**
	 * Opens the conversation screen for the session of homeAcct, or does nothing when no session
	 * exists. setSelectPerson changes the shared session object, so the chosen person stays
	 * selected for other readers.
	 */
	public static void sendMessage(Context c, long homeAcct, long userId) {
		Intent intent = new Intent(c, PrivateLettersDetailActivity.class);
		PrivateLetterSessionEntity s = getHomeLetterSession(homeAcct);
		if (s == null)
			return;
		s.setSelectPerson(userId+"");
		intent.putExtra("session", s);
		intent.putExtra("fromType", "sessionlist");
		c.startActivity(intent);
	}

	/**
	 * Keeps only the part before the first "x", trims it and removes dashes and spaces: "010-1234
	 * 5678 x12" becomes "01012345678", 11 characters, so the calling toast is shown; numbers under
	 * 6 characters, null or empty get the not-found toast.
	 */
	public static void callPhone(Context c, String phoneNoTo) {

		String phoneNo = null;
		if (phoneNoTo != null && !phoneNoTo.isEmpty())
			phoneNo = phoneNoTo;
		
		if (phoneNo != null) {
			phoneNo = phoneNo.split("x")[0].trim();
			if (!"".equals(phoneNo)) {
				phoneNo = phoneNo.replaceAll("-", "").replaceAll(" ", "");
				
			}
		}

		if (phoneNo != null && phoneNo.length() >= 6) {
			Toast.makeText(c, "呼叫 ... ", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(c, "没有这个 电话号码!", Toast.LENGTH_LONG).show();
		}

	}

	public static void callPhoneBook(Context c) {
	}

	/**
	 * The letter is read before it is deleted so its message content is still known afterwards;
	 * text letters (null msgType) end there.
	 */
	public static void deleteMessageById(String homeAcctFrom, String server_id) {
		
		PrivateLetterEntity letter = PrivatLetterSqliteDao.getInstance(FamilyApplication.getInstance()).getMessageById(homeAcctFrom, server_id);
		if(letter == null)
			return;
		PrivatLetterSqliteDao.getInstance(FamilyApplication.getInstance()).deleteMessageById(homeAcctFrom, server_id);
		
		if(letter.getMsgType() == null)
			return;
		// voice message content is "<acct>/<fileNo>"
		String voiceMsg = letter.getMessage();
		if(voiceMsg == null)
			return;
		// Only the first two parts are used, e.g. "12/34/56" deletes the cached file with account
		// 12 and file 34.
		String[] filename = voiceMsg.split("/");
		if(filename == null || filename.length < 2)
			return;
		
		long acct = Long.valueOf(filename[0]);
		long fileNo = Long.valueOf(filename[1]);
		PicCache.deleteFile(acct, fileNo, 3);
	
	}

	/**
	 * Builds a session with the helpdesk card (account 999) as sender and the own account as
	 * receiver, using the same preview and unread rules as the loaders. The result is returned but
	 * not stored in the static state.
	 */
	public static PrivateLetterSessionEntity getHelpDeskLetterSession() {
		
		CloudSession cs = AppHelper.getCloudSession();
		if (cs == null)
			return null;
		
		HomePicCard myCard = cs.getHomePicCardByAcct(999L);
		if (myCard == null)
			return null;
		HomeAccount hAccount = myCard.getHomeAccount();
		if (hAccount == null)
			return null;
		
		List<HomePerson> homePersonList = myCard.getHomePersonList();
		if (homePersonList == null || homePersonList.isEmpty())
			return null;
		HomePerson p = homePersonList.get(0);
		PrivateLetterSessionEntity ls = new PrivateLetterSessionEntity();
		ls.setSelectPerson(p.getUserId() + "");
		ls.setFamilyNameFrom("帮助");
		ls.setNickName(getUserNickName(p.getHomeAcctNo()+"", p.getUserId()+""));
		ls.setLocNameFrom(hAccount.getLocName());
		ls.setEntrydate(VoFormat.cvtDateStrAuto(ls.getCreateDateTime()));
		ls.setMsg("欢迎!");
	
		ls.setHomeAcctFrom(hAccount.getHomeAcctNo() + "");
		ls.setHomeAcctTo(cs.getMyHomePicCard().getHomeAccount().getHomeAcctNo()
				+ "");
		ls.setHomeAcctNoFrom(hAccount.getHomeAcctNo());
		ls.setHomeHeaderPhotoFrom(hAccount.getHeaderImg());
	
		long lt = PreferencesData.getImSessionReadLastly(ls.getHomeAcctFrom(), 0);
		List<PrivateLetterEntity> l = queryNewestMessage4Session(ls, lt);
		if (l != null && !l.isEmpty()) {
			ls.setEntrydate(l.get(0).getEntryDatetime());
			ls.setNickName(l.get(0).getNickname());
			if (l.get(0).getMsgType() == null) {
				String s = l.get(0).getMessage();
				if (s != null && s.length() > 10) {
					s = s.substring(0, 10) + " ... ";
				}
				ls.setMsg(s);
			} else
				ls.setMsg("语音 )) ");
			ls.setNewMsgCount("0");
			if (lt > 0 && l.get(0).getCreateDateTime() != null) {
				long ct = l.get(0).getCreateDateTime().getTime();
				if (ct > lt)
					ls.setNewMsgCount("1");
			}
		}
		
		return ls;
	
	}

	/**
	 * The own-home session is built exactly as in loadImSessions; the other sessions come from the
	 * accounts that the local store reports through queryNewestFamily4Helpdesk for account "999".
	 */
	public static void loadImSessions4Helpdesk() {
		
		CloudSession cs = AppHelper.getCloudSession();
		if (cs == null)
			return;
		HomePicCard myCard = cs.getMyHomePicCard();
		if (myCard == null)
			return;
		HomeAccount hAccount = myCard.getHomeAccount();
		if (hAccount == null)
			return;

		List<HomePerson> homePersonList = myCard.getHomePersonList();
		if (homePersonList == null || homePersonList.isEmpty())
			return;
		int i = 0;
		HomePerson p = homePersonList.get(i);
		PrivateLetterSessionEntity ls = new PrivateLetterSessionEntity();
		ls.setSelectPerson(p.getUserId() + "");
		ls.setFamilyNameFrom("我家");
		ls.setNickName(getUserNickName(p.getHomeAcctNo()+"", p.getUserId()+""));
		ls.setLocNameFrom(hAccount.getLocName());
		ls.setEntrydate(VoFormat.cvtDateStrAuto(ls.getCreateDateTime()));
		ls.setMsg("欢迎!");

		ls.setHomeAcctFrom(hAccount.getHomeAcctNo() + "");
		ls.setHomeAcctTo(cs.getMyHomePicCard().getHomeAccount().getHomeAcctNo()
				+ "");
		ls.setHomeAcctNoFrom(hAccount.getHomeAcctNo());
		ls.setHomeHeaderPhotoFrom(hAccount.getHeaderImg());

		long lt = PreferencesData.getImSessionReadLastly(ls.getHomeAcctFrom(), 0);
		List<PrivateLetterEntity> l = queryNewestMessage4Session(ls, lt);
		if (l != null && !l.isEmpty()) {
			ls.setEntrydate(l.get(0).getEntryDatetime());
			ls.setNickName(l.get(0).getNickname());
			if (l.get(0).getMsgType() == null) {
				String s = l.get(0).getMessage();
				if (s != null && s.length() > 10) {
					s = s.substring(0, 10) + " ... ";
				}
				ls.setMsg(s);
			} else
				ls.setMsg("语音 )) ");
			ls.setNewMsgCount("0");
			if (lt > 0 && l.get(0).getCreateDateTime() != null) {
				long ct = l.get(0).getCreateDateTime().getTime();
				if (ct > lt)
					ls.setNewMsgCount("1");
			}
		}
		

		PrivateLetterSessionEntity myHomeLetterSessionNew = ls;

		// latestTime is fixed at 0, so the fallback bound is always the one used here.
		long latestTime = 0;
		String latestFlag;
		if (latestTime == 0) {
			latestFlag = VoFormat.getMonthStr(-1);
		} else {
			latestFlag = VoFormat.cvtDateTimeStr(latestTime);
		}
		List<String> acctList = PrivatLetterSqliteDao.getInstance(FamilyApplication.getInstance()).queryNewestFamily4Helpdesk("999", latestFlag);
		if (acctList == null || acctList.isEmpty()) {
			imSessionsClear();
			myHomeLetterSession = myHomeLetterSessionNew;
			return;
		}
		
		List<PrivateLetterSessionEntity> letterSessionListNew = new ArrayList<PrivateLetterSessionEntity>();
		for (String acct : acctList) {
			ls = new PrivateLetterSessionEntity();
			ls.setSelectPerson("0");
			
			
			// There is no card data for these accounts, so the account string doubles as family
			// name and nickname, and the location is "NA".
			ls.setFamilyNameFrom(acct);
			ls.setNickName(acct);
			ls.setLocNameFrom("NA");
			ls.setEntrydate(VoFormat.cvtDateStrAuto(ls.getCreateDateTime()));
			ls.setMsg("欢迎!");
			

			ls.setHomeAcctFrom(acct);
			ls.setHomeAcctTo(cs.getMyHomePicCard().getHomeAccount()
					.getHomeAcctNo() + "");
			// Long.parseLong requires every account string from the store to be numeric.
			ls.setHomeAcctNoFrom(Long.parseLong(acct));
			ls.setHomeHeaderPhotoFrom(0L);
			// With no letters in range the session is sorted as if it were current, so such
			// accounts sort ahead of those whose last letter is older.
			ls.setCreateDateTime(new Date());

			lt = PreferencesData.getImSessionReadLastly(ls.getHomeAcctFrom(), 0);
			List<PrivateLetterEntity> l1 = queryNewestMessage4Session(ls, lt);
			if (l1 != null && !l1.isEmpty()) {
				ls.setEntrydate(l1.get(0).getEntryDatetime());
				ls.setNickName(l1.get(0).getNickname());
				if (l1.get(0).getMsgType() == null) {
					String s = l1.get(0).getMessage();
					if (s != null && s.length() > 10) {
						s = s.substring(0, 10) + " ... ";
					}
					ls.setMsg(s);
				} else
					ls.setMsg("语音 )) ");
				ls.setNewMsgCount("0");
				if (lt > 0 && l1.get(0).getCreateDateTime() != null) {
					long ct = l1.get(0).getCreateDateTime().getTime();
					if (ct > lt)
						ls.setNewMsgCount("1");
				}
				ls.setCreateDateTime(l1.get(0).getCreateDateTime());
			}
			letterSessionListNew.add(ls);
		}
		
		if (letterSessionListNew != null && !letterSessionListNew.isEmpty()) {
			Collections.sort(letterSessionListNew,
					new Comparator<PrivateLetterSessionEntity>() {

						@Override
						public int compare(PrivateLetterSessionEntity lhs,
								PrivateLetterSessionEntity rhs) {
							Long l = lhs.getCreateDateTime().getTime();
							Long r = rhs.getCreateDateTime().getTime();
							return -1 * l.compareTo(r);
						}
					});
		}
		imSessionsClear();
		myHomeLetterSession = myHomeLetterSessionNew;
		letterSessionList.addAll(letterSessionListNew);
	}

	/**
	 * True only for a letter sent from account 999 to a different account: 999 to 1234 gives true,
	 * 999 to 999 and 1234 to 999 give false, and null gives false. Both account strings must be
	 * numeric for Long.parseLong.
	 */
	public static boolean isHelpdeskMsg(PrivateLetterEntity l) {
		boolean b = false;
		if(l != null) {
			long acctFrom = Long.parseLong(l.getHomeAcctFrom());
			long acctTo = Long.parseLong(l.getHomeAcctTo());
			
			b = (999 == acctFrom && 999 != acctTo);
		}
		
		return b;
	}

}
