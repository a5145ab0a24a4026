/*
 * Turns one cloud user-sync response into lists of user value objects and writes them to SQLite.
 * syncUserInfo posts the parameters and, on an accepted reply, reads six JSON arrays from the data
 * section. It deserializes every element with Gson and a yyyy-MM-dd HH:mm:ss date format. Each
 * list is stored in the result map under the same key as its JSON field. saveUserInfo reads those
 * keys back and passes each non-empty list to the matching UserService insert, so the two methods
 * must agree on key names and element types.
 */
package com.teltazo.android.service.sync;

import com.teltazo.android.app.FamilyApplication;
import com.teltazo.android.service.ws.HTTPService;
import com.teltazo.android.service.ws.JSONParse;
import com.teltazo.cloud.vo.user.FcpUser;
import com.teltazo.cloud.vo.user.FcpUserContacts;
import com.teltazo.cloud.vo.user.FcpUserLocation;
import com.teltazo.cloud.vo.user.FcpUserLogin;
import com.teltazo.cloud.vo.user.FcpUserPref;
import com.teltazo.cloud.vo.user.FcpUserRight;
import com.teltazo.sqlite.service.UserService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;

/**
 * 解構Cloud料
 * 
 */
public class CloudPullUser {

	/**
	 * Returns null when url or paramList is null or when the reply fails JSONParse.checkMessage.
	 * Otherwise it returns a map holding only the lists whose JSON field was non-empty, so a reply
	 * with no changes gives an empty map. Network and JSON errors propagate to the caller.
	 */
	public static Map<String, Object> syncUserInfo(String url, ArrayList<NameValuePair> paramList) throws Exception {

		if (url == null || paramList == null)
			return null;

		String result = HTTPService.doPost(url, paramList);

		if (JSONParse.checkMessage(result)) {
			String data = JSONParse.getDataString(result);

			// Created fresh for each reply, so keys from an earlier call never carry over.
			Map<String, Object> info = new HashMap<String, Object>();
			
			// Fcp Users 新增
			String syncFcpUsersInfo = JSONParse.getStringByKey("syncFcpUsersInfo", data);
			// 不為空才設定去處理
			if (!syncFcpUsersInfo.isEmpty()) {
				List<FcpUser> fcpUsersList = new ArrayList<FcpUser>();
				// getString(i) yields each element's JSON text, which Gson maps onto FcpUser. A
				// date that does not match the pattern makes fromJson throw, which aborts the
				// whole call, including lists not yet parsed.
				JSONArray array = new JSONArray(syncFcpUsersInfo);	
				for (int i = 0; i < array.length(); i++) {
					GsonBuilder gsonb = new GsonBuilder();
					gsonb.setDateFormat("yyyy-MM-dd HH:mm:ss");
					Gson gson = gsonb.create();
					FcpUser vo = gson.fromJson(array.getString(i),FcpUser.class);
					fcpUsersList.add(vo);
				}
				// This key must match the one saveUserInfo casts back to a List of FcpUser.
				info.put("syncFcpUsersInfo", fcpUsersList);
			}


			// Fcp User Logins 新增
			String syncFcpUserLoginsInfo = JSONParse.getStringByKey("syncFcpUserLoginsInfo", data);
			// 不為空才設定去處理
			if (!syncFcpUserLoginsInfo.isEmpty()) {
				List<FcpUserLogin> fcpUserLoginsList = new ArrayList<FcpUserLogin>();
				// Same element-by-element Gson pattern as above, repeated for logins, rights,
				// prefs, locations and contacts.
				JSONArray array = new JSONArray(syncFcpUserLoginsInfo);			
				for (int i = 0; i < array.length(); i++) {
					GsonBuilder gsonb = new GsonBuilder();
					gsonb.setDateFormat("yyyy-MM-dd HH:mm:ss");
					Gson gson = gsonb.create();
					FcpUserLogin vo = gson.fromJson(array.getString(i),FcpUserLogin.class);
					fcpUserLoginsList.add(vo);
				}
				info.put("syncFcpUserLoginsInfo", fcpUserLoginsList);
			}
			

			// Fcp User Rights 新增
			String syncFcpUserRightsInfo = JSONParse.getStringByKey("syncFcpUserRightsInfo", data);
			// 不為空才設定去處理
			if (!syncFcpUserRightsInfo.isEmpty()) {
				List<FcpUserRight> fcpUserRightsList = new ArrayList<FcpUserRight>();
				JSONArray array = new JSONArray(syncFcpUserRightsInfo);			
				for (int i = 0; i < array.length(); i++) {
					GsonBuilder gsonb = new GsonBuilder();
					gsonb.setDateFormat("yyyy-MM-dd HH:mm:ss");
					Gson gson = gsonb.create();
					FcpUserRight vo = gson.fromJson(array.getString(i),FcpUserRight.class);
					fcpUserRightsList.add(vo);
				}
				info.put("syncFcpUserRightsInfo", fcpUserRightsList);
			}
			
			
			// Fcp User Prefs 新增
			String syncFcpUserPrefsInfo = JSONParse.getStringByKey("syncFcpUserPrefsInfo", data);
			// 不為空才設定去處理
			if (!syncFcpUserPrefsInfo.isEmpty()) {
				List<FcpUserPref> fcpUserPrefsList = new ArrayList<FcpUserPref>();
				JSONArray array = new JSONArray(syncFcpUserPrefsInfo);			
				for (int i = 0; i < array.length(); i++) {
					GsonBuilder gsonb = new GsonBuilder();
					gsonb.setDateFormat("yyyy-MM-dd HH:mm:ss");
					Gson gson = gsonb.create();
					FcpUserPref vo = gson.fromJson(array.getString(i),FcpUserPref.class);
					fcpUserPrefsList.add(vo);
				}
				info.put("syncFcpUserPrefsInfo", fcpUserPrefsList);
			}		
			

			// Fcp User Locations 新增
			String syncFcpUserLocationsInfo = JSONParse.getStringByKey("syncFcpUserLocationsInfo", data);
			// 不為空才設定去處理
			if (!syncFcpUserLocationsInfo.isEmpty()) {
				List<FcpUserLocation> fcpUserLocationsList = new ArrayList<FcpUserLocation>();
				JSONArray array = new JSONArray(syncFcpUserLocationsInfo);			
				for (int i = 0; i < array.length(); i++) {
					GsonBuilder gsonb = new GsonBuilder();
					gsonb.setDateFormat("yyyy-MM-dd HH:mm:ss");
					Gson gson = gsonb.create();
					FcpUserLocation vo = gson.fromJson(array.getString(i),FcpUserLocation.class);
					fcpUserLocationsList.add(vo);
				}
				info.put("syncFcpUserLocationsInfo", fcpUserLocationsList);
			}	
			

			// Fcp User Contacts 新增
			String syncFcpUserContactsInfo = JSONParse.getStringByKey("syncFcpUserContactsInfo", data);
			// 不為空才設定去處理
			if (!syncFcpUserContactsInfo.isEmpty()) {
				List<FcpUserContacts> fcpUserContactsList = new ArrayList<FcpUserContacts>();
				JSONArray array = new JSONArray(syncFcpUserContactsInfo);			
				for (int i = 0; i < array.length(); i++) {
					GsonBuilder gsonb = new GsonBuilder();
					gsonb.setDateFormat("yyyy-MM-dd HH:mm:ss");
					Gson gson = gsonb.create();
					FcpUserContacts vo = gson.fromJson(array.getString(i),FcpUserContacts.class);
					fcpUserContactsList.add(vo);
				}
				info.put("syncFcpUserContactsInfo", fcpUserContactsList);
			}	
			

			return info;
		}

		return null;
	}

	/**
	 * Does nothing for a null or empty map. Lists are inserted in a fixed order: users, logins,
	 * rights, prefs, locations, contacts. An exception from any insert is thrown on, and the later
	 * lists are not written.
	 */
	public static void saveUserInfo(Map<String, Object> info) throws Exception {

		if (info == null || info.isEmpty())
			return;
		
		// One UserService bound to the application instance serves every insert below.
		UserService userService = new UserService(FamilyApplication.getInstance());

		// The cast is unchecked, so it holds only for maps built by syncUserInfo or ones that keep
		// its key-to-type pairing.
		List<FcpUser> fcpUsersList = (List<FcpUser>) info.get("syncFcpUsersInfo");
		if (fcpUsersList != null && !fcpUsersList.isEmpty()) {
			userService.insertFcpUsers(fcpUsersList);

		}

		List<FcpUserLogin> fcpUserLoginsList = (List<FcpUserLogin>) info.get("syncFcpUserLoginsInfo");
		if (fcpUserLoginsList != null && !fcpUserLoginsList.isEmpty()) {
			userService.insertFcpUserLogins(fcpUserLoginsList);

		}

		List<FcpUserRight> fcpUserRightsList = (List<FcpUserRight>) info.get("syncFcpUserRightsInfo");
		if (fcpUserRightsList != null && !fcpUserRightsList.isEmpty()) {
			userService.insertFcpUserRights(fcpUserRightsList);

		}

		List<FcpUserPref> fcpUserPrefsList = (List<FcpUserPref>) info.get("syncFcpUserPrefsInfo");
		if (fcpUserPrefsList != null && !fcpUserPrefsList.isEmpty()) {
			userService.insertFcpUserPrefs(fcpUserPrefsList);

		}

		List<FcpUserLocation> fcpUserLocationsList = (List<FcpUserLocation>) info.get("syncFcpUserLocationsInfo");
		if (fcpUserLocationsList != null && !fcpUserLocationsList.isEmpty()) {
			userService.insertFcpUserLocations(fcpUserLocationsList);

		}

		List<FcpUserContacts> fcpUserContactsList = (List<FcpUserContacts>) info.get("syncFcpUserContactsInfo");
		if (fcpUserContactsList != null && !fcpUserContactsList.isEmpty()) {
			userService.insertFcpUserContacts(fcpUserContactsList);

		}

	
	}

}
