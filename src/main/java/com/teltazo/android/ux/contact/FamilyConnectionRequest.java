/*
 * Shows a popup for requesting a connection to another home account: the user picks a relation
 * group, picks a relation in that group's spinner, and types an account number. The radio group
 * sets homeType, and the visible spinner sets homePosition; submit reads both fields along with
 * the trimmed account text. showWindow must run before dismissPopWindow can do anything, and
 * inside it the spinner arrays are loaded before the spinners that wrap them are built. A valid
 * submit hands the three values to the owning activity's addRequest.
 */
package com.teltazo.android.ux.contact;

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
import com.teltazo.android.app.Utilities;
import com.teltazo.android.service.contact.ConnectionManager;
import com.teltazo.cloud.vo.family.FamilyModel;

public class FamilyConnectionRequest {
	/**
	 * Starts at 100, the same value the home_mine radio sets, so submit passes the type check even
	 * if no radio is ever picked; a negative value blocks submit.
	 */
	private int homeType = 100;
	/**
	 * Index of the chosen relation in the visible spinner. For the friend group it is the user's
	 * role index times ten plus the spinner position.
	 */
	private int homePosition = 0;
	private PopupWindow popupWindow;
	private View popupWindow_view;
	private LinearLayout spinner_container;
	private String[] type1Array, type2Array, type3Array;
	private Spinner type1Spinner, type2Spinner,type3Spinner;
	private ArrayAdapter<String> type1Adapter, type2Adapter, type3Adapter;
	private FamilyConnectionActivity inActivity;
	private DisplayMetrics dm;
	private TextView homeAcctNo;
	/**
	 * Stays -1 until the constructor reads it from the cloud session, so it must be set before any
	 * friend position is computed.
	 */
	private int currentUserRoleIdx = -1;
	public FamilyConnectionRequest(FamilyConnectionActivity activity, DisplayMetrics dm){
		this.inActivity=activity;
		this.dm=dm;
		currentUserRoleIdx = AppHelper.getCloudSession().getCurrentUserRoleIdx();
	}
	public void dismissPopWindow() {
		// popupWindow is null until showWindow has run, so this makes an early dismiss a no-op.
		if (popupWindow == null)
			return;
		popupWindow.dismiss();
	}

	public void showWindow() {
		// 设置弹出的窗口
		popupWindow_view = this.inActivity.getLayoutInflater().inflate(R.layout.family_connection_request, null, false);
		// The division runs before the multiply, so on a 1080-pixel-wide screen the width is 1080
		// / 4 * 3 = 810; a 1081-pixel screen also gives 810.
		popupWindow = new PopupWindow(this.inActivity.findViewById(R.id.mainView), dm.widthPixels / 4 * 3,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setContentView(popupWindow_view);
		popupWindow.setAnimationStyle(R.style.AnimationPreview);
		popupWindow.setFocusable(true); // 获取焦点
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_FROM_FOCUSABLE);
		// Anchored at the top centre; on a 1920-pixel-tall screen the offset is 1920 / 8 + 20 =
		// 260 pixels down.
		popupWindow.showAtLocation(popupWindow_view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, dm.heightPixels / 8 + 20);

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
				// The popup is dismissed on key-down, but false leaves the event unconsumed so
				// other handlers still see it.
				return false;
			}
		});
		homeAcctNo= (TextView) popupWindow_view.findViewById(R.id.homeAcct);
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
				if (homeType < 0) {
					Utilities.showWarn(inActivity, "没有实现！");
					return;
				}
				// The account is trimmed before every use, so an input made only of spaces counts
				// as empty.
				if(homeAcctNo.getText().toString().trim().isEmpty())
				{
					Utilities.showWarn(inActivity,"请输入帐号!");
					return;
				}
				// A false result from ConnectionManager for this account stops the request with a
				// warning before anything reaches the activity.
				if(!ConnectionManager.getInstance().checkHomeAcctTo(homeAcctNo.getText().toString().trim()))
				{
					Utilities.showWarn(inActivity,"帐号已连接!");
					return;
				}
				// The popup stays open after this call; only cancel, back or dismissPopWindow
				// close it.
				inActivity.addRequest(homeType,homePosition, homeAcctNo.getText().toString().trim());
				}
		});

		RadioGroup setHomeTypeRadiogroup = (RadioGroup) popupWindow_view.findViewById(R.id.setHomeTypeRadiogroup);
		setHomeTypeRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each case first reloads homePosition from its own spinner, so a value left
				// behind by a hidden spinner is not reused, and then shows only that spinner.
				switch (checkedId) {
				case R.id.home_mine:
					homeType = 100;
					homePosition = type1Spinner.getSelectedItemPosition();
					type1Spinner.setVisibility(View.VISIBLE);
					type2Spinner.setVisibility(View.GONE);
					type3Spinner.setVisibility(View.GONE);
					break;
				case R.id.home_qin:
					// The relatives type comes from the session. When it is negative, no position
					// is read and no spinner is shown, and submit will refuse.
					homeType = AppHelper.getCloudSession().getCurrentFamilyTypeExt();
					if (homeType < 0){
						Toast.makeText(inActivity, "没有实现！", Toast.LENGTH_SHORT).show();
						type3Spinner.setVisibility(View.GONE);
					}
					else{
						homePosition = type3Spinner.getSelectedItemPosition();
						type3Spinner.setVisibility(View.VISIBLE);
					}
					type1Spinner.setVisibility(View.GONE);
					type2Spinner.setVisibility(View.GONE);
					break;
				case R.id.home_you:
					homeType = 200;
					// For example, role index 2 with friend item 3 selected gives 2*10+3 = 23.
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
		// The arrays must be filled first because buildSpinnerView passes them to the adapters.
		// spinner_container has already been looked up above.
		buildSpinnerData();
		buildSpinnerView();
	}

	/**
	 * Builds the three spinners in dialog mode and adds them, hidden, to spinner_container; the
	 * radio group later decides which one is visible. Each spinner's listener writes homePosition
	 * in its own encoding and tints the chosen item's text blue.
	 */
	public void buildSpinnerView() {
		type1Spinner = new Spinner(inActivity, Spinner.MODE_DIALOG);
		type1Spinner.setPrompt("亲  属");
		type1Spinner.setVisibility(View.GONE);
		spinner_container.addView(type1Spinner);
		type1Adapter = new ArrayAdapter<String>(inActivity,
				android.R.layout.simple_spinner_item, type1Array);
		type1Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		type1Spinner.setAdapter(type1Adapter);
		type1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				try {
					// All three spinners write this one field; a radio change reloads it from the
					// spinner it shows.
					homePosition = position;
					if (position >= 0) {
						// The view is the item row inflated from simple_spinner_item and is cast
						// to TextView; any exception here is printed and the selection is still
						// kept.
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
					// Relatives positions are stored as the raw spinner index, with no role
					// offset.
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

	/**
	 * The first group comes from the current cloud session, and the friend and "more" groups come
	 * from fixed FamilyModel arrays.
	 */
	public void buildSpinnerData() {
		type1Array = AppHelper.getCloudSession().getFamilyType1Matrix();
		type2Array = FamilyModel.FAMILY_TYPE_2;
		type3Array = FamilyModel.FAMILY_TYPE_3;
	}
}
