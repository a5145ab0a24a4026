/*
 * Walks a new home registration from the login screen through the member-count popup, the wizard
 * and the creator screen, with a header photo picked and cropped. It then checks the account the
 * cloud created. Robolectric records started activities without running them, so each screen's
 * result is passed back by hand with receiveResult. answer replies to the requests the creator
 * makes for a picture and for a crop. Finally, the new home's four members are expected to be
 * listed from the local tables.
 */
package com.teltazo.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.teltazo.android.AppTest;
import com.teltazo.android.R;
import com.teltazo.android.ux.FPLoginActivity;
import com.teltazo.android.ux.contact.HomeAcctCreatorActivity;
import com.teltazo.android.ux.contact.HomeCreateWizardActivity;

import cloudstub.CloudState;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register a new home account from the login screen. */
public class RegisterTest extends AppTest {
	@Test
	public void registerAHomeWithItsHeaderPhoto() {
		FPLoginActivity screen = loginScreen();
		click(screen.findViewById(R.id.creatingHomeAcct));
		assertTrue(popupShowing());
		click(popup().getContentView().findViewById(R.id.submit));
		// Submit without a member count only shows a toast.
		assertEquals("请选择 成员数 ！", ShadowToast.getTextOfLatestToast());
		popup().getContentView().findViewById(R.id.person_3).performClick(); // a radio button has no click listener
		click(popup().getContentView().findViewById(R.id.submit));
		HomeCreateWizardActivity wizard = next(screen, HomeCreateWizardActivity.class);

		click(wizard.findViewById(R.id.createHomeAcct));
		// Creating before the area and code are filled is refused without a call.
		assertEquals("请填写地区及验证码！", dialogText());

		click(wizard.findViewById(R.id.home_detail_desc));
		// Peeked rather than taken, so next() can still open the creator while this intent is kept
		// to send the creator's result back to the wizard.
		Intent toCreator = shadowOf(wizard).peekNextStartedActivity();
		HomeAcctCreatorActivity creator = next(wizard, HomeAcctCreatorActivity.class);
		type(creator.findViewById(R.id.locName), "杭州");
		type(creator.findViewById(R.id.homePassword), "246810");
		click(creator.findViewById(R.id.photo));
		// Picks option 0 of the photo chooser; the two answers then reply, in order, to the
		// picture request and the crop request.
		choose(0);
		answer(creator, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		answer(creator, new Intent().putExtra("data", Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888)));
		click(creator.findViewById(R.id.editDetail));
		assertTrue(creator.isFinishing());
		// Delivers the creator's result to the wizard, as the framework would when the creator
		// finishes.
		shadowOf(wizard).receiveResult(toCreator, shadowOf(creator).getResultCode(), shadowOf(creator).getResultIntent());

		click(wizard.findViewById(R.id.createHomeAcct));
		waitFor(() -> dialogText().startsWith("注册成功！"));
		// The last home in the cloud's list is the one just registered.
		long home = cloud.homes().get(cloud.homes().size() - 1).homeAcctNo;
		assertEquals("注册成功！\n新帐号【" + home + "】 验证码【246810】", dialogText());
		CloudState.HomeAccount made = cloud.home(home);
		assertEquals("杭州", made.locName);
		assertEquals(4, cloud.persons(home).size());
		// The header photo was uploaded along with the account, and its file holds data.
		assertNotNull(cloud.file(made.headerImg).data);

		// An equal intent built here is used to find the request the login screen made for the
		// wizard.
		Intent toWizard = new Intent(screen, HomeCreateWizardActivity.class);
		click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(wizard.isFinishing());
		// The wizard returns the new account number, which the login screen fills into the account
		// field.
		shadowOf(screen).receiveResult(toWizard, shadowOf(wizard).getResultCode(), shadowOf(wizard).getResultIntent());
		assertEquals("" + home, ((EditText) screen.findViewById(R.id.homeAcct)).getText().toString());

		// the new home is in the local tables: its members are listed without asking the cloud
		type(screen.findViewById(R.id.password), "246810");
		click(screen.findViewById(R.id.homePerson));
		assertTrue(popupShowing());
		ListView list = popup().getContentView().findViewById(R.id.contact_person_list_pop);
		assertEquals(4, list.getAdapter().getCount());
	}

	/** Answers the activity's latest request for a result, as the gallery or the crop screen does. */
	private static void answer(Activity from, Intent data) {
		// Takes the request off the activity's pending list, so a second call answers the next
		// request.
		Intent asked = shadowOf(from).getNextStartedActivityForResult().intent;
		shadowOf(from).receiveResult(asked, Activity.RESULT_OK, data);
	}
}
