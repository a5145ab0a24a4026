/*
 * Drives the home-creation wizard the way a user would, checking its prompts and dialogs and the
 * draft that FamilyManager keeps. newDraft starts a draft of four members from the login screen.
 * fillHome enters the region and code on their own screen, and hands control back to the wizard
 * only when that screen finishes. The first test fills in the home and one member, adds a member,
 * then cancels members down to the one that must stay. The second leaves the wizard, sees the
 * login badge count the kept draft, resumes the draft, and finally cancels it.
 */
package com.teltazo.android.jobs;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.teltazo.android.R;
import com.teltazo.android.service.contact.FamilyManager;
import com.teltazo.android.ux.FPLoginActivity;
import com.teltazo.android.ux.contact.HomeAcctCreatorActivity;
import com.teltazo.android.ux.contact.HomeCreateWizardActivity;
import com.teltazo.android.ux.contact.HomePersonCreatorActivity;

import org.junit.Test;

/** The home-creation draft, filled in, kept, resumed and abandoned. */
public class HomeWizardTest extends HomeJobs {

	/** The wizard of a new draft of four, opened from the login screen. */
	private static HomeCreateWizardActivity newDraft(FPLoginActivity login) {
		click(login.findViewById(R.id.creatingHomeAcct));
		View pop = popup().getContentView();
		click(pop.findViewById(R.id.submit));
		// Submitting before a member count is chosen only raises a toast, so the popup stays open
		// for the second submit.
		assertEquals("请选择 成员数 ！", toast());
		((RadioButton) pop.findViewById(R.id.person_3)).setChecked(true);
		click(pop.findViewById(R.id.submit));
		return next(login, HomeCreateWizardActivity.class);
	}

	private static void fillHome(HomeCreateWizardActivity wizard, String region, String code) {
		click(wizard.findViewById(R.id.home_detail_desc));
		HomeAcctCreatorActivity home = next(wizard, HomeAcctCreatorActivity.class);
		type(home.findViewById(R.id.locName), region);
		type(home.findViewById(R.id.homePassword), code);
		// A rejected entry leaves the creator screen open behind a dialog, so its result goes back
		// to the wizard only when it is finishing; after a rejected fill, callers read
		// dialogText().
		click(home.findViewById(R.id.editDetail));
		if (home.isFinishing())
			returnTo(wizard, home);
	}

	@Test
	public void fillInDraft() {
		FPLoginActivity login = loginScreen();
		HomeCreateWizardActivity wizard = newDraft(login);
		assertEquals("请填写地区及验证码！", text(wizard, R.id.gradeText));
		assertEquals(4, rows(wizard));
		fillHome(wizard, "", "123456");
		assertEquals("地区不能为空", dialogText());
		// The code "12345" has five digits, one short of the 6-12 digit rule; "888888" passes.
		fillHome(wizard, "杭州", "12345");
		assertEquals("请输入 6-12位 验证码", dialogText());
		fillHome(wizard, "杭州", "888888");
		assertEquals("资料，已完成！", text(wizard, R.id.gradeText));
		assertEquals("验证码 【888888】", text(wizard, R.id.home_password));

		click(row(wizard, 0).findViewById(R.id.person_detail_desc));
		HomePersonCreatorActivity person = next(wizard, HomePersonCreatorActivity.class);
		// A blank last name together with an empty first name counts as no name at all.
		type(person.findViewById(R.id.lastName), " ");
		type(person.findViewById(R.id.firstName), "");
		click(person.findViewById(R.id.editDetail));
		assertEquals("姓名不能为空", dialogText());
		type(person.findViewById(R.id.lastName), "赵");
		type(person.findViewById(R.id.telNo), "139");
		click(person.findViewById(R.id.editDetail));
		returnTo(wizard, person);
		assertEquals("姓  名 ：赵", text(row(wizard, 0), R.id.home_person_name));
		// Row 0 is person number 1 in the draft, so the number typed on that row is stored under
		// 1.
		assertEquals("139", FamilyManager.getPersonByNo(1).getPhoneNo());

		click(wizard.findViewById(R.id.add_new_person));
		View pop = popup().getContentView();
		Spinner roles = (Spinner) ((LinearLayout) pop.findViewById(R.id.spinner_container)).getChildAt(0);
		// Selection 0 is a role already in the draft, so the submit is refused; answering negative
		// keeps the popup open for selection 5.
		roles.setSelection(0);
		click(pop.findViewById(R.id.submit));
		assertEquals("父亲 已存在!", dialogText());
		answer(BUTTON_NEGATIVE);
		roles.setSelection(5);
		click(pop.findViewById(R.id.submit));
		assertEquals(5, rows(wizard));
		assertEquals("角  色 ：奶奶", text(row(wizard, 4), R.id.home_person_role));

		// Each confirmed cancel removes row 0, going 5→4→3→2→1, so the row that remains is the
		// member added last.
		for (int left = 5; left > 1; left--) {
			click(row(wizard, 0).findViewById(R.id.home_person_cancel));
			assertEquals("暂不, 建立当前角色 ?", dialogText());
			answer(BUTTON_POSITIVE);
			assertEquals(left - 1, rows(wizard));
		}
		click(row(wizard, 0).findViewById(R.id.home_person_cancel));
		assertEquals("至少需有一名成员！", toast());
		// The refused cancel leaves exactly the one member in the draft.
		assertEquals(1, FamilyManager.createingHomeAcct.getHomePersonList().size());
		assertEquals("奶奶", FamilyManager.createingHomeAcct.getHomePersonList().get(0).getRoleName());
	}

	@Test
	public void resumeOrAbandonDraft() {
		FPLoginActivity login = loginScreen();
		// The badge counts drafts in progress and stays hidden until one exists.
		View badge = login.findViewById(R.id.creating_home_num);
		assertEquals(View.GONE, badge.getVisibility());
		HomeCreateWizardActivity wizard = newDraft(login);
		fillHome(wizard, "杭州", "888888");
		// Leaving with back keeps the draft, so on return the badge shows "1".
		click(wizard.findViewById(R.id.back));
		returnTo(login, wizard);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", text(login, R.id.creating_home_num));

		// With a draft kept, the same button opens the wizard on that draft and shows no
		// member-count popup.
		click(login.findViewById(R.id.creatingHomeAcct));
		HomeCreateWizardActivity resumed = next(login, HomeCreateWizardActivity.class);
		assertEquals("我家  - 杭州", text(resumed, R.id.home_loc_name));
		assertEquals(4, rows(resumed));
		click(resumed.findViewById(R.id.home_acct_cancel));
		assertEquals("取消注册 ?", dialogText());
		answer(BUTTON_NEGATIVE);
		// Declining the cancel keeps the draft, so the status stays 1; confirming below ends the
		// wizard, sets it to 0 and hides the badge.
		assertEquals(1, FamilyManager.getHomeCreatorLocalPreStatus());
		click(resumed.findViewById(R.id.home_acct_cancel));
		answer(BUTTON_POSITIVE);
		returnTo(login, resumed);
		assertEquals(View.GONE, badge.getVisibility());
		assertEquals(0, FamilyManager.getHomeCreatorLocalPreStatus());
	}
}
