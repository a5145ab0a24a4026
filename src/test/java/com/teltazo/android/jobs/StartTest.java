/*
 * Drives the app's start-up path end to end under Robolectric. It covers the application's own
 * start-up work, the splash screen's intro pager on a first run, and the automatic login from a
 * saved account on later runs. It also covers the fall-back to the login or splash screen when the
 * saved state no longer holds. Tests that start the app again call relaunchProcess first, which
 * drains queued activity starts and replaces the session, so the next launch() sees a fresh
 * process state rather than what the login step left behind.
 */
package com.teltazo.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.teltazo.android.AppTest;
import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.FamilyApplication;
import com.teltazo.android.app.LoginHelper;
import com.teltazo.android.providers.downloads.DownloadService;
import com.teltazo.android.ux.FPLoginActivity;
import com.teltazo.android.ux.FamilyPlusActivity;
import com.teltazo.android.ux.SplashActivity;
import com.teltazo.cloud.CloudSession;
import com.teltazo.sqlite.service.UserService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Start-up, the first-run intro, the automatic login and the restart without a session. */
public class StartTest extends AppTest {
	@Test
	public void startUpOpensTheDatabasesAndStartsTheDownloadServiceAndTheSyncTimer() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof FamilyApplication);
		// The database files must already exist on disk after the application starts, before any
		// screen opens; the file name is the assertion message, so a failure names the missing
		// one.
		for (String db : new String[] { "fcp_hb.db", "fcpClient.db", "im_hb.db" }) {
			assertTrue(db, app.getDatabasePath(db).exists());
		}
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
		assertTrue(FamilyApplication.getInstance().getCloudSession() != null);
		// A non-null timer field, read by reflection, shows the application scheduled its ping
		// timer during start-up.
		assertTrue(ReflectionHelpers.getField(app, "mSyncPingTimer") != null);
	}

	@Test
	public void firstRunShowsTheIntroThenTheLoginScreen() {
		SplashActivity splash = (SplashActivity) launch();
		ViewPager pager = splash.findViewById(R.id.splash_introl);
		// The pager becomes visible only after the splash step runs, so the test polls for it
		// instead of checking at once.
		waitFor(() -> pager.getVisibility() == View.VISIBLE);
		assertEquals(5, pager.getAdapter().getCount());
		assertFalse(LoginHelper.getIsLoginFirst());
		// Index 4 is the last of the five intro pages; reaching it is what hands over to the login
		// screen.
		pager.setCurrentItem(4);
		next(splash, FPLoginActivity.class);
	}

	@Test
	public void laterLaunchLogsInWithTheSavedAccount() {
		// A home with two members; login(home, "135", 1) picks the second by a 0-based index,
		// while cloud.person(home, 2) below counts from 1, so both name the same member.
		long home = cloud.registerHome("南京", "135", new String[] { "爸爸", "王", "大" }, new String[] { "妈妈", "李", "小" });
		login(home, "135", 1);
		relaunchProcess();
		next(launch(), FamilyPlusActivity.class);
		assertEquals(cloud.person(home, 2).userId, AppHelper.getCloudSession().getCurrentUserInfo().getUserId().longValue());
		assertEquals(home, AppHelper.getCloudSession().getMyHomePicCard().getHomeAccount().getHomeAcctNo().longValue());
	}

	@Test
	public void savedMemberWithoutALocalLoginGoesToTheLoginScreen() {
		long home = cloud.registerHome("苏州", "246", new String[] { "爸爸", "王", "大" });
		login(home, "246", 0);
		// as a password change does: the member's local login is gone, the saved account stays
		new UserService(RuntimeEnvironment.getApplication()).cleanFcpUserLogin(cloud.person(home, 1).userId);
		relaunchProcess();
		Activity splash = launch();
		// The launch finds the saved account but no local login row and shows an error dialog; the
		// wait matches only the start of its text.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText().startsWith("成员信息错误！"));
		click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		next(splash, FPLoginActivity.class);
	}

	@Test
	public void screenWithoutASessionRestartsIntoTheSplash() {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(FamilyPlusActivity.class, new Intent(app, FamilyPlusActivity.class)).create();
		assertRestartedIntoSplash();
	}

	/** A new process: no screens queued, an empty session (as FamilyApplication makes one). */
	private static void relaunchProcess() {
		// Robolectric's getNextStartedActivity removes the activity it returns, so the empty loop
		// clears every queued start; without it, later checks could see starts from the earlier
		// login.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		FamilyApplication.getInstance().setCloudSession(new CloudSession());
	}
}
