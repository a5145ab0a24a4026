package com.teltazo.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import cloudstub.CloudServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host: the cloud stand-in, then the launcher activity from the manifest's launcher
 * Intent, running the main looper through the splash and printing each screen the app shows as it moves on.
 * Not a test: run it with mvn -q -B test -Dtest=AppLauncher (see README).
 */
@RunWith(AppTestRunner.class)
public class AppLauncher {
	@Test
	public void run() throws Exception {
		CloudServer.start();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = null;
		for (int step = 0; intent != null && step < 5; step++) {
			screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			System.out.println("screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
			intent = null;
			for (int t = 0; t < 100 && intent == null; t++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
				ViewPager intro = screen.findViewById(R.id.splash_introl);
				if (intro != null && intro.getVisibility() == View.VISIBLE && intro.getCurrentItem() == 0) {
					System.out.println("  shows the first-run intro pages; swiping through them");
					intro.setCurrentItem(intro.getAdapter().getCount() - 1);
				}
				intent = shadowOf(screen).getNextStartedActivity();
			}
		}
		System.out.println("now showing: " + screen.getClass().getSimpleName());
	}
}
