/*
 * Static helpers that each parse a whole server reply string anew, pull out one field and swallow
 * parse errors. On a JSON error, five of the getters return null, getStringByKey and getResult
 * return an empty string, both checkMessage forms return false, and getErrorMessage returns a
 * fallback server-error text.
 */
package com.teltazo.android.service.ws;

import android.content.Context;

import com.teltazo.android.app.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONParse {
	public static String getData(String strResult){
		try {
			JSONObject jsonObject = new JSONObject(strResult);
			// Requires data to be a JSON object; any other value throws and yields null.
			// getDataString reads the same key through getString instead.
			String dataString = jsonObject.getJSONObject("data").toString();
			return dataString;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	public static String getDataString(String strResult){
		try {
			JSONObject jsonObject = new JSONObject(strResult);
			String dataString = jsonObject.getString("data");
			return dataString;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
		
	}
	public static String getStringByKey(String key, String strResult) {
		try {
			JSONObject jsonObject = new JSONObject(strResult);
			String str = jsonObject.getString(key);
			return str;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";	
	}
	
	public static String getSendOk(String strResult){
		try {
			JSONObject jsonObject = new JSONObject(strResult);
			String dataString = jsonObject.getString("sendOK");
			return dataString;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Catches only JSONException, unlike most getters here, so any other runtime error reaches the
	 * caller.
	 */
	public static String getStatus(String strResult){
		try {
			JSONObject jsonObject = new JSONObject(strResult);
			String statusString = jsonObject.getString("status");
			return statusString;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;		
	}
	
	public static String getResults(String strResult){
		try {
			JSONObject jsonObject = new JSONObject(strResult);
			// results must be a JSON object, as data must be in getData.
			String statusString = jsonObject.getJSONObject("results").toString();
			return statusString;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;		
	}
	
	public static String getResult(String strResult) {
		try {
			JSONObject jsonObject = new JSONObject(strResult);
			String statusString = jsonObject.getString("result");
			return statusString;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public static boolean checkMessage(String strResult) {
		try {
			JSONObject jsonObject = new JSONObject(strResult);
			String status = jsonObject.getString("status");
			// Only the exact lowercase status success counts; systemError, businessError and
			// needLogin all give false.
			if (status.equals("success")) {
				return true;
			} else {
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// 若出现异常，则判断请求失败,返回false
			return false;
		}
	}
	/**
	 * Applies the same test as checkMessage, but on failure shows errorMessage to the user through
	 * Utilities.showInfo. It shows the generic server-error text instead when errorMessage is
	 * blank or the reply cannot be parsed.
	 */
	public static boolean checkMessage(Context c,String strResult){
		try {
			JSONObject jsonObject=new JSONObject(strResult);
			String status=jsonObject.getString("status");
			if(status.equals("success")){
				return true;
			}else{
				String errorMessage=jsonObject.getString("errorMessage");
				if(errorMessage!=null&&(errorMessage.trim().length()>0)){
					Utilities.showInfo(c,errorMessage);
				}else{
					Utilities.showInfo(c,"连接服务器错误.");
				}
				return false;
			}
 		} catch (JSONException e) {
			e.printStackTrace();
			Utilities.showInfo(c,"连接服务器错误.");
					return false;
		}
	}
	/**
	 * Returns null on success, so any non-null result signals failure; a blank errorMessage or a
	 * parse failure gives the generic server-error text.
	 */
	public static String getErrorMessage(String strResult){
		try {
			JSONObject jsonObject=new JSONObject(strResult);
			String status=jsonObject.getString("status");
			if(status.equals("success")){
				return null;
			}else{
				String errorMessage=jsonObject.getString("errorMessage");
				if(errorMessage!=null&&(errorMessage.trim().length()>0)){
					return errorMessage;
				}else{
					return "连接服务器错误.";
				}
			}
 		} catch (JSONException e) {
			e.printStackTrace();
					return "连接服务器错误.";
		}
	}

}
