/*
 * Base activity for the app's screens. On creation it restarts the app through AppHelper when the
 * session is not usable, applies the dialog theme, requests memory cleanup, hides the soft
 * keyboard and records display metrics. Subclasses keep their running request in httpTask. Pausing
 * the screen, or cancelling either loading UI (the custom spinner dialog or the ProgressDialog),
 * marks that task cancelled.
 */
package com.teltazo.android.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltazo.android.R;
import com.teltazo.android.service.ws.Dispatcher;
import com.teltazo.android.service.ws.DispatcherListener;
import com.teltazo.android.service.ws.HttpTask;
import com.teltazo.android.ux.widget.dialog.DialogUtil;

public class FamilyActivity extends Activity implements DispatcherListener {
	
	private static final String TAG = "FamilyActivity";
	
	protected HttpTask httpTask;
	
	/**
	 * Filled in onCreate with the default display's metrics, for subclasses to size their views.
	 */
	public DisplayMetrics dm;
	
	private ProgressDialog proDialog;

	private Dialog diyDialog;
	private TextView tipTextView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The error check runs first, before any window setup.
		AppHelper.restartOnError(this);
		DialogUtil.setActivityHoloTheme(this);
		AppHelper.cleanMemory();

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//默认隐藏键盘

		// 设置去除标题，要放在setContentView()之前。
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Window features are requested here, so subclasses must call super.onCreate before their
		// own setContentView.
		requestWindowFeature(Window.FEATURE_PROGRESS);

		Dispatcher.getInstance();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pausing cancels the current request, so the task is not continued once the screen is
		// paused.
		if (httpTask != null) {
			httpTask.setCancel(true);
			Log.d(TAG, "httpTask setCancel ");
		}
	}
	
	protected void cancelTask() {
		if (httpTask != null) {
			httpTask.setCancel(true);
		}
	}
	
	@Override
	public void handleMessage(Message msg) {
	}
	
	public void showLoadingDialogView(Context context, String progress_str) {
		// Only one custom loading dialog is kept. A showing one is cancelled first, which also
		// runs its cancel listener and so marks the current task cancelled.
		if (null != diyDialog && diyDialog.isShowing()) {
			diyDialog.cancel();
		}
		diyDialog = createLoadingDialog(context, progress_str);
		
		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				FamilyActivity.this.cancelTask();
			}
			
		};
		diyDialog.setOnCancelListener(cancelListener);
		diyDialog.show();
	}
	
	public void updateLoadingDialogMsg(String progress_str) {
		// Writes to the text view of the most recently created dialog, which createLoadingDialog
		// stores in tipTextView as a side effect.
		if (null != diyDialog && tipTextView != null) {
			tipTextView.setText(progress_str);
		}
	}
	
	public void stopLoadingDialog() {
		// Dismissing keeps the reference, so a later update still writes to the hidden dialog's
		// text.
		if( null != diyDialog ){
			diyDialog.dismiss();
		}
	}

	/**
	 * 创建diy的loading diy.
	 * 
	 * @param context
	 * @param progress_str
	 * @return
	 */
	public Dialog createLoadingDialog(Context context, String progress_str) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading_view, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.loadingCircle);
		tipTextView = (TextView) v.findViewById(R.id.tipTextView);

		// 加载动画.
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.rotate);

		// 使用imageView显示动画.
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		tipTextView.setText(progress_str);

		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		// Touches outside the dialog are ignored; the back key cancels it and, through the
		// listener set in showLoadingDialogView, the task too.
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(true); // 设置按返回键可以取消.

		// Only the inner dialog_view layout becomes the content, filling the whole dialog.
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		return loadingDialog;
	}

	protected void startProgress() {
		// This method keeps at most one of its progress dialogs showing at a time.
		stopProgress();
		
		proDialog = new ProgressDialog(this);
		proDialog.setOwnerActivity(this);
		proDialog.setMessage(getResources().getString(R.string.wait));
		// Back cannot dismiss this dialog; only its button closes it and cancels the task.
		proDialog.setCancelable(false);
		proDialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						FamilyActivity.this.cancelTask();
					}
				});
		proDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		proDialog.show();
	}
	
	protected void stopProgress() {
		if(proDialog != null && proDialog.isShowing()) {
			proDialog.dismiss();
		}
	}
	
}
