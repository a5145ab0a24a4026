package com.teltazo.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltazo.android.app.FamilyApplication;
import com.teltazo.android.ux.FPLoginActivity;
import com.teltazo.android.ux.FamilyPlusActivity;
import com.teltazo.android.ux.SplashActivity;

import cloudstub.CloudServer;
import cloudstub.CloudState;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Base of the app's tests: the cloud stand-in, the main looper, and the screens the app opens. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
	protected static CloudState cloud;

	/** Started once a test's environment is up, so that its HTTPS takes the sandbox's TLS provider (Conscrypt). */
	@Before
	public void startCloud() {
		cloud = CloudServer.state();
	}

	/** Runs the main looper, letting worker threads and timers go on, until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The screen that the given one started, built and shown, once it has started it. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertTrue("started " + started[0], started[0].getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	protected static Activity launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertNotNull(launcher);
		try {
			return Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
					.asSubclass(Activity.class), launcher).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The login screen, reached from the launcher through the first-run intro. */
	protected static FPLoginActivity loginScreen() {
		SplashActivity splash = (SplashActivity) launch();
		ViewPager pager = splash.findViewById(R.id.splash_introl);
		waitFor(() -> pager.getVisibility() == View.VISIBLE);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		return next(splash, FPLoginActivity.class);
	}

	/** Logs in through the login screen as the member at the given row of the home's member list. */
	protected static FamilyPlusActivity login(long home, String code, int row) {
		FPLoginActivity screen = loginScreen();
		type(screen.findViewById(R.id.homeAcct), "" + home);
		type(screen.findViewById(R.id.password), code);
		click(screen.findViewById(R.id.homePerson));
		waitFor(() -> popupShowing());
		ListView list = popup().getContentView().findViewById(R.id.contact_person_list_pop);
		click(list.getAdapter().getView(row, null, list).findViewById(R.id.person_select));
		click(screen.findViewById(R.id.login));
		return next(screen, FamilyPlusActivity.class);
	}

	protected static boolean popupShowing() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p != null && p.isShowing();
	}

	/** The text of the dialog now showing. */
	protected static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		TextView message = d.findViewById(android.R.id.message);
		return message != null ? message.getText().toString() : "";
	}

	protected static PopupWindow popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull("no popup", p);
		return p;
	}

	/** Types into a field as the user does: it takes the focus first (Robolectric keeps the activity's focus apart). */
	protected static void type(View field, String text) {
		field.requestFocus();
		shadowOf((Activity) field.getContext()).setCurrentFocus(field);
		((EditText) field).setText(text);
	}

	protected static void click(View v) {
		assertTrue(v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Ends what a process end would: this test's sync timer, and the receivers its screens left in the
	 * process-wide LocalBroadcastManager, so that neither acts in the next tests.
	 */
	@After
	public void endProcess() {
		FamilyApplication.getInstance().CancelSyncTimer();
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
		((java.util.Map<?, ?>) ReflectionHelpers.getField(lbm, "mReceivers")).clear();
		((java.util.Map<?, ?>) ReflectionHelpers.getField(lbm, "mActions")).clear();
	}
}
