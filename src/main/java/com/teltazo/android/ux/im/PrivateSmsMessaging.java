/*
 * Shows a screen for composing and sending an SMS to a family member, with a second mode,
 * isAppDownload, that prefills the account number and its password and prepends app download
 * links. onCreate reads the sender account and person ids from the intent extras, looks up that
 * person's phone number in the cloud session, and wires the call, send and back controls. The send
 * handler splits the text with SmsManager and sends each part with a broadcast PendingIntent for
 * ACTION_SMS_SENT. The receiver registered at the end of onCreate then re-enables the fields,
 * clears the content and shows a colored status, and onDestroy unregisters it.
 */
package com.teltazo.android.ux.im;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltazo.android.R;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.app.FamilyActivity;
import com.teltazo.android.cloud.im.ImService;
import com.teltazo.android.service.ws.URIs;
import com.teltazo.cloud.vo.family.HomePerson;

import java.util.List;

@SuppressLint("NewApi")
public class PrivateSmsMessaging extends FamilyActivity {

	public static final String SMS_RECIPIENT_EXTRA = "com.teltazo.android.service.sms.SMS_RECIPIENT";
	/**
	 * The PendingIntent built in the send handler and the IntentFilter registered in onCreate both
	 * use this action, so the sent status reaches the receiver only while they match.
	 */
	public static final String ACTION_SMS_SENT = "com.teltazo.android.service.sms.SMS_SENT_ACTION";

	private long fromAcct = 0L;
	private long fromUserId = 0L;
	/**
	 * When true, initHeader hides the family name, nickname and sender labels, and the send
	 * handler replaces the composed text with links plus content.
	 */
	private boolean isAppDownload = false;
	private String curHomePwd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.private_sms_send);

		Intent intent = getIntent();

		// getExtras() is dereferenced without a check, so the launching intent must carry an
		// extras bundle.
		isAppDownload = intent.getExtras().getBoolean("isAppDownload", false);

		String curHomeAcct = intent.getExtras().getString("curHomeAcct", "-1");
		String curHomePerson = intent.getExtras().getString("curHomePerson",
				"-1");
		String nickName = intent.getExtras().getString("nickName", "");
		// Both ids default to "-1", giving -1L, when the extra is absent; a non-numeric extra
		// makes parseLong throw NumberFormatException and onCreate fails.
		this.fromAcct = Long.parseLong(curHomeAcct);
		this.fromUserId = Long.parseLong(curHomePerson);

		// initHeader reads fromAcct and isAppDownload, so it must run after they are set above.
		initHeader();

		final EditText nickNameTextEdit = (EditText) findViewById(R.id.sms_nick_name);

		nickNameTextEdit.setText(nickName);

		final EditText recipientTextEdit = (EditText) findViewById(R.id.sms_recipient);
		// Default recipient text, kept only when the session returns no person for fromAcct and
		// fromUserId.
		String phoneNo = "***";
		HomePerson person = AppHelper.getCloudSession().getPerson(fromAcct, fromUserId);
		if (person != null) {
			phoneNo = person.getPhoneNo();
		}

		recipientTextEdit.setText(phoneNo);

		View sms_call = findViewById(R.id.sms_call);
		sms_call.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					// Dials whatever is in the recipient field at click time, so edits to the
					// field take effect.
					ImService.callPhone(PrivateSmsMessaging.this,recipientTextEdit.getText().toString());
			}
		});

		final EditText contentTextEdit = (EditText) findViewById(R.id.sms_content);
		final EditText senderTextEdit = (EditText) findViewById(R.id.sms_sender);

		final TextView statusView = (TextView) findViewById(R.id.sms_status);

		// Download mode reads the password of the home account for fromAcct and writes it with the
		// account number into the content field, which the user can still edit.
		if (this.isAppDownload) {
			curHomePwd = AppHelper.getCloudSession().getHomePicCardByAcct(fromAcct)
					.getHomeAccount().getPassword();

			contentTextEdit.setText("帐  号 : "+ curHomeAcct+ " , 验证码: "+ curHomePwd + " ");
		}

		Button sendButton = (Button) findViewById(R.id.sms_send_message);
		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty recipient or empty content stops the send with a toast before any field
				// is disabled.
				if (TextUtils.isEmpty(recipientTextEdit.getText())) {
					Toast.makeText(PrivateSmsMessaging.this, "请输入号码.",
							Toast.LENGTH_SHORT).show();
					return;
				}

				if (TextUtils.isEmpty(contentTextEdit.getText())) {
					Toast.makeText(PrivateSmsMessaging.this, "请填写内容.",
							Toast.LENGTH_SHORT).show();
					return;
				}

				// send message
				String msg = nickNameTextEdit.getText().toString() + " "
						+ contentTextEdit.getText().toString() + " "
						+ senderTextEdit.getText().toString();

				// In download mode the nickname and sender text are dropped; the message is the
				// two download links followed by the content text.
				if (PrivateSmsMessaging.this.isAppDownload) {
					msg = "百家云 APP下载: 百度 "+ URIs.APP_URL + "\n小米应用商店  " + URIs.APP_URL_MI + "\n"
							+ contentTextEdit.getText().toString();
				}

				// The fields stay disabled until the sent-status receiver runs; if no broadcast
				// arrives they remain disabled.
				recipientTextEdit.setEnabled(false);
				contentTextEdit.setEnabled(false);

				SmsManager sms = SmsManager.getDefault();
				// divideMessage splits text longer than one SMS into parts, and each part is sent
				// separately below.
				List<String> messages = sms.divideMessage(msg);

				String recipient = recipientTextEdit.getText().toString();

				// Every part uses request code 0 and the same action, so the receiver can run once
				// per part, and the status line ends up showing whichever result arrived last.
				for (String message : messages) {
					sms.sendTextMessage(recipient, null, message,
							PendingIntent.getBroadcast(
									PrivateSmsMessaging.this, 0, new Intent(
											ACTION_SMS_SENT), 0), null);
				}
			}
		});

		View backView = findViewById(R.id.tips_sms_back);
		backView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Maps the result code of the sent broadcast to a status text; a code not listed leaves
		// message null, which empties the status text but still colors it red.
		smsBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String message = null;
				boolean error = true;
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					message = "发送成功!";
					error = false;
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					message = "失败.";
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					message = "失败:  Radio off.";
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					message = "失败: Null PDU.";
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					message = "失败: 没有短信发送功能.";
					break;
				}
				// Runs on every result, failure included, so after a failed send the content has
				// to be typed again.
				recipientTextEdit.setEnabled(true);
				contentTextEdit.setEnabled(true);

				contentTextEdit.setText("");

				statusView.setText(message);
				statusView.setTextColor(error ? Color.RED : Color.GREEN);
			}
		};

		// Registered with the activity context for its whole lifetime and removed in onDestroy.
		registerReceiver(smsBroadcastReceiver,
				new IntentFilter(ACTION_SMS_SENT));
	}

	BroadcastReceiver smsBroadcastReceiver;

	@Override
	public void onDestroy() {
		// Clearing the field after unregistering keeps a repeated onDestroy from unregistering
		// twice, which would throw IllegalArgumentException.
		if (smsBroadcastReceiver != null) {
			unregisterReceiver(smsBroadcastReceiver);
			smsBroadcastReceiver = null;
		}
		super.onDestroy();
	}

	
	private void backpage(Boolean isEdit) {
		finish();
	}

	/**
	 * Sets the title and the family name for fromAcct; in download mode it swaps the title and
	 * explanation text and hides the family name, nickname label and sender label.
	 */
	private void initHeader() {
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				backpage(false);
			}

		});

		TextView title = (TextView) findViewById(R.id.title);
		title.setText("短信");

		TextView familyNameText = (TextView) findViewById(R.id.sms_family_name);
		familyNameText.setText(AppHelper.getCloudSession().getFamilyName(fromAcct));

		if (isAppDownload) {
			title.setText("短信提示 安装百家云");

			familyNameText.setVisibility(View.GONE);

			TextView sms_comment = (TextView) findViewById(R.id.sms_comment);
			sms_comment.setText("说明 : 下载网址自动添加！\n    支持应用市场： 【小米】【百度】");

			View nickDescView = findViewById(R.id.sms_nick_desc);
			nickDescView.setVisibility(View.GONE);

			View senderDescView = findViewById(R.id.sms_sender_desc);
			senderDescView.setVisibility(View.GONE);
		}
	}

}
