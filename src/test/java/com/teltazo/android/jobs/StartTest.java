package com.teltazo.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.teltazo.android.AppTest;
import com.teltazo.android.R;
import com.teltazo.android.app.FamilyApplication;
import com.teltazo.android.app.LoginHelper;
import com.teltazo.android.providers.downloads.DownloadService;
import com.teltazo.android.ux.FPLoginActivity;
import com.teltazo.android.ux.SplashActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J1 start-up and J2 the first-run intro. */
public class StartTest extends AppTest {
	@Test
	public void startUpOpensTheDatabasesAndStartsTheDownloadService() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof FamilyApplication);
		for (String db : new String[] { "fcp_hb.db", "fcpClient.db", "im_hb.db" }) {
			assertTrue(db, app.getDatabasePath(db).exists());
		}
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
		assertTrue(FamilyApplication.getInstance().getCloudSession() != null);
	}

	@Test
	public void firstRunShowsTheIntroThenTheLoginScreen() {
		SplashActivity splash = (SplashActivity) launch();
		ViewPager pager = splash.findViewById(R.id.splash_introl);
		waitFor(() -> pager.getVisibility() == View.VISIBLE);
		assertEquals(5, pager.getAdapter().getCount());
		assertFalse(LoginHelper.getIsLoginFirst());
		pager.setCurrentItem(4);
		next(splash, FPLoginActivity.class);
	}
}
