/*
 * Shows a popup that gathers the settings for creating a new home: a relation group and relation,
 * plus a member count. The constructor clears any in-progress creation data and caches the user id
 * and role index. The radio groups and spinners fill homeType, homePosition and personCnt, and
 * submit accepts them only once both a group and a member count have been chosen. A valid submit
 * creates a blank home account through FamilyManager, starts HomeCreateWizardActivity for a
 * result, and closes the popup.
 */
package com.teltazo.android.ux.contact;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.service.contact.FamilyManager;
import com.teltazo.cloud.vo.family.FamilyModel;

public class FamilyCreateIndexPop {
	/**
	 * 99 means no group chosen yet, and submit rejects it; the radios replace it with 100, 200 or
	 * the session's relatives type.
	 */
	private int homeType = 99;
	private int homePosition = 0;
	/**
	 * The starting value 3 fails the personCnt <= 3 check on submit, so a member-count radio has
	 * to be picked first; each radio stores its count plus one.
	 */
	private int personCnt = 3;
	/**
	 * Placeholder until the constructor reads the current user's id, which is then passed to
	 * createBlankHomeAcct.
	 */
	private long userId = 1;
	private int  currentUserRoleIdx=-1;
	private Activity inActivity;
	private DisplayMetrics dm;
	private PopupWindow popupWindow;
	private View popupWindow_view;
	private LinearLayout spinner_container;
	private String[] type1Array, type2Array, type3Array;
	private Spinner type1Spinner, type2Spinner, type3Spinner;
	private ArrayAdapter<String> type1Adapter, type2Adapter, type3Adapter;
	/**
	 * When set, the wizard is started from this fragment so its result comes back to the fragment
	 * rather than to the activity.
	 */
	private ContactMockupFragment contactMockupFragment = null;
	private TextView personRoleDesc;

	public FamilyCreateIndexPop(ContactMockupFragment contactMockupFragment, Activity activity, DisplayMetrics dm) {
		this.contactMockupFragment = contactMockupFragment;
		this.inActivity = activity;
		this.dm = dm;
		// Clears any creation data left over from an earlier attempt before this popup collects
		// new values.
		FamilyManager.cleanCreatingHomeInfo();
		userId = AppHelper.getCloudSession().getCurrentUserInfo().getUserId();
		currentUserRoleIdx = AppHelper.getCloudSession().getCurrentUserRoleIdx();
	}

	public void showWindow() {
		// 设置弹出的窗口
		popupWindow_view = this.inActivity.getLayoutInflater().inflate(R.layout.family_create_index, null, false);
		// Width is three quarters of the screen with integer division first, for example 1080 / 4
		// * 3 = 810.
		popupWindow = new PopupWindow(this.inActivity.findViewById(R.id.mainView), dm.widthPixels / 4 * 3, LayoutParams.WRAP_CONTENT,
				true);
		popupWindow.setContentView(popupWindow_view);
		popupWindow.setAnimationStyle(R.style.AnimationPreview);
		popupWindow.setFocusable(true); // 获取焦点
		popupWindow.showAtLocation(popupWindow_view, Gravity.CENTER, 0, 0);

		spinner_container = (LinearLayout) popupWindow_view.findViewById(R.id.spinner_container);
		LinearLayout creatingingLayout = (LinearLayout) popupWindow_view.findViewById(R.id.home_create_index);
		creatingingLayout.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						popupWindow.dismiss();
						break;
					}
				}
				// The popup closes on key-down, but false lets the event continue to other
				// handlers.
				return false;
			}
		});
		TextView cancel = (TextView) popupWindow_view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		TextView submit = (TextView) popupWindow_view.findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A negative relatives type does not trip this check, because only 99 counts as
				// unchosen.
				if (homeType == 99) {
					Toast.makeText(inActivity, "请选择 亲友！", Toast.LENGTH_SHORT).show();
					return;
				}
				if (personCnt <= 3) {
					Toast.makeText(inActivity, "请选择 成员数 ！", Toast.LENGTH_SHORT).show();
					return;
				}

				// The blank account is created before the wizard starts, so the wizard opens on
				// the values chosen here; 2100 is the request code the caller's onActivityResult
				// receives.
				FamilyManager.createBlankHomeAcct(homeType, homePosition, personCnt, userId);
				Intent intent = new Intent(inActivity, HomeCreateWizardActivity.class);
				if (contactMockupFragment != null)
					contactMockupFragment.startActivityForResult(intent, 2100);
				else
					inActivity.startActivityForResult(intent, 2100);
				popupWindow.dismiss();

			}
		});

		RadioGroup setHomeTypeRadiogroup = (RadioGroup) popupWindow_view.findViewById(R.id.setHomeTypeRadiogroup);
		setHomeTypeRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each case reloads homePosition from the spinner it shows and hides the others,
				// so a value from a hidden spinner is never submitted.
				switch (checkedId) {
				case R.id.home_mine:
					homeType = 100;
					homePosition = type1Spinner.getSelectedItemPosition();
					type1Spinner.setVisibility(View.VISIBLE);
					type2Spinner.setVisibility(View.GONE);
					type3Spinner.setVisibility(View.GONE);
					break;
				case R.id.home_qin:
					// A negative session value skips the position read and leaves no spinner
					// visible.
					homeType = AppHelper.getCloudSession().getCurrentFamilyTypeExt();
					if (homeType < 0) {
						Toast.makeText(inActivity, "没有实现！", Toast.LENGTH_SHORT).show();
						type3Spinner.setVisibility(View.GONE);
					} else {
						homePosition = type3Spinner.getSelectedItemPosition();
						type3Spinner.setVisibility(View.VISIBLE);
					}
					type1Spinner.setVisibility(View.GONE);
					type2Spinner.setVisibility(View.GONE);
					break;
				case R.id.home_you:
					homeType = 200;
					// Friend positions carry the role offset, for example role 1 with item 4 gives
					// 1*10+4 = 14.
					homePosition = currentUserRoleIdx*10+type2Spinner.getSelectedItemPosition();
					type2Spinner.setVisibility(View.VISIBLE);
					type1Spinner.setVisibility(View.GONE);
					type3Spinner.setVisibility(View.GONE);
					break;
				default:
					break;
				}

			}
		});

		personRoleDesc = (TextView) popupWindow_view.findViewById(R.id.person_role_desc);
		RadioGroup setPersonRadiogroup = (RadioGroup) popupWindow_view.findViewById(R.id.setPersonRadiogroup);
		setPersonRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each choice adds one to the label's number, so person_5 stores 6; the
				// description is then rebuilt from the new count.
				switch (checkedId) {
				case R.id.person_3:
					personCnt = 3 + 1;
					break;
				case R.id.person_5:
					personCnt = 5 + 1;
					break;
				case R.id.person_7:
					personCnt = 7 + 1;
					break;
				default:
					break;
				}
				// Refreshes the role text for the new count.
				updatePersonRoleDesc();
			}
		});
		// Data must be loaded first because the adapters built in buildSpinnerView wrap these
		// arrays.
		buildSpinnerData();
		buildSpinnerView();
	}

	/**
	 * Creates the relatives, friend and "more" spinners hidden inside spinner_container and
	 * attaches adapters over the loaded arrays. Each listener records the selection in
	 * homePosition and tints the selected row blue.
	 */
	public void buildSpinnerView() {
		type1Spinner = new Spinner(inActivity, Spinner.MODE_DIALOG);
		type1Spinner.setPrompt("亲  属");
		type1Spinner.setVisibility(View.GONE);
		spinner_container.addView(type1Spinner);
		type1Adapter = new ArrayAdapter<String>(inActivity, android.R.layout.simple_spinner_item, type1Array);
		type1Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		type1Spinner.setAdapter(type1Adapter);
		type1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				try {
					// All three spinners share this field; a radio change reloads it from the
					// spinner it shows.
					homePosition = position;
					if (position >= 0) {
						// The selected row comes from simple_spinner_item and is cast to TextView;
						// an exception is only printed.
						TextView tv = (TextView) view;
						tv.setTextColor(inActivity.getResources().getColor(R.color.blue));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		type2Spinner = new Spinner(inActivity, Spinner.MODE_DIALOG);
		type2Spinner.setPrompt("朋  友");
		type2Spinner.setVisibility(View.GONE);
		spinner_container.addView(type2Spinner);
		type2Adapter = new ArrayAdapter<String>(inActivity, android.R.layout.simple_spinner_item, type2Array);
		type2Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		type2Spinner.setAdapter(type2Adapter);
		type2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				try {
					// friend positions are grouped by the current user's role
					homePosition = currentUserRoleIdx*10+position;
					if (position >= 0) {
						TextView tv = (TextView) view;
						tv.setTextColor(inActivity.getResources().getColor(R.color.blue));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		type3Spinner = new Spinner(inActivity, Spinner.MODE_DIALOG);
		type3Spinner.setPrompt("更  多");
		type3Spinner.setVisibility(View.GONE);
		spinner_container.addView(type3Spinner);
		type3Adapter = new ArrayAdapter<String>(inActivity, android.R.layout.simple_spinner_item, type3Array);
		type3Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		type3Spinner.setAdapter(type3Adapter);
		type3Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Relatives positions are stored without a role offset.
					homePosition = position;
					if (position >= 0) {
						TextView tv = (TextView) view;
						tv.setTextColor(inActivity.getResources().getColor(R.color.blue));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}

	public void buildSpinnerData() {
		type1Array = AppHelper.getCloudSession().getFamilyType1Matrix();
		type2Array = FamilyModel.FAMILY_TYPE_2;
		type3Array = FamilyModel.FAMILY_TYPE_3;
	}

	/**
	 * Joins the first personCnt - 1 entries of FamilyModel.HOME_MODEL_DESCS, each after a space.
	 * For example, personCnt 6 from person_5 gives five entries, indices 0 to 4. It returns early
	 * if called before showWindow has found the label.
	 */
	private void updatePersonRoleDesc() {
		if (personRoleDesc == null)
			return;
		String desc = "";
		for (int i = 0; i < personCnt - 1; i++) {
			desc += " " + FamilyModel.HOME_MODEL_DESCS[i];
		}
		personRoleDesc.setText(desc);
	}
}
