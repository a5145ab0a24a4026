/*
 * Fetches pending transaction pushes from the server and hands each one to its own
 * ExeTransactionTask. syncTransOnTime builds the since-time parameter, syncTransInfo posts it and
 * checks the reply, and parseTransInfo turns the reply's syncTransInfo array into TransactionPush
 * objects. The work methods are all static, so the singleton instance holds no state.
 */
package com.teltazo.android.cloud.transaction;

import com.teltazo.android.service.ws.HTTPService;
import com.teltazo.android.service.ws.JSONParse;
import com.teltazo.android.service.ws.URIs;
import com.teltazo.cloud.vo.transaction.TransactionPush;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class TransService {
	private static TransService sInstance = null;

	static {
		sInstance = new TransService();
	}

	private TransService() {
	}

	public static TransService getInstance() {
		return sInstance;
	}

	public static int syncTransOnTime(long lastModifiedDate) throws Exception {
		int count = 0;

		ArrayList<NameValuePair> transContent = new ArrayList<NameValuePair>();

		if (lastModifiedDate == 0) {
			// A zero time means there was no previous sync: 1000 * 10 * 60 * 3 is 1,800,000 ms, so
			// pushes from the last 30 minutes are requested.
			transContent.add(new BasicNameValuePair("PING_TIME_ODOMETER", "" + (new Date().getTime() - 1000 * 10 * 60 * 3)));
		} else {
			transContent.add(new BasicNameValuePair("PING_TIME_ODOMETER", "" + lastModifiedDate));
		}

		List<TransactionPush> transList = TransService.syncTransInfo(URIs.syncTransInfoUrl, transContent);

		if (transList == null || transList.isEmpty()) {
			return 0;
		} else {
			count = transList.size();
		}

		for (TransactionPush transaction : transList) {
			// Each push runs in a separate task, so the returned count is of pushes received, not
			// of pushes finished.
			new ExeTransactionTask() {
			}.execute(transaction);
		}
		
		return count;
	}

	public static List<TransactionPush> syncTransInfo(String url, ArrayList<NameValuePair> transContent) throws Exception {
		String result = "";

		if (url == null || transContent == null) {
			return null;
		}

		result = HTTPService.doPost(url, transContent);

		// A reply that fails checkMessage yields null, which the caller treats like an empty list.
		if (JSONParse.checkMessage(result)) {
			return TransService.parseTransInfo(result);
		} else {
			return null;
		}
	}

	public static List<TransactionPush> parseTransInfo(String result) throws Exception {

		if (result == null) {
			return null;
		}

		List<TransactionPush> temTransList = null;
		try {
			String result_dataString = JSONParse.getDataString(result);
			String result_jasonString = JSONParse.getStringByKey("syncTransInfo", result_dataString);
			// An empty value returns null, while an empty JSON array yields an empty list.
			if (result_jasonString.isEmpty()) {
				return null;
			}
			temTransList = new ArrayList<TransactionPush>();

			JSONArray eventListArray = new JSONArray(result_jasonString);
			for (int i = 0; i < eventListArray.length(); i++) {
				// Dates in each element are read in the yyyy-MM-dd HH:mm:ss form.
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				TransactionPush pt = gson.fromJson(eventListArray.getString(i), TransactionPush.class);
				temTransList.add(pt);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return temTransList;
	}

}
