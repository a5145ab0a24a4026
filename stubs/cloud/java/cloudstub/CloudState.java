/*
 * Endpoints are registered in routes under their "/mobile/action.do?method=name" key; invoke looks
 * one up, refuses a call without a session unless its route is in open, and wraps the result or a
 * Fail in the status, errorMessage and data envelope. Data changes mark rows through their changed
 * time and bump the home's Odometer, and with withConnected those of its approved connections. The
 * sync endpoints then return only rows changed after the client's PING_TIME_ODOMETER less GRACE.
 * The tables are lists and maps, lookups such as person or cart scan the lists, and the
 * constructor seeds home 999 through createHome.
 */
package cloudstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cloud stand-in's data, held in memory, and the work behind each endpoint (see CloudServer).
 * Wire objects keep the app's field names, so Gson writes them as the app reads them. Everything
 * runs under this object's lock. Tests read the state through the accessors at the end.
 */
public class CloudState {
	public static final long HELP_DESK = 999;
	/** Sync times are client-clock ms: changes this close before the client's time still count. */
	static final long GRACE = 10000;
	static final int SECURITY = 0, CONTACT = 1, PIC = 2, IM = 3, TRANS = 4, CONNECTION = 5;
	static final List<String> ADMIN_ROLES = Arrays.asList("父亲", "母亲", "儿子", "女儿");
	static final String[] DEFAULT_FOLDERS = {"生活", "节日", "旅游"};
	static final String DONE = "_done", UPLOAD = "_upload", CANCEL = "_cancel";
	static final int MAX_BLOCK = 64 * 1024;

	// ---- wire objects

	public static class Row {
		public transient long changed;
	}

	public static class Action extends Row {
		public int hVersion = 1;
		public long entryId;
		public Date entryDate;
		public Long deleteId;
		public Date deleteDate;
		public long updateId;
		public Date updateDate;
	}

	public static class HomeAccount extends Action {
		public long homeAcctNo;
		public String homeName, locName, streetAddress, poBox, city, state, zipCode, country, phoneNo;
		public int primaryContact, serviceTerr, companyNo;
		public String restricted, discontinued, password, lng, lat;
		public int radius, regionId;
		public long headerImg;
	}

	public static class HomePerson extends Action {
		public long homeAcctNo;
		public int personNo;
		public String roleName;
		public long userId;
		public int locNo = 1, contactNo = 1;
		public String nickName, restricted, discontinued, lastName, firstName, phoneNo;
		public int isAdmin;
		public long headerImg;
	}

	public static class FcpUser extends Action {
		public long userId;
		public int fromType;
		public String loginId, lastName, firstName;
	}

	public static class FcpUserLogin extends Row {
		public long userId;
		public int active = 1;
		public String password = "";
		public Date lastLoginDate, lastFailDate, lastPwdDate;
		public int failureCount;
		public Date statusDatetime;
		public long statusUpdateId;
		public int isTempPwdLogin, remindMail;
	}

	public static class FamilyHeader extends Row {
		public long homeAcctFrom, homeAcctTo;
		public int hVersion = 1;
		public String homeRoleFrom;
		public int familyTypeTo;
		public String homeRoleApprove;
		public int familyTypeApprove;
		public String type, status, requestRef;
		public Date requestDate;
		public long requestId;
		public String approveRef;
		public Date approveDate;
		public long approveId;
		public String denyRef;
		public Date denyDate;
		public long denyId;
	}

	public static class FamilyDetail extends Action {
		public long homeAcctNo;
		public int familyMember, familyTypeTo;
		public String type, roleName, familyName;
		public long userId;
		public int locNo = 1, contactNo = 1;
		public String nickName, restricted, discontinued;
	}

	public static class HomeCloudFolder extends Action {
		public long homeAcctNo;
		public String folderLevel0, folderLevel1, folderLevel2, folderName;
		public int imageCount, videoCount, musicCount, documentCount;
		public long imageSize, videoSize, musicSize, documentSize;
		public String createComment;
		public Date createDate;
		public long createId;
		public String deleteComment, updateComment;
	}

	public static class HomeCloudFolderDetail extends Row {
		public long homeAcctNo;
		public String folderLevel0;
		public Date dateFlag;
		public String catFlag = "D";
		public int hVersion;
		public String fileList = "0", updateComment;
		public Date updateDate;
		public long updateId;
		public int imageCount, videoCount, musicCount, documentCount;
		public long imageSize, videoSize, musicSize, documentSize;
		public String fileLast;
	}

	public static class PicCartHeader extends Action {
		public long homeAcctNo, cartId;
		public String cartNo;
		public int serviceTerr;
		public String cartStatus;
		public Date cartDate;
		public int cartTotalFile;
		public double cartTotalSize;
		public int cartFromType;
		public String comment, folderLevel0, folderLevel1, folderLevel2, uploadFlag;
		public Date uploadDate;
		public int uploadUser, cartModel;
		public long toAcctNo, toUserId;
	}

	public static class PicCartDetail extends Action {
		public long homeAcctNo, cartId;
		public int cartLineNo;
		public String lineStatus;
		public long fileNo;
		public int fileType;
		public String fileName, location, comment;
		public Date createDate;
		public double fileSize;
		public String voiceFile;
		public long refNo;
		public int refType;
		public transient boolean received;
	}

	public static class TransactionPush extends Row {
		public long id;
		public int hVersion = 1;
		public long homeAcctNo;
		public int transType;
		public String transDesc, transDetail;
		public Date createDate;
		public long createId;
	}

	/** A letter; every wire field is text, as the app reads it. */
	public static class Letter extends Row {
		public String id, from, to, message, msgType, entryDatetime, homeAcctFrom, homeAcctTo;
	}

	/** A stored file (never sent as JSON); data is null until its bytes arrive. */
	public static class CloudFile {
		public long fileNo, homeAcctNo, refNo;
		public int fileType, refType;
		public String fileName, comment;
		public Date createDate, deleteDate;
		public byte[] data;
		final TreeMap<Integer, byte[]> blocks = new TreeMap<Integer, byte[]>();
	}

	/** Per-home change times (ms) that syncPingCheck compares. */
	public static class Odometer {
		public final long[] at = new long[6];

		public long securityUpdated() { return at[SECURITY]; }
		public long contactUpdated() { return at[CONTACT]; }
		public long picUpdated() { return at[PIC]; }
		public long imUpdated() { return at[IM]; }
		public long transUpdated() { return at[TRANS]; }
		public long connectionAdded() { return at[CONNECTION]; }
	}

	public static class Session {
		public final String id;
		public final long userId;
		public Long mockupUserId;

		Session(String id, long userId) {
			this.id = id;
			this.userId = userId;
		}

		public long user() {
			return mockupUserId != null ? mockupUserId : userId;
		}
	}

	/** One request: its fields, the optional file part, the session, and a new session to set. */
	public static class Call {
		public final Map<String, String> form = new HashMap<String, String>();
		public byte[] file;
		public String fileName;
		public Session session;
		String newSession;

		String s(String k) {
			return form.get(k);
		}

		long n(String k) {
			Long v = toLong(form.get(k));
			if (v == null)
				throw biz("参数错误: " + k);
			return v;
		}

		long n(String k, long def) {
			Long v = toLong(form.get(k));
			return v == null ? def : v;
		}

		long user() {
			return session.user();
		}
	}

	static class Fail extends RuntimeException {
		final String status;

		Fail(String status, String message) {
			super(message);
			this.status = status;
		}
	}

	interface Endpoint {
		JsonObject run(Call c);
	}

	// ---- state

	final TreeMap<Long, HomeAccount> homes = new TreeMap<Long, HomeAccount>();
	final List<HomePerson> persons = new ArrayList<HomePerson>();
	final TreeMap<Long, FcpUser> users = new TreeMap<Long, FcpUser>();
	final TreeMap<Long, FcpUserLogin> logins = new TreeMap<Long, FcpUserLogin>();
	final List<FamilyHeader> headers = new ArrayList<FamilyHeader>();
	final List<FamilyDetail> details = new ArrayList<FamilyDetail>();
	final List<HomeCloudFolder> folders = new ArrayList<HomeCloudFolder>();
	final List<HomeCloudFolderDetail> folderDetails = new ArrayList<HomeCloudFolderDetail>();
	final List<PicCartHeader> carts = new ArrayList<PicCartHeader>();
	final List<PicCartDetail> lines = new ArrayList<PicCartDetail>();
	final TreeMap<Long, CloudFile> files = new TreeMap<Long, CloudFile>();
	final List<Letter> letters = new ArrayList<Letter>();
	final List<TransactionPush> pushes = new ArrayList<TransactionPush>();
	final Map<Long, Odometer> odometers = new HashMap<Long, Odometer>();
	final Map<String, Session> sessions = new HashMap<String, Session>();
	final Map<String, Long> counters = new HashMap<String, Long>();
	byte[] apk;
	int apkVersionCode;
	final byte[] jwtSecret;

	final TimeZone zone = TimeZone.getTimeZone(System.getProperty("cloud.timeZone", "Asia/Shanghai"));
	final Gson gson = new GsonBuilder().disableHtmlEscaping()
			.registerTypeAdapter(Date.class, (JsonSerializer<Date>) (d, t, ctx) -> new JsonPrimitive(fmt(d)))
			.create();
	final Map<String, Endpoint> routes = new LinkedHashMap<String, Endpoint>();
	final Set<String> open = new HashSet<String>();

	public CloudState() {
		String secret = System.getProperty("cloud.jwtSecret");
		if (secret != null) {
			jwtSecret = secret.getBytes(StandardCharsets.UTF_8);
		} else {
			jwtSecret = new byte[32];
			new SecureRandom().nextBytes(jwtSecret);
		}
		route("register", "createHomeAcct", this::createHomeAcct, true);
		route("register", "deleteHomeAcct", this::deleteHomeAcct, false);
		route("register", "addHomePerson", this::addHomePerson, false);
		route("account", "checkHomeAcct", this::checkHomeAcct, true);
		route("account", "fcpUserLogin", this::login, true);
		route("account", "fcpUserLogout", this::logout, false);
		route("account", "fcpUserMockup", this::mockup, false);
		route("account", "fcpUserMockupBack", this::mockupBack, false);
		route("account", "fcpUserJWTCreate", this::jwtCreate, false);
		route("account", "getHomeFolderMaster", c -> merge(homeBlock(myHome(c), Long.MIN_VALUE),
				photoBlock(visible(myHome(c)), Long.MIN_VALUE, 0)), false);
		route("account", "getPicInfoNewest", c -> photoBlock(visible(myHome(c)), Long.MIN_VALUE, 1), false);
		route("account", "syncPingCheck", this::syncPing, false);
		route("account", "syncHomeInfo", c -> homeBlock(myHome(c), c.n("PING_TIME_ODOMETER", 0) - GRACE), false);
		route("account", "syncPicInfo", c -> photoBlock(visible(myHome(c)), c.n("PING_TIME_ODOMETER", 0) - GRACE, 2), false);
		route("connection", "getAddedConnectionInfo", this::addedConnections, false);
		route("connection", "getConnectionRequestList", c -> requestLists(mine(c, c.n("homeAcctNo"))), false);
		route("connection", "addConnectionRequest", this::addRequest, false);
		route("connection", "approveConnectionRequest", this::approveRequest, false);
		route("connection", "denyConnectionRequest", this::denyRequest, false);
		route("family", "getAllHomeInfo", c -> homeBlock(myHome(c), Long.MIN_VALUE), false);
		route("family", "getHomeInfo", this::getHomeInfo, false);
		route("family", "updateHomeAccount", this::updateHome, false);
		route("family", "updateHomePerson", this::updatePerson, false);
		route("family", "updateFamilyAdmin", c -> updateDetailFlag(c, true), false);
		route("family", "praiseFamily", c -> updateDetailFlag(c, false), false);
		route("family", "updateFamilyName", this::updateFamilyName, false);
		route("family", "updateFamilyPersonNick", this::updateNick, false);
		route("folder", "getPicInfoByHomeAcct", this::picInfoByHome, false);
		route("folder", "createNewPicFolder", this::createFolder, false);
		route("folder", "changePicFolderName", this::renameFolder, false);
		route("cart", "uploadCart", this::uploadCart, false);
		route("cart", "cleanPendingCart", this::cleanPendingCart, false);
		route("cart", "upload2Hb", c -> uploadLine(c, false), false);
		route("cart", "uploadBigFile2Hb", c -> uploadLine(c, true), false);
		route("cart", "uploadVideo2Hb", c -> uploadLine(c, true), false);
		route("cart", "uploadCloudFile2Hb", this::uploadCloudFile, true);
		route("trans", "createTransactionPush", this::createPush, false);
		route("trans", "syncTransInfo", this::syncTrans, false);
		route("app", "checkVersion", this::checkVersion, true);
		route("im", "createLetter", this::createLetter, false);
		route("im", "getHomeLetters", this::homeLetters, false);
		route("im", "getSessionLetters", c -> sessionLetters(c, c.n("updateTime", 0), Long.MAX_VALUE), false);
		// Subtracting 1 from updateTimeBeg makes the start inclusive, since sessionLetters keeps
		// only letters strictly after its lower bound.
		route("im", "querySessionLetters", c -> sessionLetters(c, c.n("updateTimeBeg", 0) - 1, c.n("updateTimeEnd", Long.MAX_VALUE)), false);
		seedHelpDesk();
	}

	void route(String action, String method, Endpoint e, boolean withoutSession) {
		String key = "/mobile/" + action + ".do?method=" + method;
		routes.put(key, e);
		if (withoutSession)
			open.add(key);
	}

	/** "/mobile/account.do?method=x" from any URL the app builds (URIs constants or full URLs). */
	public static String routeKey(String url) {
		int i = url.indexOf("/mobile/");
		return i < 0 ? url : url.substring(i);
	}

	/** Runs one endpoint; returns the JSON reply, or null when no endpoint has that route. */
	public synchronized String invoke(String route, Call c) {
		Endpoint e = routes.get(routeKey(route));
		if (e == null)
			return null;
		JsonObject out = new JsonObject();
		try {
			if (c.session == null && !open.contains(routeKey(route)))
				throw needLogin();
			JsonObject data = e.run(c);
			out.addProperty("status", "success");
			out.add("data", data == null ? new JsonObject() : data);
		} catch (Fail f) {
			out.addProperty("status", f.status);
			out.addProperty("errorMessage", f.getMessage());
			out.add("data", new JsonObject());
		} catch (RuntimeException x) {
			x.printStackTrace();
			out.addProperty("status", "systemError");
			out.addProperty("errorMessage", "服务器出错: " + x);
			out.add("data", new JsonObject());
		}
		return gson.toJson(out);
	}

	synchronized Session session(String id) {
		return id == null ? null : sessions.get(id);
	}

	// ---- register

	JsonObject createHomeAcct(Call c) {
		JsonObject acct = obj(c.s("creating_json_acct"));
		JsonArray ps = arr(c.s("creating_json_persons"));
		Long creator = c.session == null ? null : c.user();
		int homeType = acct == null ? 0 : (int) (long) orZero(toLong(str(acct, "serviceTerr")));
		int position = acct == null ? 0 : (int) (long) orZero(toLong(str(acct, "primaryContact")));
		boolean linked = creator != null && homeType > 0 && homeOfUser(creator) > 0;
		// The new home is linked to the caller's home only when a logged-in caller who has a home
		// sends a positive serviceTerr; its family type is serviceTerr plus primaryContact.
		return createHome(next("home", 20000), acct, ps, c.s("creating_photos"), linked ? creator : null,
				homeType + position, obj(c.s("creating_json_family_header")), arr(c.s("creating_json_family_detail")));
	}

	JsonObject createHome(long no, JsonObject acct, JsonArray ps, String photos, Long creator, int familyType,
			JsonObject hdr, JsonArray dets) {
		if (acct == null)
			throw biz("请填写资料！");
		if (empty(str(acct, "locName")) || empty(str(acct, "password")))
			throw biz("请填写地区及验证码！");
		if (ps == null || ps.size() == 0)
			throw biz("请填写成员资料！");
		Set<Long> nos = new HashSet<Long>();
		for (JsonElement e : ps) {
			Long pn = e.isJsonObject() ? toLong(str(e.getAsJsonObject(), "personNo")) : null;
			if (pn == null || pn <= 0 || !nos.add(pn))
				throw biz("请填写成员资料！");
		}
		long by = creator == null ? 0 : creator;
		HomeAccount a = new HomeAccount();
		a.homeAcctNo = no;
		a.homeName = str(acct, "homeName");
		a.locName = str(acct, "locName");
		a.streetAddress = str(acct, "streetAddress");
		a.poBox = str(acct, "poBox");
		a.city = str(acct, "city");
		a.state = str(acct, "state");
		a.zipCode = str(acct, "zipCode");
		a.country = str(acct, "country");
		a.phoneNo = str(acct, "phoneNo");
		a.password = str(acct, "password");
		a.restricted = str(acct, "restricted");
		a.lng = str(acct, "lng");
		a.lat = str(acct, "lat");
		if (empty(a.homeName))
			a.homeName = str(ps.get(0).getAsJsonObject(), "lastName");
		stamp(a, by);
		homes.put(no, a);
		odometer(no);
		JsonArray outPersons = new JsonArray(), outUsers = new JsonArray(), outLogins = new JsonArray();
		for (JsonElement e : ps) {
			HomePerson p = newPerson(no, e.getAsJsonObject(), "", by);
			outUsers.add(gson.toJsonTree(users.get(p.userId)));
			outLogins.add(gson.toJsonTree(logins.get(p.userId)));
		}
		// creating_photos lists person numbers, with 0 for the home: "0,2" reserves one empty file
		// for the home's header image and one for person 2. A number with no matching person still
		// gets a file.
		for (long pn : ints(photos)) {
			CloudFile f = newFile(no, 1, pn, 0);
			if (pn == 0)
				a.headerImg = f.fileNo;
			else if (person(no, (int) pn) != null)
				person(no, (int) pn).headerImg = f.fileNo;
		}
		for (HomePerson p : personsOf(no))
			outPersons.add(gson.toJsonTree(p));
		JsonArray outFolders = new JsonArray();
		for (String name : DEFAULT_FOLDERS)
			outFolders.add(gson.toJsonTree(newFolder(no, name, "0", "0", by)));
		JsonArray outHeaders = new JsonArray(), outDetails = new JsonArray();
		if (creator != null) {
			long mine = homeOfUser(creator);
			HomePerson me = personByUser(creator);
			FamilyHeader h = new FamilyHeader();
			h.homeAcctFrom = mine;
			h.homeAcctTo = no;
			h.homeRoleFrom = hdr != null && str(hdr, "homeRoleFrom") != null ? str(hdr, "homeRoleFrom") : me.roleName;
			h.homeRoleApprove = hdr == null ? null : str(hdr, "homeRoleApprove");
			h.familyTypeTo = hdr != null && toLong(str(hdr, "familyTypeTo")) != null ? (int) (long) toLong(str(hdr, "familyTypeTo")) : familyType;
			h.familyTypeApprove = h.familyTypeTo;
			h.status = "A";
			h.requestDate = h.approveDate = new Date();
			h.requestId = h.approveId = creator;
			h.changed = now();
			headers.add(h);
			outHeaders.add(gson.toJsonTree(h));
			List<FamilyDetail> made = new ArrayList<FamilyDetail>();
			if (dets != null) {
				for (JsonElement e : dets) {
					JsonObject r = e.getAsJsonObject();
					Long dh = toLong(str(r, "homeAcctNo")), du = toLong(str(r, "userId"));
					if (dh == null || du == null)
						continue;
					if (dh == mine) {
						HomePerson np = person(no, (int) (long) du);
						if (np != null)
							addTo(made, detailFromJson(r, mine, np.userId, -h.familyTypeTo, by));
					} else if (homeOfUser(du) == mine) {
						addTo(made, detailFromJson(r, no, du, h.familyTypeTo, by));
					}
				}
			}
			if (made.isEmpty())
				made = linkPersons(h, a.homeName, homes.get(mine).homeName, creator, by);
			for (FamilyDetail d : made)
				outDetails.add(gson.toJsonTree(d));
			bump(mine, CONTACT, true);
			bump(mine, CONNECTION, true);
		}
		JsonObject out = new JsonObject();
		JsonArray accts = new JsonArray();
		accts.add(homeJson(a, no));
		out.add("createHomeAccountsInfo", accts);
		out.add("createHomePersonsInfo", outPersons);
		out.add("createFamilyHeadersInfo", outHeaders);
		out.add("createFamilyDetailsInfo", outDetails);
		out.add("createFcpUsersInfo", outUsers);
		out.add("createFcpUserLoginsInfo", outLogins);
		out.add("createDefaultFoldersInfo", outFolders);
		return out;
	}

	HomePerson newPerson(long home, JsonObject o, String pwd, long by) {
		HomePerson p = new HomePerson();
		p.homeAcctNo = home;
		p.personNo = (int) (long) toLong(str(o, "personNo"));
		p.roleName = str(o, "roleName");
		p.lastName = str(o, "lastName");
		p.firstName = str(o, "firstName");
		p.phoneNo = str(o, "phoneNo");
		p.nickName = str(o, "nickName");
		p.isAdmin = orZero(toLong(str(o, "isAdmin"))) > 0 ? 1 : 0;
		p.userId = next("user", 100);
		stamp(p, by);
		persons.add(p);
		FcpUser u = new FcpUser();
		u.userId = p.userId;
		// A login id is the home number and the person number, such as "20001-2".
		u.loginId = home + "-" + p.personNo;
		u.lastName = p.lastName;
		u.firstName = p.firstName;
		stamp(u, by);
		users.put(u.userId, u);
		FcpUserLogin l = new FcpUserLogin();
		l.userId = p.userId;
		l.password = pwd == null ? "" : pwd;
		l.lastPwdDate = l.statusDatetime = new Date();
		l.statusUpdateId = by;
		l.changed = now();
		logins.put(l.userId, l);
		return p;
	}

	JsonObject deleteHomeAcct(Call c) {
		HomeAccount a = liveHome(c.n("homeAcctNo"));
		if (!canManage(a.homeAcctNo, c.user()))
			throw biz("没有权限!");
		a.deleteDate = new Date();
		a.deleteId = c.user();
		touch(a, c.user());
		bump(a.homeAcctNo, CONTACT, true);
		return null;
	}

	JsonObject addHomePerson(Call c) {
		JsonArray ps = arr(c.s("creating_json_persons"));
		if (ps == null || ps.size() == 0 || !ps.get(0).isJsonObject())
			throw biz("请填写成员资料！");
		JsonObject o = ps.get(0).getAsJsonObject();
		HomeAccount a = liveHome(orZero(toLong(str(o, "homeAcctNo"))));
		long home = a.homeAcctNo, by = c.user();
		if (!canManage(home, by))
			throw biz("没有权限!");
		Long pn = toLong(str(o, "personNo"));
		if (pn == null || pn <= 0)
			throw biz("请填写成员资料！");
		if (person(home, (int) (long) pn) != null)
			throw biz("成员编号已存在!");
		HomePerson p = newPerson(home, o, c.s("creating_json_persons_pwd"), by);
		if ("Y".equals(c.s("creating_photos")))
			p.headerImg = newFile(home, 1, p.personNo, 0).fileNo;
		List<FamilyDetail> made = new ArrayList<FamilyDetail>();
		JsonArray dets = arr(c.s("creating_json_family_detail"));
		if (dets != null) {
			for (JsonElement e : dets) {
				JsonObject r = e.getAsJsonObject();
				Long dh = toLong(str(r, "homeAcctNo"));
				if (dh != null && connected(home).contains(dh))
					addTo(made, detailFromJson(r, dh, p.userId, typeOn(dh, home), by));
			}
		}
		if (made.isEmpty())
			for (long fh : connected(home))
				addTo(made, addDetail(fh, p, typeOn(fh, home), homeName(fh), null, by));
		bump(home, CONTACT, true);
		JsonObject out = new JsonObject();
		out.add("createHomePersonsInfo", list(p));
		out.add("createFamilyDetailsInfo", gson.toJsonTree(made));
		out.add("createFcpUsersInfo", list(users.get(p.userId)));
		out.add("createFcpUserLoginsInfo", list(logins.get(p.userId)));
		return out;
	}

	// ---- account

	JsonObject checkHomeAcct(Call c) {
		HomeAccount a = liveHome(c.n("homeAcctNo"));
		if (!eq(a.password, c.s("password")))
			throw biz("验证码错误!");
		JsonObject out = new JsonObject();
		out.add("syncHomePersonsInfo", gson.toJsonTree(personsOf(a.homeAcctNo)));
		return out;
	}

	JsonObject login(Call c) {
		long type = c.n("loginType", 1);
		HomePerson p;
		// Type 2 checks the user's own password by userId. Otherwise the home code is checked and
		// the person is picked by personNo; that person's password is compared with homePwd
		// (userPwd for type 3) only when one is set, so a person with an empty password logs in
		// with the home code alone.
		if (type == 2) {
			p = personByUser(c.n("userId"));
			if (p == null || homes.get(p.homeAcctNo).deleteDate != null)
				throw biz("成员不存在!");
			if (!eq(logins.get(p.userId).password, c.s("userPwd")))
				throw biz("成员密码错误!");
		} else {
			HomeAccount a = homes.get(c.n("homeAcctNo", -1));
			if (a == null || a.deleteDate != null)
				throw biz("invalid account: 帐号不存在或已删除!");
			if (!eq(a.password, c.s("homePwd")))
				throw biz("invalid password: 验证码错误!");
			p = person(a.homeAcctNo, (int) c.n("personNo", -1));
			if (p == null)
				throw biz("invalid account: 成员不存在!");
			String pwd = logins.get(p.userId).password;
			String given = c.s(type == 3 ? "userPwd" : "homePwd");
			if (!empty(pwd) && !pwd.equals(given))
				throw biz("invalid password: 成员密码错误!");
		}
		// Sessions stay in the map until logout or dropSessions; nothing here expires them.
		Session s = new Session(UUID.randomUUID().toString().replace("-", ""), p.userId);
		if (type == 3 && c.s("mockupUserId") != null) {
			Long m = toLong(c.s("mockupUserId"));
			HomePerson mp = m == null ? null : personByUser(m);
			if (mp != null && canManage(mp.homeAcctNo, p.userId))
				s.mockupUserId = m;
		}
		sessions.put(s.id, s);
		c.newSession = s.id;
		FcpUserLogin l = logins.get(p.userId);
		l.lastLoginDate = new Date();
		JsonObject out = new JsonObject();
		out.add("userInfo", userInfo(p.userId, true));
		return out;
	}

	JsonObject logout(Call c) {
		sessions.remove(c.session.id);
		return null;
	}

	JsonObject mockup(Call c) {
		long home = c.n("homeAcctNo"), target = c.n("userId");
		HomePerson tp = personByUser(target);
		if (tp == null || tp.homeAcctNo != home)
			throw biz("成员不存在!");
		if (!canManage(home, c.session.userId))
			throw biz("没有权限!");
		c.session.mockupUserId = target;
		bump(home, SECURITY, false);
		JsonObject out = new JsonObject();
		out.add("mockupUserInfo", userInfo(target, false));
		return out;
	}

	JsonObject mockupBack(Call c) {
		c.session.mockupUserId = null;
		return null;
	}

	JsonObject jwtCreate(Call c) {
		HomePerson p = person(c.n("homeAcctNo"), (int) c.n("personNo"));
		if (p == null || p.userId != c.user())
			throw biz("没有权限!");
		JsonObject user = new JsonObject();
		user.addProperty("id", "" + p.userId);
		user.addProperty("name", (p.lastName == null ? "" : p.lastName) + (p.firstName == null ? "" : p.firstName));
		JsonObject ctx = new JsonObject();
		ctx.add("user", user);
		JsonObject claims = new JsonObject();
		String app = System.getProperty("cloud.jwtAppId", "teltazo");
		claims.addProperty("aud", app);
		claims.addProperty("iss", app);
		claims.addProperty("sub", System.getProperty("cloud.jwtDomain", "meet.example"));
		claims.addProperty("room", "*");
		claims.addProperty("exp", now() / 1000 + 3600);
		claims.add("context", ctx);
		Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
		String body = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
				+ b64.encodeToString(gson.toJson(claims).getBytes(StandardCharsets.UTF_8));
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(jwtSecret, "HmacSHA256"));
			JsonObject out = new JsonObject();
			out.addProperty("token", body + "." + b64.encodeToString(mac.doFinal(body.getBytes(StandardCharsets.UTF_8))));
			return out;
		} catch (Exception x) {
			throw new IllegalStateException(x);
		}
	}

	JsonObject syncPing(Call c) {
		long t = c.n("PING_TIME_ODOMETER", 0);
		Odometer o = odometer(myHome(c));
		String[] names = {"securityUpdated", "contactUpdated", "picUpdated", "imUpdated", "transUpdated", "connectionAdded"};
		JsonObject info = new JsonObject();
		// With no client time (0 or less), every flag but securityUpdated is true. Otherwise a
		// flag is true when its change time is after t minus GRACE: t=50000 and picUpdated 45000
		// give 45000 > 40000, true.
		for (int i = 0; i < names.length; i++)
			info.addProperty(names[i], t <= 0 ? i != SECURITY : o.at[i] > t - GRACE);
		JsonObject out = new JsonObject();
		out.add("syncPingInfo", info);
		return out;
	}

	JsonObject homeBlock(long me, long since) {
		Set<Long> vis = visible(me);
		Map<Long, JsonElement> accts = new LinkedHashMap<Long, JsonElement>();
		for (long h : vis) {
			HomeAccount a = homes.get(h);
			if (a != null && a.changed > since)
				accts.put(h, homeJson(a, me));
		}
		JsonArray ps = new JsonArray(), hs = new JsonArray(), ds = new JsonArray();
		for (HomePerson p : persons)
			if (vis.contains(p.homeAcctNo) && p.changed > since)
				ps.add(gson.toJsonTree(p));
		for (FamilyHeader h : headers) {
			if ((h.homeAcctFrom != me && h.homeAcctTo != me) || h.changed <= since)
				continue;
			hs.add(gson.toJsonTree(h));
			long other = h.homeAcctFrom == me ? h.homeAcctTo : h.homeAcctFrom;
			if (h.status == null && !accts.containsKey(other) && homes.containsKey(other))
				accts.put(other, homeJson(homes.get(other), me));
		}
		for (FamilyDetail d : details)
			if ((d.homeAcctNo == me || homeOfUser(d.userId) == me) && d.changed > since)
				ds.add(gson.toJsonTree(d));
		JsonArray as = new JsonArray();
		for (JsonElement e : accts.values())
			as.add(e);
		return homeLists(new JsonObject(), as, ps, hs, ds);
	}

	/** Adds the four lists of a home sync to the reply: accounts, persons, family headers and family details. */
	static JsonObject homeLists(JsonObject out, JsonArray accounts, JsonArray persons, JsonArray headers, JsonArray details) {
		out.add("syncHomeAccountsInfo", accounts);
		out.add("syncHomePersonsInfo", persons);
		out.add("syncFamilyHeadersInfo", headers);
		out.add("syncFamilyDetailsInfo", details);
		return out;
	}

	/** Photo block of the homes. mode 0: no carts; 1: the newest finished cart (and newest shared one); 2: carts changed since. */
	JsonObject photoBlock(Collection<Long> homeNos, long since, int mode) {
		JsonArray ch = new JsonArray(), cd = new JsonArray(), fo = new JsonArray(), fd = new JsonArray();
		for (long h : homeNos) {
			Set<PicCartHeader> pick = new LinkedHashSet<PicCartHeader>();
			PicCartHeader newest = null, newestShared = null;
			for (PicCartHeader c : carts) {
				if (c.homeAcctNo != h || !DONE.equals(c.cartStatus))
					continue;
				if (mode == 2 && c.changed > since)
					pick.add(c);
				// Mode 1 ignores since and picks the carts with the highest cartId, not the latest
				// date.
				if (mode == 1 && c.cartTotalFile > 0) {
					if (newest == null || c.cartId > newest.cartId)
						newest = c;
					HomeCloudFolder f = folder(h, c.folderLevel0);
					if (f != null && (f.folderLevel1 == null || "0".equals(f.folderLevel1))
							&& (newestShared == null || c.cartId > newestShared.cartId))
						newestShared = c;
				}
			}
			if (newest != null)
				pick.add(newest);
			if (newestShared != null)
				pick.add(newestShared);
			for (PicCartHeader c : pick) {
				ch.add(gson.toJsonTree(c));
				for (PicCartDetail l : linesOf(c))
					cd.add(gson.toJsonTree(l));
			}
			for (HomeCloudFolder f : folders)
				if (f.homeAcctNo == h && f.changed > since)
					fo.add(gson.toJsonTree(f));
			for (HomeCloudFolderDetail d : folderDetails)
				if (d.homeAcctNo == h && d.changed > since)
					fd.add(gson.toJsonTree(d));
		}
		JsonObject out = new JsonObject();
		String[] names = { "syncCartHeadersInfo", "syncCartDetailsInfo", "syncCloudFoldersInfo", "syncCloudFolderDetailsInfo" };
		JsonArray[] sections = { ch, cd, fo, fd };
		for (int i = 0; i < names.length; i++)
			if (sections[i].size() > 0) // a section with no rows is left out, as the app reads "no news"
				out.add(names[i], sections[i]);
		return out;
	}

	// ---- connection

	JsonObject addedConnections(Call c) {
		// Without PING_TIME_ODOMETER, the window is the last two minutes plus GRACE.
		long me = myHome(c), since = c.n("PING_TIME_ODOMETER", now() - 120000) - GRACE;
		Set<Long> added = new TreeSet<Long>();
		JsonArray hs = new JsonArray(), as = new JsonArray(), ps = new JsonArray(), ds = new JsonArray();
		for (FamilyHeader h : headers) {
			if (h.homeAcctFrom != me && h.homeAcctTo != me)
				continue;
			if ("A".equals(h.status) && h.approveDate != null && h.approveDate.getTime() > since)
				added.add(h.homeAcctFrom == me ? h.homeAcctTo : h.homeAcctFrom);
			if (h.changed > since)
				hs.add(gson.toJsonTree(h));
		}
		for (long o : added)
			if (homes.containsKey(o))
				as.add(homeJson(homes.get(o), me));
		for (HomePerson p : persons)
			if (added.contains(p.homeAcctNo))
				ps.add(gson.toJsonTree(p));
		for (FamilyDetail d : details) {
			long uh = homeOfUser(d.userId);
			if ((d.homeAcctNo == me && added.contains(uh)) || (added.contains(d.homeAcctNo) && uh == me))
				ds.add(gson.toJsonTree(d));
		}
		return homeLists(photoBlock(added, Long.MIN_VALUE, 1), as, ps, hs, ds);
	}

	JsonObject requestLists(long home) {
		JsonArray add = new JsonArray(), approve = new JsonArray();
		for (FamilyHeader h : headers) {
			if (h.status != null)
				continue;
			long other = h.homeAcctFrom == home ? h.homeAcctTo : h.homeAcctTo == home ? h.homeAcctFrom : -1;
			if (other < 0 || !homes.containsKey(other))
				continue;
			JsonObject r = new JsonObject();
			r.add("familyHeader", gson.toJsonTree(h));
			r.add("homeAccount", homeJson(homes.get(other), home));
			(h.homeAcctFrom == home ? add : approve).add(r);
		}
		JsonObject out = new JsonObject();
		out.add("connectionAddList", add);
		out.add("connectionApproveList", approve);
		return out;
	}

	JsonObject addRequest(Call c) {
		long from = mine(c, c.n("homeAcctFrom"));
		Long toNo = toLong(c.s("homeAcctTo"));
		HomeAccount to = toNo == null ? null : homes.get(toNo);
		if (to == null || to.deleteDate != null)
			throw biz("帐号不存在!");
		if (to.homeAcctNo == from)
			throw biz("不能连接自己的家!");
		for (FamilyHeader h : headers)
			if (pair(h, from, to.homeAcctNo) && (h.status == null || "A".equals(h.status)))
				throw biz("已经连接或申请中!");
		for (Iterator<FamilyHeader> it = headers.iterator(); it.hasNext();) {
			FamilyHeader h = it.next();
			if (h.homeAcctFrom == from && h.homeAcctTo == to.homeAcctNo)
				it.remove();
		}
		FamilyHeader h = new FamilyHeader();
		h.homeAcctFrom = from;
		h.homeAcctTo = to.homeAcctNo;
		h.familyTypeTo = (int) c.n("familyTypeTo", 0);
		h.homeRoleFrom = c.s("homeRoleFrom");
		h.requestRef = c.s("requestRef");
		h.requestId = c.user();
		h.requestDate = new Date();
		h.changed = now();
		headers.add(h);
		bump(to.homeAcctNo, CONTACT, false);
		return requestLists(from);
	}

	JsonObject approveRequest(Call c) {
		long me = myHome(c), by = c.user();
		JsonObject j = obj(c.s("approve_json_family_header"));
		if (j == null)
			throw biz("申请不存在!");
		FamilyHeader h = header(orZero(toLong(str(j, "homeAcctFrom"))), orZero(toLong(str(j, "homeAcctTo"))));
		if (h == null || h.status != null || h.homeAcctTo != me)
			throw biz("申请不存在!");
		liveHome(h.homeAcctFrom);
		h.status = "A";
		h.approveDate = new Date();
		h.approveId = by;
		h.approveRef = str(j, "approveRef");
		h.homeRoleApprove = str(j, "homeRoleApprove") != null ? str(j, "homeRoleApprove") : personByUser(by).roleName;
		Long fta = toLong(str(j, "familyTypeApprove"));
		h.familyTypeApprove = fta != null ? (int) (long) fta : h.familyTypeTo;
		h.hVersion++;
		h.changed = now();
		List<FamilyDetail> made = new ArrayList<FamilyDetail>();
		JsonArray dets = arr(c.s("approve_json_family_detail"));
		if (dets != null) {
			for (JsonElement e : dets) {
				JsonObject r = e.getAsJsonObject();
				Long dh = toLong(str(r, "homeAcctNo")), du = toLong(str(r, "userId"));
				if (dh == null || du == null)
					continue;
				long other = dh == me ? h.homeAcctFrom : dh == h.homeAcctFrom ? me : -1;
				if (other > 0 && homeOfUser(du) == other)
					addTo(made, detailFromJson(r, dh, du, dh == me ? h.familyTypeTo : -h.familyTypeTo, by));
			}
		}
		if (made.isEmpty())
			linkPersons(h, h.requestRef, homeName(h.homeAcctFrom), null, by);
		for (long home : new long[] {h.homeAcctFrom, me}) {
			bump(home, CONNECTION, false);
			bump(home, CONTACT, true);
		}
		return requestLists(me);
	}

	JsonObject denyRequest(Call c) {
		long me = myHome(c);
		FamilyHeader h = header(c.n("homeAcctFrom"), c.n("homeAcctTo"));
		if (h == null || h.status != null || (h.homeAcctFrom != me && h.homeAcctTo != me))
			throw biz("申请不存在!");
		h.status = "D";
		h.denyDate = new Date();
		h.denyId = c.user();
		h.denyRef = c.s("denyRef");
		h.hVersion++;
		h.changed = now();
		bump(h.homeAcctFrom, CONTACT, false);
		bump(h.homeAcctTo, CONTACT, false);
		return requestLists(me);
	}

	// ---- family

	/** A reply holding the home, as the caller sees it. */
	JsonObject homeReply(HomeAccount a, Call c) {
		JsonObject out = new JsonObject();
		JsonArray as = new JsonArray();
		as.add(homeJson(a, myHome(c)));
		out.add("syncHomeAccountsInfo", as);
		return out;
	}

	JsonObject getHomeInfo(Call c) {
		HomeAccount a = liveHome(c.n("homeAcctNo"));
		JsonObject out = homeReply(a, c);
		out.add("syncHomePersonsInfo", gson.toJsonTree(personsOf(a.homeAcctNo)));
		return out;
	}

	JsonObject updateHome(Call c) {
		HomeAccount a = liveHome(c.n("homeAcctNo"));
		long by = c.user();
		if (!canManage(a.homeAcctNo, by))
			throw biz("没有权限!");
		String pwd = c.s("password");
		if (empty(pwd))
			throw biz("请填写地区及验证码！");
		boolean pwdChanged = !pwd.equals(a.password);
		a.homeName = c.s("homeName");
		a.locName = c.s("locName");
		a.phoneNo = c.s("phoneNo");
		a.streetAddress = c.s("streetAddress");
		a.password = pwd;
		if (c.s("restricted") != null)
			a.restricted = c.s("restricted");
		touch(a, by);
		if (pwdChanged)
			push(a.homeAcctNo, 10, "CHG HomeCode", "" + a.homeAcctNo, by, false);
		bump(a.homeAcctNo, CONTACT, true);
		return null;
	}

	JsonObject updatePerson(Call c) {
		long home = c.n("homeAcctNo"), by = c.user();
		liveHome(home);
		HomePerson p = person(home, (int) c.n("personNo"));
		if (p == null || (c.s("userId") != null && p.userId != c.n("userId")))
			throw biz("成员不存在!");
		if (p.userId != by && !canManage(home, by))
			throw biz("没有权限!");
		String pwd = c.s("personPassword");
		if (!empty(pwd) && (pwd.length() < 6 || pwd.length() > 12))
			throw biz("密码长度须为6-12位!");
		p.lastName = c.s("lastName");
		p.firstName = c.s("firstName");
		p.phoneNo = c.s("phoneNo");
		touch(p, by);
		FcpUser u = users.get(p.userId);
		u.lastName = p.lastName;
		u.firstName = p.firstName;
		touch(u, by);
		FcpUserLogin l = logins.get(p.userId);
		if (pwd != null && !pwd.equals(l.password)) {
			l.password = pwd;
			l.lastPwdDate = new Date();
			l.changed = now();
			push(home, 11, "CHG PersonPwd", "" + p.userId, by, false);
		}
		bump(home, CONTACT, true);
		return null;
	}

	JsonObject updateDetailFlag(Call c, boolean admin) {
		long home = c.n("homeAcctNo"), by = c.user();
		if (c.n("userId") != by)
			throw biz("没有权限!");
		HomeAccount a = liveHome(home);
		FamilyDetail d = detail(home, by);
		if (d == null)
			throw biz("家庭关系不存在!");
		String v = admin ? c.s("restricted") : c.s("discontinued");
		v = "Y".equals(v) ? "Y" : "N";
		if (admin && "Y".equals(v) && "Y".equals(a.restricted))
			throw biz("该家庭已关闭家庭助理!");
		if (admin)
			d.restricted = v;
		else
			d.discontinued = v;
		touch(d, by);
		bump(home, CONTACT, false);
		bump(myHome(c), CONTACT, false);
		JsonObject out = homeReply(a, c);
		out.add("syncFamilyDetailsInfo", list(d));
		return out;
	}

	JsonObject updateFamilyName(Call c) {
		long home = c.n("homeAcctNo"), by = c.user();
		FamilyDetail d = null;
		for (FamilyDetail x : details)
			if (x.homeAcctNo == home && x.familyMember == c.n("familyMember"))
				d = x;
		if (d == null || d.userId != by)
			throw biz("家庭关系不存在!");
		d.familyName = c.s("familyName");
		touch(d, by);
		bump(home, CONTACT, false);
		bump(myHome(c), CONTACT, false);
		return null;
	}

	JsonObject updateNick(Call c) {
		long home = mine(c, c.n("homeAcctNo")), by = c.user();
		Action target;
		if (c.s("forHomePerson") != null) {
			HomePerson p = person(home, (int) c.n("forHomePerson"));
			if (p == null)
				throw biz("成员不存在!");
			p.nickName = c.s("nickName");
			target = p;
		} else {
			FamilyDetail d = null;
			for (FamilyDetail x : details)
				if (x.homeAcctNo == home && x.familyMember == c.n("forFamilyMember"))
					d = x;
			if (d == null)
				throw biz("家庭关系不存在!");
			d.nickName = c.s("nickName");
			target = d;
		}
		touch(target, by);
		bump(home, CONTACT, true);
		return null;
	}

	// ---- folder

	JsonObject picInfoByHome(Call c) {
		long home = c.n("homeAcctNo");
		if (!visible(myHome(c)).contains(home))
			throw biz("没有权限!");
		Date beg = parseDate(c.s("startTime")), end = parseDate(c.s("endTime"));
		String flag = c.s("folderFlag");
		JsonArray ch = new JsonArray(), cd = new JsonArray(), fd = new JsonArray();
		if (empty(flag)) {
			for (PicCartHeader p : carts) {
				if (p.homeAcctNo == home && DONE.equals(p.cartStatus) && in(p.updateDate, beg, end)) {
					ch.add(gson.toJsonTree(p));
					for (PicCartDetail l : linesOf(p))
						cd.add(gson.toJsonTree(l));
				}
			}
		} else {
			for (HomeCloudFolderDetail d : folderDetails)
				if (d.homeAcctNo == home && flag.equals(d.folderLevel0) && in(d.dateFlag, day(beg), end))
					fd.add(gson.toJsonTree(d));
		}
		JsonObject out = new JsonObject();
		out.add("syncCartHeadersInfo", ch);
		out.add("syncCartDetailsInfo", cd);
		out.add("syncCloudFolderDetailsInfo", fd);
		return out;
	}

	JsonObject createFolder(Call c) {
		HomeAccount a = liveHome(c.n("homeAcctNo"));
		if (!canManage(a.homeAcctNo, c.user()))
			throw biz("没有权限!");
		if (empty(c.s("folderName")))
			throw biz("请填写相册名称!");
		HomeCloudFolder f = newFolder(a.homeAcctNo, c.s("folderName"), empty(c.s("folderLevel1")) ? "0" : c.s("folderLevel1"),
				empty(c.s("folderLevel2")) ? "0" : c.s("folderLevel2"), c.user());
		bump(a.homeAcctNo, PIC, true);
		JsonObject out = new JsonObject();
		out.add("syncCloudFoldersInfo", list(f));
		return out;
	}

	JsonObject renameFolder(Call c) {
		long home = c.n("homeAcctNo");
		if (!canManage(home, c.user()))
			throw biz("没有权限!");
		HomeCloudFolder f = folder(home, c.s("folderLevel0"));
		if (f == null)
			throw biz("相册不存在!");
		if (empty(c.s("folderName")))
			throw biz("请填写相册名称!");
		f.folderName = c.s("folderName");
		if (!empty(c.s("folderLevel1")))
			f.folderLevel1 = c.s("folderLevel1");
		if (!empty(c.s("folderLevel2")))
			f.folderLevel2 = c.s("folderLevel2");
		touch(f, c.user());
		bump(home, PIC, true);
		JsonObject out = new JsonObject();
		out.add("syncCloudFoldersInfo", list(f));
		return out;
	}

	HomeCloudFolder newFolder(long home, String name, String level1, String level2, long by) {
		long n = 0;
		for (HomeCloudFolder f : folders)
			if (f.homeAcctNo == home)
				n = Math.max(n, orZero(toLong(f.folderLevel0)));
		do {
			n++;
		} while (reserved(n));
		HomeCloudFolder f = new HomeCloudFolder();
		f.homeAcctNo = home;
		f.folderLevel0 = "" + n;
		f.folderLevel1 = level1;
		f.folderLevel2 = level2;
		f.folderName = name;
		f.createDate = new Date();
		f.createId = by;
		stamp(f, by);
		folders.add(f);
		return f;
	}

	// ---- cart

	JsonObject uploadCart(Call c) {
		HomeAccount a = liveHome(c.n("homeAcctNo"));
		long home = a.homeAcctNo, by = c.user();
		if (homeOfUser(by) != home && !canManage(home, by))
			throw biz("没有权限!");
		List<Long> lineNos = new ArrayList<Long>();
		for (long n : ints(c.s("lineNos")))
			if (n > 0 && !lineNos.contains(n))
				lineNos.add(n);
		if (lineNos.isEmpty())
			throw biz("相册夹没有文件!");
		PicCartHeader h = new PicCartHeader();
		h.homeAcctNo = home;
		h.cartId = next("cart", 100);
		h.cartNo = "" + h.cartId;
		h.cartStatus = UPLOAD;
		h.cartDate = new Date();
		h.cartTotalFile = lineNos.size();
		h.comment = c.s("comment");
		h.folderLevel0 = c.s("folderLevel0");
		h.folderLevel1 = c.s("folderLevel1");
		h.folderLevel2 = c.s("folderLevel2");
		h.uploadFlag = "0";
		stamp(h, by);
		carts.add(h);
		JsonArray ds = new JsonArray();
		for (long n : lineNos) {
			PicCartDetail d = new PicCartDetail();
			d.homeAcctNo = home;
			d.cartId = h.cartId;
			d.cartLineNo = (int) n;
			d.lineStatus = UPLOAD;
			d.fileNo = newFile(home, 0, 0, 0).fileNo;
			stamp(d, by);
			lines.add(d);
			ds.add(gson.toJsonTree(d));
		}
		JsonObject out = new JsonObject();
		out.add("uploadCartHeaderInfo", gson.toJsonTree(h));
		out.add("uploadCartDetailInfo", ds);
		return out;
	}

	JsonObject uploadLine(Call c, boolean blocks) {
		long home = c.n("homeAcctNo"), by = c.user();
		PicCartHeader h = cart(home, c.n("cartId"));
		if (h == null || !UPLOAD.equals(h.cartStatus))
			throw biz("相册夹不存在!");
		if (homeOfUser(by) != home && !canManage(home, by))
			throw biz("没有权限!");
		PicCartDetail line = null;
		for (PicCartDetail d : linesOf(h))
			if (d.cartLineNo == c.n("cartLineNo"))
				line = d;
		if (line == null || line.fileNo != c.n("fileNo"))
			throw biz("文件不存在!");
		CloudFile f = files.get(line.fileNo);
		byte[] bytes = c.file;
		if (blocks) {
			// Here refType carries the block count and refNo the number of this block, counted
			// from 1. Blocks wait in the file until the one numbered total arrives; it joins
			// blocks 1 to total and fails if any is missing, so blocks 1 and 3 of 3 fail on 2.
			int total = (int) c.n("refType"), no = (int) c.n("refNo");
			if (no < 1 || no > total)
				throw biz("文件块编号错误!");
			byte[] b = bytes == null ? new byte[0] : bytes;
			if (b.length > MAX_BLOCK)
				throw biz("文件块过大!");
			f.blocks.put(no, b);
			if (no < total)
				return null;
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			for (int i = 1; i <= total; i++) {
				byte[] part = f.blocks.get(i);
				if (part == null)
					throw biz("文件块缺失: " + i);
				all.write(part, 0, part.length);
			}
			f.blocks.clear();
			bytes = all.toByteArray();
		} else if (bytes == null) {
			throw biz("没有文件!");
		} else if (bytes.length > MAX_BLOCK) {
			throw biz("文件过大!");
		}
		f.data = bytes;
		f.fileType = (int) c.n("fileType", 1);
		f.fileName = c.fileName;
		f.createDate = new Date(c.n("createDateLong", now()));
		line.fileType = f.fileType;
		line.fileName = c.fileName;
		line.fileSize = bytes.length;
		line.location = c.s("location");
		line.createDate = f.createDate;
		line.lineStatus = DONE;
		line.received = true;
		touch(line, by);
		boolean all = true;
		for (PicCartDetail d : linesOf(h))
			all &= d.received;
		// The cart completes only once every one of its lines has been received.
		if (all)
			completeCart(h);
		return null;
	}

	void completeCart(PicCartHeader h) {
		List<PicCartDetail> ls = linesOf(h);
		Date now = new Date();
		h.cartStatus = DONE;
		h.uploadFlag = "1";
		h.uploadDate = now;
		h.cartTotalFile = ls.size();
		h.cartTotalSize = 0;
		for (PicCartDetail d : ls)
			h.cartTotalSize += d.fileSize;
		touch(h, h.entryId);
		HomeCloudFolder f = folder(h.homeAcctNo, h.folderLevel0);
		if (f != null) {
			HomeCloudFolderDetail fd = null;
			for (HomeCloudFolderDetail x : folderDetails)
				if (x.homeAcctNo == h.homeAcctNo && x.folderLevel0.equals(f.folderLevel0) && x.dateFlag.equals(day(now)) && "D".equals(x.catFlag))
					fd = x;
			if (fd == null) {
				fd = new HomeCloudFolderDetail();
				fd.homeAcctNo = h.homeAcctNo;
				fd.folderLevel0 = f.folderLevel0;
				fd.dateFlag = day(now);
				folderDetails.add(fd);
			}
			String cover = null;
			for (PicCartDetail d : ls) {
				// Each file appends "fileNo^fileType" to the day's fileList. The folder's cover
				// ends as the last image, or as the first file when the cart holds no image.
				String entry = d.fileNo + "^" + d.fileType;
				count(f, d, 1);
				count(fd, d, 1);
				fd.fileList += "," + entry;
				fd.fileLast = entry;
				if (cover == null || d.fileType == 1)
					cover = entry;
			}
			f.updateComment = cover;
			touch(f, h.entryId);
			fd.hVersion++;
			fd.updateDate = now;
			fd.updateId = h.entryId;
			fd.changed = now();
		}
		bump(h.homeAcctNo, PIC, true);
	}

	JsonObject cleanPendingCart(Call c) {
		PicCartHeader h = cart(c.n("homeAcctNo"), c.n("cartId"));
		if (h == null)
			throw biz("相册夹不存在!");
		if (!UPLOAD.equals(h.cartStatus))
			return null;
		// Lines that never arrived are dropped with their files; a cart left empty is cancelled,
		// else it completes with what arrived.
		for (Iterator<PicCartDetail> it = lines.iterator(); it.hasNext();) {
			PicCartDetail d = it.next();
			if (d.homeAcctNo == h.homeAcctNo && d.cartId == h.cartId && !d.received) {
				files.remove(d.fileNo);
				it.remove();
			}
		}
		if (linesOf(h).isEmpty()) {
			h.cartStatus = CANCEL;
			h.cartTotalFile = 0;
			touch(h, c.user());
		} else {
			completeCart(h);
		}
		return null;
	}

	JsonObject uploadCloudFile(Call c) {
		long home = c.n("homeAcctNo");
		int type = (int) c.n("fileType", 1), refType = (int) c.n("refType", 0);
		long refNo = c.n("refNo", 0);
		if (c.file == null)
			throw biz("没有文件!");
		CloudFile f;
		if ("Creating".equals(c.s("comment"))) {
			f = files.get(c.n("fileNo"));
			// A "Creating" upload fills a file reserved at registration (refType 0, same refNo).
			// It may come without a session while that file has no bytes yet; once the file is
			// filled, a new upload needs a session.
			if (f == null || f.homeAcctNo != home || f.refType != 0 || f.refNo != refNo)
				throw biz("文件不存在!");
			if (f.data != null && c.session == null)
				throw needLogin();
		} else {
			if (c.session == null)
				throw needLogin();
			if (homeOfUser(c.user()) != home && !canManage(home, c.user()))
				throw biz("没有权限!");
			if (refType == 0 && refNo > 0 && person(home, (int) refNo) == null)
				throw biz("成员不存在!");
			f = newFile(home, type, refNo, refType);
		}
		f.data = c.file;
		f.fileType = type;
		f.fileName = c.fileName;
		f.comment = c.s("comment");
		f.createDate = new Date();
		if (refType == 0) {
			long by = c.session == null ? 0 : c.user();
			Action a;
			if (refNo == 0) {
				HomeAccount h = homes.get(home);
				h.headerImg = f.fileNo;
				a = h;
			} else {
				HomePerson p = person(home, (int) refNo);
				p.headerImg = f.fileNo;
				a = p;
			}
			touch(a, by);
			bump(home, CONTACT, true);
		}
		JsonObject out = new JsonObject();
		out.addProperty("uploadInfo", f.fileNo);
		return out;
	}

	CloudFile newFile(long home, int type, long refNo, int refType) {
		CloudFile f = new CloudFile();
		f.fileNo = next("file", 100);
		f.homeAcctNo = home;
		f.fileType = type;
		f.refNo = refNo;
		f.refType = refType;
		f.createDate = new Date();
		files.put(f.fileNo, f);
		return f;
	}

	// ---- trans

	JsonObject createPush(Call c) {
		long home = c.n("homeAcctNo"), by = c.user(), me = myHome(c);
		int type = (int) c.n("transType");
		String detail = c.s("transDetail");
		if (type == 1) {
			deleteLines(home, detail, by);
			bump(home, PIC, true);
		} else if (type == 2) {
			Letter l = null;
			for (Letter x : letters)
				if (x.id.equals(detail))
					l = x;
			if (l == null)
				throw biz("信件不存在!");
			if (!("" + me).equals(l.homeAcctFrom) && !("" + me).equals(l.homeAcctTo))
				throw biz("没有权限!");
			letters.remove(l);
			bump(toLong(l.homeAcctFrom), IM, false);
			bump(toLong(l.homeAcctTo), IM, false);
			bump(me, TRANS, false);
		} else if (type == 3) {
			mine(c, home);
			Long other = toLong(detail);
			if (other == null)
				throw biz("无效的命令!");
			for (Iterator<FamilyHeader> it = headers.iterator(); it.hasNext();)
				if (pair(it.next(), home, other))
					it.remove();
			for (Iterator<FamilyDetail> it = details.iterator(); it.hasNext();) {
				FamilyDetail d = it.next();
				long uh = homeOfUser(d.userId);
				if ((d.homeAcctNo == home && uh == other) || (d.homeAcctNo == other && uh == home))
					it.remove();
			}
			bump(home, CONTACT, false);
			bump(other, CONTACT, false);
			bump(other, TRANS, false);
		} else if (type == 20) {
			mine(c, home);
		} else {
			throw biz("无效的命令!");
		}
		push(home, type, c.s("transDesc"), detail, by, true);
		return null;
	}

	void deleteLines(long home, String detail, long by) {
		String[] s = detail == null ? new String[0] : detail.split(",");
		PicCartHeader h = s.length == 0 ? null : cart(home, orZero(toLong(s[0])));
		if (h == null)
			throw biz("相册夹不存在!");
		if (h.entryId != by && !canManage(home, by))
			throw biz("没有权限!");
		Set<Long> nos = new HashSet<Long>();
		for (int i = 1; i < s.length; i++)
			nos.add(orZero(toLong(s[i])));
		boolean all = nos.isEmpty() || nos.contains(0L);
		List<PicCartDetail> del = new ArrayList<PicCartDetail>();
		for (PicCartDetail d : linesOf(h))
			if (all || nos.contains((long) d.cartLineNo))
				del.add(d);
		lines.removeAll(del);
		HomeCloudFolder f = folder(home, h.folderLevel0);
		HomeCloudFolderDetail fd = null;
		for (HomeCloudFolderDetail x : folderDetails)
			if (x.homeAcctNo == home && f != null && x.folderLevel0.equals(f.folderLevel0) && h.updateDate != null && x.dateFlag.equals(day(h.updateDate)))
				fd = x;
		for (PicCartDetail d : del) {
			h.cartTotalSize -= d.fileSize;
			CloudFile cf = files.get(d.fileNo);
			if (cf != null)
				cf.deleteDate = new Date();
			if (!DONE.equals(h.cartStatus))
				continue;
			if (f != null)
				count(f, d, -1);
			if (fd != null) {
				count(fd, d, -1);
				StringBuilder b = new StringBuilder("0");
				for (String e : fd.fileList.split(","))
					if (!e.equals("0") && !e.split("\\^")[0].equals("" + d.fileNo))
						b.append(',').append(e);
				fd.fileList = b.toString();
				String[] left = fd.fileList.split(",");
				fd.fileLast = left.length > 1 ? left[left.length - 1] : null;
			}
		}
		h.cartTotalFile = all ? 0 : linesOf(h).size();
		h.hVersion++;
		h.changed = now();
		if (f != null)
			touch(f, by);
		if (fd != null) {
			fd.hVersion++;
			fd.changed = now();
		}
	}

	TransactionPush push(long home, int type, String desc, String detail, long by, boolean toConnected) {
		TransactionPush t = new TransactionPush();
		t.id = next("trans", 0);
		t.homeAcctNo = home;
		t.transType = type;
		t.transDesc = desc;
		t.transDetail = detail;
		t.createId = by;
		t.createDate = new Date();
		t.changed = now();
		pushes.add(t);
		bump(home, TRANS, toConnected);
		return t;
	}

	JsonObject syncTrans(Call c) {
		// Without a client time, pushes from the last 30 minutes plus GRACE come back. A
		// disconnect push (type 3) also reaches the home named in its detail, which is no longer
		// connected at that point.
		long me = myHome(c), since = c.n("PING_TIME_ODOMETER", now() - 1800000) - GRACE;
		Set<Long> vis = visible(me);
		JsonArray out = new JsonArray();
		for (TransactionPush t : pushes)
			if (t.changed > since && (vis.contains(t.homeAcctNo) || (t.transType == 3 && ("" + me).equals(t.transDetail))))
				out.add(gson.toJsonTree(t));
		JsonObject o = new JsonObject();
		o.add("syncTransInfo", out);
		return o;
	}

	// ---- app

	JsonObject checkVersion(Call c) {
		apk();
		JsonObject out = new JsonObject();
		out.addProperty("status", c.n("ver_id", 0) < apkVersionCode ? "1" : "0");
		out.addProperty("versionCode", apkVersionCode);
		return out;
	}

	/** Publishes the package the APK URL serves and checkVersion compares against. */
	public synchronized void publishApk(byte[] bytes, int versionCode) {
		apk = bytes;
		apkVersionCode = versionCode;
	}

	/**
	 * The APK bytes: the published ones, else the file named by cloud.apk (version
	 * cloud.apkVersionCode), else a generated small zip with version 0 (never newer).
	 */
	public synchronized byte[] apk() {
		if (apk != null)
			return apk;
		String path = System.getProperty("cloud.apk");
		try {
			if (path != null) {
				publishApk(Files.readAllBytes(Paths.get(path)), Integer.parseInt(System.getProperty("cloud.apkVersionCode", "0")));
			} else {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				ZipOutputStream z = new ZipOutputStream(b);
				z.putNextEntry(new ZipEntry("README.txt"));
				z.write("Placeholder package served by the cloud stand-in; no release was published.\n".getBytes(StandardCharsets.UTF_8));
				z.closeEntry();
				z.close();
				publishApk(b.toByteArray(), 0);
			}
		} catch (IOException x) {
			throw new IllegalStateException(x);
		}
		return apk;
	}

	// ---- im

	JsonObject createLetter(Call c) {
		long me = mine(c, c.n("homeAcctFrom")), to = c.n("homeAcctTo");
		HomeAccount target = liveHome(to);
		if (me != HELP_DESK && !visible(me).contains(target.homeAcctNo))
			throw biz("没有权限!");
		Letter l = new Letter();
		l.id = "" + next("letter", 0);
		l.homeAcctFrom = "" + me;
		l.homeAcctTo = "" + to;
		l.from = empty(c.s("from")) ? "" + c.user() : c.s("from");
		l.to = c.s("to") == null ? "" : c.s("to");
		l.message = c.s("message");
		l.msgType = empty(c.s("msgType")) ? null : c.s("msgType");
		l.changed = now();
		l.entryDatetime = fmt(new Date(l.changed));
		letters.add(l);
		bump(me, IM, false);
		bump(to, IM, false);
		JsonObject out = new JsonObject();
		out.addProperty("id", l.id);
		return out;
	}

	JsonObject homeLetters(Call c) {
		String home = "" + mine(c, c.n("homeAcctNo"));
		long since = c.n("updateTime", now() - 1800000) - GRACE;
		return letterResults(l -> (home.equals(l.homeAcctFrom) || home.equals(l.homeAcctTo)) && l.changed > since);
	}

	JsonObject sessionLetters(Call c, long after, long before) {
		String a = "" + c.n("homeAcctFrom"), b = "" + mine(c, c.n("homeAcctTo"));
		return letterResults(l -> ((a.equals(l.homeAcctFrom) && b.equals(l.homeAcctTo)) || (b.equals(l.homeAcctFrom) && a.equals(l.homeAcctTo)))
				&& l.changed > after && l.changed < before);
	}

	/** The letters that pass the test, as the reply's results. */
	JsonObject letterResults(Predicate<Letter> test) {
		JsonArray out = new JsonArray();
		for (Letter l : where(letters, test))
			out.add(gson.toJsonTree(l));
		JsonObject o = new JsonObject();
		o.add("results", out);
		return o;
	}

	// ---- help desk seed

	void seedHelpDesk() {
		JsonObject acct = new JsonObject();
		acct.addProperty("homeName", "小管家");
		acct.addProperty("locName", "帮助");
		acct.addProperty("password", System.getProperty("cloud.helpdeskPassword", "123456"));
		JsonObject staff = new JsonObject();
		staff.addProperty("personNo", 1);
		staff.addProperty("roleName", "客服");
		staff.addProperty("lastName", "小");
		staff.addProperty("firstName", "管家");
		staff.addProperty("isAdmin", 1);
		JsonArray ps = new JsonArray();
		ps.add(staff);
		createHome(HELP_DESK, acct, ps, null, null, 0, null, null);
	}

	/** Registers an independent home through the register logic; each person is {roleName, lastName, firstName}. */
	public synchronized long registerHome(String locName, String password, String[]... people) {
		JsonObject acct = new JsonObject();
		acct.addProperty("locName", locName);
		acct.addProperty("password", password);
		JsonArray ps = new JsonArray();
		for (int i = 0; i < people.length; i++) {
			JsonObject p = new JsonObject();
			p.addProperty("personNo", i + 1);
			p.addProperty("roleName", people[i][0]);
			p.addProperty("lastName", people[i][1]);
			p.addProperty("firstName", people[i][2]);
			p.addProperty("isAdmin", i < 3 ? 1 : 0);
			ps.add(p);
		}
		Call c = new Call();
		c.form.put("creating_json_acct", acct.toString());
		c.form.put("creating_json_persons", ps.toString());
		JsonObject r = JsonParser.parseString(invoke("/mobile/register.do?method=createHomeAcct", c)).getAsJsonObject();
		if (!"success".equals(r.get("status").getAsString()))
			throw new IllegalStateException(r.toString());
		return r.getAsJsonObject("data").getAsJsonArray("createHomeAccountsInfo").get(0).getAsJsonObject().get("homeAcctNo").getAsLong();
	}

	/**
	 * Runs an endpoint in-process as the given user (null: without a session), through the same
	 * code as over HTTP; route is a URIs constant or any URL ending in "/mobile/x.do?method=y".
	 */
	public synchronized String call(String route, Map<String, String> form, Long asUserId) {
		return call(route, form, asUserId, null);
	}

	/** As call, with the multipart "file" part that the upload routes take. */
	public synchronized String call(String route, Map<String, String> form, Long asUserId, byte[] file) {
		Call c = new Call();
		c.file = file;
		if (form != null)
			c.form.putAll(form);
		if (asUserId != null)
			c.session = new Session("in-process", asUserId);
		return invoke(route, c);
	}

	// ---- helpers: relations and rights

	Set<Long> connected(long home) {
		Set<Long> s = new TreeSet<Long>();
		for (FamilyHeader h : headers) {
			if (!"A".equals(h.status))
				continue;
			if (h.homeAcctFrom == home)
				s.add(h.homeAcctTo);
			else if (h.homeAcctTo == home)
				s.add(h.homeAcctFrom);
		}
		return s;
	}

	Set<Long> visible(long home) {
		Set<Long> s = connected(home);
		s.add(home);
		s.add(HELP_DESK);
		return s;
	}

	void bump(Long home, int kind, boolean withConnected) {
		if (home == null)
			return;
		long t = now();
		Set<Long> hs = new HashSet<Long>();
		hs.add(home);
		if (withConnected)
			hs.addAll(home == HELP_DESK ? homes.keySet() : connected(home));
		for (long h : hs)
			odometer(h).at[kind] = t;
	}

	Odometer odometer(long home) {
		Odometer o = odometers.get(home);
		if (o == null) {
			o = new Odometer();
			// A new odometer sets every kind to the current time except security, which stays 0
			// until a bump.
			Arrays.fill(o.at, now());
			o.at[SECURITY] = 0;
			odometers.put(home, o);
		}
		return o;
	}

	/**
	 * A user manages a home as an admin of it (isAdmin or an ADMIN_ROLES role), or through a
	 * family detail on it marked restricted "Y" while the home itself is not restricted "Y".
	 */
	boolean canManage(long home, long user) {
		HomePerson p = personByUser(user);
		if (p != null && p.homeAcctNo == home && (p.isAdmin > 0 || ADMIN_ROLES.contains(p.roleName)))
			return true;
		HomeAccount a = homes.get(home);
		FamilyDetail d = detail(home, user);
		return a != null && !"Y".equals(a.restricted) && d != null && "Y".equals(d.restricted);
	}

	long myHome(Call c) {
		long h = homeOfUser(c.user());
		if (h < 0)
			throw needLogin();
		return h;
	}

	/** The given home, which must be the session's own. */
	long mine(Call c, long home) {
		if (home != myHome(c))
			throw biz("没有权限!");
		return home;
	}

	HomeAccount liveHome(long no) {
		HomeAccount a = homes.get(no);
		if (a == null || a.deleteDate != null)
			throw biz("帐号不存在!");
		return a;
	}

	String homeName(long home) {
		HomeAccount a = homes.get(home);
		return a == null ? null : a.homeName;
	}

	public synchronized HomePerson personByUser(long userId) {
		for (HomePerson p : persons)
			if (p.userId == userId)
				return p;
		return null;
	}

	long homeOfUser(long userId) {
		HomePerson p = personByUser(userId);
		return p == null ? -1 : p.homeAcctNo;
	}

	public synchronized HomePerson person(long home, int personNo) {
		for (HomePerson p : persons)
			if (p.homeAcctNo == home && p.personNo == personNo)
				return p;
		return null;
	}

	List<HomePerson> personsOf(long home) {
		return where(persons, p -> p.homeAcctNo == home);
	}

	FamilyHeader header(long from, long to) {
		for (FamilyHeader h : headers)
			if (h.homeAcctFrom == from && h.homeAcctTo == to)
				return h;
		return null;
	}

	static boolean pair(FamilyHeader h, long a, long b) {
		return (h.homeAcctFrom == a && h.homeAcctTo == b) || (h.homeAcctFrom == b && h.homeAcctTo == a);
	}

	FamilyDetail detail(long home, long user) {
		for (FamilyDetail d : details)
			if (d.homeAcctNo == home && d.userId == user)
				return d;
		return null;
	}

	/** familyTypeTo of a detail on home detailHome for a user of userHome: +type on the link's target, -type on its source. */
	int typeOn(long detailHome, long userHome) {
		for (FamilyHeader h : headers) {
			if (!"A".equals(h.status))
				continue;
			if (h.homeAcctFrom == userHome && h.homeAcctTo == detailHome)
				return h.familyTypeTo;
			if (h.homeAcctTo == userHome && h.homeAcctFrom == detailHome)
				return -h.familyTypeTo;
		}
		return 0;
	}

	int nextMember(long home) {
		int n = 0;
		for (FamilyDetail d : details)
			if (d.homeAcctNo == home)
				n = Math.max(n, d.familyMember);
		return n + 1;
	}

	/** One detail per person of each side of an active link. */
	List<FamilyDetail> linkPersons(FamilyHeader h, String nameOnTo, String nameOnFrom, Long adminUser, long by) {
		List<FamilyDetail> made = new ArrayList<FamilyDetail>();
		for (HomePerson p : personsOf(h.homeAcctFrom))
			addTo(made, addDetail(h.homeAcctTo, p, h.familyTypeTo, nameOnTo, adminUser, by));
		for (HomePerson p : personsOf(h.homeAcctTo))
			addTo(made, addDetail(h.homeAcctFrom, p, -h.familyTypeTo, nameOnFrom, null, by));
		return made;
	}

	/** A new detail row of the user in the home, the next member number there; null if the user has one there. */
	FamilyDetail newDetail(long home, long user, long by) {
		if (detail(home, user) != null)
			return null;
		FamilyDetail d = new FamilyDetail();
		d.homeAcctNo = home;
		d.userId = user;
		d.familyMember = nextMember(home);
		stamp(d, by);
		details.add(d);
		return d;
	}

	FamilyDetail addDetail(long home, HomePerson p, int type, String familyName, Long adminUser, long by) {
		FamilyDetail d = newDetail(home, p.userId, by);
		if (d == null)
			return null;
		d.familyTypeTo = type;
		d.roleName = p.roleName;
		d.familyName = familyName;
		d.restricted = adminUser != null && adminUser == p.userId ? "Y" : null;
		return d;
	}

	FamilyDetail detailFromJson(JsonObject r, long home, long user, int defaultType, long by) {
		FamilyDetail d = newDetail(home, user, by);
		if (d == null)
			return null;
		Long t = toLong(str(r, "familyTypeTo"));
		d.familyTypeTo = t != null ? (int) (long) t : defaultType;
		d.type = str(r, "type");
		d.roleName = str(r, "roleName");
		d.familyName = str(r, "familyName");
		d.nickName = str(r, "nickName");
		d.restricted = str(r, "restricted");
		d.discontinued = str(r, "discontinued");
		return d;
	}

	static <T> void addTo(List<T> l, T t) {
		if (t != null)
			l.add(t);
	}

	/** The items that pass the test, in their order. */
	static <T> List<T> where(Collection<T> all, Predicate<? super T> test) {
		List<T> l = new ArrayList<T>();
		for (T t : all)
			if (test.test(t))
				l.add(t);
		return l;
	}

	// ---- helpers: photos

	PicCartHeader cart(long home, long cartId) {
		for (PicCartHeader h : carts)
			if (h.homeAcctNo == home && h.cartId == cartId)
				return h;
		return null;
	}

	List<PicCartDetail> linesOf(PicCartHeader h) {
		return where(lines, d -> d.homeAcctNo == h.homeAcctNo && d.cartId == h.cartId);
	}

	HomeCloudFolder folder(long home, String level0) {
		for (HomeCloudFolder f : folders)
			if (f.homeAcctNo == home && f.folderLevel0.equals(level0))
				return f;
		return null;
	}

	static void count(HomeCloudFolder f, PicCartDetail d, int sign) {
		long size = (long) d.fileSize * sign;
		if (d.fileType == 1 || d.fileType == 0) {
			f.imageCount += sign;
			f.imageSize += size;
		} else if (d.fileType == 2) {
			f.videoCount += sign;
			f.videoSize += size;
		} else if (d.fileType == 3) {
			f.musicCount += sign;
			f.musicSize += size;
		} else {
			f.documentCount += sign;
			f.documentSize += size;
		}
	}

	/** The same counters on a folder's day, which is no Action on the wire and so shares no base class with the folder. */
	static void count(HomeCloudFolderDetail f, PicCartDetail d, int sign) {
		long size = (long) d.fileSize * sign;
		if (d.fileType == 1 || d.fileType == 0) {
			f.imageCount += sign;
			f.imageSize += size;
		} else if (d.fileType == 2) {
			f.videoCount += sign;
			f.videoSize += size;
		} else if (d.fileType == 3) {
			f.musicCount += sign;
			f.musicSize += size;
		} else {
			f.documentCount += sign;
			f.documentSize += size;
		}
	}

	/** The stored bytes for a CDN request, or null when unknown, deleted, or home/type differ. */
	public synchronized CloudFile download(long home, long fileNo, int type) {
		CloudFile f = files.get(fileNo);
		if (f == null || f.data == null || f.deleteDate != null || f.homeAcctNo != home || f.fileType != type)
			return null;
		return f;
	}

	// ---- helpers: JSON, numbers, dates

	JsonElement homeJson(HomeAccount a, long viewer) {
		JsonObject o = gson.toJsonTree(a).getAsJsonObject();
		// Homes other than the viewer's own go out with an empty password.
		if (a.homeAcctNo != viewer)
			o.addProperty("password", "");
		return o;
	}

	JsonObject userInfo(long userId, boolean withLogin) {
		JsonObject o = gson.toJsonTree(users.get(userId)).getAsJsonObject();
		if (withLogin)
			o.add("userLogin", gson.toJsonTree(logins.get(userId)));
		o.add("userLocationsList", new JsonArray());
		o.add("userContactsList", new JsonArray());
		return o;
	}

	JsonArray list(Object one) {
		JsonArray a = new JsonArray();
		a.add(gson.toJsonTree(one));
		return a;
	}

	static JsonObject merge(JsonObject a, JsonObject b) {
		for (Map.Entry<String, JsonElement> e : b.entrySet())
			a.add(e.getKey(), e.getValue());
		return a;
	}

	static JsonObject obj(String s) {
		try {
			JsonElement e = empty(s) ? null : JsonParser.parseString(s);
			return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
		} catch (RuntimeException x) {
			throw biz("参数错误: " + s);
		}
	}

	static JsonArray arr(String s) {
		try {
			JsonElement e = empty(s) ? null : JsonParser.parseString(s);
			return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
		} catch (RuntimeException x) {
			throw biz("参数错误: " + s);
		}
	}

	static String str(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
	}

	static Long toLong(String s) {
		if (s == null)
			return null;
		try {
			// Going through Double lets "3.0" or "1e3" parse. The fraction is cut, so "12.9" gives
			// 12, and text that is not a number gives null.
			return (long) Double.parseDouble(s.trim());
		} catch (NumberFormatException x) {
			return null;
		}
	}

	static long orZero(Long v) {
		return v == null ? 0 : v;
	}

	/** Every number in a text such as "0,1,3" or "[{\"personNo\":\"1\"}]". */
	static List<Long> ints(String s) {
		List<Long> l = new ArrayList<Long>();
		if (s != null) {
			// Only digit runs count, so a minus sign is dropped and "-5" gives 5.
			Matcher m = Pattern.compile("\\d+").matcher(s);
			while (m.find())
				l.add(Long.parseLong(m.group()));
		}
		return l;
	}

	static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	static boolean eq(String a, String b) {
		return (a == null ? "" : a).equals(b == null ? "" : b);
	}

	static boolean reserved(long n) {
		// Neither next nor newFolder ever hands out 999 or 10000 to 10050.
		return n == HELP_DESK || (n >= 10000 && n <= 10050);
	}

	long next(String kind, long start) {
		Long v = counters.get(kind);
		long n = v == null ? start : v;
		// Each kind counts on from start+1: the first next("home", 20000) gives 20001 and the
		// first next("user", 100) gives 101. Home numbers also skip numbers already taken, such as
		// the seeded 999.
		do {
			n++;
		} while (reserved(n) || ("home".equals(kind) && homes.containsKey(n)));
		counters.put(kind, n);
		return n;
	}

	static Fail biz(String message) {
		return new Fail("businessError", message);
	}

	static Fail needLogin() {
		return new Fail("needLogin", "请重新登录!");
	}

	static long now() {
		return System.currentTimeMillis();
	}

	void stamp(Action a, long by) {
		Date d = new Date();
		a.entryId = a.updateId = by;
		a.entryDate = a.updateDate = d;
		a.changed = d.getTime();
	}

	void touch(Action a, long by) {
		a.hVersion++;
		a.updateId = by;
		a.updateDate = new Date();
		a.changed = a.updateDate.getTime();
	}

	String fmt(Date d) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(zone);
		return f.format(d);
	}

	Date parseDate(String s) {
		if (empty(s))
			return null;
		for (String p : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
			SimpleDateFormat f = new SimpleDateFormat(p);
			f.setTimeZone(zone);
			try {
				return f.parse(s.trim());
			} catch (java.text.ParseException x) {
				// next pattern
			}
		}
		return null;
	}

	Date day(Date d) {
		if (d == null)
			return null;
		Calendar c = Calendar.getInstance(zone);
		c.setTime(d);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	static boolean in(Date d, Date beg, Date end) {
		// The range is half-open: beg counts and end does not.
		return d != null && (beg == null || !d.before(beg)) && (end == null || d.before(end));
	}

	// ---- read access for tests

	public synchronized HomeAccount home(long homeAcctNo) { return homes.get(homeAcctNo); }
	public synchronized List<HomeAccount> homes() { return new ArrayList<HomeAccount>(homes.values()); }
	public synchronized List<HomePerson> persons(long homeAcctNo) { return personsOf(homeAcctNo); }
	public synchronized FcpUser user(long userId) { return users.get(userId); }
	public synchronized FcpUserLogin login(long userId) { return logins.get(userId); }
	public synchronized List<FamilyHeader> headers() { return new ArrayList<FamilyHeader>(headers); }
	public synchronized List<FamilyDetail> details() { return new ArrayList<FamilyDetail>(details); }
	public synchronized List<HomeCloudFolder> folders(long homeAcctNo) { return where(folders, f -> f.homeAcctNo == homeAcctNo); }
	public synchronized List<HomeCloudFolderDetail> folderDetails(long homeAcctNo) { return where(folderDetails, f -> f.homeAcctNo == homeAcctNo); }
	public synchronized List<PicCartHeader> carts(long homeAcctNo) { return where(carts, h -> h.homeAcctNo == homeAcctNo); }
	public synchronized List<PicCartDetail> cartLines(long homeAcctNo, long cartId) {
		PicCartHeader h = cart(homeAcctNo, cartId);
		return h == null ? new ArrayList<PicCartDetail>() : linesOf(h);
	}
	public synchronized CloudFile file(long fileNo) { return files.get(fileNo); }
	public synchronized List<Letter> letters() { return new ArrayList<Letter>(letters); }
	public synchronized List<TransactionPush> transactionPushes() { return new ArrayList<TransactionPush>(pushes); }
	public synchronized Odometer odometerOf(long homeAcctNo) { return odometer(homeAcctNo); }
	public synchronized Session sessionOf(String cookieValue) { return sessions.get(cookieValue); }
	public synchronized int sessionCount() { return sessions.size(); }

	/** Ends every session, as a restart of the server does; the next request without one gets needLogin. */
	public synchronized void dropSessions() { sessions.clear(); }
}
