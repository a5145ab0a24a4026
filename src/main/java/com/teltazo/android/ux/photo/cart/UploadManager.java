/*
 * Drives the upload toolbar inside UploadCartActivity's main view. createView must run first: it
 * looks up every widget, wires the cancel button back to the activity and calls updateView.
 * updateView can then be called again at any time. It reads CartManager's static status and byte
 * counters and switches between the upload progress panel and the tool panel.
 */
package com.teltazo.android.ux.photo.cart;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltazo.android.R;
import com.teltazo.util.SizeUtil;

public class UploadManager {

	private UploadCartActivity inActivity;
	private View mainView = null;

	/**
	 * mainView must contain all the ids looked up in createView.
	 */
	public UploadManager(UploadCartActivity inActivity, View mainView) {
		this.inActivity = inActivity;
		this.mainView = mainView;
	}

	/**
	 * 上传工具条相关对象（取消按钮、进度条等）
	 */
	private View uploadStatusView;
	private View uploadToolView;
	private Button uploadCancel;
	private ProgressBar uploadProgress;
	private TextView uploadPrecent;
	private TextView uploadTip;
	private TextView uploadSize;

	public void createView() {
		uploadStatusView = mainView.findViewById(R.id.uploadStatusView);
		uploadToolView = mainView.findViewById(R.id.uploadToolView);

		// 上传工具条————————————————————————————————————————————————————————————————————————
		// 上传工具条 取消按钮
		uploadCancel = (Button) mainView.findViewById(R.id.upload_cancel);
		// 上传工具条 进度条
		uploadProgress = (ProgressBar) mainView.findViewById(R.id.upload_progress);

		uploadTip = (TextView) mainView.findViewById(R.id.upload_tip);
		// Initial text; updateView replaces it with CartManager.uploadStatusDesc while uploading
		// or done.
		uploadTip.setText(inActivity.getString(R.string.tip_upload_file));
		uploadSize = (TextView) mainView.findViewById(R.id.upload_size);
		uploadPrecent = (TextView) mainView.findViewById(R.id.upload_precent);
		uploadCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inActivity.handleUploadCancel();
			}
		});
		
		updateView();
	}
	
	public void updateView() {
		if (CartManager.status == CartManager.STATUS_UPLOADING || CartManager.status == CartManager.STATUS_DONE) {
			uploadStatusView.setVisibility(View.VISIBLE);
			uploadToolView.setVisibility(View.GONE);
			uploadTip.setText(CartManager.uploadStatusDesc);
			int uploadedBytes = CartManager.uploadedBytes;
			int totalBytes = CartManager.totalBytes;
			uploadProgress.setVisibility(View.VISIBLE);
			// Reset first so a redraw never shows the previous values before the branch below sets
			// them.
			uploadProgress.setMax(0);
			uploadProgress.setProgress(0);
			uploadSize.setVisibility(View.VISIBLE);
			uploadPrecent.setVisibility(View.VISIBLE);

			uploadCancel.setVisibility(View.VISIBLE);
			// A negative total shows an indeterminate animation with zero figures instead of a
			// percentage.
			if (totalBytes < 0) {
				uploadProgress.setIndeterminate(true);// for loading animation
				uploadPrecent.setText("0%");
				uploadSize.setText("0M/0M");
			} else {
				uploadProgress.setIndeterminate(false);
				// Max is set before progress so the value is not clamped to an old maximum.
				uploadProgress.setMax(totalBytes);
				uploadProgress.setProgress(uploadedBytes);
				uploadPrecent.setText(SizeUtil.getPercent(uploadedBytes, totalBytes));
				uploadSize.setText(SizeUtil.getSize(uploadedBytes) + "/" + SizeUtil.getSize(totalBytes));
			}

			if (CartManager.status == CartManager.STATUS_UPLOADING) {
				uploadCancel.setVisibility(View.VISIBLE);
			} else if (CartManager.status == CartManager.STATUS_DONE) {
				// Once done, cancelling no longer applies, so the button made visible above is
				// hidden.
				uploadCancel.setVisibility(View.GONE);
			}
		} else {
			// Any other status, including -1 and STATUS_EDIT, shows the tool panel instead.
			uploadStatusView.setVisibility(View.GONE);
			uploadToolView.setVisibility(View.VISIBLE);
		}
	}		
}
