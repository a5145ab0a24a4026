/*
 * Turns a server response into lists of home accounts, home persons, family headers and family
 * details, and writes them to the local database. syncHomeInfo posts the request and passes the
 * data of an accepted response to parseHomeInfo. parseHomeInfo fills a map keyed by the JSON key
 * names, and homeInfoIsEmpty and saveHomeInfo read it by the same names, so all three must stay in
 * step.
 */
package com.teltazo.android.service.sync;

import android.util.Log;

import com.teltazo.android.app.FamilyApplication;
import com.teltazo.android.service.ws.HTTPService;
import com.teltazo.android.service.ws.JSONParse;
import com.teltazo.cloud.vo.family.FamilyDetail;
import com.teltazo.cloud.vo.family.FamilyHeader;
import com.teltazo.cloud.vo.family.HomeAccount;
import com.teltazo.cloud.vo.family.HomePerson;
import com.teltazo.sqlite.service.FamilyService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;

public class CloudPullHome {

	public static final String TAG = "CloudPullHome";

	@SuppressWarnings("unchecked")
	public static Map<String, Object> syncHomeInfo(String url, ArrayList<NameValuePair> paramList) throws Exception {
		if (url == null || paramList == null) return null;
		Map<String, Object> info = null;
		String result = HTTPService.doPost(url, paramList);
		if (JSONParse.checkMessage(result)) {
			String data = JSONParse.getDataString(result);
			info = parseHomeInfo(data);
			}
		return info;
	}

	public static Map<String, Object> parseHomeInfo(String data) throws Exception {
		if (data == null) return null;
		Map<String, Object> info = null;
		// Any non-null string, even an empty one, reaches this branch, so every non-null input
		// gets a map (possibly with no keys) and only null input returns null.
		if (data.length() >= 0) {
			info = new HashMap<String, Object>();
			String str = JSONParse.getStringByKey("syncHomeAccountsInfo", data);
			// A key is put in the map only when its string is non-empty, so an absent key means
			// nothing was sent for that section; a string such as [] is non-empty and still adds
			// an empty list.
			if (!str.isEmpty()) {
				List<HomeAccount> list = new ArrayList<HomeAccount>();
				JSONArray ja = new JSONArray(str);
				for (int i = 0; i < ja.length(); i++) {
					// Element dates are read with the pattern yyyy-MM-dd HH:mm:ss; if Gson cannot
					// read an element, the exception aborts the whole parse and no map is
					// returned.
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					HomeAccount vo = gson.fromJson(ja.getString(i), HomeAccount.class);
					list.add(vo);
				}
				info.put("syncHomeAccountsInfo", list);
			}
			str = JSONParse.getStringByKey("syncHomePersonsInfo", data);
			if (!str.isEmpty()) {
				List<HomePerson> list = new ArrayList<HomePerson>();
				JSONArray ja = new JSONArray(str);
				for (int i = 0; i < ja.length(); i++) {
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					HomePerson vo = gson.fromJson(ja.getString(i), HomePerson.class);
					list.add(vo);
				}
				info.put("syncHomePersonsInfo", list);
			}
			str = JSONParse.getStringByKey("syncFamilyHeadersInfo", data);
			if (!str.isEmpty()) {
				List<FamilyHeader> list = new ArrayList<FamilyHeader>();
				JSONArray ja = new JSONArray(str);
				for (int i = 0; i < ja.length(); i++) {
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					FamilyHeader vo = gson.fromJson(ja.getString(i), FamilyHeader.class);
					list.add(vo);
				}
				info.put("syncFamilyHeadersInfo", list);
			}
			str = JSONParse.getStringByKey("syncFamilyDetailsInfo", data);
			if (!str.isEmpty()) {
				List<FamilyDetail> list = new ArrayList<FamilyDetail>();
				JSONArray ja = new JSONArray(str);
				for (int i = 0; i < ja.length(); i++) {
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					FamilyDetail vo = gson.fromJson(ja.getString(i), FamilyDetail.class);
					list.add(vo);
				}
				info.put("syncFamilyDetailsInfo", list);
				}
			Log.i(TAG, "Pull and parse data : " + data);
		}
		return info;
	}

	@SuppressWarnings("unchecked")
	public static boolean homeInfoIsEmpty(Map<String, Object> info) throws Exception {
		// Reports non-empty as soon as any of the four keys holds a non-null value; list sizes are
		// not checked, so a map holding only an empty accounts list counts as non-empty.
		if (info == null) return true;
		boolean isEmpty = true;
		if (info.get("syncHomeAccountsInfo") != null) {
			isEmpty = false;
		} else if (info.get("syncHomePersonsInfo") != null) {
			isEmpty = false;
		} else if (info.get("syncFamilyHeadersInfo") != null) {
			isEmpty = false;
		} else if (info.get("syncFamilyDetailsInfo") != null) {
			isEmpty = false;
			}
		return isEmpty;
	}

	public static void saveHomeInfo(Map<String, Object> info) throws Exception {
		if (homeInfoIsEmpty(info)) return;
		FamilyService fs = new FamilyService(FamilyApplication.getInstance());
		List<HomeAccount> homeAccountList = (List<HomeAccount>) info.get("syncHomeAccountsInfo");
		List<HomePerson> homePersonList = (List<HomePerson>) info.get("syncHomePersonsInfo");
		// Because the emptiness check ignores sizes, each pair is checked again so an insert runs
		// only when one of its lists has elements; either may be null, e.g. three accounts and no
		// persons key calls insertHomes(list of 3, null).
		if ((homeAccountList != null && !homeAccountList.isEmpty()) || (homePersonList != null && !homePersonList.isEmpty())) {
			fs.insertHomes(homeAccountList, homePersonList);
		}
		List<FamilyHeader> familyHeaderList = (List<FamilyHeader>) info.get("syncFamilyHeadersInfo");
		List<FamilyDetail> familyDetailList = (List<FamilyDetail>) info.get("syncFamilyDetailsInfo");
		// Family headers and details are inserted after the home records, in one call for the
		// pair.
		if ((familyHeaderList != null && !familyHeaderList.isEmpty()) || (familyDetailList != null && !familyDetailList.isEmpty())) {
			fs.insertFamilys(familyHeaderList, familyDetailList);
		}
		Log.i(TAG, "Save to db : ok");
	}

}
