/*
 * Robolectric tests that write rows through FamilyService, UserService and TransLog on the test
 * application, then read them back through the lookups the login uses. The first test stores one
 * home with two members twice, then one user twice, and expects the second write to replace the
 * first rather than add to it. The second test checks that TransLog keeps only the first push it
 * records for an id. The static helpers build the value objects with fixed numbers so that homes,
 * persons and users line up in the lookups.
 */
package com.teltazo.sqlite.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.teltazo.android.AppTest;
import com.teltazo.cloud.vo.VoFormat;
import com.teltazo.cloud.vo.account.FcpUserInfo;
import com.teltazo.cloud.vo.family.HomeAccount;
import com.teltazo.cloud.vo.family.HomePerson;
import com.teltazo.cloud.vo.pic.HomePicCard;
import com.teltazo.cloud.vo.transaction.TransactionPush;
import com.teltazo.cloud.vo.user.FcpUserLogin;
import com.teltazo.cloud.vo.user.FcpUserRight;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The local store behind the offline login and the log of applied pushes. */
public class LoginStoreTest extends AppTest {

	/**
	 * Taken from Robolectric's runtime, so every service in these tests is built on the test
	 * application's context.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void homeWithMembersIsFoundByTheLoginLookups() {
		HomeAccount home = new HomeAccount();
		home.setHomeAcctNo(300L);
		home.setLocName("上海");
		home.setPassword("abc123");
		home.setEntryDate(VoFormat.cvtDate("2015-03-08 10:20:30"));
		FamilyService families = new FamilyService(ctx);
		families.insertHomes(Collections.singletonList(home), Arrays.asList(person(1, 501L), person(2, 502L)));
		// saved again, the rows are replaced, not doubled
		families.insertHomes(Collections.singletonList(home), Arrays.asList(person(1, 501L), person(2, 502L)));

		HomePicCard card = families.getHomeInfo(300L);
		assertEquals("abc123", card.getHomeAccount().getPassword());
		// Expects the entry date to come back exactly as it was set, down to the second.
		assertEquals("2015-03-08 10:20:30", VoFormat.cvtDateTimeStr(card.getHomeAccount().getEntryDate()));
		assertEquals(2, card.getHomePersonList().size());
		// An unknown home number gives null rather than an empty card.
		assertNull(families.getHomeInfo(301L));

		UserService users = new UserService(ctx);
		users.saveUserInfo(user(502L, "old"));
		// Saved again under the same user id, so the lookups below must see only this later
		// password.
		users.saveUserInfo(user(502L, "pw6789"));

		// Both keys are passed as text: home "300" with person "2" is the member saved with user
		// 502.
		assertEquals(502L, users.getUserByPerson("300", "2").getUserId().longValue());
		// Person 3 was never saved in home 300, so the lookup gives null.
		assertNull(users.getUserByPerson("300", "3"));
		assertEquals("pw6789", users.getUserLoginById(502L).getPassword());
		FcpUserInfo info = users.getUserInfoByUserId(502L);
		assertEquals("mom", info.getLoginId());
		// The right set inside the user object must come back with it.
		assertNotNull(info.getUserRight());
	}

	@Test
	public void transLogFindsOnlyThePushesItHasRecorded() {
		TransLog log = new TransLog(ctx);
		// Before anything is recorded, any id gives null.
		assertNull(log.getTrans(7001L));

		log.insertTrans(push(7001L, 10, "300"));
		// the same id again is refused, so the first record stands
		log.insertTrans(push(7001L, 11, "502"));

		TransactionPush seen = log.getTrans(7001L);
		assertEquals(7001L, seen.getId().longValue());
		assertEquals(10, seen.getTransType().intValue());
		// Type 10 and home 300 both come from the first record, not from the refused second one.
		assertEquals(300L, seen.getHomeAcctNo().longValue());
		assertNull(log.getTrans(7002L));
	}

	/**
	 * Builds a member of home 300 whose nickname is made from its number; for example, personNo 2
	 * gives 成员2.
	 */
	private static HomePerson person(int personNo, Long userId) {
		HomePerson p = new HomePerson();
		p.setHomeAcctNo(300L);
		p.setPersonNo(personNo);
		p.setUserId(userId);
		p.setNickName("成员" + personNo);
		return p;
	}

	/**
	 * Builds a user whose login and right carry its user id. Every user gets login id "mom", so
	 * the two saves in the test differ only by password.
	 */
	private static FcpUserInfo user(Long userId, String password) {
		FcpUserInfo user = new FcpUserInfo();
		user.setUserId(userId);
		user.setLoginId("mom");
		user.setHversion(1);
		FcpUserLogin login = new FcpUserLogin();
		login.setUserId(userId);
		login.setPassword(password);
		user.setUserLogin(login);
		FcpUserRight right = new FcpUserRight();
		right.setUserId(userId);
		right.setIsAdmin(1);
		user.setUserRight(right);
		return user;
	}

	/**
	 * Builds a push of home 300 created by user 502; only the id, type and detail vary between
	 * calls.
	 */
	private static TransactionPush push(long id, int type, String detail) {
		TransactionPush t = new TransactionPush();
		t.setId(id);
		t.setHversion(1);
		t.setHomeAcctNo(300L);
		t.setTransType(type);
		t.setTransDetail(detail);
		t.setCreateId(502L);
		return t;
	}
}
