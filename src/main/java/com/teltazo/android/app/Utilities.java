/*
 * Builds and shows themed alert dialogs through DialogUtil's builder: single-button messages with
 * a fixed title, two-button confirmations, and security prompts that fall back to a toast outside
 * an activity. It also builds a loading dialog that the caller shows itself, and offers two
 * display-metric helpers.
 */
package com.teltazo.android.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltazo.android.R;
import com.teltazo.android.ux.widget.dialog.DialogUtil;

/**
 * Message, confirm and loading dialogs shared by the screens. Every method runs on the UI thread.
 */
public class Utilities {

	public static void showErr(Context context, String msg) {
		showMessage(context, "错误", msg, null);
	}

	public static void showWarn(Context context, String msg) {
		showMessage(context, "警告", msg, null);
	}

	public static void showInfo(Context context, String msg) {
		showMessage(context, "提示", msg, null);
	}

	public static void showSuccess(Context context, String msg) {
		showMessage(context, "提示", msg, null);
	}

	/**
	 * Back does not close it, so ok always runs.
	 */
	public static void showSuccessWithOK(Context context, String msg, DialogInterface.OnClickListener ok) {
		// showMessage returns a dialog that is already shown, so cancelability is set afterwards
		// on the live dialog.
		showMessage(context, "提示", msg, ok).setCancelable(false);
	}

	public static void showNoConnectDialog(Context context) {
		showMessage(context, "提示", "网络未连接, 请检查网络设置！", null);
	}

	/**
	 * A null cancel listener only closes the dialog.
	 */
	public static void dialog(Context context, String msg, DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) {
		// The default labels are the confirm and cancel texts; dialogX lets callers choose other
		// labels.
		dialogX(context, msg, ok, cancel, "确定", "取消");
	}

	public static void dialogX(Context context, String msg, DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel, String okText, String cancelText) {
		DialogUtil.getThemeDialogBuilder(context)
				.setTitle("提示")
				.setMessage(msg)
				.setPositiveButton(okText, ok)
				.setNegativeButton(cancelText, cancel)
				.show();
	}

	/**
	 * The button switches to the letters. A receiver's context cannot hold a dialog, so there the
	 * text is only toasted.
	 */
	public static void showSecurityDialog(Context context, String msg, View.OnClickListener listener) {
		showButtonDialog(context, msg, "查看", listener);
	}

	/**
	 * The button logs out.
	 */
	public static void showSecurityDialogPwd(Context context, String msg, View.OnClickListener listener) {
		showButtonDialog(context, msg, "确定", listener);
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
		// 27.5 + 0.5 = 28.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getScreenwidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * The same loading dialog as FamilyActivity.createLoadingDialog: Back cancels it.
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading_view, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.loadingCircle);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);

		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate);
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		tipTextView.setText(msg);

		// The dialog is returned without show(), so the caller decides when it appears and is
		// responsible for dismissing it.
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(true);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return loadingDialog;
	}

	/**
	 * Shows a dialog with the given title and one confirm button; a null ok listener only
	 * dismisses it. It returns the shown dialog so callers can adjust it further.
	 */
	private static AlertDialog showMessage(Context context, String title, String msg,
			DialogInterface.OnClickListener ok) {
		return DialogUtil.getThemeDialogBuilder(context)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton("确定", ok)
				.show();
	}

	private static void showButtonDialog(Context context, String msg, String buttonText,
			final View.OnClickListener listener) {
		// Only an Activity context can host the dialog window. Any other context gets a long toast
		// of the message, and the listener is never called.
		if (!(context instanceof Activity)) {
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			return;
		}
		DialogUtil.getThemeDialogBuilder(context)
				.setTitle("安全提示")
				.setMessage(msg)
				.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Bridges the dialog callback to the caller's View listener by passing the
						// clicked positive Button itself, looked up from the dialog by its which
						// code.
						listener.onClick(((AlertDialog) dialog).getButton(which));
					}
				})
				.show();
	}
}
