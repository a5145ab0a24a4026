package com.teltazo.android.ux.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's screens and dialogs use the framework's light Holo theme.
 */
public class DialogUtil {

	public static AlertDialog.Builder getThemeDialogBuilder(Context context) {
		return new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
	}

	/**
	 * Must run before the activity sets its content view.
	 */
	public static void setActivityHoloTheme(Activity activity) {
		activity.setTheme(android.R.style.Theme_Holo_Light);
	}
}
