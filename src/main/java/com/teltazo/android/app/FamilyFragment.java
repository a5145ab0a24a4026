/*
 * Base fragment that reads the display metrics on create and offers two kinds of blocking feedback
 * for network work: a custom loading dialog built by Utilities and a spinner ProgressDialog.
 * Cancelling either dialog, and pausing the fragment, flags the current httpTask as cancelled.
 * Subclasses assign httpTask when they start a request and override handleMessage, which does
 * nothing here, to receive DispatcherListener messages.
 */
package com.teltazo.android.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;

import com.teltazo.android.R;
import com.teltazo.android.service.ws.DispatcherListener;
import com.teltazo.android.service.ws.HttpTask;

public class FamilyFragment extends Fragment implements DispatcherListener{
    private static final String TAG = "FamilyFragment";
	public DisplayMetrics dm;
    protected HttpTask httpTask = null;
	private ProgressDialog proDialog;
	private Dialog diyDialog ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dm = new DisplayMetrics();
        // Fills dm with the screen size; this needs the fragment to be attached to an activity.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
    }
	@Override
    public void onPause() {
            super.onPause();
            /** when the page stop do this method，in order to stop this thread */
            if (httpTask != null) {
				httpTask.setCancel(true);
                Log.d(TAG, "httpTask setCancel ");
            }
     }

	/**
     * message processing
     */
	@Override
	public void handleMessage(Message msg) {

	}


	/**
     * cancel this thread
     */
    protected void cancelTask() {
        if (httpTask != null) {
			httpTask.setCancel(true);
        }
    }

	public void showLoadingDialogView(final Context context, String msg) {
        // Cancelling rather than dismissing runs the old dialog's cancel listener, which calls
        // cancelTask on whatever httpTask holds at that moment.
        if (diyDialog != null && diyDialog.isShowing()) {
            diyDialog.cancel();
        }
        diyDialog = Utilities.createLoadingDialog(context, msg);
        DialogInterface.OnCancelListener cl = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelTask();
            }
        };
        diyDialog.setOnCancelListener(cl);
        diyDialog.show();
    }

    public void stopLoadingDialog() {
        // Dismissing does not fire the cancel listener, so the task keeps running.
        if (diyDialog != null) {
            diyDialog.dismiss();
        }

    }

    /**
     * loading dialog
     */
    protected void startProgress() {
        // Closes any earlier progress dialog so that only one is shown at a time.
        stopProgress();
        proDialog = new ProgressDialog(getActivity());
        proDialog.setOwnerActivity(getActivity());
        proDialog.setMessage(getResources().getString(R.string.wait));
        // Back and outside taps cannot close it; the only way out is the button, which dismisses
        // the dialog and cancels the task.
        proDialog.setCancelable(false);
        proDialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        cancelTask();
                    }
                });
        proDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        proDialog.show();
    }

    /**
     * stop loading Dialog
     */
    protected void stopProgress() {
        if (proDialog != null && proDialog.isShowing()) {
            proDialog.dismiss();
        }
    }
}
