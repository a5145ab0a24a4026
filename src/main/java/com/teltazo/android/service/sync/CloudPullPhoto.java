/*
 * Turns a server response into lists of picture cart headers, cart details, cloud folders and
 * folder details, and writes them to the local database. syncPhotoInfo posts the request and
 * parses the data of an accepted response. parsePhotoInfo builds a map keyed by the JSON key
 * names, and photoInfoIsEmpty and savePhotoInfo read it by those same names, so all three must
 * stay in step.
 */
package com.teltazo.android.service.sync;

import android.util.Log;

import com.teltazo.android.app.FamilyApplication;
import com.teltazo.android.service.ws.HTTPService;
import com.teltazo.android.service.ws.JSONParse;
import com.teltazo.cloud.vo.pic.HomeCloudFolder;
import com.teltazo.cloud.vo.pic.HomeCloudFolderDetail;
import com.teltazo.cloud.vo.pic.PicCartDetail;
import com.teltazo.cloud.vo.pic.PicCartHeader;
import com.teltazo.sqlite.service.PicService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;

public class CloudPullPhoto {

	public static final String TAG = "CloudPullPhoto";

	@SuppressWarnings("unchecked")
	public static Map<String, Object> syncPhotoInfo(String url, ArrayList<NameValuePair> paramList) throws Exception{
		if (url == null || paramList == null) return null;
		Map<String, Object> info = null;
		String result = HTTPService.doPost(url, paramList);
		if (JSONParse.checkMessage(result)) {
			String data = JSONParse.getDataString(result);
			info = parsePhotoInfo(data);
			}
		return info;
	}

	public static Map<String, Object> parsePhotoInfo(String data) throws Exception {
		if (data == null) return null;
		Map<String, Object> info = null;
		// Every non-null input, including an empty string, gets a map; only null data returns
		// null.
		if (data.length() >= 0) {
			info = new HashMap<String, Object>();
			String str = JSONParse.getStringByKey("syncCartHeadersInfo", data);
			// Each section is added only when its string is non-empty, so a missing section leaves
			// its key absent, while an array such as [] still adds an empty list.
			if (!str.isEmpty()) {
				List<PicCartHeader> list = new ArrayList<PicCartHeader>();
				JSONArray ja = new JSONArray(str);
				for (int i = 0; i < ja.length(); i++) {
					// Element dates must follow yyyy-MM-dd HH:mm:ss; one element Gson cannot read
					// throws, and the whole map is discarded.
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					PicCartHeader vo = gson.fromJson(ja.getString(i), PicCartHeader.class);
					list.add(vo);
				}
				info.put("syncCartHeadersInfo", list);
			}
			str = JSONParse.getStringByKey("syncCartDetailsInfo", data);
			if (!str.isEmpty()) {
				List<PicCartDetail> list = new ArrayList<PicCartDetail>();
				JSONArray ja = new JSONArray(str);
				for (int i = 0; i < ja.length(); i++) {
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					PicCartDetail vo = gson.fromJson(ja.getString(i), PicCartDetail.class);
					list.add(vo);
				}
				info.put("syncCartDetailsInfo", list);
			}
			str = JSONParse.getStringByKey("syncCloudFoldersInfo", data);
			if (!str.isEmpty()) {
				List<HomeCloudFolder> list = new ArrayList<HomeCloudFolder>();
				JSONArray ja = new JSONArray(str);
				for (int i = 0; i < ja.length(); i++) {
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					HomeCloudFolder vo = gson.fromJson(ja.getString(i), HomeCloudFolder.class);
					list.add(vo);
				}
				info.put("syncCloudFoldersInfo", list);
			}
			str = JSONParse.getStringByKey("syncCloudFolderDetailsInfo", data);
			if (!str.isEmpty()) {
				List<HomeCloudFolderDetail> list = new ArrayList<HomeCloudFolderDetail>();
				JSONArray ja = new JSONArray(str);
				for (int i = 0; i < ja.length(); i++) {
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					HomeCloudFolderDetail vo = gson.fromJson(ja.getString(i), HomeCloudFolderDetail.class);
					list.add(vo);
				}
				info.put("syncCloudFolderDetailsInfo", list);
			}
			// The raw data is logged only after all four sections parse, so a failed parse leaves
			// no log line.
			Log.i(TAG, "Pull and parse data  : " + data);
		}
		return info;
	}

	@SuppressWarnings("unchecked")
	public static boolean photoInfoIsEmpty(Map<String, Object> info) throws Exception {
		// Only whether a key holds a non-null value is tested, not the list size; a map with just
		// an empty folder list is reported as non-empty.
		if (info == null) return true;
		boolean isEmpty = true;
		if (info.get("syncCartHeadersInfo") != null) {
			isEmpty = false;
		} else if (info.get("syncCartDetailsInfo") != null) {
			isEmpty = false;
		} else if (info.get("syncCloudFoldersInfo") != null) {
			isEmpty = false;
		} else if (info.get("syncCloudFolderDetailsInfo") != null) {
			isEmpty = false;
			}
		return isEmpty;
	}

	public static void savePhotoInfo(Map<String, Object> info) throws Exception {
		// Folders are saved before picture carts, the reverse of the parse order; each pair is
		// inserted only when one of its two lists has elements, and either list may be passed as
		// null.
		if (photoInfoIsEmpty(info)) return;
		PicService ps = new PicService(FamilyApplication.getInstance());
		List<HomeCloudFolder> homeCloudFolderList = (List<HomeCloudFolder>) info.get("syncCloudFoldersInfo");
		List<HomeCloudFolderDetail> homeCloudFolderPhotoList = (List<HomeCloudFolderDetail>) info.get("syncCloudFolderDetailsInfo");
		if ((homeCloudFolderList != null && !homeCloudFolderList.isEmpty()) || (homeCloudFolderPhotoList != null && !homeCloudFolderPhotoList.isEmpty())) {
			ps.insertFolders(homeCloudFolderList, homeCloudFolderPhotoList);
		}
		List<PicCartHeader> picCartList = (List<PicCartHeader>) info.get("syncCartHeadersInfo");
		List<PicCartDetail> picCartPhotoList = (List<PicCartDetail>) info.get("syncCartDetailsInfo");
		// For example, two cart headers and no details key call insertPicCarts(list of 2, null).
		if ((picCartList != null && !picCartList.isEmpty()) || (picCartPhotoList != null && !picCartPhotoList.isEmpty())) {
			ps.insertPicCarts(picCartList, picCartPhotoList);
		}
		Log.i(TAG, "Save to db : ok");
	}

}
