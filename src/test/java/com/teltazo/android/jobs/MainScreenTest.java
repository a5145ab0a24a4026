/*
 * Checks the logged-in main screen of a home built by the inherited family(). It covers tab and
 * pager selection staying in step, the tab status icons changing with selection and with a
 * new-photo broadcast, and the contacts tab's logout, close, mobile-download and admin-only
 * buttons. Icons are compared by the drawable resource id they were created from. The test that
 * flips the static AppHelper.enableMobile flag resets it in finally, because a static outlives the
 * test within the same process.
 */
package com.teltazo.android.jobs;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.LoginHelper;
import com.teltazo.android.service.sync.BroadcastNotifier;
import com.teltazo.android.ux.FamilyPlusActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The main sections, logging out, closing the app, and picture downloads on mobile data. */
public class MainScreenTest extends HomeJobs {

	/**
	 * Reads, through the Robolectric shadow, the drawable resource id the tab's icon was created
	 * from.
	 */
	private static int icon(ActionBar.Tab tab) {
		return shadowOf(tab.getIcon()).getCreatedFromResId();
	}

	@Test
	public void moveBetweenSections() {
		// Login lands on section 1. Selecting a tab moves the pager, and moving the pager selects
		// the tab.
		FamilyPlusActivity main = login(family(), "123456", 0);
		ActionBar bar = main.getActionBar();
		ViewPager pager = main.findViewById(R.id.pager);
		assertEquals(1, bar.getSelectedNavigationIndex());
		assertEquals(1, pager.getCurrentItem());
		// The selected tab shows the green icon and an unselected one the small gray icon.
		assertEquals(R.drawable.ic_status_green, icon(bar.getTabAt(1)));
		bar.getTabAt(0).select();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(R.drawable.ic_status_green, icon(bar.getTabAt(0)));
		assertEquals(R.drawable.ic_status_gray_small, icon(bar.getTabAt(1)));
		pager.setCurrentItem(2);
		assertEquals(2, bar.getSelectedNavigationIndex());
		assertEquals(R.drawable.ic_status_gray_small, icon(bar.getTabAt(0)));
		// new photos arrive: the photo tab turns red until it is shown
		new BroadcastNotifier(main).broadcastIntentWithState(12);
		// The icon changes only after the broadcast is handled, so the test waits for it.
		waitFor(() -> icon(bar.getTabAt(1)) == R.drawable.ic_status_red);
		bar.getTabAt(1).select();
		assertEquals(1, pager.getCurrentItem());
		// Back leaves the app in the background, not closed
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(main.isFinishing());
	}

	@Test
	public void logOut() {
		long home = family();
		FamilyPlusActivity main = login(home, "123456", 0);
		View tab = contacts(main);
		click(tab.findViewById(R.id.fcp_logout));
		assertEquals("退出 - 当前帐号 ?", dialogText());
		answer(BUTTON_NEGATIVE);
		// Choosing No starts no activity and keeps the saved account.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(home, LoginHelper.getLoginInfo().homeAcctNo);
		click(tab.findViewById(R.id.fcp_logout));
		answer(BUTTON_POSITIVE);
		// Yes restarts into the splash and clears the saved account number and home code.
		assertRestartedIntoSplash();
		assertEquals(0, LoginHelper.getLoginInfo().homeAcctNo);
		assertEquals("", LoginHelper.getLoginInfo().homePwd);
	}

	@Test
	public void closeAsksFirst() {
		FamilyPlusActivity main = login(family(), "123456", 0);
		click(contacts(main).findViewById(R.id.fcp_close));
		Dialog asked = ShadowDialog.getLatestDialog();
		assertEquals("关闭 - 百家云 ?", dialogText());
		// "是" would end the process (System.exit): only "否" is pressed here
		answer(BUTTON_NEGATIVE);
		assertFalse(asked.isShowing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void allowImageDownloadsOnMobileData() {
		FamilyPlusActivity main = login(family(), "123456", 0);
		CompoundButton allow = contacts(main).findViewById(R.id.enableMobileDownloadImage);
		assertFalse(allow.isChecked());
		try {
			allow.performClick();
			assertTrue(AppHelper.enableMobile);
			// Refreshes the contacts fragment so that the checkbox reflects the flag's new value.
			main.updateContactIndexFragment();
			assertTrue(allow.isChecked());
			// on the phone's mobile data, the photo tab now downloads without asking
			assertTrue(main.localPhotoIndexFragment.isNetworkConnecting());
			allow.performClick();
			assertFalse(AppHelper.enableMobile);
			assertFalse(main.localPhotoIndexFragment.isNetworkConnecting());
			// Turning it off again shows the mobile network dialog.
			assertTrue(dialogText().startsWith("移动网络 ["));
		} finally {
			// Reset even when an assertion fails, so later tests do not inherit the static flag.
			AppHelper.enableMobile = false;
		}
	}

	@Test
	public void contactsTabNeedsAnAdmin() {
		// Position 3 is expected to be a member without admin rights; the header shows that
		// member's role, and both admin buttons only toast and start nothing.
		FamilyPlusActivity main = login(family(), "123456", 3);
		View tab = contacts(main);
		assertEquals("当前角色  [ 爷爷 ]  ", text(tab, R.id.current_user_desc));
		click(tab.findViewById(R.id.family_assistance));
		assertEquals("没有权限！", toast());
		click(tab.findViewById(R.id.contact_create_home));
		assertEquals("没有权限！", toast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
