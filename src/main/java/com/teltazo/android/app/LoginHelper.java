/*
 * Local sign-in checks and persisted login state. The auth methods look up a home account and its
 * members through FamilyService and UserService and compare passwords. On success they call
 * AppHelper.initCloudSession for the user, and clientAutoAuth chains the account and member checks
 * using stored values. The other methods read and write one SharedPreferences file holding the
 * last login, a password-changed record and a first-login flag. They reach it through
 * FamilyApplication.getInstance(), so the application must already have been created.
 */
package com.teltazo.android.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.teltazo.cloud.CloudSession;
import com.teltazo.cloud.vo.family.HomePerson;
import com.teltazo.cloud.vo.pic.HomePicCard;
import com.teltazo.cloud.vo.user.FcpUser;
import com.teltazo.cloud.vo.user.FcpUserLogin;
import com.teltazo.sqlite.service.FamilyService;
import com.teltazo.sqlite.service.UserService;
import com.teltazo.util.StringUtil;

import java.util.List;

public class LoginHelper {
	private static String PREFERENCE_NAME = "FcpLoginData";
	
	private static String P_KEY_LOGIN_HOME_ACCT = "LoginInfo.homeAcctNo";
	private static String P_KEY_LOGIN_HOME_PWD = "LoginInfo.homePwd";
	private static String P_KEY_LOGIN_PERSON_NO = "LoginInfo.personNo";
	private static String P_KEY_LOGIN_PERSON_PWD = "LoginInfo.personPwd";

	private static String P_KEY_PWD_CHANGED_HOME_ACCT = "PwdChangedInfo.homeAcctNo";
	private static String P_KEY_PWD_CHANGED_USER_ID = "PwdChangedInfo.userId";

	private static String P_KEY_LANDING = "Landing.isLoginFirst";
	
	/**
	 * These zero and empty defaults are what getLoginInfo returns when nothing is stored and what
	 * cleanLoginInfo writes back.
	 */
	public static class LoginInfo {
		public long homeAcctNo = 0;
		public String homePwd = "";
		public int personNo = 0;
		public String personPwd = "";
	}
	public static class PwdChangedInfo {
		public long homeAcctNo = 0;
		public long userId = 0;
	}

	/**
	 * Returns null when the account, its details or its member list is missing or empty, throws
	 * when the password differs, and otherwise returns the members; callers must handle both the
	 * null and the exception.
	 */
	public static List<HomePerson> clientAcctAuth(long homeAcctNo, String password) throws Exception {
		FamilyService familyService = new FamilyService(FamilyApplication.getInstance());
		HomePicCard card = familyService.getHomeInfo(homeAcctNo);
		if (card == null || card.getHomeAccount() == null 
				|| card.getHomePersonList() == null || card.getHomePersonList().isEmpty() == true)
			return null;
		if (StringUtil.compareSting(password, card.getHomeAccount().getPassword()) != 0) {
			throw new Exception("验证码错误！");
		}
		return card.getHomePersonList();
	}
	
	/**
	 * Returns a status code instead of throwing: 0 means success with the cloud session set up, 1
	 * no such member, 4 the member has no login record, 2 wrong password, 3 session setup threw.
	 */
	public static int clientPersonAuth(String homeAcct, String personNo, String password) {
		UserService userService = new UserService(FamilyApplication.getInstance());
		FcpUser fcpUser = userService.getUserByPerson(homeAcct, personNo);
		if (fcpUser == null) {
			return 1;		// 成员错误，用户不存在
		}
		FcpUserLogin fcpUserLogin = userService.getUserLoginById(fcpUser.getUserId());
		if (fcpUserLogin == null) {
			return 4;		// 该用户没有登录帐号
		}
		// An empty stored password accepts any input; otherwise the given password must compare
		// equal.
		if (!fcpUserLogin.getPassword().isEmpty() && StringUtil.compareSting(password, fcpUserLogin.getPassword()) != 0)
			return 2;		// 密码错误

		try {
			AppHelper.initCloudSession(fcpUser.getUserId());
		} catch (Exception e) {
			e.printStackTrace();
			return 3;		// 初始化上下文环境异常
		}	
		
		return 0;
	}

	/**
	 * Uses the same codes as the member overload except 1, which cannot occur because the user is
	 * looked up by id. The stored password must equal the given one exactly, with no exception for
	 * an empty one, and a null password argument throws NullPointerException.
	 */
	public static int clientPersonAuth(long userId, String password) {
		UserService userService = new UserService(FamilyApplication.getInstance());
		FcpUserLogin fcpUserLogin = userService.getUserLoginById(userId);
		if (fcpUserLogin == null) {
			return 4;		// 该用户没有登录帐号
		}

		if (!password.equals(fcpUserLogin.getPassword())) {
			return 2;		// 密码错误
		}

		try {
			AppHelper.initCloudSession(userId);
		} catch (Exception e) {
			e.printStackTrace();
			return 3;		// 初始化上下文环境异常
		}

		return 0;
	}

	/**
	 * Throws if clientAcctAuth returns null or throws, or if the member check returns nonzero. The
	 * message carries the code, account and member number; for example, a wrong password on
	 * account 12, member 3 gives err = 2/12/3.
	 */
	public static void clientAutoAuth(long homeAcctNo, String homePwd, 
			int personNo, String personPwd) throws Exception {
		List<HomePerson> list = clientAcctAuth(homeAcctNo, homePwd);
		if (list == null) {
			throw new Exception("帐号错误！");
		}
		// The numbers are turned into strings because the member overload looks users up by text.
		int ret = clientPersonAuth(""+homeAcctNo, ""+personNo, personPwd);
		if (ret != 0) {
			throw new Exception("成员信息错误！err = "+ret+"/"+homeAcctNo
							+"/"+personNo);
		}
	}

	public static LoginInfo getLoginInfo() {
		Context ctx = FamilyApplication.getInstance();
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences settings = ctx.getSharedPreferences(PREFERENCE_NAME, 0);                           		
		
		LoginInfo login = new LoginInfo();
		login.homeAcctNo = settings.getLong(P_KEY_LOGIN_HOME_ACCT, 0);
		login.homePwd = settings.getString(P_KEY_LOGIN_HOME_PWD, "");
		login.personNo = settings.getInt(P_KEY_LOGIN_PERSON_NO, 0);
		login.personPwd = settings.getString(P_KEY_LOGIN_PERSON_PWD, "");
		
		return login;
	}
	
	public static boolean setLoginInfo(LoginInfo login) {
		Context ctx = FamilyApplication.getInstance();
		SharedPreferences settings = ctx.getSharedPreferences(PREFERENCE_NAME, 0);                           		
	
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(P_KEY_LOGIN_HOME_ACCT, login.homeAcctNo);
		editor.putString(P_KEY_LOGIN_HOME_PWD, login.homePwd);
		editor.putInt(P_KEY_LOGIN_PERSON_NO, login.personNo);
		editor.putString(P_KEY_LOGIN_PERSON_PWD, login.personPwd);
		
		// commit writes synchronously and returns whether the write succeeded.
		return editor.commit();
	}
	
	/**
	 * Reads from the current cloud session, so it assumes a successful login has filled in the
	 * home card, account and user login; if any of them is null, this throws.
	 */
	public static boolean saveLoginInfo() {
		CloudSession cs = AppHelper.getCloudSession();
		LoginInfo login = new LoginInfo();
		login.homeAcctNo = cs.getMyHomePicCard().getHomeAccount().getHomeAcctNo();
		login.homePwd = cs.getMyHomePicCard().getHomeAccount().getPassword();
		login.personNo = cs.getCurrentUserPersonNo();
		login.personPwd = cs.getCurrentUserInfo().getUserLogin().getPassword();
		
		return setLoginInfo(login);		
	}
	
	public static boolean cleanLoginInfo() {
		LoginInfo login = new LoginInfo();
		return setLoginInfo(login);
	}
	
	public static PwdChangedInfo getPwdChangedInfo() {
		Context ctx = FamilyApplication.getInstance();
		SharedPreferences settings = ctx.getSharedPreferences(PREFERENCE_NAME, 0);                           		
		
		PwdChangedInfo info = new PwdChangedInfo();
		info.homeAcctNo = settings.getLong(P_KEY_PWD_CHANGED_HOME_ACCT, 0);
		info.userId = settings.getLong(P_KEY_PWD_CHANGED_USER_ID, 0);
				
		return info;
	}
	
	public static boolean setPwdChangedInfo(PwdChangedInfo pwd) {
		Context ctx = FamilyApplication.getInstance();
		SharedPreferences settings = ctx.getSharedPreferences(PREFERENCE_NAME, 0);                           		
	
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(P_KEY_PWD_CHANGED_HOME_ACCT, pwd.homeAcctNo);
		editor.putLong(P_KEY_PWD_CHANGED_USER_ID, pwd.userId);

		return editor.commit();
	}
	
	/**
	 * A null argument leaves that field at 0, so passing two nulls has the same effect as
	 * cleanPwdChangedInfo.
	 */
	public static boolean setPwdChangedInfo(Long homeAcct, Long userId) {
		PwdChangedInfo pwd = new PwdChangedInfo();
		if (homeAcct != null) {
			pwd.homeAcctNo = homeAcct;
		}
		if (userId != null) {
			pwd.userId = userId;
		}
		
		return setPwdChangedInfo(pwd);
	}
	
	public static boolean cleanPwdChangedInfo() {
		PwdChangedInfo pwd = new PwdChangedInfo();
		return setPwdChangedInfo(pwd);
	}
	
	public static boolean getIsLoginFirst() {
		Context ctx = FamilyApplication.getInstance();
		SharedPreferences settings = ctx.getSharedPreferences(PREFERENCE_NAME, 0);                           		
		
		// Defaults to true until setIsLoginFirst stores a value.
		return settings.getBoolean(P_KEY_LANDING, true);
	}

	public static boolean setIsLoginFirst(boolean isLoginFirst) {
		Context ctx = FamilyApplication.getInstance();
		SharedPreferences settings = ctx.getSharedPreferences(PREFERENCE_NAME, 0);                           		
	
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(P_KEY_LANDING, isLoginFirst);

		return editor.commit();
	}
}
