package com.teltazo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.teltazo.android.app.FamilyApplication;
import com.teltazo.android.service.sync.CloudPullService;
import com.teltazo.android.service.sync.Constants;
import com.teltazo.android.service.sync.SyncPingTimerTask;
import com.teltazo.android.ux.FPLoginActivity;
import com.teltazo.android.ux.FamilyPlusActivity;
import com.teltazo.android.ux.SplashActivity;

import cloudstub.CloudServer;
import cloudstub.CloudState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;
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
		pick(screen, home, code, row);
		click(screen.findViewById(R.id.login));
		return next(screen, FamilyPlusActivity.class);
	}

	/** Types the account and code and picks the member at that row. */
	protected static void pick(FPLoginActivity screen, long home, String code, int row) {
		type(screen.findViewById(R.id.homeAcct), "" + home);
		type(screen.findViewById(R.id.password), code);
		click(screen.findViewById(R.id.homePerson));
		waitFor(() -> popupShowing());
		ListView list = popup().getContentView().findViewById(R.id.contact_person_list_pop);
		click(list.getAdapter().getView(row, null, list).findViewById(R.id.person_select));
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

	/** The next CloudPullService Intent that the app started (other services skipped), or null. */
	protected static Intent startedPull() {
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			if (i.getComponent().getClassName().equals(CloudPullService.class.getName())) {
				return i;
			}
		}
		return null;
	}

	/** Runs the pull on the service's worker thread, as the system runs an IntentService, until it reports the end (14). */
	protected static void pull(Intent intent) {
		assertNotNull("no pull started", intent);
		final boolean[] done = new boolean[1];
		BroadcastReceiver end = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent i) {
				done[0] |= i.getIntExtra(Constants.EXTENDED_DATA_STATUS, 0) == Constants.SYNC_STATE_ACTION_COMPLETE;
			}
		};
		IntentFilter filter = new IntentFilter(Constants.BROADCAST_ACTION);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(end, filter);
		Robolectric.buildIntentService(CloudPullService.class, intent).create().startCommand(0, 1);
		waitFor(() -> done[0]);
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(end);
	}

	/** Runs the app's ping task on its own thread, as the Timer does; returns the pull it started, or null. */
	protected static Intent ping() {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
		}
		Thread timer = new Thread(new SyncPingTimerTask(), "SyncPingTimer");
		timer.start();
		waitFor(() -> !timer.isAlive());
		Intent pull = null;
		for (Intent i; (i = startedPull()) != null;) {
			pull = i;
		}
		return pull;
	}

	/** Runs the pulls that the app started, one after another, each until it reports the end. */
	protected static void runPulls() {
		for (Intent i; (i = startedPull()) != null;) {
			pull(i);
		}
	}

	/** A network of that ConnectivityManager type and TelephonyManager subtype, connected or not. */
	protected static NetworkInfo networkInfo(int type, int subtype, boolean connected) {
		return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, subtype, connected, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	/** Puts the device on that network (null: none) before the system tells the app; returns the one it was on. */
	protected static NetworkInfo switchNetwork(NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo was = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(info);
		return was;
	}

	/** Puts the device on that network (null: none) and tells the app, as the system does; returns the one it was on. */
	protected static NetworkInfo network(NetworkInfo info) {
		NetworkInfo was = switchNetwork(info);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		return was;
	}

	/** Puts the SD card in (mounted) or takes it out. */
	protected static void sdCard(boolean in) {
		ShadowEnvironment.setExternalStorageState(in ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
	}

	/** The phone's SMS service, which SmsManager asks for the subscription before it sends a text. */
	protected static void smsService() {
		ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
			@Override
			public IBinder asBinder() {
				return new Binder();
			}
		});
	}

	/** Presses that button of the alert dialog now showing. */
	protected static void answer(int button) {
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(button));
	}

	/** Picks that item of the list dialog now showing. */
	protected static void choose(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** The text of the latest toast. */
	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The text of the TextView with that id in the view. */
	protected static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	/** The text of the TextView with that id on the screen. */
	protected static String text(Activity in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	/** Touches the view with one event of that action (down, up) and lets the app handle it. */
	protected static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags the view down from its top and lets go, as a finger pulls it to refresh (what the app posts has not run yet). */
	protected static void pullDown(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 40; y <= 1000; y += 60) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 50, 1000, 0));
	}

	/** Form fields for the stand-in from name, value pairs. */
	protected static Map<String, String> form(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/** Asserts that the app has restarted its process (ProcessPhoenix) into the splash screen. */
	protected static void assertRestartedIntoSplash() {
		Intent rebirth = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ProcessPhoenix.class.getName(), rebirth.getComponent().getClassName());
		List<Intent> next = rebirth.getParcelableArrayListExtra("phoenix_restart_intents");
		assertEquals(SplashActivity.class.getName(), next.get(0).getComponent().getClassName());
	}
}
