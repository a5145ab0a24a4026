package com.teltazo.android.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import com.teltazo.android.AppTest;
import com.teltazo.android.R;
import com.teltazo.android.ux.FamilyPlusActivity;
import com.teltazo.android.ux.contact.ContactHomeActivity;

/** Steps shared by the tests of the contacts tab, the home card and the home-creation wizard. */
abstract class HomeJobs extends AppTest {

	/** A home of four: the first three are admins, the fourth (grandpa) is not. */
	static long family() {
		return cloud.registerHome("北京", "123456", new String[] { "父亲", "王", "大" }, new String[] { "母亲", "李", "小" },
				new String[] { "儿子", "王", "三" }, new String[] { "爷爷", "王", "老" });
	}

	/** The contacts tab, picked as the user taps it. */
	static View contacts(FamilyPlusActivity main) {
		main.getActionBar().getTabAt(0).select();
		waitFor(() -> main.contactMockupFragment.getView() != null);
		return main.contactMockupFragment.getView();
	}

	/** My home's card, opened from the contacts tab. */
	static ContactHomeActivity myHome(FamilyPlusActivity main) {
		click(contacts(main).findViewById(R.id.my_home));
		return next(main, ContactHomeActivity.class);
	}

	static View row(Activity screen, int i) {
		return ((LinearLayout) screen.findViewById(R.id.home_person_list)).getChildAt(i);
	}

	static int rows(Activity screen) {
		return ((LinearLayout) screen.findViewById(R.id.home_person_list)).getChildCount();
	}

	/** Hands the finished screen's result back to the screen that started it. */
	static void returnTo(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		Intent started = shadowOf(parent).getNextStartedActivityForResult().intent;
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Taps the header photo, picks one from the gallery and crops it, as HeaderPhotoCreator asks. */
	static void pickPhoto(Activity screen) {
		click(screen.findViewById(R.id.photo));
		choose(0);
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertTrue(crop.getAction().equals("com.android.camera.action.CROP"));
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
	}
}
