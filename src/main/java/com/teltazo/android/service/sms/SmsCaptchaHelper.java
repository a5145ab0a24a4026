package com.teltazo.android.service.sms;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.teltazo.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsCaptchaHelper {
	private Context context;
	private SmsObserver smsObserver;
	private Uri SMS_INBOX = Uri.parse("content://sms/");
	/**
	 * Each non-empty keyword adds a substring filter on the body; null or empty entries are
	 * skipped.
	 */
	private String[] keywords;

	public static final int WHAT_CAPTCHA_RECEIVED = 1000;

	private final String SERVER_ADDRESS = "1069";

	public SmsCaptchaHelper(String... keywords) {
		this.keywords = keywords;
	}

	/**
	 * The immediate getSms() delivers a code that arrived before registration. Because any later
	 * change re-queries, the same code can be posted more than once.
	 */
	public void registerSmsObserver(Context context, Handler handler) {
		this.context = context;
		smsObserver = new SmsObserver(context, handler);
		context.getContentResolver().registerContentObserver(SMS_INBOX, true, smsObserver);
		smsObserver.getSms();
	}

	/**
	 * Does nothing if registerSmsObserver was never called.
	 */
	public void unRegisterSmsObserver() {
		if (context != null && smsObserver != null) {
			context.getContentResolver().unregisterContentObserver(smsObserver);
		}
	}

	private class SmsObserver extends ContentObserver {
		private Context context;
		private Handler handler;

		public SmsObserver(Context context, Handler handler) {
			super(handler);
			this.context = context;
			this.handler = handler;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			getSms();
		}

		public void getSms() {
			String code = getSmsFromPhone(context);
			if (!StringUtil.isEmpty(code)) {
				Message message = handler.obtainMessage(WHAT_CAPTCHA_RECEIVED);
				message.obj = code;
				handler.sendMessage(message);
			}
		}
	}

	private String getSmsFromPhone(Context context) {
		Cursor cur = null;
		try {
			ContentResolver cr = context.getContentResolver();
			String[] projection = new String[] { "body" };
			// The date column is in milliseconds, so 1800 * 1000 = 1,800,000 ms is a 30-minute
			// window: at time T, only rows with date > T - 1,800,000 qualify.
			String where = " address like '" + SERVER_ADDRESS + "%' AND date >  "
					+ (System.currentTimeMillis() - 1800 * 1000);
			List<String> args = new ArrayList<String>();

			if (keywords != null && keywords.length > 0) {
				for (String keyword : keywords) {
					if (StringUtil.isEmpty(keyword)) {
						continue;
					}

					where += " AND body like ?";
					// Keywords go in as selection arguments with % on both sides. For example,
					// keyword "abc" adds "body like ?" with argument "%abc%".
					args.add("%" + keyword + "%");
				}
			}

			cur = cr.query(SMS_INBOX, projection, where, args.toArray(new String[args.size()]), "date desc");
			if (null == cur)
				return null;

			// Rows are sorted "date desc", so only the newest matching message is examined. If its
			// body has no code, null is returned even when older rows would match.
			if (cur.moveToNext()) {
				String number = cur.getString(cur.getColumnIndex("body"));
				// 这里我是要获取自己短信服务号码中的验证码~~
				Pattern pattern = Pattern.compile("验证码([a-zA-Z0-9]{1,})");
				Matcher matcher = pattern.matcher(number);
				if (matcher.find()) {
					String temp = matcher.group(1);
					return temp;
				}
			}
			return null;
		} catch (Exception e) {
			// Any failure reads the same as "no code found".
			return null;
		} finally {
			if (cur != null) {
				try {
					cur.close();
				} catch (Exception e2) {
				}
			}
		}
	}

	/**
	 * Never returns null: a missing number or any error gives "". A "+86" prefix is removed, so
	 * "+86123" becomes "123".
	 */
	public static String getPhoneNumber(Context context) {
		String phoneNo = null;

		try {
			TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			phoneNo = mTelephonyMgr.getLine1Number();
			if (!StringUtil.isEmpty(phoneNo)) {
				Pattern pattern = Pattern.compile("\\+86(.+)");
				Matcher matcher = pattern.matcher(phoneNo);
				if (matcher.find()) {
					phoneNo = matcher.group(1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		/** 手机号码 */
		phoneNo = StringUtil.isEmpty(phoneNo) ? "" : phoneNo;
		return phoneNo;
	}
}
