/*
 * One popup handles both creating a folder and renaming one: showWindow with a null name means
 * create, and otherwise it opens prefilled as a rename. The share radio group writes "0" or "1"
 * into folderLevel1, while folderLevel2 is passed through unchanged. Submit trims the name,
 * refuses an empty one, then calls createNewFolder or updateFolderName on the activity and closes.
 */
package com.teltazo.android.ux.photo.folder;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.teltazo.android.R;
import com.teltazo.android.app.Utilities;

public class FolderCreatorPop {
	private PopupWindow popupWindow;
	private View popupWindow_view;
	private DisplayMetrics dm;
	private FolderManagerActivity inActivity;

	private TextView folderCreateTitle;

	private TextView folderName;
	private String folderNameToChange;
	private String folderLevel1;
	private String folderLevel2;

	/**
	 * 构造函数
	 * 
	 * @param inActivity
	 * @param dm
	 */
	public FolderCreatorPop(FolderManagerActivity inActivity, DisplayMetrics dm) {
		this.inActivity = inActivity;
		this.dm = dm;
	}

	/**
	 * 销毁弹出框
	 */
	public void dismissPopWindow() {
		// Dismissing through the cancel, submit or back handlers leaves folderNameToChange set,
		// but each showWindow call overwrites it.
		folderNameToChange = null;
		if (popupWindow == null)
			return;
		popupWindow.dismiss();
	}

	public void showWindow(String folderNameToChange, String folderLevel1, String folderLevel2) {
		this.folderNameToChange = folderNameToChange;
		this.folderLevel1 = folderLevel1;
		this.folderLevel2 = folderLevel2;
		// 加载弹出框的布局
		popupWindow_view = inActivity.getLayoutInflater().inflate(R.layout.folder_creator_pop, null, false);

		// 外部窗口不响应
		popupWindow = new PopupWindow(inActivity.findViewById(R.id.mainView), dm.widthPixels / 4 * 3, LinearLayout.LayoutParams.WRAP_CONTENT, true);

		popupWindow.setContentView(popupWindow_view);
		popupWindow.setAnimationStyle(R.style.AnimationPreview);
		popupWindow.setFocusable(true);
		// For example, a 1920 px tall screen places the popup 1920/8 + 20 = 260 px below the top.
		popupWindow.showAtLocation(popupWindow_view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, dm.heightPixels / 8 + 20);

		LinearLayout creatingingLayout = (LinearLayout) popupWindow_view.findViewById(R.id.folder_create_index);
		creatingingLayout.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning false lets the back key event continue to other handlers after the
				// popup closes.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
					popupWindow.dismiss();
				}
				return false;
			}
		});

		folderCreateTitle = (TextView) popupWindow_view.findViewById(R.id.folder_create_title);
		folderName = (TextView) popupWindow_view.findViewById(R.id.folder_name);
		if (this.folderNameToChange != null) {
			folderCreateTitle.setText("更改相册名");
			folderName.setText(folderNameToChange);
		}

		RadioGroup setFolderShareRadiogroup = (RadioGroup) popupWindow_view.findViewById(R.id.setFolderShareRadiogroup);
		setFolderShareRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radiogroup, int checkedid) {
				switch (checkedid) {
				case R.id.folder_share_0:
					FolderCreatorPop.this.folderLevel1 = "0";
					break;
				case R.id.folder_share_1:
					FolderCreatorPop.this.folderLevel1 = "1";
					break;
				}
			}
		});
		RadioButton folder_share_0 = (RadioButton) popupWindow_view.findViewById(R.id.folder_share_0);
		RadioButton folder_share_1 = (RadioButton) popupWindow_view.findViewById(R.id.folder_share_1);
		// The listener is attached before preselecting, so setChecked fires it and normalizes
		// folderLevel1. A null value becomes "0", and any other non-"0" value such as "2" becomes
		// "1".
		if (folderLevel1 != null && !folderLevel1.equals("0")) {
			folder_share_1.setChecked(true);
		} else {
			folder_share_0.setChecked(true);
		}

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
				// A blank or all-space name shows a warning and keeps the popup open.
				if ("".equals(folderName.getText().toString().trim())) {
					Utilities.showWarn(inActivity,"请输入名称");
					return;
				}
				if (folderNameToChange == null) {
					inActivity.createNewFolder(folderName.getText().toString().trim(), FolderCreatorPop.this.folderLevel1, FolderCreatorPop.this.folderLevel2);
				} else {
					inActivity.updateFolderName(folderName.getText().toString().trim(), FolderCreatorPop.this.folderLevel1, FolderCreatorPop.this.folderLevel2);
				}
				popupWindow.dismiss();
			}
		});

	}

}
