/*
 * Activity for sending an SMS that carries the app download link plus an account number and code
 * taken from the starting intent. onCreate fills the form from the extras phoneNo, curHomeAcct and
 * curHomePwd. The send button splits the text and sends each part with a PendingIntent that
 * broadcasts ACTION_SMS_SENT. A receiver registered for that action shows the outcome in the
 * status view and re-enables the fields. onDestroy unregisters that receiver.
 */
package com.teltazo.android.service.sms;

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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teltazo.android.R;
import com.teltazo.android.service.ws.URIs;

import java.util.List;

@SuppressLint("NewApi")
public class SmsMessaging extends Activity {

	/**
	 * Used both for the sent-result PendingIntent and for the receiver's filter, so the two must
	 * match.
	 */
	public static final String ACTION_SMS_SENT = "com.teltazo.android.service.sms.SMS_SENT_ACTION";
	public static final String SMS_RECIPIENT_EXTRA = "com.teltazo.android.service.sms.SMS_RECIPIENT";

	/**
	 * Kept in a field so onDestroy can unregister it and null it, which prevents a second
	 * unregister.
	 */
	BroadcastReceiver smsBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_send);

		Intent intent = getIntent();
		// Missing keys fall back to "" and 0.
		String phoneNo = intent.getExtras().getString("phoneNo", "");
		long curHomeAcct = intent.getExtras().getLong("curHomeAcct", 0);
		String curHomePwd = intent.getExtras().getString("curHomePwd", "");

		CheckBox smsEnableReceiver = (CheckBox) findViewById(R.id.sms_enable_receiver);
		smsEnableReceiver.setVisibility(View.GONE);

		final TextView urlTextEdit = (TextView) findViewById(R.id.sms_url);
		final EditText recipientTextEdit = (EditText) findViewById(R.id.sms_recipient);
		final EditText contentTextEdit = (EditText) findViewById(R.id.sms_content);
		final TextView statusView = (TextView) findViewById(R.id.sms_status);

		urlTextEdit.setText("APP 下载: " + URIs.APP_URL + " ");
		recipientTextEdit.setText(phoneNo);
		contentTextEdit.setText("帐  号 : " + curHomeAcct + " , 验证码: " + curHomePwd + " ");

		Button sendButton = (Button) findViewById(R.id.sms_send_message);
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(recipientTextEdit.getText())) {
					if (!TextUtils.isEmpty(contentTextEdit.getText())) {
						// The fields stay disabled until the receiver reports a result.
						recipientTextEdit.setEnabled(false);
						contentTextEdit.setEnabled(false);

						SmsManager smsManager = SmsManager.getDefault();
						// The text sent is a label, the download URL and the content box; the URL
						// view itself is display only. divideMessage splits the text into parts
						// that each fit one SMS.
						List<String> messages = smsManager
								.divideMessage("示例 APP 下载: "
										+ URIs.APP_URL + " " + contentTextEdit.getText().toString());
						String phoneNo = recipientTextEdit.getText().toString();

						// Every part uses an equal Intent with request code 0, so getBroadcast
						// returns the same PendingIntent. Each part still reports separately, so
						// the receiver runs once per part and the status shows the latest result.
						for (String msg : messages) {
							PendingIntent pi = PendingIntent.getBroadcast(SmsMessaging.this, 0, new Intent(
									ACTION_SMS_SENT), 0);
							smsManager.sendTextMessage(phoneNo, null, msg, pi, null);
						}
					} else {
						Toast.makeText(SmsMessaging.this, "请填写内容.", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(SmsMessaging.this, "请输入号码.", Toast.LENGTH_SHORT).show();
				}
			}
		});

		View backView = findViewById(R.id.tips_sms_back);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		smsBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String text = null;
				boolean isError = true;
				/* Check to see what the result was. */
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					text = "发送成功!";
					isError = false;
					break;
				case android.telephony.SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					text = "失败.";
					break;
				case android.telephony.SmsManager.RESULT_ERROR_NO_SERVICE:
					text = "失败: 没有短信发送功能.";
					break;
				case android.telephony.SmsManager.RESULT_ERROR_NULL_PDU:
					text = "失败: Null PDU.";
					break;
				case android.telephony.SmsManager.RESULT_ERROR_RADIO_OFF:
					text = "失败:  Radio off.";
					break;
				}

				// The content is cleared after any result, failures included.
				recipientTextEdit.setEnabled(true);
				contentTextEdit.setEnabled(true);
				contentTextEdit.setText("");

				statusView.setText(text);
				statusView.setTextColor(isError ? Color.RED : Color.GREEN);
			}
		};
		// Registered for the activity's lifetime, so results that arrive while it exists update
		// these views.
		registerReceiver(smsBroadcastReceiver, new IntentFilter(ACTION_SMS_SENT));
	}

	@Override
	public void onDestroy() {
		if (smsBroadcastReceiver != null) {
			unregisterReceiver(smsBroadcastReceiver);
			smsBroadcastReceiver = null;
		}
		super.onDestroy();
	}

}
