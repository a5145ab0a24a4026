/*
 * Opens a full-screen folder screen. It records screen-derived widths in TempData, puts a
 * FolderMainFragment into the details container, and reads the home account passed by the caller.
 * The back key only finishes the activity.
 */
package com.teltazo.android.ux.photo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.TempData;
import com.teltazo.android.ux.photo.folder.FolderMainFragment;

public class HomeFolderActivity extends FragmentActivity {
	public DisplayMetrics dm;
	public Long curHomeAcct;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppHelper.restartOnError(this);
		requestWindowFeature(1);
		setContentView(R.layout.folder_main);
		
		this.dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The division runs before the multiplication, so a 1081-pixel-wide screen gives 360 * 2 =
		// 720 here and 360 for rightMargin.
		TempData.rightWith = dm.widthPixels / 3 * 2;
		TempData.rightMargin = dm.widthPixels / 3;
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		FolderMainFragment displayFragment = new FolderMainFragment();
		transaction.replace(R.id.details, displayFragment);
		// This commit still goes through if the activity state was already saved, at the cost of
		// the replacement possibly not being restored.
		transaction.commitAllowingStateLoss();
		
		Intent i = getIntent();
		// The launching intent must carry extras, since getExtras() is dereferenced directly; a
		// missing key yields 0.
		this.curHomeAcct = i.getExtras().getLong("curHomeAcct");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key so the default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 响应back按钮
			backStep();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void backStep() {
		finish();
	}
	
}
